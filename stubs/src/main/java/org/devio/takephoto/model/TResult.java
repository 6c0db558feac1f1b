// Stand-in for TakePhoto 4.x (org.devio.takephoto.model.TResult): the result handed to the listener.
package org.devio.takephoto.model;

import java.util.ArrayList;
import java.util.List;

public class TResult {

    private final ArrayList<TImage> images = new ArrayList<>();
    private TImage image;

    public static TResult of(TImage image) {
        TResult result = new TResult();
        if (image != null) {
            result.image = image;
            result.images.add(image);
        }
        return result;
    }

    /** The (first) picture, or null when nothing was taken. */
    public TImage getImage() {
        return image;
    }

    public List<TImage> getImages() {
        return images;
    }
}
