// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (not served by the Maven
// registry): a row whose front layout slides aside to show the layout behind it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds two children: the first is the secondary layout (for example a delete button), kept at
 * the right edge; the second is the main layout drawn over it. Swiping the main layout to the left
 * reveals the secondary one; released past half its width the row stays open, otherwise it closes.
 */
public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Slides the main layout back over the secondary one, animated or at once.
     */
    public void close(boolean animation) {
        moveMainTo(0, animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getSecondary();
        if (secondary != null) {
            int end = getWidth() - getPaddingRight();
            secondary.layout(end - secondary.getMeasuredWidth(), secondary.getTop(), end, secondary.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getSecondary() == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTranslation = getMain().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getSecondary() == null) return super.onTouchEvent(event);
        int openOffset = -getSecondary().getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = downTranslation + event.getX() - downX;
                getMain().setTranslationX(Math.max(openOffset, Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean open = getMain().getTranslationX() < openOffset / 2f;
                moveMainTo(open ? openOffset : 0, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveMainTo(float translation, boolean animation) {
        View main = getMain();
        if (main == null) return;
        main.animate().cancel();
        if (animation) {
            main.animate().translationX(translation).start();
        } else {
            main.setTranslationX(translation);
        }
    }

    private View getMain() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getSecondary() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }
}
