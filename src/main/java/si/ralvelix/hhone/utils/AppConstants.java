package si.ralvelix.hhone.utils;

import si.ralvelix.hhone.BuildConfig;

/**
 * Application-wide constants.
 */
public class AppConstants {
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;

    /**
     * Phases of the discover-by-IP state machine (SessionState.discoverPhase).
     */
    public enum DiscoverByIPPhase {
        NONE, INPUT, START, IDLE, FINISHED, INITIAL
    }
}
