// Stand-in for TakePhoto 4.x (org.devio.takephoto.model.TResult): the result handed to the listener.
package org.devio.takephoto.model;

public class TResult {

    private TImage image;

    public static TResult of(TImage image) {
        TResult result = new TResult();
        result.image = image;
        return result;
    }

    /** The (first) picture, or null when nothing was taken. */
    public TImage getImage() {
        return image;
    }
}
