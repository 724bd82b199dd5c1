package jack.easycamera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;

/**
 * The old Camera API path: sizes the preview of an opened camera.
 */
class PreLollipopCamera {

    /**
     * Picks the smallest preview size that covers the view (the largest if none does) and gives
     * the view its shape.
     */
    void setupCameraSize(Activity activity, Camera camera, TextureView textureView, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size picked = null;
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.width >= Math.max(width, height) && size.height >= Math.min(width, height)
                    && (picked == null || size.width * size.height < picked.width * picked.height)) {
                picked = size;
            }
        }
        if (picked == null) {
            picked = largest;
        }
        parameters.setPreviewSize(picked.width, picked.height);
        camera.setParameters(parameters);
        // Old-API preview sizes are landscape; a portrait view shows them turned.
        if (height > width) {
            ((AutoFitTextureView) textureView).setAspectRatio(picked.height, picked.width);
        } else {
            ((AutoFitTextureView) textureView).setAspectRatio(picked.width, picked.height);
        }
    }
}
