/*
 * Shows a dialog where the wallpaper change interval is picked from three radio choices (10
 * minutes, 1 hour, 1 day) or typed as a number with a spinner unit. It hands the result in
 * milliseconds to an IntervalSettingListener. Create it through newInstance so that the listener
 * and context are set before onCreateDialog runs. The radio, text and spinner callbacks all write
 * the shared mInterval field, so whichever fired last decides the value sent on SET. Only the
 * radio index is stored in the preferences.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingIntervalDialog extends DialogFragment {
    public static final String TAG = SettingIntervalDialog.class.getSimpleName();

    /**
     * Interval constants are in milliseconds; the largest, one day, is 86,400,000 and fits in an
     * int.
     */
    private static final int INTERVAL_10MIN = 1000 * 60 * 10;

    private static final int INTERVAL_1HOUR = 1000 * 60 * 60;

    private static final int INTERVAL_1DAY = 1000 * 60 * 60 * 24;

    /**
     * Name of the private preferences file; under WALLPAPER_INTERVAL it holds the child index of
     * the checked radio button (0, 1 or 2), not a time.
     */
    public static final String INTERVAL_PREFS = "wallpaper_key";

    public static final String WALLPAPER_INTERVAL = "wallpaper_interval_time";

    private IntervalSettingListener mListener;

    private Context mContext = null;

    /**
     * Interval in milliseconds that SET hands to the listener; reset to 10 minutes each time the
     * dialog is built.
     */
    private int mInterval;

    /**
     * Milliseconds per unit of the typed number, set from the spinner position; it is 0 until the
     * spinner first reports a selection, so a product taken before then is 0.
     */
    private int mTimeFactor;

    /**
     * Typing a custom number leaves this index alone, so SET stores the last radio choice even
     * when a typed interval is sent.
     */
    private int mCheckedId;

    private EditText edtCustomInterval;

    private TextView txtPrompt;

    public static SettingIntervalDialog newInstance(Context activity, IntervalSettingListener listener) {
        SettingIntervalDialog frag = new SettingIntervalDialog();
        frag.setListener(listener);
        frag.setContext(activity);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resets the stored index to 0 before the view is built; apply updates the in-memory
        // preferences at once, so createView reads 0 back and checks the first button, matching
        // the 10-minute mInterval.
        final SharedPreferences sharedPref = mContext.getSharedPreferences(INTERVAL_PREFS, Context.MODE_PRIVATE);
        mCheckedId = 0;
        mInterval = INTERVAL_10MIN;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(WALLPAPER_INTERVAL, mCheckedId);
        editor.apply();

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_gallery)
                .setTitle("Set transition interval")
                .setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stores the index only on SET; CANCEL has no handler, so the index 0
                        // written at build time stays and the listener is not called.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(WALLPAPER_INTERVAL, mCheckedId);
                        editor.apply();
                        mListener.onSetInterval(mInterval);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .setView(createView()).create();
    }

    private View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_interval, null);
        final RadioGroup rgInterval = (RadioGroup) view.findViewById(R.id.rg_interval);
        // getChildAt treats this value as a position, so it must stay below the number of children
        // in rg_interval.
        int checkedId = mContext.getSharedPreferences(INTERVAL_PREFS, Context.MODE_PRIVATE).getInt(WALLPAPER_INTERVAL, 0);
        ((RadioButton) rgInterval.getChildAt(checkedId)).setChecked(true);

        rgInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Turns the view id the group reports into a child position, the same indexing
                // used for storage; a position other than 0, 1 or 2 leaves mInterval as it was.
                mCheckedId = rgInterval.indexOfChild(view.findViewById(checkedId));
                switch (mCheckedId) {
                    case 0:
                        mInterval = INTERVAL_10MIN;
                        break;
                    case 1:
                        mInterval = INTERVAL_1HOUR;
                        break;
                    case 2:
                        mInterval = INTERVAL_1DAY;
                        break;
                }
            }
        });
        // While the field is edited, the radio group is hidden and the prompt shown; clearing it
        // brings the group back but keeps mInterval at the last typed value until a radio button
        // is checked.
        TextWatcher inputCustomTime = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                rgInterval.setVisibility(View.GONE);
                txtPrompt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                rgInterval.setVisibility(View.GONE);
                txtPrompt.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(editable.toString())) {
                    rgInterval.setVisibility(View.VISIBLE);
                    txtPrompt.setVisibility(View.GONE);
                } else {
                    // Recomputed on every non-empty edit: typing 1 then 5 with the hour unit gives
                    // 3,600,000 and then 54,000,000.
                    mInterval = getCustomInterval();
                }

            }
        };
        // Looked up before the watcher is attached, so txtPrompt is set by the time any callback
        // above can run.
        edtCustomInterval = (EditText) view.findViewById(R.id.edt_custom_interval);
        txtPrompt = (TextView) view.findViewById(R.id.txt_prompt);
        edtCustomInterval.addTextChangedListener(inputCustomTime);
        edtCustomInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rgInterval.setVisibility(View.GONE);
                txtPrompt.setVisibility(View.VISIBLE);
            }
        });
        // Read once at creation, before any typing, so only text the layout itself puts in the
        // field reaches the check below.
        String timeText = edtCustomInterval.getText().toString();
        Spinner spinnerTypeTime = (Spinner) view.findViewById(R.id.spinner_type_time);
        spinnerTypeTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0, 1 and 2 mean minutes, hours and days; any other position keeps the
                // previous factor.
                switch (position) {
                    case 0:
                        mTimeFactor = 1000 * 60;
                        break;
                    case 1:
                        mTimeFactor = INTERVAL_1HOUR;
                        break;
                    case 2:
                        mTimeFactor = INTERVAL_1DAY;
                        break;
                }
                // A number already typed is counted again in the new unit.
                if (!"".equals(edtCustomInterval.getText().toString())) {
                    mInterval = getCustomInterval();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (!"".equals(timeText)) {
            // Integer.valueOf takes only whole numbers, unlike the Double parse in
            // getCustomInterval; it uses whatever factor the spinner has set so far.
            mInterval = Integer.valueOf(timeText) * mTimeFactor;
        }
        return view;
    }

    /**
     * The typed number is multiplied by the spinner factor; for example, 5 with the hour unit gives
     * 5 * 3,600,000 = 18,000,000 ms. The product is taken in double, so a longer interval than an
     * int holds becomes Integer.MAX_VALUE (about 24.8 days) and not a negative one.
     */
    private int getCustomInterval() {
        return (int) (Double.valueOf(edtCustomInterval.getText().toString()) * mTimeFactor);
    }

    public void setListener(IntervalSettingListener listener) {
        mListener = listener;
    }

    /**
     * onCreateDialog and createView use this context without a null check, so it must be set
     * first, as newInstance does.
     */
    public void setContext(Context activity) {
        mContext = activity;
    }


    public interface IntervalSettingListener {
        void onSetInterval(int interval);
    }
}
