package si.ralvelix.hhone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import si.ralvelix.hhone.singleton.SessionState;

/**
 * Default shared preferences: the settings keys and their loading into SessionState.
 */
public class PrefUtils {
    public static final String KEY_LAUNCH_ON_BOOT = "GENERALLAUNCHONBOOT";
    public static final String KEY_HD_RESOLUTION = "HD_STX_RESOLUTION";
    public static final String KEY_SHOW_PASSCODE_OSD = "SHOWPASSCODEOSD";
    public static final String KEY_PREVIEW = "PREVIEW";
    public static final String KEY_PRIVATE_ROOM_ENTER = "PRIVATEROOMENTER";
    public static final String KEY_SHOW_NAME_OSD = "SHOWNAMEOSD";
    public static final String KEY_OPEN_SETTINGS = "OPENSYSTEMSETTINGS";
    public static final String KEY_WEBSITE = "WEBSITE";
    public static final String KEY_HUB_PAGE = "HUBPAGE";

    /**
     * Loads the stored settings into SessionState; a setting never stored keeps SessionState's value.
     */
    public static void load() {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        SessionState state = SessionState.getInstance();
        state.launchOnBoot = preferences.getBoolean(KEY_LAUNCH_ON_BOOT, state.launchOnBoot);
        state.hdResolution = preferences.getBoolean(KEY_HD_RESOLUTION, state.hdResolution);
        state.showPasscodeOsd = preferences.getBoolean(KEY_SHOW_PASSCODE_OSD, state.showPasscodeOsd);
        state.preview = preferences.getBoolean(KEY_PREVIEW, state.preview);
        state.privateRoomEnter = preferences.getBoolean(KEY_PRIVATE_ROOM_ENTER, state.privateRoomEnter);
        state.showNameOsd = preferences.getBoolean(KEY_SHOW_NAME_OSD, state.showNameOsd);
    }

    /**
     * @param key          Preference key.
     * @param defaultValue Value when the key is missing or holds another type.
     * @return The stored value.
     */
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences preferences = preferences();
        if (preferences == null || key == null) {
            return defaultValue;
        }
        Map<String, ?> all = preferences.getAll();
        Object value = all.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        @SuppressWarnings("unchecked")
        T result = (T) value;
        return result;
    }

    /**
     * @param key          Preference key.
     * @param defaultValue Value when the key is missing or not a number.
     * @return The stored number (an int, or a long or text holding one).
     */
    public static int getNumber(String key, int defaultValue) {
        SharedPreferences preferences = preferences();
        if (preferences == null || key == null) {
            return defaultValue;
        }
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static SharedPreferences preferences() {
        Context context = SessionState.getInstance().context;
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
