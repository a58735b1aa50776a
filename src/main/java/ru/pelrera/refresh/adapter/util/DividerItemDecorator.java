/*
 * Reserves space under each child in getItemOffsets and paints the divider there in onDraw. Both
 * use the drawable's intrinsic height, so the gap and the line match. If the theme gives no
 * listDivider drawable, it stays null; then no space is reserved and nothing is drawn.
 */
package ru.pelrera.refresh.adapter.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under every row of a vertical list except the last one.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecorator(Context context) {
        // Reads android:listDivider from the context's theme. The TypedArray is recycled right
        // after the drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every child gets the bottom offset, the last one included; e.g. a 2px divider adds 2px
        // under each row.
        outRect.set(0, 0, 0, divider != null ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // The line spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short of the child count, so the last attached child gets no line;
        // with five attached children, lines go under children 0 to 3.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // With no bottom margin, the line fills exactly the gap that getItemOffsets reserved
            // under the child.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
