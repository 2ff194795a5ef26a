/*
 * Fixed answers for the wallpaper flow: useChooser and hasFallback always return false, and
 * showFallback sends the generic set-wallpaper intent.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.Intent;

/**
 * How the wallpaper is set where the "Set as" chooser is not used or finds no app.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * Asked only before Gingerbread: those devices set the wallpaper directly.
     */
    public static boolean useChooser() {
        return false;
    }

    /**
     * No fallback is configured, so the screens set the wallpaper themselves.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        // The intent carries no photo, so the picker starts from its own choices.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
