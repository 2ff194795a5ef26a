/*
 * Converts a dp padding to pixels once at construction and reports it as every item's offset on
 * all four sides.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same padding on each side.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingItemDecoration(Context context, float dp) {
        // At 2 dp and density 2.0 this gives 4 px per side, so neighbours sit 8 px apart; the cast
        // drops any fraction.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
