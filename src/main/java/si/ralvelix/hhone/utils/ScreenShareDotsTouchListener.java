/*
 * Lets the service's floating dots window be dragged or tapped. A press records the window
 * position and the raw touch point. Movement beyond the touch slop becomes a drag that moves the
 * window, clamped inside the screen. A release without a drag posts SHOW_MENU on the main thread.
 */
package si.ralvelix.hhone.utils;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MenuEvent;

class ScreenShareDotsTouchListener implements View.OnTouchListener {
    final ScreenShareService service;
    final int size;
    final int margin;
    final DisplayMetrics displayMetrics;
    final WindowManager.LayoutParams params;
    final int touchSlop;

    private int startX;
    private int startY;
    private float startRawX;
    private float startRawY;
    /**
     * Becomes true once movement leaves the slop, and stays true until release or cancel, so
     * moving back near the start point still drags.
     */
    private boolean dragging;

    ScreenShareDotsTouchListener(ScreenShareService service, int size, int margin, DisplayMetrics displayMetrics, WindowManager.LayoutParams params) {
        this.service = service;
        this.size = size;
        this.margin = margin;
        this.displayMetrics = displayMetrics;
        this.params = params;
        this.touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - startRawX;
                float dy = event.getRawY() - startRawY;
                // Until a drag has begun, jitter within touchSlop on both axes is ignored, so a
                // tap is not lost to a tiny movement.
                if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    return true;
                }
                dragging = true;
                // The dots are placed from the top right corner: x grows to the left
                params.x = clamp(startX - (int) dx, displayMetrics.widthPixels);
                // The y position grows downward, the same direction as the raw touch coordinates,
                // so dy is added.
                params.y = clamp(startY + (int) dy, displayMetrics.heightPixels);
                // Any exception from the layout update is swallowed, and the event is still
                // consumed.
                try {
                    service.windowManager.updateViewLayout(service.dotsView, params);
                } catch (Exception e) {
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    EventBus.postOnMainThread(new MenuEvent(MenuEvent.MenuEventType.SHOW_MENU));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Limits a position to the range from margin to extent - size - margin. For example, extent
     * 1080, size 100 and margin 20 give 20..960. On a screen too small for the dots, max falls
     * back to margin.
     */
    private int clamp(int value, int extent) {
        int max = Math.max(margin, extent - size - margin);
        return Math.max(margin, Math.min(value, max));
    }
}
