/*
 * Base class for consumers of one camera frame. The base getFromData records the frame's YUV
 * bytes, size, rotation and facing for the getters and returns null. Subclasses override it to
 * build their own result, which is then handed to onConvertedDataRetrieved.
 */
package jack.easycamera;

public abstract class CameraOutputInterface<ReturnType> {
    private int height;
    private int width;
    private byte[] yuv;
    private int rotation;
    private boolean frontCamera;

    public ReturnType getFromData(byte[] yuv, int width, int height, int rotation, boolean isFrontCamera) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.frontCamera = isFrontCamera;
        return null;
    }

    public abstract void onConvertedDataRetrieved(ReturnType data);

    public byte[] getYuv() {
        return yuv;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
