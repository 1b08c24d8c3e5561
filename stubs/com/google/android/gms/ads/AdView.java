// Stand-in for the Google Mobile Ads service, which is not rebuilt here: a banner view that
// serves no ad, so it stays as the layout leaves it (hidden).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Drops the listener; the real AdView calls it back.
     */
    public void setAdListener(AdListener adListener) {
    }
}
