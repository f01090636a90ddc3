/*
 * Names three layout modes as string constants for comparison against stored mode values.
 */
package si.ralvelix.hhone.utils;

public class LayoutMode {
    public static final String EQUAL_MODE = "EQUAL";
    public static final String ACTIVE_SPEAKER_MODE = "ACTIVESPEAKER";
    public static final String WEBCAM_MODE = "WEBCAM";
}
