/*
 * Builds a Bitmap through OpenCV reached by reflection. A private MatFromOpenCV decodes the NV21
 * bytes, rotates them and mirrors front-camera frames into a Mat. That Mat's pixels are then
 * copied into a new ARGB_8888 Bitmap of the same size.
 */
package jack.easycamera.cameraoutputs;

import android.graphics.Bitmap;

import jack.easycamera.CameraOutputInterface;
import jack.easycamera.OpenCVReflection;

import java.lang.reflect.InvocationTargetException;

public abstract class BitmapFromOpenCV extends CameraOutputInterface<Bitmap> {
    /**
     * The callback is empty, so the converted Mat reaches this class only through getFromData's
     * return value.
     */
    private final MatFromOpenCV matFromOpenCVConverter = new MatFromOpenCV() {
        //do nothing. We are only using the conversion methods
        @Override
        public void onConvertedDataRetrieved(Object convertedData) {

        }
    };
    private OpenCVReflection openCVReflection = new OpenCVReflection();

    public Bitmap convertedBytesToBitmap(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        try {
            Object mat = matFromOpenCVConverter.getFromData(bytes, w, h, rotation, isFrontCamera);
            // Columns give the width and rows the height, so a 640x480 frame at rotation 90 is
            // transposed into a 480-column Mat and a 480x640 Bitmap.
            Bitmap bmp = Bitmap.createBitmap(openCVReflection.getMatCols(mat), openCVReflection.getMatRows(mat), Bitmap.Config.ARGB_8888);
            openCVReflection.matToBitmap(mat, bmp);
            return bmp;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("OpenCV not found");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("OpenCV not found");
        }
    }

    @Override
    public Bitmap getFromData(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        super.getFromData(bytes, w, h, rotation, isFrontCamera);
        return convertedBytesToBitmap(bytes, w, h, rotation, isFrontCamera);
    }
}
