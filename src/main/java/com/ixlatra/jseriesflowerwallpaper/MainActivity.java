/*
 * Shows a full-screen pager of nineteen wallpaper drawables above a horizontal thumbnail strip,
 * with currentSelectedItem as the selection both of them share. Scrolling the strip moves the
 * pager by turning the summed scroll pixels into a position, and tapping a thumbnail sets the
 * position directly. Three buttons act on that selection. One sets it as the static wallpaper on a
 * background task. One opens an interval dialog whose listener sets up WallpaperChangeService,
 * saves interval and count, and opens the system live wallpaper preview. One saves the image as a
 * JPEG after a storage permission check. The live wallpaper result triggers a refresh, and on
 * RESULT_OK the activity closes.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Preview Activity
 */

public class MainActivity extends AppCompatActivity implements ThumbnailAdapter.ThumbnailClickListener {

    /**
     * Used with startActivityForResult for the live wallpaper preview. onActivityResult treats
     * both request codes the same way, passing the result code to setWallpapers.
     */
    public static final int REQUEST_CHANGE_LIVE_WALLPAPER = 1000;
    public static final int REQUEST_LIVE_WALLPAPER_CHOOSER = 1001;
    public static final String JPG_EXTENSION_WITH_DOT = ".jpg";
    /**
     * onRequestPermissionsResult matches this code so that saveImage runs once the storage
     * permission is granted.
     */
    public static final int REQUEST_PERMISSION_SAVE_IMAGE             = 8;

    /**
     * Width of one thumbnail in pixels, without margins. It is the step size when scroll pixels
     * are turned into a position.
     */
    private float itemWidth;
    /**
     * Set to the leading padding of the strip, which is subtracted before dividing by itemWidth.
     */
    private float firstItemWidth;
    /**
     * Sum of every horizontal scroll delta since creation. It starts at 0 because the strip starts
     * unscrolled, and it is never re-read from the layout.
     */
    private float allPixels;
    /**
     * Space left on each side of one centred thumbnail, for example (1080 - 120) / 2 = 480 pixels.
     */
    private float padding;

    RecyclerView rvThumbnail;
    ViewPager vpFullWallpaper;
    ThumbnailAdapter mAdapter;
    PagerAdapter mPagerAdapter;
    LinearLayoutManager mLayoutManager;
    public AppCompatActivity mActivity;
    public Context mContext;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Set only by the interval dialog listener. The value is in milliseconds, as the log divides
     * it by 60000 to print minutes.
     */
    public int mWallpaperInterval;
    /**
     * The number of drawables in mThumbnailList. It is passed to the service and saved with the
     * interval.
     */
    public int mWallpaperCount;
    /**
     * When true, setWallpaper skips the system preview and goes straight to refresh and finish.
     */
    public boolean mIsFromLiveWallpaperActivity = false;

    /**
     * Empty space in pixels before the first thumbnail and after the last one: mItemBlanks
     * thumbnail widths, margins included.
     */
    int paddingRecyclerView = 0;
    int mItemBlanks = 0;
    /**
     * Index into mThumbnailList, read by both decode calls. It starts at 0, so the first wallpaper
     * is used until the user scrolls or taps.
     */
    private int currentSelectedItem;

    /**
     * Order matters: the pager, the thumbnail adapter and both decode calls index this same array.
     */
    int[] mThumbnailList = {
            R.drawable.wall_1,
            R.drawable.wall_2,
            R.drawable.wall_3,
            R.drawable.wall_4,
            R.drawable.wall_5,
            R.drawable.wall_6,
            R.drawable.wall_7,
            R.drawable.wall_8,
            R.drawable.wall_9,
            R.drawable.wall_10,
            R.drawable.wall_11,
            R.drawable.wall_12,
            R.drawable.wall_13,
            R.drawable.wall_14,
            R.drawable.wall_15,
            R.drawable.wall_16,
            R.drawable.wall_17,
            R.drawable.wall_18,
            R.drawable.wall_19
    };

    /**
     * Re-attached in onCreate to a dialog restored after a configuration change. Choosing an
     * interval stores it and immediately starts the live wallpaper flow.
     */
    private SettingIntervalDialog.IntervalSettingListener mIntervalSettingListener = new SettingIntervalDialog.IntervalSettingListener() {
        @Override
        public void onSetInterval(int interval) {
            mWallpaperInterval = interval;
            // For example, 3600000 logs as 60.
            Log.d("", "INTERVAL: " + interval/(60*1000));
            setWallpaper();
        }
    };

    /**
     * The banner stays hidden unless an ad actually loads, and it is hidden again when a request
     * fails.
     */
    private void initAds(){
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        // Called after setContentView so the inflated layout draws under the status bar.
        setFullScreenActivityMode(this);
        initAds();
        initFullAds();
        // These must be set before the restored dialog, the preference read and the adapters below
        // use them.
        mContext = this;
        mActivity = this;
        // An interval dialog restored after a configuration change lost its context and listener,
        // so they are handed to it again before it is shown.
        SettingIntervalDialog restoredDialog = (SettingIntervalDialog) getSupportFragmentManager().findFragmentByTag(SettingIntervalDialog.TAG);
        if (restoredDialog != null) {
            restoredDialog.setContext(mContext);
            restoredDialog.setListener(mIntervalSettingListener);
        }
        // With the nineteen entries above, the count is 19.
        mWallpaperCount = mThumbnailList.length;
        SharedPreferences pref = Preferences.getWallpaperSharedPreferences(mContext);
        if (pref != null) {
            // The flag is read and then removed, so it affects only this launch unless something
            // writes it again.
            mIsFromLiveWallpaperActivity = pref.getBoolean(Preferences.KEY_WALLPAPER_IS_FROM_LIVE_WALLPAPER, false);
            pref.edit().remove(Preferences.KEY_WALLPAPER_IS_FROM_LIVE_WALLPAPER).apply();
        }

        FloatingActionButton fabSetWallpaper = (FloatingActionButton) findViewById(R.id.fab1);
        FloatingActionButton fabSetInterval = (FloatingActionButton) findViewById(R.id.fab2);
        FloatingActionButton fabSaveWallpaper = (FloatingActionButton) findViewById(R.id.fab3);

        // Create views
        vpFullWallpaper = (ViewPager)findViewById(R.id.vp_full);
        // The pages come from the same array as the thumbnails, so a position means the same image
        // in both views.
        mPagerAdapter = new WallpaperSlideAdapter(mContext, mThumbnailList);
        vpFullWallpaper.setAdapter(mPagerAdapter);

        rvThumbnail = (RecyclerView) findViewById(R.id.rv_thumbnail);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvThumbnail.setLayoutManager(mLayoutManager);
        mItemBlanks = getResources().getInteger(R.integer.item_blank);
        // The cast applies to one item width before multiplying. For example, 80.5 + 4 * 2 = 88.5
        // truncates to 88, and with 2 blanks that gives 176 pixels.
        paddingRecyclerView = (int)(getResources().getDimension(R.dimen.thumbnail_size) + getResources().getDimension(R.dimen.thumbnail_margin) * 2) * mItemBlanks;
        /// For align center of RecyclerView
        rvThumbnail.addItemDecoration(new OffsetStartEndDecoration(paddingRecyclerView));

        mAdapter = new ThumbnailAdapter(this, mThumbnailList, this);
        rvThumbnail.setAdapter(mAdapter);

        // Measurements used to map the scroll offset to a thumbnail position
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        itemWidth = getResources().getDimension(R.dimen.thumbnail_size);
        padding = (size.x - itemWidth) / 2;
        firstItemWidth = paddingRecyclerView;
        // Accumulating from 0 relies on every scroll, including flings, reaching onScrolled as dx.
        allPixels = 0;
        rvThumbnail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                allPixels += dx;
                // Example with itemWidth 120, padding 480 and firstItemWidth 480: allPixels 0
                // gives round(0 / 120) = 0, and allPixels 250 gives round(250 / 120) = 2.
                int expectedPosition = Math.round((allPixels + padding - firstItemWidth) / itemWidth);

                // Only a result of exactly -1 is turned into 0.
                if (expectedPosition == -1) { // Will give -1 while reaching 1st item
                    expectedPosition = 0;
                } else if (expectedPosition >= recyclerView.getAdapter().getItemCount() - mItemBlanks) {
                    expectedPosition--;
                }
                // Together with this cap, the position passed on is never above the last index of
                // mThumbnailList.
                if (expectedPosition > mThumbnailList.length - 1) {
                    expectedPosition = mThumbnailList.length - 1;
                }
                // The pager jumps without animation on every scroll event, so it follows the strip
                // continuously.
                vpFullWallpaper.setCurrentItem(expectedPosition, false);
                currentSelectedItem = expectedPosition;
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //Set wallpaper
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is created on each click, because an AsyncTask instance can be
                // executed only once.
                SetWallpaperAsyncTask setWallpaperAsyncTask = new SetWallpaperAsyncTask();
                setWallpaperAsyncTask.execute();

            }
        });

        //Set Interval
        fabSetInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showSettingDialog removes any dialog already shown under the same tag before
                // adding this one.
                showSettingDialog(mActivity, SettingIntervalDialog.newInstance(mContext, mIntervalSettingListener));
            }
        });

        //Save Wallpaper
        fabSaveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every tap. If the permission is missing, the request is made and
                // saving continues in onRequestPermissionsResult.
                if (!checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialogForInitialEntry(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            REQUEST_PERMISSION_SAVE_IMAGE);
                } else {
                    saveImage();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because exactly one permission is requested. A denial
        // does nothing and shows no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_PERMISSION_SAVE_IMAGE: {
                    saveImage();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Writes the selected wallpaper as a JPEG named after the current time into the app-name
     * folder, then offers the interstitial 3 seconds later. If the folder cannot be made or the
     * file cannot be written, a toast says so and nothing more happens.
     */
    private void saveImage(){
        // The folder is the upper-cased app name at the root of external storage.
        File filePathExternal = getExternalStoragePath(getString(R.string.app_name).toUpperCase());
        if (filePathExternal == null) {
            Toast.makeText(getApplicationContext(), "Wallpaper could not be saved", Toast.LENGTH_LONG).show();
            return;
        }
        Date date = new Date(System.currentTimeMillis());
        // The name has one-second resolution. Two saves within the same second produce the same
        // path, and FileOutputStream then overwrites the first file.
        String nameFile = formatDateString(date);
        String filePath = filePathExternal.getPath() + "/" + nameFile + JPG_EXTENSION_WITH_DOT;
        if (!saveThumbnailFile(filePath, Bitmap.CompressFormat.JPEG)) {
            Toast.makeText(getApplicationContext(), "Wallpaper could not be saved", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(getApplicationContext(), "Wallpaper saved to " + filePath, Toast.LENGTH_LONG).show();

        // Both callers run on the main thread, so this Handler posts there and the interstitial is
        // shown 3000 ms later on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 3000);
    }

    /**
     * Does nothing if the interstitial has not finished loading yet.
     */
    private void showInterstitial(){
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    private void initFullAds(){
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        // The interstitial is bound to this activity and requested once, here during onCreate.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANGE_LIVE_WALLPAPER) {
            setWallpapers(resultCode);
        } else if(requestCode == REQUEST_LIVE_WALLPAPER_CHOOSER ){
            setWallpapers(resultCode);
        }
    }

    /**
     * The strip is not scrolled and allPixels is not changed, so the next scroll recomputes the
     * position and replaces this selection.
     */
    @Override
    public void onThumbnailClick(int position) {
        vpFullWallpaper.setCurrentItem(position, false);
        currentSelectedItem = position;
    }

    /**
     * Writes to the same preferences file that holds the one-launch flag. apply writes in the
     * background and returns at once.
     */
    private void setWallpaperPreference() {
        Editor editor = Preferences.getWallpaperSharedPreferences(mContext).edit();
        editor.putInt(Preferences.KEY_WALLPAPER_INTERVAL, mWallpaperInterval);
        editor.putInt(Preferences.KEY_WALLPAPER_COUNT, mWallpaperCount);
        editor.apply();
    }

    private void setWallpapers(int resultCode) {

        // The refresh runs whatever the result. Only RESULT_OK also closes the activity.
        WallpaperChangeService.refreshWallpaper();

        if(resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Sets the selected drawable as the static wallpaper off the main thread. A non-cancelable
     * progress dialog blocks the screen until onPostExecute.
     */
    class SetWallpaperAsyncTask extends AsyncTask<Void, String, Boolean> {

        ProgressDialog prgDialog;

        @Override
        protected void onPreExecute() {
            prgDialog = new ProgressDialog(MainActivity.this);
            prgDialog.setMessage("Changing wallpaper. Please wait...");
            prgDialog.setIndeterminate(false);
            prgDialog.setMax(100);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void ... args) {
            try {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                // currentSelectedItem is read on the background thread when the task runs, not
                // when the button was tapped. An IOException from setBitmap turns into a false
                // result.
                Bitmap wallpaper = BitmapFactory.decodeResource(getResources(), mThumbnailList[currentSelectedItem]);
                myWallpaperManager.setBitmap(wallpaper);
            } catch (IOException e) {
              e.printStackTrace();
              return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isChanged) {
            // Dismissed first, so both the failure path and the success path close the dialog.
            prgDialog.dismiss();
            if (!isChanged) {
                Toast.makeText(getApplicationContext(), "Wallpaper could not be changed", Toast.LENGTH_LONG).show();
                return;
            }

            //show toast
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.done_change_wallpaper_toast,(ViewGroup) findViewById(R.id.done_change_wallpaper_toast_ll));
            TextView tvViewWallpaper = (TextView)layout.findViewById(R.id.tvViewWallpaper);
            // Tapping the text finishes this activity.
            tvViewWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Black at alpha 150 out of 255, so the toast background is partly see-through.
            layout.setBackgroundColor(Color.argb(150, 0, 0, 0));

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * The service is set up and the preferences are written before the system preview opens, so
     * both are in place when the user confirms. When the flag from the launch is set, the preview
     * is skipped and the code acts as if the result were RESULT_OK.
     */
    private void setWallpaper() {
        WallpaperChangeService.init(mWallpaperCount, mWallpaperInterval);
        setWallpaperPreference();
        if (!mIsFromLiveWallpaperActivity) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // Names WallpaperChangeService as the live wallpaper to preview. The user's answer
            // comes back to onActivityResult with REQUEST_CHANGE_LIVE_WALLPAPER.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplicationContext(), WallpaperChangeService.class));
            startActivityForResult(intent, REQUEST_CHANGE_LIVE_WALLPAPER);
        } else {
            setWallpapers(RESULT_OK);
        }

    }

    /**
     * Gives only the first and last items an offset, so that end thumbnails can reach the centre.
     */
    private class OffsetStartEndDecoration extends RecyclerView.ItemDecoration {

        private int padding;

        private OffsetStartEndDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);

            // The last-item test comes first. With one item, position 0 matches it, so that item
            // gets only trailing padding.
            if (dataSize > 0 && position == dataSize - 1) {
                outRect.set(0, 0, padding, 0);
            } else if (dataSize > 0 && position == 0) {
                outRect.set(padding, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Does nothing for a null, destroyed or finishing activity. commitAllowingStateLoss avoids an
     * exception after the state has been saved, but the transaction may then be lost.
     */
    public static void showSettingDialog(AppCompatActivity activity, DialogFragment dialogFragment) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            DialogFragment prev = (DialogFragment) fragmentManager.
                    findFragmentByTag(SettingIntervalDialog.TAG);
            if (prev != null) {
                fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
            }
            if (dialogFragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialogFragment, SettingIntervalDialog.TAG);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The layout flags let content draw behind the status bar. The bar is made transparent only
     * from Lollipop on.
     */
    public static void setFullScreenActivityMode(Activity act) {
        if (act != null) {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Creates the folder if needed. Returns null when the folder still does not exist after
     * mkdirs. A path that already exists is returned as it is.
     */
    public static File getExternalStoragePath(String appName) {
        File sdPath = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + appName + File.separator);
        if (!sdPath.exists()) {
            sdPath.mkdirs();
            if (!sdPath.exists())
                sdPath = null;
        }
        return sdPath;
    }

    /**
     * Returns null for a null date. The pattern has two spaces between date and time, no colon,
     * which external storage does not take in a file name, and uses the device locale.
     */
    public static String formatDateString(Date date) {
        String DATE_FORMAT = "yyyy-MM-dd  HH-mm-ss";
        String outputDateString = null;
        if (date == null) {
            outputDateString = null;
        } else {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared.
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            outputDateString = df.format(date);
        }
        return outputDateString;
    }

    /**
     * Decodes the full resource for currentSelectedItem again; saveBitmap recycles it afterwards.
     * Returns whether the file was written.
     */
    protected boolean saveThumbnailFile(String outputPath, Bitmap.CompressFormat type) {
        // This is a second full-size decode of the same resource the pager shows, and it is made
        // just for this file.
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), mThumbnailList[currentSelectedItem]);
        Log.d("","WALLPAPER: " + currentSelectedItem);

        return saveBitmap(imgBitmap, outputPath, type);
    }

    /**
     * Nothing is written for a null bitmap. In every other case the bitmap is recycled, so the
     * caller must not use it afterwards. Returns whether the image was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat type) {
        boolean isSaved = false;
        if (bitmap != null) {
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(filePath);
                // Quality 100 is the best JPEG quality. isSaved holds whatever compress reports.
                isSaved = bitmap.compress(type, 100, stream);
            } catch (Exception e) {
                // When opening or writing throws, any partly written file is deleted.
                File tmpFile = new File(filePath);
                if (tmpFile.exists())
                    tmpFile.delete();
                e.printStackTrace();
            }
            // The stream is flushed and closed even after a failed write.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
        return isSaved;
    }


    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for only this one permission. The answer arrives in onRequestPermissionsResult of the
     * given activity, matched by requestCode.
     */
    public void showPermissionDialogForInitialEntry(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission},
                requestCode);
    }

}
