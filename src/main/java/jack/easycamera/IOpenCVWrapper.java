/*
 * Turns a full-size YUV frame of the given size into a Bitmap.
 */
package jack.easycamera;

import android.graphics.Bitmap;

public interface IOpenCVWrapper {
    Bitmap convertedBytesToBitmap(byte[] fullSizeYuv, int width, int height);
}
