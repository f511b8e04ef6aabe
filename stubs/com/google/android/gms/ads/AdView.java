// Stand-in for the Google Mobile Ads library (not the real library): a banner that never loads or shows anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is loaded, so the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    /** Kept nowhere: it would never be called. */
    public void setAdListener(AdListener listener) {
    }
}
