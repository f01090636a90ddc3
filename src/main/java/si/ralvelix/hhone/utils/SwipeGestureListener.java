/*
 * Turns flings from a gesture detector into the owner's four swipe callbacks. The larger axis of
 * travel picks horizontal or vertical. Both the travel and the speed on that axis must exceed 100,
 * and the sign of the travel picks the direction.
 */
package si.ralvelix.hhone.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands flings of a GestureTouchListener's detector on as swipes.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    final GestureTouchListener owner;

    SwipeGestureListener(GestureTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true reports the down as handled, so a touch listener that passes on the
        // detector's result keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // Without both events no travel can be measured, so the fling is ignored.
        if (start == null || end == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Example: dx 300 and dy 40 give horizontal; with velocityX 800, and 300 > 100, a positive
        // dx calls onSwipeRight. Equal |dx| and |dy| fall to the vertical branch.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                // The owner's return value becomes this fling's consumed flag.
                return dx > 0 ? owner.onSwipeRight() : owner.onSwipeLeft();
            }
        } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
            return dy > 0 ? owner.onSwipeDown() : owner.onSwipeUp();
        }
        return false;
    }
}
