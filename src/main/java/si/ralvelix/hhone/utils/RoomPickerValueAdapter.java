/*
 * Adapts NumberPicker's value-change callback to a RoomPicker.OnValueChangeListener. It hands on
 * the owning RoomPicker instead of the NumberPicker, along with the old and new values unchanged.
 */
package si.ralvelix.hhone.utils;

import android.widget.NumberPicker;

/**
 * Hands NumberPicker's value changes on to a RoomPicker.OnValueChangeListener.
 */
class RoomPickerValueAdapter implements NumberPicker.OnValueChangeListener {
    final RoomPicker owner;
    final RoomPicker.OnValueChangeListener listener;

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        listener.onValueChange(owner, oldVal, newVal);
    }

    RoomPickerValueAdapter(final RoomPicker owner, final RoomPicker.OnValueChangeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
