package jack.easycamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * NV21 helpers: a full-size Y plane followed by interleaved V,U pairs, one pair per 2x2 block.
 */
public class YuvUtils {

    /**
     * Turns the frame clockwise by rotation (0, 90, 180 or 270) and, for the front camera, mirrors
     * the result left to right. At 90 and 270 the result is height wide and width high.
     */
    public static byte[] rotateNV21(byte[] yuv, int width, int height, int rotation, boolean isFrontCamera) {
        byte[] out = new byte[yuv.length];
        int frameSize = width * height;
        int outWidth = rotation % 180 > 0 ? height : width;
        int outHeight = rotation % 180 > 0 ? width : height;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int mirroredX = isFrontCamera ? outWidth - 1 - x : x;
                out[y * outWidth + x] = yuv[sourceIndex(mirroredX, y, width, height, rotation)];
            }
        }
        for (int y = 0; y < outHeight / 2; y++) {
            for (int x = 0; x < outWidth / 2; x++) {
                int mirroredX = isFrontCamera ? outWidth / 2 - 1 - x : x;
                int source = frameSize + 2 * sourceIndex(mirroredX, y, width / 2, height / 2, rotation);
                int target = frameSize + y * outWidth + 2 * x;
                out[target] = yuv[source];
                out[target + 1] = yuv[source + 1];
            }
        }
        return out;
    }

    /**
     * Index in a width x height source of the point that lands on (x, y) after turning it
     * clockwise by rotation.
     */
    private static int sourceIndex(int x, int y, int width, int height, int rotation) {
        switch (rotation) {
            case 90:
                return (height - 1 - x) * width + y;
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return x * width + (width - 1 - y);
            default:
                return y * width + x;
        }
    }

    /**
     * Converts the NV21 frame starting at offset to ARGB, then passes it through JPEG at the
     * given quality (0-100).
     */
    public static Bitmap getBitmapFromNV21Bytes(int width, int height, int offset, byte[] bytes, int quality) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max((bytes[offset + y * width + x] & 0xff) - 16, 0) * 1192;
                int uv = offset + frameSize + (y >> 1) * width + (x & ~1);
                int v = (bytes[uv] & 0xff) - 128;
                int u = (bytes[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                argb[y * width + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        bitmap.recycle();
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
    }
}
