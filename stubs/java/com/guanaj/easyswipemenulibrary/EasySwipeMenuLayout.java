// Stand-in for the EasySwipeMenu library's layout (not served): a row whose first child is the content; the
// second child (if any) is the right menu, shown by swiping left, the third (if any) the left menu, shown by
// swiping right. Each swipe direction can be turned off; resetStatus closes the menu.
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class EasySwipeMenuLayout extends ViewGroup {
    private boolean canLeftSwipe = true;
    private boolean canRightSwipe = true;
    private final int touchSlop;
    private float downX;
    private float lastX;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    /**
     * Children are told apart only by their order; the library finds the content and menus through
     * the ids in its contentView, rightMenuView and leftMenuView attributes.
     */
    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        this.canRightSwipe = canRightSwipe;
    }

    public void resetStatus() {
        // Jumps closed at once; the library scrolls the menu shut smoothly.
        scrollTo(0, 0);
    }

    private int menuWidth(int index) {
        return getChildCount() > index ? getChildAt(index).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width), height);
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            getChildAt(1).layout(width, 0, width + menuWidth(1), height);
        }
        if (getChildCount() > 2) {
            getChildAt(2).layout(-menuWidth(2), 0, 0, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            lastX = downX;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int max = canLeftSwipe ? menuWidth(1) : 0;
        int min = canRightSwipe ? -menuWidth(2) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = getScrollX() + (int) (lastX - event.getX());
                scrollTo(Math.max(min, Math.min(max, x)), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scroll = getScrollX();
                // Settles at once to the nearer end, open or closed, with half the menu width as
                // the cut-off; the library animates this settling.
                scrollTo(max > 0 && scroll > max / 2 ? max : min < 0 && scroll < min / 2 ? min : 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
