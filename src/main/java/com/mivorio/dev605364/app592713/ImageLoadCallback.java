/*
 * Pairs an ImageView with the path it was asked to show, and matches them through the view's tag
 * when a load completes.
 */
package com.mivorio.dev605364.app592713;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo on its view, unless the view was bound to another path meanwhile.
 */
public class ImageLoadCallback {

    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    /**
     * The view's tag holds the path it waits for; a load for any other path is dropped.
     */
    public void onImageLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // With the tag cleared, a second delivery for the same path no longer matches and is
            // ignored.
            view.setTag(null);
        }
    }
}
