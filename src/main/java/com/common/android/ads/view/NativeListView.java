package com.common.android.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that keeps a tap apart from a swipe: touch moves are never passed on, and a release
 * counts as a click only when it lands on the row pressed; a cancel is always passed on.
 */
public class NativeListView extends ListView {

    private float mPosition;

    public NativeListView(Context context) {
        super(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean handled = true;

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Kept as a float, so a comparison against the int from pointToPosition still
                // works, including INVALID_POSITION when the press misses every row.
                mPosition = pointToPosition(x, y);
                handled = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                //移动事件不向下传递
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //抬起时若已不在按下时的条目上，则视为滑动，不传递该事件
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pointToPosition(x, y) != mPosition) {
                    handled = true;
                    setPressed(false);
                    invalidate();
                    break;
                }
                handled = super.dispatchTouchEvent(event);
                break;

            default:
                handled = super.dispatchTouchEvent(event);
                break;
        }

        return handled;

    }
}
