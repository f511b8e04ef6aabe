// Stand-in for the Google Mobile Ads library (not the real library): ad callbacks with empty bodies.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void c() {
    }

    public void onAdLoaded() {
    }

    public void e() {
    }

    public void j() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
