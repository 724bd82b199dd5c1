/*
 * Holds the callbacks for an android.hardware.Camera opened for a given fragment and view size. On
 * open it stores the camera on the fragment and sizes it through preLollipopCamera. On error it
 * clears the camera and reports the exception through the Exception overload of onError.
 */
package jack.easycamera;

import android.hardware.Camera;

class OldCameraStateListener implements CameraStateInterface<Camera, Exception> {
    final CameraFragment fragment;
    final int width;
    final int height;

    OldCameraStateListener(CameraFragment fragment, int width, int height) {
        this.fragment = fragment;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onCameraOpened(Camera camera) {
        fragment.oldCamera = camera;
        fragment.preLollipopCamera.setupCameraSize(fragment.getActivity(), camera, fragment.cameraView, width, height);
    }

    @Override
    public void onCameraErrored(Camera camera, Exception error) {
        fragment.oldCamera = null;
        fragment.basicCameraListener.onError(error);
    }

    @Override
    public void onCameraDisconnected(Camera camera) {

    }
}
