/*
 * Computes on-screen-display geometry and text for a video view from the session state and
 * container size, then keeps the results in fields exposed through getters and setters. Only
 * layout derives values: it decides whether the paused overlay applies, builds the label from the
 * session name, a paused suffix and an optional passcode badge, sizes a centred content strip from
 * the container, and trims the name until the measured text fits. Callers must run layout before
 * reading the getters, because until then every field keeps its initial zero or text value. The
 * setters let callers override single results afterwards.
 */
package si.ralvelix.hhone.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.MainActivity;
import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.StringCipher;
import si.ralvelix.hhone.events.TextCipher;
import si.ralvelix.hhone.singleton.SessionState;

public class OsdLayout {
    private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);
    private static final String EMPTY_TEXT = "";
    private String osdText = "";
    private int marginLeft = 0;
    private int marginTop = 0;
    private int boxWidth = 0;
    private int boxHeight = 0;
    private String secondaryText = "";
    private int offsetX = 0;
    private int boxTop = 0;
    private int contentWidth = 0;
    private int padding = 0;
    private String renderedText = "";
    private int textSize = 0;
    private int textX = 0;
    private int textY = 0;
    private String altText = "";
    private int badgeX = 0;
    private int badgeY = 0;
    private int innerPadding = 0;
    private int strokeWidth = 0;

    /**
     * Recomputes every field from scratch. When showBase is true the caller's showOsd is kept.
     * Otherwise showOsd becomes the paused flag of the active stream, or false when that key is
     * absent from streamStates or maps to null.
     */
    public void layout(
        SessionState sessionState, int containerWidth, int containerHeight,
        boolean showBase, boolean showOsd
    ) {
        // Major and minor sides keep the sizing independent of orientation: 1920x1080 and
        // 1080x1920 both give major 1920 and minor 1080.
        int screenMajor = Math.max(containerWidth, containerHeight);
        int screenMinor = Math.min(containerWidth, containerHeight);
        // Centres a fixed 137-pixel square using integer division, so a 1000-wide container gives
        // (1000-137)/2 = 431. A container narrower than 137 makes the margin negative.
        marginLeft = (containerWidth - 137) / 2;
        marginTop = (containerHeight - 137) / 2;
        boxWidth = 137;
        boxHeight = 137;

        if (!showBase) {
            if (sessionState.streamStates.containsKey(sessionState.activeStreamKey)) {
                try {
                    // A null entry under the key throws NullPointerException on .paused; the
                    // exception is logged and the stream is treated as not paused.
                    showOsd = sessionState.streamStates.get(sessionState.activeStreamKey).paused;
                } catch (NullPointerException ex) {
                    LOG.error(String.format(StringCipher.decrypt(""), ""), ex);
                    showOsd = false;
                }
            } else {
                showOsd = false;
            }
        }

        if (showOsd) {
            osdText = "";
        } else {
            osdText = "";
        }

        String baseLabelText = sessionState.getName();
        String pausedSuffix = TextCipher.decrypt("");
        try {
            // If the activity or its resources are null, the exception is logged and the
            // TextCipher value set just above stays as the suffix.
            pausedSuffix = sessionState.activity.getResources().getString(
                R.string.MOBILE_TEXT_OSD_PAUSED);
        } catch (NullPointerException ex) {
            LOG.error(String.format(StringCipher.decrypt(""), ""), ex);
        }
        String fullPausedLabel = String.format(TextCipher.decrypt(""), pausedSuffix);

        renderedText = "";
        // The name and paused suffix appear only when name display is on; otherwise renderedText
        // stays empty and may end up holding only the badge.
        if (sessionState.showNameOsd) {
            renderedText = baseLabelText;
            if (showOsd) {
                renderedText += fullPausedLabel;
            }
        }
        String badgeLabel = "";
        if (sessionState.showPasscodeOsd) {
            if (sessionState.badgeVisible) {
                // sessionState.code must parse as a decimal integer; a null or non-numeric code
                // makes Integer.parseInt throw NumberFormatException, and nothing here catches it.
                // Locale.US keeps the digits independent of the device locale.
                String formatted = String.format(Locale.US, StringCipher.decrypt(""),
                    Integer.parseInt(sessionState.code));
                // A separator prefix is added only when text already precedes the badge.
                String prefix = renderedText.equals("") ? "" : TextCipher.decrypt("");
                badgeLabel = String.format(StringCipher.decrypt(""), prefix, formatted);
                renderedText = String.format(TextCipher.decrypt(""), renderedText, badgeLabel);
            }
        }

        if (renderedText.equals("")) {
            secondaryText = "";
            altText = "";
        } else {
            secondaryText = "";
            altText = "";
        }

        // When width is the major side, including a square container, the strip takes a third of
        // the width; otherwise it takes three quarters. For example, 1920x1080 gives 639 and
        // 1080x1920 gives 810.
        contentWidth = (int) (containerWidth * (screenMajor == containerWidth ? 0.333 : 0.75));
        // All of these scale from the minor side. With 1080 they are padding 54, strokeWidth and
        // innerPadding 27, and textSize (int)(27*1.35) = 36.
        padding = (int) (screenMinor * 0.05);
        offsetX = (int) ((containerWidth - contentWidth) / 2.0);
        // Places the strip padding pixels above the bottom edge of the container.
        boxTop = containerHeight - padding;
        strokeWidth = (int) (screenMinor * 0.025);
        innerPadding = strokeWidth;
        textSize = (int) (innerPadding * 1.35);

        // A new Typeface and Paint are created on every call, using the same text size as the fit
        // loop below.
        Typeface typeFace = Typeface.createFromAsset(
            sessionState.context.getAssets(), StringCipher.decrypt(""));
        Rect textBounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(renderedText, 0, renderedText.length(), textBounds);
        // innerPadding is added twice for measuredWidth and twice more for totalWidth, so the fit
        // test allows four paddings. Text 500 wide with innerPadding 27 gives measuredWidth 554
        // and totalWidth 608.
        int measuredWidth = textBounds.width() + 2 * innerPadding;
        int totalWidth = measuredWidth + 2 * innerPadding;

        // Shorten the base label one character at a time until the text fits
        while (totalWidth > contentWidth && !baseLabelText.isEmpty()) {
            baseLabelText = baseLabelText.substring(0, baseLabelText.length() - 1);
            if (showOsd) {
                renderedText = baseLabelText + TextCipher.decrypt("") + fullPausedLabel;
            } else {
                renderedText = baseLabelText + StringCipher.decrypt("");
            }
            renderedText = renderedText + badgeLabel;
            // textSize never changes inside the loop; only the text gets shorter between
            // measurements.
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(renderedText, 0, renderedText.length(), textBounds);
            measuredWidth = textBounds.width() + 2 * innerPadding;
            totalWidth = measuredWidth + 2 * innerPadding;
        }

        // Centres the measured badge horizontally: a 1920 container with measuredWidth 554 gives
        // (1920-554)/2 = 683.
        badgeX = (int) ((containerWidth - measuredWidth) / 2.0);
        // Sits inside the bottom padding band. With padding 54 and stroke 27, badgeY is boxTop +
        // (int)(27/2.0) = boxTop + 13.
        badgeY = boxTop + (int) ((padding - strokeWidth) / 2.0);
        // Text starts two innerPaddings right of badgeX and shares badgeY as its vertical
        // position.
        textX = badgeX + 2 * innerPadding;
        textY = badgeY;
    }

    public void setTextX(int val) {
        textX = val;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setOsdText(String val) {
        osdText = val;
    }

    public void setBadgeX(int val) {
        badgeX = val;
    }

    public int getTextY() {
        return textY;
    }

    public int getBoxWidth() {
        return boxWidth;
    }

    public void setContentWidth(int val) {
        contentWidth = val;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getBoxTop() {
        return boxTop;
    }

    public void setBadgeY(int val) {
        badgeY = val;
    }

    public void setInnerPadding(int val) {
        innerPadding = val;
    }

    public int getPadding() {
        return padding;
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setSecondaryText(String val) {
        secondaryText = val;
    }

    public int getBadgeY() {
        return badgeY;
    }

    public void setOffsetX(int val) {
        offsetX = val;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getRenderedText() {
        return renderedText;
    }

    public String getOsdText() {
        return osdText;
    }

    public int getBadgeX() {
        return badgeX;
    }

    public void setBoxHeight(int val) {
        boxHeight = val;
    }

    public int getTextX() {
        return textX;
    }

    public void setMarginTop(int val) {
        marginTop = val;
    }

    public void setRenderedText(String val) {
        renderedText = val;
    }

    public void setBoxTop(int val) {
        boxTop = val;
    }

    public void setTextY(int val) {
        textY = val;
    }

    @Override
    public String toString() {
        return TextCipher.decrypt("")
            + osdText + '\'' + StringCipher.decrypt("")
            + marginLeft + TextCipher.decrypt("")
            + marginTop + StringCipher.decrypt("")
            + boxWidth + TextCipher.decrypt("")
            + boxHeight + StringCipher.decrypt("")
            + secondaryText + '\'' + TextCipher.decrypt("")
            + offsetX + StringCipher.decrypt("")
            + boxTop + TextCipher.decrypt("")
            + contentWidth + StringCipher.decrypt("")
            + padding + TextCipher.decrypt("")
            + renderedText + '\'' + StringCipher.decrypt("")
            + textSize + TextCipher.decrypt("")
            + textX + StringCipher.decrypt("")
            + textY + TextCipher.decrypt("")
            + altText + '\'' + StringCipher.decrypt("")
            + badgeX + TextCipher.decrypt("")
            + badgeY + StringCipher.decrypt("")
            + innerPadding + TextCipher.decrypt("")
            + strokeWidth + '}';
    }

    public void setStrokeWidth(int val) {
        strokeWidth = val;
    }

    public int getBoxHeight() {
        return boxHeight;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setBoxWidth(int val) {
        boxWidth = val;
    }

    public void setPadding(int val) {
        padding = val;
    }

    public void setMarginLeft(int val) {
        marginLeft = val;
    }

    public String getAltText() {
        return altText;
    }

    public void setTextSize(int val) {
        textSize = val;
    }

    public void setAltText(String val) {
        altText = val;
    }
}
