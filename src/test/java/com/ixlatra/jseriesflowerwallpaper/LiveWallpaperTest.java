/*
 * Robolectric tests of the live wallpaper path. They open MainActivity's interval dialog through
 * fab2 and press its buttons, then check the interval and count stored in the wallpaper
 * preferences and the chooser intent started for a result. WallpaperChangeService engines are
 * bound by hand, and the paused main looper's clock is advanced so each timed wallpaper change
 * runs on cue. Each engine's current bitmap is read by reflection and matched by its top-left
 * pixel. Every bound engine is recorded so the @After method can destroy it.
 */
package com.ixlatra.jseriesflowerwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
    /**
     * Times are in milliseconds, the unit of the stored interval; HOUR is 3,600,000, well inside
     * int.
     */
    private static final int MINUTE = 60 * 1000;
    private static final int HOUR = 60 * MINUTE;

    /**
     * Engines bound by a test; destroyEngines calls onDestroy on each after the test, whether it
     * passed or failed.
     */
    private final List<WallpaperService.Engine> engines = new ArrayList<>();

    @After
    public void destroyEngines() {
        for (WallpaperService.Engine engine : engines) {
            engine.onDestroy();
        }
    }

    private static SharedPreferences preferences() {
        return Preferences.getWallpaperSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock ahead by millis and runs every task due by then,
        // which is how the engines' timed changes fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog openIntervalDialog(MainActivity activity) {
        // Idling commits the DialogFragment so it can be found by its tag; if no fragment is
        // found, getDialog fails with NullPointerException.
        activity.findViewById(R.id.fab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingIntervalDialog.TAG)).getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the live wallpaper as Android does: the service, then an engine of it. */
    private WallpaperService.Engine bindEngine() {
        // Robolectric.setupService creates the service, and the engine's onCreate is called by
        // hand with its own surface holder. Idling then runs the work it posted, so the engine
        // already holds its first bitmap.
        WallpaperService.Engine engine = Robolectric.setupService(WallpaperChangeService.class).onCreateEngine();
        engines.add(engine);
        engine.onCreate(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** The engine draws nothing under Robolectric (no surface), so its current bitmap is read. */
    private static void assertShows(WallpaperService.Engine engine, int number) throws Exception {
        // The private field is read by name, so renaming mBitmap in the engine makes this throw
        // NoSuchFieldException.
        Field bitmap = engine.getClass().getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        // Number n maps to drawable wall_n (2 to wall_2); the engine bitmap's pixel at (0, 0) must
        // equal that drawable's.
        int wallpaper = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("wall_" + number, "drawable", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivityTest.colourOf(wallpaper), ((Bitmap) bitmap.get(engine)).getPixel(0, 0));
    }

    @Test
    public void intervalSetOpensTheLiveWallpaperChooserAndItsResultRestartsEngines() throws Exception {
        MainActivity activity = MainActivityTest.start();
        press(openIntervalDialog(activity), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(preferences().contains(Preferences.KEY_WALLPAPER_INTERVAL));

        AlertDialog dialog = openIntervalDialog(activity);
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.rg_interval)).getChildAt(1)).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(HOUR, preferences().getInt(Preferences.KEY_WALLPAPER_INTERVAL, 0));
        assertEquals(19, preferences().getInt(Preferences.KEY_WALLPAPER_COUNT, 0));
        // The chooser names WallpaperChangeService as the component to preview.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(activity, WallpaperChangeService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The chooser's engine runs at the interval just set; coming back restarts it.
        WallpaperService.Engine engine = bindEngine();
        idleFor(HOUR);
        assertShows(engine, 2);
        // Any result, even a cancel, puts the engine back on wallpaper 1 and restarts its timer.
        // HOUR - 1 later it still shows 1, although almost two hours have passed since binding.
        // Only RESULT_OK finishes the activity.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertShows(engine, 1);
        idleFor(HOUR - 1);
        assertShows(engine, 1);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedIntervalHidesTheChoicesAndCountsInTheSpinnersUnit() {
        MainActivity activity = MainActivityTest.start();
        AlertDialog dialog = openIntervalDialog(activity);
        View choices = dialog.findViewById(R.id.rg_interval);
        View prompt = dialog.findViewById(R.id.txt_prompt);
        EditText typed = dialog.findViewById(R.id.edt_custom_interval);
        ((Spinner) dialog.findViewById(R.id.spinner_type_time)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Any typed text swaps the preset choices for the prompt, and clearing the text brings
        // them back.
        typed.setText("5");
        assertEquals(View.GONE, choices.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        typed.setText("");
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());
        typed.setText("5");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5 * HOUR, preferences().getInt(Preferences.KEY_WALLPAPER_INTERVAL, 0));

        // A unit chosen after the number counts too; a long interval stops at the longest an int holds.
        dialog = openIntervalDialog(activity);
        typed = dialog.findViewById(R.id.edt_custom_interval);
        // The 11-digit value is beyond int range and must be taken without failing before 30
        // replaces it.
        typed.setText("99999999999");
        typed.setText("30");
        ((Spinner) dialog.findViewById(R.id.spinner_type_time)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Integer.MAX_VALUE is 2,147,483,647 ms, about 24.8 days, so 30 of unit 2 exceeds it.
        assertEquals(Integer.MAX_VALUE, preferences().getInt(Preferences.KEY_WALLPAPER_INTERVAL, 0));
    }

    @Test
    public void intervalDialogStillSetsAfterTheScreenTurns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity, as a rotation does, makes the fragment manager restore the
        // dialog under the same tag.
        openIntervalDialog(controller.get());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SettingIntervalDialog.TAG)).getDialog();
        // With no choice made, SET stores the ten-minute default and still starts the chooser from
        // the new activity.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(10 * MINUTE, preferences().getInt(Preferences.KEY_WALLPAPER_INTERVAL, 0));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void fromTheLiveWallpapersSettingsSetSkipsTheChooserAndCloses() {
        // setup runs onCreate, which starts MainActivity and finishes; that started intent then
        // launches MainActivity.
        Activity entry = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(new ComponentName(entry, MainActivity.class), opened.getComponent());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Setup has already removed the flag from preferences, yet SET still skips the chooser, so
        // MainActivity read the flag before removing it.
        assertFalse(preferences().contains(Preferences.KEY_WALLPAPER_IS_FROM_LIVE_WALLPAPER));
        press(openIntervalDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(10 * MINUTE, preferences().getInt(Preferences.KEY_WALLPAPER_INTERVAL, 0));
    }

    @Test
    public void engineShowsEveryWallpaperInTurnAtTheInterval() throws Exception {
        // The service is given a count of 19 and a one-minute interval before the engine is bound.
        WallpaperChangeService.init(19, MINUTE);
        WallpaperService.Engine engine = bindEngine();
        // Each wallpaper shows for MINUTE - 1 ms and changes on the full minute; after 19 the
        // cycle wraps to 1.
        for (int number = 1; number <= 19; number++) {
            assertShows(engine, number);
            idleFor(MINUTE - 1);
            assertShows(engine, number);
            idleFor(1);
        }
        assertShows(engine, 1);

        // Turning the screen redraws and gives the image a full interval again.
        idleFor(MINUTE / 2);
        // Half a minute in, the landscape qualifier and a 470 by 320 surface change act as a turn.
        // Wallpaper 1 then lasts a full minute counted from the turn, so it changes only at the
        // second half-minute step.
        RuntimeEnvironment.setQualifiers("+land");
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 470, 320);
        idleFor(MINUTE / 2);
        assertShows(engine, 1);
        idleFor(MINUTE / 2);
        assertShows(engine, 2);
    }

    @Test
    public void engineInAFreshProcessReadsIntervalAndCountFromPreferences() throws Exception {
        // Setting the private static sIsReboot by reflection makes the next engine take its
        // interval and count from preferences.
        Field reboot = WallpaperChangeService.class.getDeclaredField("sIsReboot");
        reboot.setAccessible(true);
        ((AtomicBoolean) reboot.get(null)).set(true);
        // Nothing stored: the first wallpaper stays the default ten minutes.
        WallpaperService.Engine first = Robolectric.setupService(WallpaperChangeService.class).onCreateEngine();
        engines.add(first);
        first.onCreate(first.getSurfaceHolder());
        // runOneTask runs only the first posted task, leaving the pending change as the next
        // scheduled task, ten minutes from now.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertShows(first, 1);
        assertEquals(SystemClock.uptimeMillis() + 10 * MINUTE,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

        // With one minute and a count of 3 stored, the engine cycles 1, 2, 3 and back to 1.
        preferences().edit().putInt(Preferences.KEY_WALLPAPER_INTERVAL, MINUTE)
                .putInt(Preferences.KEY_WALLPAPER_COUNT, 3).apply();

        WallpaperService.Engine engine = bindEngine();
        for (int number : new int[]{1, 2, 3, 1}) {
            assertShows(engine, number);
            idleFor(MINUTE);
        }
    }
}
