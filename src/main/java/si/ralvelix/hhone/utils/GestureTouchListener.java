/*
 * Feeds every touch event of a view to a GestureDetector built with a SwipeGestureListener around
 * this listener. The four swipe methods return false unless a subclass overrides them.
 */
package si.ralvelix.hhone.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener turning flings into swipes; subclasses override the swipes they handle.
 */
public abstract class GestureTouchListener implements View.OnTouchListener {
    private GestureDetector detector;

    public GestureTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector is made on the first touch because it needs a view's context; later touches
        // reuse it, even when they come from another view.
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new SwipeGestureListener(this));
        }
        return detector.onTouchEvent(event);
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }
}
