package android.app.wallpaper;

/**
 * For the Android host only: Robolectric 4.18.1's wallpaper manager shadow names this SDK 36 class
 * in its methods, so WallpaperManager cannot load under SDK 35 without it.
 */
public final class WallpaperDescription {
}
