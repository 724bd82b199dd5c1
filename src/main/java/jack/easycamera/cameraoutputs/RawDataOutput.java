/*
 * Hands the camera frame to callers unchanged, with no rotation or mirroring, bundled with its
 * size, rotation and camera side.
 */
package jack.easycamera.cameraoutputs;

import jack.easycamera.CameraOutputInterface;

public abstract class RawDataOutput extends CameraOutputInterface<RawDataOutput.RawDataObject> {
    @Override
    public RawDataObject getFromData(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        super.getFromData(bytes, w, h, rotation, isFrontCamera);
        return new RawDataObject(bytes, w, h, rotation, isFrontCamera);
    }

    public static class RawDataObject {
        /**
         * Holds the caller's array itself, not a copy, so later writes to that buffer show here
         * too.
         */
        public byte[] bytes;
        /**
         * Width and height are the sizes before rotation; rotation is stored but never applied
         * here.
         */
        public int width, height, rotation;
        public boolean isFrontCamera;

        public RawDataObject(byte[] bytes, int width, int height, int rotation, boolean isFrontCamera) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.isFrontCamera = isFrontCamera;
        }
    }
}
