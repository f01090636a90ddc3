package si.ralvelix.hhone.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A NumberPicker showing one entry per room (or hub), with separate colours for the selected entry
 * and the others. The entries' list is kept in the view's tag by its users.
 */
public class RoomPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(RoomPicker picker, int oldVal, int newVal);
    }

    public RoomPicker(Context context) {
        super(context);
    }

    public RoomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
        } else {
            super.setOnValueChangedListener(new RoomPickerValueAdapter(this, listener));
        }
    }

    /**
     * Shows the given entries (one blank entry when there are none), keeping the current value
     * when it is still in range.
     */
    public void setValues(String[] values) {
        String[] shown = values.length > 0 ? values : new String[]{""};
        int value = getValue();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(shown);
        setValue(Math.min(value, getMaxValue()));
    }

    /**
     * Colour of the entries around the selected one (and of the selected one until
     * setSelectedTextColor is called).
     */
    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
        } else {
            setSelectedTextColor(color);
        }
    }

    public void setSelectedTextColor(int color) {
        EditText input = findInput();
        if (input != null) {
            input.setTextColor(color);
        }
        invalidate();
    }

    public void setSelectedTypeface(Typeface typeface) {
        EditText input = findInput();
        if (input != null) {
            input.setTypeface(typeface);
        }
        invalidate();
    }

    private EditText findInput() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
