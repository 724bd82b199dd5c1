/*
 * Stand-in for OpenCV's Android part (org.opencv.android.Utils, not in the desktop OpenCV build
 * served here): matToBitmap(Mat, Bitmap) copies an 8-bit grey, RGB or RGBA Mat into a Bitmap of
 * the same size.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int at = i * channels;
            int r = data[at] & 0xff;
            int g = data[at + Math.min(1, channels - 1)] & 0xff;
            int b = data[at + Math.min(2, channels - 1)] & 0xff;
            int a = channels == 4 ? data[at + 3] & 0xff : 0xff;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
