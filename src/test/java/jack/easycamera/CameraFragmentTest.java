/*
 * Drives CameraFragment in a bare FragmentActivity with two cameras added to Robolectric's
 * CameraManager. Frames are fed by hand through PostLollipopCamera.onFrame, reached by reflection,
 * to exercise photo sequences saved to files, one-shot bitmap capture, pausing and resuming the
 * raw outputs, and switching camera. Listener calls are recorded in order in events. waitFor polls
 * for results that are not ready when onFrame returns, idling the main looper between tries.
 */
package jack.easycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.fragment.app.FragmentActivity;

import jack.easycamera.cameraoutputs.RawDataOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {
    /**
     * One 4x2 frame in a 4:2:0 layout: 8 luma bytes plus half as many chroma bytes makes 12.
     */
    private static final byte[] FRAME = new byte[4 * 2 * 3 / 2];

    @Test
    public void takesPhotosFeedsOutputsAndSwitchesCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = app.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("1", characteristics());
        // Both cameras share the same characteristics, so the switch changes only the id.
        shadowOf(manager).addCamera("2", characteristics());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraFragment fragment = new CameraFragment();
        final List<String> events = new ArrayList<>();
        fragment.setBasicCameraListener(new CameraFragment.BasicCameraListener() {
            public void onError(Exception e) { events.add("error " + e); }
            public void onError(int error) { events.add("error " + error); }
            public void onPhotoTaken(int index, Bitmap photo) { events.add("photo " + index); }
            public void onFinished() { events.add("finished"); }
        });
        // commitNow attaches the fragment at once, so cameraView exists for the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SurfaceTexture surface = new SurfaceTexture(0);
        fragment.cameraView.setSurfaceTexture(surface);
        // The 2x4 surface size is the 4x2 sensor frame turned by the 90-degree sensor orientation.
        fragment.onSurfaceTextureAvailable(surface, 2, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Camera "1" is the one opened first.
        assertEquals("1", openedCamera(fragment).getId());
        final PostLollipopCamera camera = ReflectionHelpers.getField(fragment, "postLollipopCamera");

        File folder = new File(app.getFilesDir(), "photos");
        folder.mkdirs();
        // Prepares a sequence of two photos saved into folder.
        fragment.setupPhotoTaking(folder, 2);
        fragment.takeNext("a");
        camera.onFrame(FRAME, 4, 2);
        // "b" is only taken once "a" has been saved.
        waitFor(() -> {
            fragment.takeNext("b");
            camera.onFrame(FRAME, 4, 2);
            return events.contains("photo 1");
        });
        waitFor(() -> events.contains("finished"));
        assertEquals(Arrays.asList("photo 0", "photo 1", "finished"), events);
        // Named photos are saved as the name plus ".jpg" and must not be empty.
        assertTrue(new File(folder, "a.jpg").length() > 0 && new File(folder, "b.jpg").length() > 0);

        // Photos taken without a name are each kept in a file of their own.
        events.clear();
        fragment.takeNext();
        camera.onFrame(FRAME, 4, 2);
        waitFor(() -> {
            fragment.takeNext();
            camera.onFrame(FRAME, 4, 2);
            return events.contains("photo 1");
        });
        waitFor(() -> events.contains("finished"));
        // Four files: a.jpg, b.jpg and one for each unnamed photo.
        assertEquals(4, folder.list().length);

        // A photo that cannot be saved is reported, and the sequence still ends.
        events.clear();
        // Saving into a folder that does not exist must fail.
        fragment.setupPhotoTaking(new File(folder, "missing"), 1);
        fragment.takeNext("c");
        camera.onFrame(FRAME, 4, 2);
        waitFor(() -> events.contains("finished"));
        assertEquals(Arrays.asList("photo 0", "finished"), Arrays.asList(events.get(0), events.get(events.size() - 1)));
        // The failure is reported as a FileNotFoundException between the photo event and finished.
        assertTrue(events.get(1).startsWith("error java.io.FileNotFoundException"));

        List<Bitmap> bitmaps = new ArrayList<>();
        fragment.getBitmap(bitmaps::add);
        // getBitmap takes only one frame: two frames are fed but one bitmap arrives.
        camera.onFrame(FRAME, 4, 2);
        camera.onFrame(FRAME, 4, 2);
        assertEquals(1, bitmaps.size());
        assertEquals(2, bitmaps.get(0).getWidth());
        // The bitmap is 2 wide and 4 high, the 4x2 frame turned by the sensor's 90 degrees.
        assertEquals(4, bitmaps.get(0).getHeight());

        List<RawDataOutput.RawDataObject> frames = new ArrayList<>();
        // The output is added to the fragment's list directly, so it gets every converted frame.
        fragment.cameraOutputInterfaceList.add(new RawDataOutput() {
            public void onConvertedDataRetrieved(RawDataObject data) { frames.add(data); }
        });
        fragment.pauseProcessing();
        camera.onFrame(FRAME, 4, 2);
        // While paused, the frame reaches no output.
        assertEquals(0, frames.size());
        fragment.resumeProcessing();
        camera.onFrame(FRAME, 4, 2);
        assertEquals(1, frames.size());

        // setCameraId(2) opens camera "2" once the looper has run.
        fragment.setCameraId(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", openedCamera(fragment).getId());
    }

    private static CameraDevice openedCamera(CameraFragment fragment) {
        return ReflectionHelpers.getField(fragment, "cameraDevice");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 tries 10 ms apart, about 5 seconds; it returns quietly if never done, so the
        // asserts after it must catch a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A back camera turned 90 degrees from the screen, giving 4x2 frames. */
    private static CameraCharacteristics characteristics() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // 4x2 is offered for both the preview format and YUV_420_888, so the fragment has one size
        // to choose for each.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(4, 2))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(4, 2)).build());
        return characteristics;
    }
}
