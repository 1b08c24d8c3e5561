/*
 * Robolectric tests of MainActivity started from the launcher intent. They cover paging by
 * thumbnail tap and strip scroll, setting the selected wallpaper, and saving it to external
 * storage behind the storage permission. NATIVE graphics give real pixels: the decor view is drawn
 * into a bitmap and one pixel is compared with a decoded drawable's top-left pixel. start and
 * colourOf are also used by LiveWallpaperTest.
 */
package com.ixlatra.jseriesflowerwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The permission passed to onRequestPermissionsResult and granted on the application shadow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts MainActivity from the package's launch intent, as the launcher does. */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared; idling after
        // setup runs work the activity posted.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int colourOf(int drawableId) {
        // Both test classes tell wallpapers apart by this top-left pixel, so it has to differ
        // between them.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId)
                .getPixel(0, 0);
    }

    /** The colour the screen shows in the middle of its upper half, where only the pager draws. */
    private static int shownColour(MainActivity activity) {
        // Lets the next frame lay out the pages that the pager has just added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The sample point is half the width and a third of the height, e.g. (160, 156) on a 320
        // by 470 window.
        return bitmap.getPixel(screen.getWidth() / 2, screen.getHeight() / 3);
    }

    private static void tapThumbnail(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible thumbnails can be tapped.
        RecyclerView strip = activity.findViewById(R.id.rv_thumbnail);
        ((ThumbnailAdapter.ThumbnailViewHolder) strip.findViewHolderForAdapterPosition(position))
                .imgThumbnail.performClick();
    }

    /** Scrolls the strip by whole thumbnail slots, as a finger would. */
    private static void scrollStrip(MainActivity activity, int slots) {
        // One slot is the thumbnail plus its margin on both sides. With size 80 px and margin 4
        // px, 5 slots scroll 440 px; the (int) cast drops any fraction.
        float slot = activity.getResources().getDimension(R.dimen.thumbnail_size)
                + 2 * activity.getResources().getDimension(R.dimen.thumbnail_margin);
        ((RecyclerView) activity.findViewById(R.id.rv_thumbnail)).scrollBy((int) (slots * slot), 0);
    }

    private static File saveFolder() {
        // The name must match the app's save folder exactly, spaces and case included.
        return new File(Environment.getExternalStorageDirectory(), "FLOWER WALLPAPERS");
    }

    private static void assertSavedAs(int drawableId) {
        // The path is read from the toast, so the toast text has to keep this exact prefix.
        String path = ShadowToast.getTextOfLatestToast().replace("Wallpaper saved to ", "");
        assertEquals(saveFolder(), new File(path).getParentFile());
        assertTrue(path.endsWith(".jpg"));
        // External storage takes no colon in a file name.
        assertFalse(new File(path).getName().contains(":"));
        // The saved JPEG's pixel at (10, 10) is compared with the drawable's (0, 0); a limit of <
        // 6 allows up to 5 levels per channel.
        int saved = BitmapFactory.decodeFile(path).getPixel(10, 10);
        int expected = colourOf(drawableId);
        // JPEG is lossy: each channel within a few levels.
        assertTrue(Math.abs(Color.red(saved) - Color.red(expected)) < 6);
        assertTrue(Math.abs(Color.green(saved) - Color.green(expected)) < 6);
        assertTrue(Math.abs(Color.blue(saved) - Color.blue(expected)) < 6);
    }

    @Test
    public void startShowsEveryWallpaperInPagerAndStrip() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vp_full);
        RecyclerView strip = activity.findViewById(R.id.rv_thumbnail);
        assertEquals(19, pager.getAdapter().getCount());
        assertEquals(19, strip.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(colourOf(R.drawable.wall_1), shownColour(activity));
        // No ad is ever loaded here, so the banner keeps the visibility its layout gives it.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void thumbnailTapAndStripScrollMoveThePager() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vp_full);
        // Position 2 is the third wallpaper, wall_3, because resource names count from 1.
        tapThumbnail(activity, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(colourOf(R.drawable.wall_3), shownColour(activity));

        // Five slots of scrolling move the pager to position 5 (wall_6) with no tap.
        scrollStrip(activity, 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(colourOf(R.drawable.wall_6), shownColour(activity));
        // To the end: the computed position stays on the last wallpaper.
        scrollStrip(activity, 30);
        assertEquals(18, pager.getCurrentItem());
    }

    @Test
    public void setWallpaperSetsTheSelectedOneAndItsToastClosesTheApp() {
        // AsyncTask background work runs at once on the test thread, but its result step is still
        // posted to the main looper. The progress dialog therefore shows until idle runs that
        // step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = start();
        tapThumbnail(activity, 2);
        activity.findViewById(R.id.fab1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The WallpaperManager shadow keeps the bitmap set for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(colourOf(R.drawable.wall_3), wallpaper.getPixel(0, 0));
        assertFalse(activity.isFinishing());
        // The toast carries a custom view, and a click on its tvViewWallpaper finishes the
        // activity.
        ShadowToast.getLatestToast().getView().findViewById(R.id.tvViewWallpaper).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAsksForStorageThenWritesTheSelectedWallpaper() {
        MainActivity activity = start();
        scrollStrip(activity, 5);
        activity.findViewById(R.id.fab3).performClick();
        // Without the permission, the first tap only makes the request. The grant result then
        // saves the wallpaper selected before it, wall_6.
        assertEquals(MainActivity.REQUEST_PERMISSION_SAVE_IMAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowToast.getLatestToast());

        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_SAVE_IMAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSavedAs(R.drawable.wall_6);

        // With the permission held, a tap saves at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        tapThumbnail(activity, 6);
        activity.findViewById(R.id.fab3).performClick();
        assertSavedAs(R.drawable.wall_7);
    }

    @Test
    public void deniedOrEmptyPermissionResultOrNoFolderSavesNothing() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.fab3).performClick();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_SAVE_IMAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_SAVE_IMAGE, new String[0], new int[0]);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(saveFolder().exists());

        // A file where external storage should be, so no folder can be made in it.
        Environment.getExternalStorageDirectory().delete();
        assertTrue(Environment.getExternalStorageDirectory().createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.fab3).performClick();
        assertEquals("Wallpaper could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
