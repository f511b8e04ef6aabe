// Stand-in for the Google Mobile Ads library (not the real library): an interstitial that is never loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is loaded, so the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    /** Kept nowhere: it would never be called. */
    public void setAdListener(AdListener listener) {
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
