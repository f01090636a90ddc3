/*
 * Touch handler for the screen-share service's full-screen menu layout. A touch outside the
 * window, or a press that lands on none of the layout's children, hides the menu and consumes the
 * event. Every other touch returns false and passes on.
 */
package si.ralvelix.hhone.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class ScreenShareTouchListener implements View.OnTouchListener {
    final ScreenShareService service;

    ScreenShareTouchListener(ScreenShareService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Only the first press of a gesture is hit-tested, so moves and lifts that follow it never
        // close the menu.
        if (action == MotionEvent.ACTION_OUTSIDE
                || (action == MotionEvent.ACTION_DOWN && !onMenuCard(v, (int) event.getX(), (int) event.getY()))) {
            service.hideMenu();
            return true;
        }
        return false;
    }

    // True when the point lies on the menu card (a child of the full-screen menu layout)
    private boolean onMenuCard(View v, int x, int y) {
        // A view with no children has no card to hit, so a press on it always counts as off the
        // card.
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) v;
        Rect bounds = new Rect();
        // getHitRect gives each child's bounds in the parent's coordinates, the same space as this
        // view's event.getX/getY. For example, a child spanning 100..300 on both axes contains
        // (150, 200).
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).getHitRect(bounds);
            if (bounds.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
