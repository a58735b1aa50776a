package ru.pelrera.refresh.adapter.util;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal wheel that shows three rows at a time, each a third of the list's width, and scales
 * each row down with its distance from the centre. Snapping comes from a SnapHelper the caller
 * attaches. With a spacer row at each end of the adapter, every real row can be centred.
 * <p>
 * When scrolling stops, the listener gets the centred row's place counted from 1, that is its
 * layout position + 1 (the first real row, after the spacer at 0, gives 2).
 */
public class ScaleablePagerLayoutManager extends LinearLayoutManager {

    private static final int VISIBLE_ROWS = 3;
    private static final float MIN_SCALE = 0.6f;

    private final RecyclerView recyclerView;
    private final OnCenterChangedListener listener;

    public ScaleablePagerLayoutManager(Context context, RecyclerView recyclerView, OnCenterChangedListener listener) {
        super(context, HORIZONTAL, false);
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        child.getLayoutParams().width = (getWidth() - getPaddingLeft() - getPaddingRight()) / VISIBLE_ROWS;
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View center = findCenterChild();
            if (center != null) {
                listener.onCenterChanged(recyclerView.getChildLayoutPosition(center) + 1);
            }
        }
    }

    private void scaleChildren() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(center - childCenter(child)) / Math.max(1, child.getWidth());
            float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, distance);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private View findCenterChild() {
        float center = getWidth() / 2f;
        View closest = null;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(center - childCenter(child));
            if (distance < minDistance) {
                minDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private float childCenter(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
    }

    public interface OnCenterChangedListener {
        void onCenterChanged(int layoutPosition);
    }
}
