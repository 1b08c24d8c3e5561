/*
 * Sets the from-live-wallpaper flag in the wallpaper preferences, then starts MainActivity and
 * finishes at once; MainActivity reads that flag and removes it.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Settings entry of the live wallpaper: opens MainActivity with the flag that makes its SET skip
 * the live wallpaper chooser.
 */
public class LiveWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apply updates the in-memory preferences at once, before startActivity runs.
        Preferences.getWallpaperSharedPreferences(this).edit()
                .putBoolean(Preferences.KEY_WALLPAPER_IS_FROM_LIVE_WALLPAPER, true).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
