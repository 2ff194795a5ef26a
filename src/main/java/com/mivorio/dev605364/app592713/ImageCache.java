/*
 * Keeps decoded asset photos in a process-wide LRU cache weighed in kilobytes, loading misses
 * through Glide from the asset folder. A hit returns synchronously. A miss returns null, then
 * stores the bitmap and hands it to the given ImageLoadCallback, so callers must handle both
 * paths.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One per process: the photos loaded from the app's assets, kept in memory by path.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // With a 256 MB heap limit, the capacity is 268435456 / 1024 / 8 = 32768 KB.
        cache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Entries are weighed in the same kilobyte unit as the capacity; a 100x100
                // ARGB_8888 bitmap is 40000 bytes, counted as 39.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-lifetime singleton holds no screen.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the cached photo at once, or null while it loads; the callback then receives it.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        // Cached before the callback fires, so any later request for the same path
                        // is a synchronous hit.
                        cache.put(assetPath, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
        return null;
    }
}
