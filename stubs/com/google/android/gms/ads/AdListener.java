// Stand-in for the Google Mobile Ads service, which is not rebuilt here: the callbacks an ad view
// makes; the stand-in makes none, as it serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
