/*
 * On popup menu dismissal, clears the activity's menuShown flag so the menu again counts as
 * hidden.
 */
package si.ralvelix.hhone;

import androidx.appcompat.widget.PopupMenu;

class MenuDismissListener implements PopupMenu.OnDismissListener {

    final MainActivity activity;

    @Override
    public void onDismiss(PopupMenu menu) {

        activity.menuShown = false;

    }

    MenuDismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
