/*
 * Host stand-in for the tests and the start: Robolectric 4.18.1's WallpaperManager shadow names this
 * SDK 36 class, which SDK 35 lacks. Empty, so that WallpaperManager loads.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
