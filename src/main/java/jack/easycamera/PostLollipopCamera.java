/*
 * Runs a camera2 device for CameraFragment. startCamera must come first: it stores the state
 * interface, listener and surface texture, starts the frame thread and computes the frame
 * rotation. setupCameraSize and setupCapturing then read all of these. Failures at every step go
 * to the state interface instead of being thrown. Frames flow from the ImageReader through toNV21
 * into onFrame, and stopCamera tears down the device, thread and reader in that order.
 */
package jack.easycamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera2 path. Camera state and session callbacks arrive on the main thread; frames are read
 * on a background thread and handed, as NV21, to the wrapper's outputs and listener.
 */
class PostLollipopCamera {
    private final CameraFragment.RealtimeCameraListenerWrapper wrapper;
    /**
     * Device-state and session callbacks are delivered here on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started anew by each startCamera and quit by stopCamera; image callbacks and the repeating
     * request run on it.
     */
    private HandlerThread frameThread;
    private Handler frameHandler;
    private ImageReader imageReader;

    private CameraStateInterface<CameraDevice, Integer> stateInterface;
    private CameraFragment.BasicCameraListener basicListener;
    private SurfaceTexture surfaceTexture;
    /**
     * Degrees in {0, 90, 180, 270}. pickSizes, setupCameraSize and each frame output read it.
     */
    private int rotation;
    private boolean isFrontCamera;
    /**
     * previewSize feeds the on-screen texture and renderSize the ImageReader; the two can differ.
     */
    private Size previewSize;
    private Size renderSize;

    PostLollipopCamera(CameraFragment.RealtimeCameraListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    void startCamera(Activity activity, final CameraStateInterface<CameraDevice, Integer> stateInterface, String cameraId,
                     CameraFragment.BasicCameraListener basicListener, SurfaceTexture surfaceTexture,
                     AutoFitTextureView autoFitTextureView, int width, int height) {
        this.stateInterface = stateInterface;
        this.basicListener = basicListener;
        this.surfaceTexture = surfaceTexture;
        frameThread = new HandlerThread("easycamera-frames");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            // Front cameras are mirrored, so facing also changes the sign of the display turn
            // below and is passed to each output.
            isFrontCamera = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            // Turn that makes frames upright on the display as it is now held.
            int displayDegrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // For example, with a sensor at 90 and a display at ROTATION_90 (90 degrees), a back
            // camera gives (90 + 270) % 360 = 0 and a front camera gives (90 + 90) % 360 = 180.
            rotation = (sensorOrientation + (isFrontCamera ? displayDegrees : 360 - displayDegrees)) % 360;
            // On disconnect or error, the device is closed before the state interface hears of it.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    stateInterface.onCameraOpened(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    stateInterface.onCameraDisconnected(camera);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    stateInterface.onCameraErrored(camera, error);
                }
            }, mainHandler);
        } catch (CameraAccessException e) {
            // No device exists yet, so null is passed along with the access failure's reason code.
            stateInterface.onCameraErrored(null, e.getReason());
        }
    }

    void setupCapturing(Activity activity, TextureView textureView, final CameraDevice cameraDevice, int width, int height,
                        CameraFragment.BasicCameraListener basicListener) {
        try {
            // Sizes are picked again for the size passed in here. A failure is reported and stops
            // setup before the reader is built.
            pickSizes(activity, cameraDevice.getId(), width, height);
        } catch (CameraAccessException e) {
            stateInterface.onCameraErrored(cameraDevice, e.getReason());
            return;
        }
        // acquireLatestImage drops older images, so slow processing skips frames rather than
        // stalling the camera.
        imageReader = ImageReader.newInstance(renderSize.getWidth(), renderSize.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // Data and size are copied out and the image is closed before onFrame runs, so the
                // reader's buffer is free again while the frame is handled.
                byte[] nv21 = toNV21(image);
                int frameWidth = image.getWidth();
                int frameHeight = image.getHeight();
                image.close();
                onFrame(nv21, frameWidth, frameHeight);
            }
        }, frameHandler);
        List<Surface> surfaces = new ArrayList<>();
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Without a listener, or when it asks to draw, the preview texture is a target.
            // Otherwise only the reader receives frames.
            if (basicListener == null || basicListener.drawToSurface()) {
                // The texture buffer must match the chosen preview stream size for the session to
                // accept the surface.
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Surface previewSurface = new Surface(surfaceTexture);
                builder.addTarget(previewSurface);
                surfaces.add(previewSurface);
            }
            builder.addTarget(imageReader.getSurface());
            surfaces.add(imageReader.getSurface());
            if (basicListener != null) {
                // The listener can change the request here; the builder is built only later, in
                // onConfigured.
                basicListener.onCameraSetup(builder);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        // Repeats the preview request until the session or device closes; no
                        // per-capture callback is used.
                        session.setRepeatingRequest(builder.build(), null, frameHandler);
                    } catch (CameraAccessException e) {
                        stateInterface.onCameraErrored(cameraDevice, e.getReason());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // A failed configuration has no reason of its own, so it is reported as a
                    // device error.
                    stateInterface.onCameraErrored(cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
                }
            }, mainHandler);
        } catch (CameraAccessException e) {
            stateInterface.onCameraErrored(cameraDevice, e.getReason());
        }
    }

    /**
     * Does nothing until the camera has opened. The view takes the preview's shape as seen after
     * turning.
     */
    void setupCameraSize(Activity activity, CameraDevice cameraDevice, TextureView textureView, int width, int height) {
        if (cameraDevice == null) {
            return;
        }
        try {
            pickSizes(activity, cameraDevice.getId(), width, height);
        } catch (CameraAccessException e) {
            stateInterface.onCameraErrored(cameraDevice, e.getReason());
            return;
        }
        // At 90 or 270 the displayed frame is turned, so a 1920x1080 preview sets an aspect of
        // 1080:1920.
        if (rotation % 180 > 0) {
            ((AutoFitTextureView) textureView).setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        } else {
            ((AutoFitTextureView) textureView).setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
        }
    }

    /**
     * The device is closed first so no new frames arrive. quitSafely and join then let the frame
     * thread finish what it already holds. The reader closes last, once its listener can no longer
     * run.
     */
    void stopCamera(CameraDevice cameraDevice) {
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            try {
                frameThread.join();
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the thread reference is cleared all the same.
                e.printStackTrace();
            }
            frameThread = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Hands one NV21 frame, as the sensor gives it, to the outputs and the realtime listener.
     */
    void onFrame(byte[] nv21, int width, int height) {
        // The wrapper can pause all frame delivery, including outputs and bitmaps.
        if (!wrapper.keepProcessing()) {
            return;
        }
        for (CameraOutputInterface output : wrapper.getCameraOutputInterfaces()) {
            // Each output converts the raw frame itself, given the rotation and facing, and
            // receives its own result.
            output.onConvertedDataRetrieved(output.getFromData(nv21, width, height, rotation, isFrontCamera));
        }
        wrapper.grabbedFrame(nv21, width, height);
        if (wrapper.convertToBitmap()) {
            // The bitmap is built only when the wrapper asks for it, since it costs a full
            // conversion per frame.
            wrapper.grabbedFrame(YuvUtils.getBitmapFromNV21Bytes(width, height, 0, nv21, 100));
        }
    }

    /**
     * Sizes are in the sensor's orientation, so the view's sides are swapped first when frames
     * are turned by 90 or 270.
     */
    private void pickSizes(Activity activity, String cameraId, int width, int height) throws CameraAccessException {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // For example, a 1080x1920 view with rotation 90 is matched against sensor sizes as
        // 1920x1080.
        int sensorWidth = rotation % 180 > 0 ? height : width;
        int sensorHeight = rotation % 180 > 0 ? width : height;
        Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
        Size[] renderSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        // A listener's choice wins; a null choice, or no listener, falls back to the closest size.
        Size picked = basicListener == null ? null : basicListener.pickPreviewSize(previewSizes);
        previewSize = picked != null ? picked : closest(previewSizes, sensorWidth, sensorHeight);
        picked = basicListener == null ? null : basicListener.pickRenderSize(renderSizes);
        renderSize = picked != null ? picked : closest(renderSizes, sensorWidth, sensorHeight);
    }

    /**
     * The smallest size that covers width x height, else the largest there is.
     */
    private static Size closest(Size[] sizes, int width, int height) {
        // For example, from 640x480, 1280x720 and 1920x1080 with a target of 1000x700, both larger
        // sizes cover it and 1280x720 has less area. With a target of 2000x1500, none covers it,
        // so 1920x1080 is returned. The array must not be empty.
        Size covering = null;
        Size largest = sizes[0];
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (size.getWidth() >= width && size.getHeight() >= height
                    && (covering == null || area < (long) covering.getWidth() * covering.getHeight())) {
                covering = size;
            }
        }
        return covering != null ? covering : largest;
    }

    /**
     * Copies a YUV_420_888 image into NV21, whatever its row and pixel strides.
     */
    private static byte[] toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Full-size luma plus half as much interleaved chroma; a 640x480 frame gives 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer luma = planes[0].getBuffer();
        int lumaRowStride = planes[0].getRowStride();
        int index = 0;
        for (int row = 0; row < height; row++) {
            // Rows are copied one at a time because the row stride can exceed the width with
            // padding.
            luma.position(row * lumaRowStride);
            luma.get(nv21, index, width);
            index += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // U's row and pixel strides are used to index both chroma planes.
        int chromaRowStride = planes[1].getRowStride();
        int chromaPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // Chroma is subsampled two by two, so there are half the rows and columns. NV21
                // stores V before U in each pair.
                int at = row * chromaRowStride + col * chromaPixelStride;
                nv21[index++] = v.get(at);
                nv21[index++] = u.get(at);
            }
        }
        return nv21;
    }
}
