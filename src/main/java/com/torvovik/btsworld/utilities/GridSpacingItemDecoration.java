package com.torvovik.btsworld.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same offset, a dimension resource, on all four sides of every item.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public GridSpacingItemDecoration(Context context, int dimenResId) {
        offset = context.getResources().getDimensionPixelSize(dimenResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
