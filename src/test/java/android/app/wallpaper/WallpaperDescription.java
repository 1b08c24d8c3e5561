package android.app.wallpaper;

/**
 * Empty class on the test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this
 * SDK 36 class in its method signatures, and SDK 35's android-all lacks it, so without it
 * WallpaperManager.getInstance fails with NoClassDefFoundError.
 */
public final class WallpaperDescription {
}
