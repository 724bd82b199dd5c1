/*
 * Turns an NV21 camera frame into a Bitmap: the bytes go through YuvUtils.rotateNV21 with the
 * rotation and front-camera flag, then to YuvUtils.getBitmapFromNV21Bytes with the quality given
 * at construction.
 */
package jack.easycamera.cameraoutputs;

import android.graphics.Bitmap;

import jack.easycamera.CameraOutputInterface;
import jack.easycamera.YuvUtils;

public abstract class BitmapFromCorrectedYuv extends CameraOutputInterface<Bitmap> {
    private final int quality;

    public BitmapFromCorrectedYuv(int quality) {
        this.quality = quality;
    }

    @Override
    public Bitmap getFromData(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        super.getFromData(bytes, w, h, rotation, isFrontCamera);
        byte[] newBytes = YuvUtils.rotateNV21(bytes, w, h, rotation, isFrontCamera);
        // Width and height swap only when rotation % 180 is positive: 640x480 at 90 gives 480x640,
        // at 180 stays 640x480, and at -90 stays 640x480 because Java's remainder keeps the sign.
        int tempW = rotation % 180 > 0 ? h : w;
        int tempH = rotation % 180 > 0 ? w : h;
        return YuvUtils.getBitmapFromNV21Bytes(tempW, tempH, 0, newBytes, quality);
    }
}
