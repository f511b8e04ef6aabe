// Stand-in for the Google Mobile Ads library (not the real library): ad callbacks with empty bodies.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Ad closed. */
    public void a() {
    }

    public void c() {
    }

    /** Ad loaded. */
    public void d() {
    }

    public void e() {
    }

    public void j() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
