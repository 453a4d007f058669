/*
 * Maps Volley's image cache calls straight onto an LruCache keyed by URL.
 */
package com.valtarel.sdk.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, holding up to 4 MB of pixels.
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageCache() {
        super(4 * 1024 * 1024);
    }

    /**
     * Counts bytes, not bitmaps, against the 4 MB limit; a 100 by 100 ARGB_8888 bitmap counts
     * 40000.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
