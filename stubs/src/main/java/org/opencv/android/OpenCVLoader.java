// Stand-in for OpenCV's Android glue (org.opencv.android.OpenCVLoader) on org.openpnp:opencv: loads the
// native OpenCV library bundled in the openpnp jar for this machine (nu.pattern.OpenCV.loadLocally()).
package org.opencv.android;

public class OpenCVLoader {

    private static boolean loaded;

    /** Loads the native library once; false when it cannot be loaded. */
    public static synchronized boolean init() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
