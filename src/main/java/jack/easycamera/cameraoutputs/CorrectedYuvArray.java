/*
 * Returns the NV21 frame after YuvUtils.rotateNV21, and reports width and height for that rotated
 * frame.
 */
package jack.easycamera.cameraoutputs;

import jack.easycamera.CameraOutputInterface;
import jack.easycamera.YuvUtils;

public abstract class CorrectedYuvArray extends CameraOutputInterface<byte[]> {
    @Override
    public byte[] getFromData(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        super.getFromData(bytes, w, h, rotation, isFrontCamera);
        return YuvUtils.rotateNV21(bytes, w, h, rotation, isFrontCamera);
    }

    @Override
    public int getWidth() {
        // Swaps only when getRotation() % 180 is positive, e.g. 90 or 270, matching the swap done
        // when the frame is rotated.
        return getRotation() % 180 > 0 ? super.getHeight() : super.getWidth();
    }

    @Override
    public int getHeight() {
        return getRotation() % 180 > 0 ? super.getWidth() : super.getHeight();
    }
}
