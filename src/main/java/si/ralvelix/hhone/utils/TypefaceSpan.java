/*
 * Text span that sets its typeface on the paint both when text is measured and when it is drawn,
 * so measured widths match the painted glyphs. A null typeface leaves the paint as it was.
 */
package si.ralvelix.hhone.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span drawing its text with a given typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final String family;
    private final Typeface typeface;

    public TypefaceSpan(String family, Typeface typeface) {
        this.family = family;
        this.typeface = typeface;
    }

    public String getFamily() {
        return family;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Subpixel text positioning is OR-ed into the existing flags, so flags already set on
            // the paint stay on.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
