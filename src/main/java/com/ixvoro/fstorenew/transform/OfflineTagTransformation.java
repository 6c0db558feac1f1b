/*
 * A Glide transformation that draws the offline tag image over a loaded bitmap. All instances are
 * equal and share one hash code, and the disk cache key comes from one fixed byte string, so Glide
 * treats them as a single transformation when caching.
 */
package com.ixvoro.fstorenew.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.R;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 添加线下标识转换
 */
public class OfflineTagTransformation extends BitmapTransformation {
    private static final byte[] idBytes = "com.ixvoro.fstorenew.load.resource.bitmap.onlinegood".getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Paint paint = new Paint();
        // Draws onto toTransform in place and returns that same bitmap without taking one from the
        // pool; a Canvas needs a mutable bitmap.
        Canvas canvas = new Canvas(toTransform);

        // The tag is stretched to fill the requested output size from the top-left corner,
        // whatever the bitmap's own size.
        Rect dst = new Rect(0, 0, outWidth, outHeight);

        // Decodes the tag resource again on every call.
        Bitmap tag = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.good_offline_tag);
        canvas.drawBitmap(tag, null, dst, paint);
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflineTagTransformation;
    }


    @Override
    public int hashCode() {
        // Hashes the same string used for the cache key, consistent with equals treating all
        // instances as equal.
        return "com.ixvoro.fstorenew.load.resource.bitmap.onlinegood".hashCode();
    }
}
