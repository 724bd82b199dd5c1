/*
 * Checks the OpenCV converters on the same NV21 frame: MatFromOpenCV must give a three-channel
 * 8-bit Mat turned by the rotation, and BitmapFromOpenCV a bitmap of the turned size.
 */
package jack.easycamera.cameraoutputs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenCVOutputsTest {

    @Test
    public void openCvOutputsGiveTheTurnedFrame() {
        // The OpenCV native library is loaded before any Mat is made.
        nu.pattern.OpenCV.loadLocally();
        MatFromOpenCV toMat = new MatFromOpenCV() {
            public void onConvertedDataRetrieved(Object data) { }
        };
        Mat turned = (Mat) toMat.getFromData(CameraOutputsTest.FRAME, 4, 2, 90, false);
        assertEquals(CvType.CV_8UC3, turned.type());
        // Turned by 90, the 4x2 frame becomes 4 rows of 2 columns.
        assertEquals(4, turned.rows());
        assertEquals(2, turned.cols());
        Mat upsideDown = (Mat) toMat.getFromData(CameraOutputsTest.FRAME, 4, 2, 180, true);
        // A 180-degree turn keeps 2 rows of 4 columns.
        assertEquals(2, upsideDown.rows());
        assertEquals(4, upsideDown.cols());

        Bitmap bitmap = new BitmapFromOpenCV() {
            public void onConvertedDataRetrieved(Bitmap data) { }
        }.getFromData(CameraOutputsTest.FRAME, 4, 2, 270, false);
        // Rotation 270 gives a bitmap 2 wide and 4 high.
        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
    }
}
