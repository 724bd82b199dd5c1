/*
 * Shows the camera preview in a TextureView that the fragment builds inside its layout's
 * container, and opens the camera through PostLollipopCamera once that view's surface exists. Each
 * surface event is also passed on to an optional external listener. A photo is taken by adding a
 * one-shot frame output to cameraOutputInterfaceList, which the camera code reaches through the
 * wrapper given to PostLollipopCamera. Each bitmap goes to BasicCameraListener.onPhotoTaken and,
 * if a folder was set, is saved as a JPEG on its own thread. setupPhotoTaking must be called
 * before takeNext, since the picture count decides when onFinished is posted to the main thread.
 */
package jack.easycamera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jack.easycamera.cameraoutputs.BitmapFromCorrectedYuv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraFragment extends Fragment implements TextureView.SurfaceTextureListener {

    private RealtimeCameraListener realtimeCameraListener;
    BasicCameraListener basicCameraListener;

    TextureView cameraView;
    private FrameLayout cameraViewContainer;

    private CameraDevice cameraDevice;
    PreLollipopCamera preLollipopCamera;
    private PostLollipopCamera postLollipopCamera;

    Camera oldCamera;
    /**
     * Handed to the camera2 open call as a string, so the default 1 becomes "1".
     */
    private int cameraId = 1;


    /**
     * Copy-on-write, so an output can remove itself from inside its own callback, as the one added
     * by getBitmap does, without disturbing an iteration already running over the list.
     */
    public final List<CameraOutputInterface> cameraOutputInterfaceList = new CopyOnWriteArrayList<>();
    /**
     * Counts the shots in the current sequence whose bitmap has arrived; it is used as the index
     * given to onPhotoTaken and is reset to 0 just before onFinished.
     */
    private int stepIndex;
    private int numberOfPictures;
    /**
     * Counts the shots that are fully handled, meaning saved or not needing a save; volatile so
     * the waiting thread sees increments made by the save threads.
     */
    private volatile int imagesProcessed;
    /**
     * When null, no file is written and bitmaps only go to onPhotoTaken.
     */
    private File outputFolder;

    /**
     * Written only through the synchronized pause/resume methods. Volatile, as the camera thread
     * reads it through the wrapper's getter, which locks the wrapper and not the fragment.
     */
    private volatile boolean keepProcessing = true;

    private TextureView.SurfaceTextureListener surfaceTextureListener;

    /**
     * Given to PostLollipopCamera in the initializer below, so the camera code gets the realtime
     * listener, the keepProcessing flag and the output list through it.
     */
    private RealtimeCameraListenerWrapper cameraThreadListenerWrapper;

    {
        // An instance initializer runs before any constructor body, so postLollipopCamera exists
        // before onCreateView or any surface callback can use it.
        cameraThreadListenerWrapper = new RealtimeCameraListenerWrapper();
        postLollipopCamera = new PostLollipopCamera(cameraThreadListenerWrapper);
    }

    public final synchronized void pauseProcessing(){
        keepProcessing = false;
    }

    public final synchronized void resumeProcessing(){
        keepProcessing = true;
    }

    public boolean keepProcessing() {
        return keepProcessing;
    }

    public int getLayout() {
        return R.layout.camera_fragment;
    }

    public void setRealtimeCameraListener(RealtimeCameraListener realtimeCameraListener) {
        this.realtimeCameraListener = realtimeCameraListener;
    }

    public void setBasicCameraListener(BasicCameraListener basicCameraListener) {
        this.basicCameraListener = basicCameraListener;
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    @Deprecated
    public synchronized void enableThreading() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        View view = inflater.inflate(getLayout(), container, false);
        cameraViewContainer = view.findViewById(R.id.camera_view_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is built in code and this fragment registers as its surface listener, so
        // onSurfaceTextureAvailable is what first starts the camera.
        cameraViewContainer.addView(cameraView = new AutoFitTextureView(getActivity()));
        cameraView.setLayoutParams(layoutParams);
        cameraView.setSurfaceTextureListener(this);
        return view;
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener) {
        this.surfaceTextureListener = surfaceTextureListener;
    }


    /**
     * If a surface already exists, closes the current device and reopens with the new id at the
     * view's present size; otherwise the id is only stored for the next surface. cameraView must
     * already exist, so this needs onCreateView to have run.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        if (cameraView.getSurfaceTexture() != null) {
            postLollipopCamera.stopCamera(cameraDevice);
            startCamera(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
        }
    }

    @Deprecated
    public synchronized void disableThreading() {

    }

    @Deprecated
    private synchronized void startThread() {

    }

    @Deprecated
    private synchronized void stopThread() {

    }


    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        startCamera(surface, width, height);
    }

    /**
     * Opening is asynchronous: the external listener is told about the surface as soon as the
     * request is made, while setupCapturing and then setupCameraSize run only in onCameraOpened,
     * using the width and height captured at this call.
     */
    public void startCamera(final SurfaceTexture surface, final int width, final int height) {
        final PostLollipopCamera lollipopCamera = postLollipopCamera;
        lollipopCamera.startCamera(getActivity(), new CameraStateInterface<CameraDevice, Integer>() {
            @Override
            public void onCameraOpened(CameraDevice camera) {
                cameraDevice = camera;
                lollipopCamera.setupCapturing(getActivity(), cameraView, camera, width, height, basicCameraListener);
                lollipopCamera.setupCameraSize(getActivity(), camera, cameraView, width, height);
            }

            @Override
            public void onCameraErrored(CameraDevice camera, Integer error) {
                // Cleared so that a later stopCamera does not try to close a device that has
                // errored.
                cameraDevice = null;
                basicCameraListener.onError(error.intValue());

            }

            @Override
            public void onCameraDisconnected(CameraDevice camera) {

            }
        }, String.valueOf(cameraId), basicCameraListener, surface, ((AutoFitTextureView) cameraView), width, height);
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
        // Uses the device stored by onCameraOpened, which is null before the camera has opened.
        postLollipopCamera.setupCameraSize(getActivity(), cameraDevice, cameraView, width, height);

    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        stopCamera(surface);
        oldCamera = null;

        return true;
    }

    private void stopCamera(SurfaceTexture surfaceTexture) {
        stopThread();
        // Read once into a local, so the null check and the close act on the same device even if a
        // camera callback changes the field in between.
        final CameraDevice device = cameraDevice;
        if (device != null) {
            postLollipopCamera.stopCamera(device);
        }
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * Starts a new sequence definition: the count decides when onFinished fires, and the folder
     * decides whether files are written.
     */
    public void setupPhotoTaking(File outputFolder, int numberOfPictures){
        this.numberOfPictures = numberOfPictures;
        this.outputFolder = outputFolder;
    }

    /**
     * Same as the overload above, but with saving turned off.
     */
    public void setupPhotoTaking(int numberOfPictures){
        this.outputFolder = null;
        this.numberOfPictures = numberOfPictures;
    }

    /**
     * Asks for one bitmap through getBitmap. When it arrives: report it, start a save if a folder
     * is set, advance stepIndex, and on the last shot start a thread that waits for every shot to
     * be counted before it posts onFinished.
     */
    private void takePhoto(final String filename) {
        if(getActivity() == null){
            return;
        }
        getBitmap(new OnBitmapRetrieved() {
            @Override
            public void onBitmapRetrieved(final Bitmap bitmap) {
                // With a null folder this is just the bare name, but it is used only when
                // outputFolder is set.
                final File image = new File(outputFolder, filename + ".jpg");
                if(basicCameraListener != null) {
                    // Reported before stepIndex is advanced, so the first photo has index 0.
                    basicCameraListener.onPhotoTaken(stepIndex, bitmap);
                }
                if(outputFolder != null) {
                    // JPEG compression at quality 100 runs on its own thread, so the thread that
                    // delivers the bitmap is not held up by the encoding and file write.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(image);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                if (basicCameraListener != null) {
                                    basicCameraListener.onError(e);
                                }
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The pixels are freed once saving ends, and this is the same
                                // Bitmap object that onPhotoTaken received.
                                bitmap.recycle();
                                // Counted even when the save failed, so the sequence still ends.
                                synchronized (CameraFragment.this) {
                                    // The lock makes the read, increment and write one step among
                                    // concurrent save threads; volatile alone would not do that.
                                    ++imagesProcessed;
                                }
                            }
                        }
                    }.start();
                }else{
                    // Nothing to save, so the shot counts as processed at once.
                    ++imagesProcessed;
                }

                ++stepIndex;
                // With numberOfPictures 3, the third bitmap to arrive makes stepIndex 3 and starts
                // the waiting thread.
                if(stepIndex == numberOfPictures) {
                    // Wait for all pending saves before reporting completion on the main thread
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Polls every 50 ms until every save thread has counted its shot.
                            while (imagesProcessed < numberOfPictures){
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    if(basicCameraListener != null) {
                                        // The counters are reset on the main thread just before
                                        // onFinished, so the next sequence starts again at index
                                        // 0.
                                        imagesProcessed = 0;
                                        stepIndex = 0;
                                        basicCameraListener.onFinished();
                                    }
                                }
                            });

                        }
                    }.start();
                }
            }
        });
    }

    /**
     * stepIndex is greater than imagesProcessed only while a save is still running. Example: after
     * shot 1 with a folder, stepIndex is 1 and imagesProcessed is 0 until the file is written, so
     * this call is ignored, not queued. Once the save ends, 1 <= 1 and the next call goes through.
     */
    public void takeNext(String filename) {
        if (stepIndex <= imagesProcessed) {
            takePhoto(filename);
        }

    }

    public void takeNext() {
        if (stepIndex <= imagesProcessed) {
            // A name of its own for each shot, so no photo overwrites another.
            takePhoto(System.currentTimeMillis() + "_" + stepIndex);
        }
    }

    /**
     * Each call adds one output and yields one bitmap: the output removes itself when its
     * converted bitmap arrives, before it passes the bitmap on.
     */
    public void getBitmap(final OnBitmapRetrieved onBitmapRetrieved){
        cameraOutputInterfaceList.add(new BitmapFromCorrectedYuv(100) {
            @Override
            public void onConvertedDataRetrieved(Bitmap bitmap) {
                cameraOutputInterfaceList.remove(this);
                onBitmapRetrieved.onBitmapRetrieved(bitmap);
            }

            @Override
            public Bitmap getFromData(byte[] yuv, int width, int height, int rotation, boolean isFrontCamera) {
                return super.getFromData(yuv, width, height, rotation, isFrontCamera);
            }
        });
    }

    @SuppressWarnings("unused")
    @Deprecated
    public Bitmap getBitmapFromBytes(byte[] fullSizeYuv, int width, int height) {
        return null;
    }

    public abstract static class RealtimeCameraListener {

        @Deprecated
        public void grabbedFrame(Bitmap bitmap) {

        }

        @Deprecated
        public void grabbedFrame(byte[] yuv, int width, int height) {

        }

        @Deprecated
        public boolean convertToBitmap() {
            return false;
        }

    }

    /**
     * The Exception overload of onError is used by the pre-Lollipop path and for a photo that could
     * not be saved, the int overload by the camera2 path.
     */
    public static abstract class BasicCameraListener {
        public abstract void onError(Exception e);

        public void onCameraSetup(android.hardware.Camera camera, android.hardware.Camera.Parameters parameters){

        }

        public abstract void onError(int error);

        public void onCameraSetup(CaptureRequest.Builder previewBuilder) {
        }

        public boolean drawToSurface() {
            return true;
        }

        public abstract void onPhotoTaken(int index, Bitmap photo);

        public abstract void onFinished();

        public Camera.Size pickPreviewSize(List<? extends Camera.Size> supportedPreviewSizes, Camera camera) {
            return null;
        }

        public Size pickPreviewSize(Size[] outputSizes) {
            return null;
        }

        public Size pickRenderSize(Size[] outputSizes) {
            return null;
        }

    }


    /**
     * Passes frames on to realtimeCameraListener only when one is set, so the camera code can call
     * these methods at any time.
     */
    protected class RealtimeCameraListenerWrapper extends RealtimeCameraListener {

        protected final synchronized boolean keepProcessing() {
            return keepProcessing;
        }

        public void grabbedFrame(Bitmap bitmap) {
            if (realtimeCameraListener != null) {
                realtimeCameraListener.grabbedFrame(bitmap);
            }
        }

        public void grabbedFrame(byte[] yuv, int width, int height) {
            if (realtimeCameraListener != null) {
                realtimeCameraListener.grabbedFrame(yuv, width, height);
            }
        }

        public boolean convertToBitmap() {
            // Returns false when no realtime listener is set.
            return realtimeCameraListener != null && realtimeCameraListener.convertToBitmap();
        }

        protected List<CameraOutputInterface> getCameraOutputInterfaces() {
            // Returns the fragment's live list and not a copy, so outputs added or removed by
            // getBitmap are seen here.
            return cameraOutputInterfaceList;
        }
    }

    public interface OnBitmapRetrieved{
        void onBitmapRetrieved(Bitmap bitmap);
    }
}
