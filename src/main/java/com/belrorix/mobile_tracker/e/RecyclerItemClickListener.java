/*
 * Turns touches on a RecyclerView into item taps and long presses. Every touch event is passed to
 * a GestureDetector. A tap is reported from onInterceptTouchEvent, using the child under the touch
 * point and its adapter position. A long press is reported from the detector's own callback. The
 * listener always returns false, so touches still reach the rows and the list keeps scrolling.
 */
package com.belrorix.mobile_tracker.e;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * @see RecyclerItemClickListener
 * <p/>
 * Reports taps and long presses on the items of a RecyclerView
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the item clicks
     */
    public interface OnItemClickListener {

        void onClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    /**
     * The listener to notify
     */
    private final OnItemClickListener listener;

    /**
     * Detects the taps and long presses
     */
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        // A single detector is shared by all events, so it can track a gesture from the first
        // touch down to the final lift.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returns true only when the finger lifts after a short tap. That return value is
                // what onInterceptTouchEvent treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press is found again under the touch point. A press over empty space,
                // with no child there, is ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        boolean tapped = gestureDetector.onTouchEvent(e);
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // A tap in a gap between rows has no child under it and is not reported.
        if (tapped && child != null && listener != null) {
            listener.onClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false means the event is not taken over, so the RecyclerView still scrolls and
        // its children still get their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
