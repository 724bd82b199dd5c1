/*
 * Checks the frame converters on the NV21 frame FRAME. CorrectedYuvArray must turn it by 90, 180
 * or 270 degrees, mirror it for a front camera, and report the turned width and height.
 * RawDataOutput must pass the frame on untouched with its size and rotation.
 * BitmapFromCorrectedYuv must give a bitmap of the turned size.
 */
package jack.easycamera.cameraoutputs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraOutputsTest {
    /** NV21, 4x2: Y rows 0 1 2 3 / 4 5 6 7, then the V,U pairs (20,21) (22,23). */
    static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 20, 21, 22, 23};

    @Test
    public void outputsGiveTheFrameRawTurnedAndAsBitmap() {
        // Turned 90 degrees each new row is an old column read bottom to top, (4,0) (5,1) (6,2)
        // (7,3), in a frame 2 wide; the one chroma row keeps its pairs in order.
        assertTurned(90, false, 4, 0, 5, 1, 6, 2, 7, 3, 20, 21, 22, 23);
        assertTurned(180, false, 7, 6, 5, 4, 3, 2, 1, 0, 22, 23, 20, 21);
        assertTurned(270, false, 3, 7, 2, 6, 1, 5, 0, 4, 22, 23, 20, 21);
        // The front camera at 90 degrees gives the old columns read top to bottom, the back
        // camera's result mirrored.
        assertTurned(90, true, 0, 4, 1, 5, 2, 6, 3, 7, 20, 21, 22, 23);

        RawDataOutput.RawDataObject raw = new RawDataOutput() {
            public void onConvertedDataRetrieved(RawDataObject data) { }
        }.getFromData(FRAME, 4, 2, 90, true);
        // The very same array is passed on, not a copy.
        assertSame(FRAME, raw.bytes);
        assertEquals(4, raw.width);
        assertEquals(90, raw.rotation);

        Bitmap bitmap = new BitmapFromCorrectedYuv(90) {
            public void onConvertedDataRetrieved(Bitmap data) { }
        }.getFromData(FRAME, 4, 2, 270, false);
        // Rotation 270 gives a bitmap 2 wide and 4 high.
        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
    }

    private static void assertTurned(int rotation, boolean frontCamera, int... expected) {
        CorrectedYuvArray output = new CorrectedYuvArray() {
            public void onConvertedDataRetrieved(byte[] data) { }
        };
        byte[] turned = output.getFromData(FRAME, 4, 2, rotation, frontCamera);
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < bytes.length; i++) {
            // The expected values are ints and are narrowed to bytes for the comparison.
            bytes[i] = (byte) expected[i];
        }
        assertArrayEquals(bytes, turned);
        // 180 degrees keeps the 4x2 shape; 90 and 270 swap it to 2x4.
        assertEquals(rotation == 180 ? 4 : 2, output.getWidth());
        assertEquals(rotation == 180 ? 2 : 4, output.getHeight());
    }
}
