/*
 * Callbacks for one camera open attempt, generic over the camera and error types.
 */
package jack.easycamera;

public interface CameraStateInterface<CameraType, ErrorObject> {
    void onCameraOpened(CameraType camera);

    void onCameraErrored(CameraType camera, ErrorObject error);

    void onCameraDisconnected(CameraType camera);
}
