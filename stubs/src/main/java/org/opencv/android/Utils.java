// Stand-in for OpenCV's Android glue (org.opencv.android.Utils) on org.openpnp:opencv: copies the pixels of
// a Mat (CV_8UC1 grey, CV_8UC3 RGB or CV_8UC4 RGBA) into an Android Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Writes the Mat's pixels into the bitmap (ARGB_8888 or RGB_565, same width and height). */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat == null || bitmap == null) {
            throw new IllegalArgumentException("mat and bitmap must not be null");
        }
        int width = mat.cols();
        int height = mat.rows();
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("bitmap size " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match mat size " + width + "x" + height);
        }
        int type = mat.type();
        int channels;
        if (type == CvType.CV_8UC1) {
            channels = 1;
        } else if (type == CvType.CV_8UC3) {
            channels = 3;
        } else if (type == CvType.CV_8UC4) {
            channels = 4;
        } else {
            throw new IllegalArgumentException("mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] data = new byte[width * height * channels];
        Mat source = mat.isContinuous() ? mat : mat.clone();
        source.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r, g, b, a = 0xFF;
            if (channels == 1) {
                r = g = b = data[o] & 0xFF;
            } else {
                r = data[o] & 0xFF;
                g = data[o + 1] & 0xFF;
                b = data[o + 2] & 0xFF;
                if (channels == 4) {
                    a = data[o + 3] & 0xFF;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
