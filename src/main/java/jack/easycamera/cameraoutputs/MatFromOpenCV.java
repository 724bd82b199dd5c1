package jack.easycamera.cameraoutputs;

import jack.easycamera.CameraOutputInterface;
import jack.easycamera.OpenCVReflection;

import java.lang.reflect.InvocationTargetException;

public abstract class MatFromOpenCV extends CameraOutputInterface<Object> {
    private final OpenCVReflection openCVReflection = new OpenCVReflection();

    @Override
    public Object getFromData(byte[] bytes, int w, int h, int rotation, boolean isFrontCamera) {
        super.getFromData(bytes, w, h, rotation, isFrontCamera);
        // A failed reflection call is rethrown with its cause, so callers never receive null.
        Object rgbMat = null;
        try {
            //first we will create an NV21 mat from the raw bytes
            Object nv21Matrix = openCVReflection.newMat(h + h / 2, w, openCVReflection.getCV_8UC1());
            openCVReflection.matPut(nv21Matrix, 0, 0, bytes);
            //now we convert from NV21 to RGB
            Object convertedMat = openCVReflection.newMat();
            openCVReflection.cvtColour(nv21Matrix, convertedMat, openCVReflection.getColourYuv2RGBNV21());
            //rotate our RGB image
            if (rotation == 270) {
                // A transpose followed by a flip around the x-axis (code 0) turns the image by
                // 270; a flip around the y-axis (code 1) gives 90 instead.
                rgbMat = openCVReflection.transpose(convertedMat);
                openCVReflection.flip(rgbMat, rgbMat, 0);
            } else if (rotation == 90) {
                rgbMat = openCVReflection.transpose(convertedMat);
                openCVReflection.flip(rgbMat, rgbMat, 1);
            } else {
                rgbMat = convertedMat;
                if (rotation == 180) {
                    // Flip code -1 mirrors both axes, which is a 180 turn.
                    openCVReflection.flip(rgbMat, rgbMat, -1);
                }
            }
            //flip the image on the y-axis if on a front camera
            if (isFrontCamera) {
                openCVReflection.flip(rgbMat, rgbMat, 1);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return rgbMat;
    }

}
