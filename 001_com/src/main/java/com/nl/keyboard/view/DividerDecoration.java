/*
 * Draws a one-pixel line in the R.color.split colour under each child a RecyclerView has laid out.
 * The line spans the list's inner width, inset on both sides by the list's padding plus the
 * split_padding dimension.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nl.keyboard.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Drawable divider;

    public DividerDecoration(Context context) {
        this.context = context;
        divider = new ColorDrawable(this.context.getResources().getColor(R.color.split));
    }

    /**
     * Drawing in onDrawOver puts the lines on top of the item views rather than behind them. The
     * padding dimension is read again on every frame.
     */
    @Override
    public void onDrawOver (Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int padding = (int) context.getResources().getDimension(R.dimen.split_padding);
        final int left = parent.getPaddingLeft() + padding;
        final int right = parent.getWidth() - parent.getPaddingRight() - padding;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line begins right below the child's bottom margin: a child whose bottom is 120
            // with a bottom margin of 4 gets a divider covering y 124 to 125.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + 1;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
