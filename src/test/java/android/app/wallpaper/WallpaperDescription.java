package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's WallpaperManager shadow names this class of a newer Android than
 * the SDK 35 it runs, so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
