/*
 * Reaches OpenCV's Java API through reflection, so the library only has to be present when this
 * class is constructed. The constructor looks up each needed class, method, constructor and field
 * once. Each method then calls one of them on Mats typed as Object. A missing class, method or
 * field makes construction throw a RuntimeException with "OpenCV not found", so any instance that
 * exists has all its lookups resolved. Callers read the constant codes through the getters and
 * pass them to newMat or cvtColour. Checked reflection exceptions from the calls are left for the
 * caller to handle.
 */
package jack.easycamera;

import android.graphics.Bitmap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public  class OpenCVReflection{
    private final Class cvTypeClazz;

    private final Field cvType8UC1;
    private final Field colourYuv2RGBNV21;
    private final Field cvType8UC3;
    private final Class matClazz;
    private final Method matPut;
    private final Method matRows;
    private final Method matCols;
    private final Method matTranspose;
    private final Class coreClazz;
    private final Method flipMethod;
    private final Constructor matConstructorWithSizeAndType;
    private final Class imgProcClazz;
    private final Method imgProcCvtColor;
    private final Class utilsClazz;
    private final Method utilsMatToBitmap;
    private final Constructor matEmptyConstructor;

    public OpenCVReflection() {

        try {
            // Class.forName fails with ClassNotFoundException when OpenCV is not packaged, and the
            // first catch below turns that into the RuntimeException.
            cvTypeClazz = Class.forName("org.opencv.core.CvType");
            cvType8UC1 = cvTypeClazz.getDeclaredField("CV_8UC1");
            cvType8UC3 = cvTypeClazz.getDeclaredField("CV_8UC3");
            matClazz = Class.forName("org.opencv.core.Mat");
            coreClazz = Class.forName("org.opencv.core.Core");
            // getMethod matches these exact parameter types and finds only public methods; a
            // mismatch ends in the NoSuchMethodException catch.
            flipMethod = coreClazz.getMethod("flip", matClazz, matClazz, int.class);
            matConstructorWithSizeAndType = matClazz.getConstructor(int.class, int.class, int.class);
            matEmptyConstructor = matClazz.getConstructor();
            matPut = matClazz.getMethod("put", int.class, int.class, byte[].class);
            matCols = matClazz.getMethod("cols");
            matRows = matClazz.getMethod("rows");
            matTranspose = matClazz.getMethod("t");
            imgProcClazz = Class.forName("org.opencv.imgproc.Imgproc");
            imgProcCvtColor = imgProcClazz.getMethod("cvtColor", matClazz, matClazz,  int.class);
            colourYuv2RGBNV21 = imgProcClazz.getDeclaredField("COLOR_YUV2RGB_NV21");
            utilsClazz = Class.forName("org.opencv.android.Utils");
            utilsMatToBitmap = utilsClazz.getMethod("matToBitmap", matClazz, Bitmap.class);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("OpenCV not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("OpenCV not found");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new RuntimeException("OpenCV not found");
        }
    }

    public Object transpose(Object mat) throws InvocationTargetException, IllegalAccessException {
        return matTranspose.invoke(mat);
    }

    public Object flip(Object src, Object dst, int flipCode) throws InvocationTargetException, IllegalAccessException {
        // A static method, so the receiver passed to invoke is null.
        return flipMethod.invoke(null, src, dst, flipCode);
    }

    public Object newMat() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return matEmptyConstructor.newInstance();
    }
    /**
     * The three ints are boxed into newInstance's argument array and unboxed to match the (int,
     * int, int) constructor.
     */
    public Object newMat(int rows, int columns, int type) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return matConstructorWithSizeAndType.newInstance(rows, columns, type);
    }

    public int getCV_8UC1() throws IllegalAccessException {
        // A static field, so getInt reads it with a null instance.
        return cvType8UC1.getInt(null);
    }

    public int getColourYuv2RGBNV21() throws IllegalAccessException {
        return colourYuv2RGBNV21.getInt(null);
    }

    /**
     * Writes the bytes into the Mat starting at row 0, column 0.
     */
    public void matPut(Object mat, int i, int j, byte[] nv21bytes) throws InvocationTargetException, IllegalAccessException {
        matPut.invoke(mat, 0, 0, nv21bytes);
    }
    public void cvtColour(Object nv21Mat, Object rgbMat, int conversionCode) throws InvocationTargetException, IllegalAccessException {
        // Static Imgproc.cvtColor, which converts nv21Mat into rgbMat using the given code, such
        // as the value from getColourYuv2RGBNV21.
        imgProcCvtColor.invoke(null, nv21Mat, rgbMat, conversionCode);
    }

    public void matToBitmap(Object mat, Bitmap bitmap) throws InvocationTargetException, IllegalAccessException {
        // Static Utils.matToBitmap, which copies the Mat's pixels into the Bitmap passed in.
        utilsMatToBitmap.invoke(null, mat, bitmap);
    }

    public int getMatRows(Object mat) throws InvocationTargetException, IllegalAccessException {
        // invoke returns the int boxed as an Integer, and the cast unboxes it.
        return (Integer) matRows.invoke(mat);
    }

    public int getMatCols(Object mat) throws InvocationTargetException, IllegalAccessException {
        return (Integer) matCols.invoke(mat);
    }
}
