/*
 * Opens two private SharedPreferences files by name and holds the keys MainActivity uses in the
 * first one. These are the interval and wallpaper count saved when a live wallpaper is set, and a
 * flag that is read once at launch and then removed.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences
 */
public class Preferences {
    public static final String KEY_WALLPAPER_INTERVAL = "key_wallpaper_interval";
    public static final String KEY_WALLPAPER_COUNT = "key_wallpaper_count";
    public static final String KEY_WALLPAPER_IS_FROM_LIVE_WALLPAPER = "key_is_from_live_wallpaper";

    private static final String SHARED_PREFS_NAME_WALLPAPER = "com.sec.penup_wallpaper";
    /**
     * A file name, not a key. It names a second preferences file, separate from the one above.
     */
    private static final String SHARED_PREFS_WALLPAPER_COUNT = "wallpaper_count";

    public static SharedPreferences getWallpaperSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME_WALLPAPER, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getWallpaperCountSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_WALLPAPER_COUNT, Context.MODE_PRIVATE);
    }
}
