/*
 * A scroll view that lets horizontal swipes pass through to other views. Each gesture's total
 * horizontal and vertical travel is summed from ACTION_DOWN. Once the base view wants to intercept
 * and the finger has moved, the dominant axis is fixed for the rest of the gesture. The event is
 * then taken only when that axis is vertical.
 */
package com.fendenex.ungallery.utility.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    //for determining scroll direction
    private final int DIRECTION_VERTICAL = 0;
    private final int DIRECTION_HORIZONTAL = 1;
    private final int DIRECTION_NO_VALUE = -1;

    //gesture detection
    private float mLastX, mLastY;
    private float mDistanceY, mDistanceX;

    private final int mTouchSlop = 0;
    private GestureDetector mGestureDetector;
    private View.OnTouchListener mGestureListener;
    private int mGestureDirection;

    public MyScrollView(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // These fields are reset on each new touch so every gesture chooses its direction
                // afresh.
                mDistanceX = 0;
                mDistanceY = 0;
                mLastX = event.getX();
                mLastY = event.getY();
                mGestureDirection = DIRECTION_NO_VALUE;
                break;


            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                // Absolute deltas are summed, so back-and-forth wiggles still count as travel on
                // that axis.
                mDistanceX += Math.abs(currentX - mLastX);
                mDistanceY += Math.abs(currentY - mLastY);
                mLastX = currentX;
                mLastY = currentY;
                break;
        }

        // shouldIntercept runs only after the base view answers true, because && short-circuits.
        // The direction is therefore chosen at that moment, not on the first move.
        return super.onInterceptTouchEvent(event) && shouldIntercept();
    }

    // this method determines which way the gesture is going, and only intercepts the touch event if it's vertical-ish.
    private boolean shouldIntercept() {
        Log.d("ActivitySwipeDetector", "MyScrollView shouldIntercept ");

        // once the finger has moved, fix the gesture direction
        if ((mDistanceY > 0 || mDistanceX > 0) && mGestureDirection == DIRECTION_NO_VALUE) {
            // Ties go horizontal: 5 px of travel each way does not intercept, while dy=10 and dx=3
            // fixes the gesture as vertical until the next ACTION_DOWN.
            mGestureDirection = Math.abs(mDistanceY) > Math.abs(mDistanceX)? DIRECTION_VERTICAL : DIRECTION_HORIZONTAL;
        }

        if (mGestureDirection == DIRECTION_VERTICAL) {
            Log.d("ActivitySwipeDetector", "shouldIntercept return true");
            return true;
        }
        Log.d("ActivitySwipeDetector", "shouldIntercept return false");
        return false;
    }
}
