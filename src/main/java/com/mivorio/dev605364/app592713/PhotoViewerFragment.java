/*
 * Builds one photo page from the arguments stored by newInstance. The image comes from the shared
 * ImageCache, either at once or through a tag-checked callback. The caption's visibility lives in
 * the arguments bundle, so setCaptionVisible survives view rebuilds. The caption view is held only
 * between onCreateView and onDestroyView.
 */
package com.mivorio.dev605364.app592713;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
    private static final long FADE_MILLIS = 300;

    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so it is lost when the fragment is
        // re-created; onCreateView restores it.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        if (imageCache == null) {
            // Re-created by the fragment manager, without newInstance.
            imageCache = ImageCache.getInstance(getActivity());
        }

        ImageView photo = root.findViewById(R.id.photo);
        String path = args.getString(ARG_ASSET_PATH);
        // The tag is set before loading, so the callback recognises this view as still waiting for
        // this path.
        photo.setTag(path);
        BitmapDrawable result = imageCache.loadBitmap(path, new ImageLoadCallback(photo, path));
        // A cache hit is shown directly and the tag cleared, since no Glide load and no callback
        // happen for it.
        if (result != null) {
            photo.setImageDrawable(result);
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);

        ((TextView) root.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView = root.findViewById(R.id.photo_caption);
        captionView.setText(args.getString(ARG_CAPTION));
        captionView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionView = null;
    }

    /**
     * Shows or hides the caption: fading when asked from the menu, at once otherwise.
     */
    public void setCaptionVisible(boolean visible, boolean fromMenu) {
        // The choice is stored in the arguments first. A later onCreateView then shows the latest
        // choice, even when no view exists now.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (fromMenu) {
            // The fade runs from 0 to 1 when showing and from 1 to 0 when hiding, after the
            // visibility has already changed.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(FADE_MILLIS);
            captionView.startAnimation(fade);
        }
    }
}
