/*
 * Static device queries read from Build fields.
 */
package com.mivorio.dev605364.app592713;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * @return true on devices that take no wallpaper from apps (Amazon's), false otherwise.
     */
    public static boolean isWallpaperBlocked() {
        // Case-insensitive compare of the manufacturer string; the literal goes first, so a null
        // manufacturer yields false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
