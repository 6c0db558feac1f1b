/*
 * Puts pictures from a URL or path string, a local file or a drawable resource into an ImageView
 * through Glide, tied to the given Context or Activity. Most entry points differ only in argument
 * order or name and forward to one of the loadImage overloads. The radius overloads add a
 * rounded-corner transform built by corners, while loadOfflineImage adds the offline-tag transform
 * instead.
 */
package com.ixvoro.fstorenew.util.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixvoro.fstorenew.transform.OfflineTagTransformation;
import com.ixvoro.fstorenew.util.CommonTools;

import java.io.File;

/**
 * Loads pictures into image views through Glide. The int the list screens pass before the source
 * is the corner radius in dp.
 */
public class ImageLoader {

    /**
     * A path or URL, shown as it is (the big-picture screen).
     */
    public static void setImage(Context context, String pathOrUrl, ImageView imageView) {
        Glide.with(context).load(pathOrUrl).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Same as loadImage(Context, String, ImageView) with the URL first; loadUrl and display
     * forward the same way.
     */
    public static void loadImage(String url, Context context, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void loadUrl(String url, Context context, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void display(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /**
     * The path is wrapped in a File, so Glide loads it as a local file rather than as a string
     * model.
     */
    public static void loadFile(Context context, String path, ImageView imageView) {
        Glide.with(context).load(new File(path)).into(imageView);
    }

    public static void load(Activity activity, int resId, ImageView imageView) {
        Glide.with(activity).load(resId).into(imageView);
    }

    /**
     * For example, radius 8 becomes CommonTools.dpToPx(8) pixels before RoundedCorners rounds the
     * loaded bitmap.
     */
    public static void loadImage(Context context, int radius, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(corners(radius)).into(imageView);
    }

    public static void loadImage(Context context, int radius, int resId, ImageView imageView) {
        Glide.with(context).load(resId).apply(corners(radius)).into(imageView);
    }

    /**
     * loadUrlImage and loadImageWithType pass straight to the URL form, and the two resource forms
     * below pass to the resId form; none adds anything of its own.
     */
    public static void loadUrlImage(Context context, int radius, String url, ImageView imageView) {
        loadImage(context, radius, url, imageView);
    }

    public static void loadImageWithType(Context context, int radius, String url, ImageView imageView) {
        loadImage(context, radius, url, imageView);
    }

    public static void loadResourceImage(Context context, int radius, int resId, ImageView imageView) {
        loadImage(context, radius, resId, imageView);
    }

    public static void loadResourceWithType(Context context, int radius, int resId, ImageView imageView) {
        loadImage(context, radius, resId, imageView);
    }

    /**
     * Draws the offline tag over the picture (goods taken off sale).
     */
    public static void loadOfflineImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new OfflineTagTransformation()))
                .into(imageView);
    }

    /**
     * Converts the dp radius to pixels because RoundedCorners takes a pixel radius; each call
     * builds a new options object.
     */
    private static RequestOptions corners(int radius) {
        return RequestOptions.bitmapTransform(new RoundedCorners(CommonTools.dpToPx(radius)));
    }
}
