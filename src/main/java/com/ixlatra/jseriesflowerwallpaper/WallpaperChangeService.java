/*
 * Runs a live wallpaper whose engines each step through numbered bundled images. Each step decodes
 * one image, draws it scaled to fill the surface, and posts itself on a shared Handler to show the
 * next after sInterval milliseconds. The interval, image count and list of live engines are static
 * and shared by every engine. init sets the first two from the app; otherwise onCreate loads them
 * from preferences. refreshWallpaper restarts all engines at image 1. Each step runs setWallpaper,
 * which wraps the index, and then executeWallpaper, which decodes, draws and reschedules.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Live wallpaper service that cycles through the bundled wallpapers at a set interval.
 */
public class WallpaperChangeService extends WallpaperService {
    private static final String TAG = WallpaperChangeService.class.getSimpleName();
    private static final int DEFAULT_INTERVAL = 1000 * 60 * 10;
    /**
     * Milliseconds between images, passed to postDelayed; all engines share it, so a new value
     * takes effect as each engine next reschedules.
     */
    private static int sInterval = 0;
    /**
     * Highest index shown before wrapping to 1; executeWallpaper has images only for indexes 0 to
     * 19.
     */
    private static int sWallpaperCount;
    /**
     * Engines join this list in onCreateEngine and leave it in their onDestroy, so
     * refreshWallpaper reaches only engines not yet destroyed.
     */
    private static ArrayList<WallpaperChangeEngine> sWallpaperChangeEngineList = new ArrayList<WallpaperChangeEngine>();

    /**
     * Handler on the looper of the thread that creates the service; all engines post on it, and
     * each removes only its own runnable.
     */
    private final Handler mHandler = new Handler();
    /**
     * Stays true until init is called in this process; after that, onCreate keeps the values init
     * set instead of reading preferences.
     */
    private static AtomicBoolean sIsReboot = new AtomicBoolean(true);


    @Override
    public void onCreate() {
        super.onCreate();
        if (sIsReboot.get()) {
            Context context = getApplicationContext();
            // Falls back to 10 minutes (600,000 ms) and 0 images; with 0 images setWallpaper
            // always resets to index 1, the first image.
            sInterval = Preferences.getWallpaperSharedPreferences(context).getInt(Preferences.KEY_WALLPAPER_INTERVAL, DEFAULT_INTERVAL);
            sWallpaperCount = Preferences.getWallpaperSharedPreferences(context).getInt(Preferences.KEY_WALLPAPER_COUNT, 0);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        WallpaperChangeEngine engine = new WallpaperChangeEngine();
        sWallpaperChangeEngineList.add(engine);
        return engine;
    }

    /**
     * Running engines pick up the new count on their next setWallpaper and the new interval on
     * their next postDelayed, not at once.
     */
    public static void init(int wallpaperCount, int interval) {
        sIsReboot.set(false);
        sInterval = interval;
        sWallpaperCount = wallpaperCount;
    }

    /**
     * Restarts every live engine from the first image (index 1).
     */
    public static void refreshWallpaper() {
        for (int i = 0; i < sWallpaperChangeEngineList.size(); i++) {
            sWallpaperChangeEngineList.get(i).initWallpaper();
        }

    }

    class WallpaperChangeEngine extends Engine {
        /**
         * Orientation and density recorded at creation and at each detected change, compared in
         * onSurfaceChanged to decide whether to redraw.
         */
        private final AtomicInteger mOrientation = new AtomicInteger(0);
        private final AtomicInteger mDensity = new AtomicInteger(0);
        private Bitmap mBitmap = null;
        /**
         * Makes the first onSurfaceCreated of a preview engine do nothing, since onCreate has
         * already started the cycle; later surface creations advance the image.
         */
        private boolean isFirst = true;
        /**
         * Next index to decode; executeWallpaper increments it after every decode, whether or not
         * an image was found.
         */
        private int mIndex = 0;

        /**
         * One runnable per engine, so the removeCallbacks before each post keeps at most one step
         * pending.
         */
        private final Runnable mWallpaperRunnable = new Runnable() {
            @Override
            public void run() {
                setWallpaper();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            mOrientation.set(getApplicationContext().getResources().getConfiguration().orientation);
            mDensity.set(getResources().getDisplayMetrics().densityDpi);

            // The surface may not exist yet, in which case lockCanvas returns null and
            // showWallpaper draws nothing.
            setWallpaper();
        }

        @Override
        public void onDestroy() {
            // Unregisters and cancels the pending step before recycling, so neither
            // refreshWallpaper nor a posted run touches the recycled bitmap.
            sWallpaperChangeEngineList.remove(this);
            mHandler.removeCallbacks(mWallpaperRunnable);

            if (mBitmap != null) {
                mBitmap.recycle();
            }
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Only an orientation or density change redraws; a size change alone keeps the current
            // frame. Redrawing restarts the full interval for the current image.
            if (mOrientation.get() != getApplicationContext().getResources().getConfiguration().orientation || mDensity.get() != getResources().getDisplayMetrics().densityDpi) {

                mOrientation.set(getApplicationContext().getResources().getConfiguration().orientation);
                mDensity.set(getResources().getDisplayMetrics().densityDpi);

                if (mBitmap != null) {
                    showWallpaper();
                    mHandler.removeCallbacks(mWallpaperRunnable);
                    mHandler.postDelayed(mWallpaperRunnable, sInterval);
                }

            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // Only preview engines react here. A later surface creation shows the next image, then
            // replaces whatever executeWallpaper scheduled with a full sInterval delay.
            if (isPreview()) {

                if (!isFirst) {

                    setWallpaper();
                    mHandler.removeCallbacks(mWallpaperRunnable);
                    mHandler.postDelayed(mWallpaperRunnable, sInterval);

                } else {

                    isFirst = false;
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        public void setWallpaper() {
            // Wraps to the first image (index 1) once the index passes the count, so the last one
            // (index sWallpaperCount) is shown too. Index 0 is only the engine's first pass,
            // whose image is replaced at once, once the surface exists.
            if (sWallpaperCount < mIndex) mIndex = 1;
            executeWallpaper(mIndex);
        }

        /**
         * Jumps to image 1 and reschedules from now, replacing any pending step.
         */
        public void initWallpaper() {
            mIndex = 1;
            executeWallpaper(mIndex);
        }

        /**
         * Synchronized, so draws on one engine never overlap; it draws the current mBitmap, so
         * callers set it first or check that it is not null.
         */
        private synchronized void showWallpaper() {
            try {
                SurfaceHolder surfaceHolder = getSurfaceHolder();
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {

                    float offsetX = 0;
                    float offsetY = 0;

                    int canvasWidth = canvas.getWidth();
                    int canvasHeight = canvas.getHeight();

                    int imageWidth = mBitmap.getWidth();
                    int imageHeight = mBitmap.getHeight();

                    // Example: a 1080 x 1920 canvas and a 1000 x 1000 image give ratios 1.08 and
                    // 1.92. The larger, 1.92, scales the image to 1920 x 1920, and offsetX = -(960
                    // - 540) = -420 centers its width.
                    float widthRatio = (float) canvasWidth / (float) imageWidth;
                    float heightRatio = (float) canvasHeight / (float) imageHeight;

                    float scaleRatio;

                    // Scale to fill the canvas and center the overflowing side
                    if (widthRatio > heightRatio) {

                        scaleRatio = widthRatio;

                        float newHeight = imageHeight * scaleRatio;

                        offsetY = ((newHeight / 2) - (canvasHeight / 2)) * -1;

                    } else {

                        scaleRatio = heightRatio;

                        float newWidth = imageWidth * scaleRatio;

                        offsetX = ((newWidth / 2) - (canvasWidth / 2)) * -1;
                    }

                    // A new scaled copy is made on every draw and recycled only after
                    // unlockCanvasAndPost has posted the frame.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (imageWidth * scaleRatio),
                            (int) (imageHeight * scaleRatio), true);
                    canvas.drawBitmap(scaledBitmap, offsetX, offsetY, null);

                    surfaceHolder.unlockCanvasAndPost(canvas);

                    scaledBitmap.recycle();
                }

            } catch (Exception e) {
                // Any failure while drawing is printed and ignored; the callers still reschedule
                // the next step afterwards.
                e.printStackTrace();
            }
        }

        public void executeWallpaper(int wallpaperId) {
            Bitmap bitmap = null;
            // Indexes 1 to 19 map to wall_1 to wall_19, and index 0 also decodes wall_10; any
            // other index leaves bitmap null.
            switch (wallpaperId) {
                case 0:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_10);
                    break;
                case 1:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_1);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_2);
                    break;
                case 3:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_3);
                    break;
                case 4:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_4);
                    break;
                case 5:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_5);
                    break;
                case 6:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_6);
                    break;
                case 7:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_7);
                    break;
                case 8:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_8);
                    break;
                case 9:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_9);
                    break;
                case 10:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_10);
                    break;
                case 11:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_11);
                    break;
                case 12:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_12);
                    break;
                case 13:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_13);
                    break;
                case 14:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_14);
                    break;
                case 15:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_15);
                    break;
                case 16:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_16);
                    break;
                case 17:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_17);
                    break;
                case 18:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_18);
                    break;
                case 19:
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wall_19);
                    break;
            }
            // Incremented even when no image was found, so the retry below moves on to the next
            // index instead of repeating this one.
            mIndex++;
            if (bitmap != null) {
                mBitmap = bitmap;
                // After index 0, the engine's first pass (mIndex becomes 1), the next one is
                // posted with no delay, so the first image is drawn once the surface exists; later
                // images wait sInterval.
                if (mIndex == 1) {
                    showWallpaper();
                    mHandler.removeCallbacks(mWallpaperRunnable);
                    mHandler.post(mWallpaperRunnable);
                } else {
                    showWallpaper();
                    mHandler.removeCallbacks(mWallpaperRunnable);
                    mHandler.postDelayed(mWallpaperRunnable, sInterval);
                }

            } else {
                // No image for this index, so retry right away with the next one; setWallpaper
                // wraps it at sWallpaperCount.
                mHandler.removeCallbacks(mWallpaperRunnable);
                mHandler.post(mWallpaperRunnable);
            }
        }
    }
}
