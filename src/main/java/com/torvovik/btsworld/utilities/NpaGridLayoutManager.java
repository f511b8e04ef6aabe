package com.torvovik.btsworld.utilities;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager without predictive item animations. The fragments clear and refill their
 * lists in place and swap adapters, and predictive layout over such changes can end in
 * RecyclerView's "Inconsistency detected" crash.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
