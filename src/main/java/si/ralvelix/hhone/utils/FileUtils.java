package si.ralvelix.hhone.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.File;

import si.ralvelix.hhone.singleton.SessionState;

/**
 * File and device helpers.
 */
public class FileUtils {
    /**
     * Device type of a TV.
     */
    public static final int DEVICE_TV = 1;
    /**
     * Device type of a phone or tablet.
     */
    public static final int DEVICE_MOBILE = 0;

    private static Context appContext;

    /**
     * Remembers the application context.
     *
     * @param context Any context of the application.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Lists the files of a folder.
     *
     * @param folder Folder (may be null).
     * @return Its files; an empty array when there are none or the folder can't be read.
     */
    public static File[] listFiles(File folder) {
        if (folder == null) {
            return new File[0];
        }
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * @return DEVICE_TV (1) on a TV, DEVICE_MOBILE (0) otherwise.
     */
    public static int getDeviceType() {
        Context context = appContext != null ? appContext : SessionState.getInstance().context;
        if (context == null) {
            return DEVICE_MOBILE;
        }
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (modeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DEVICE_TV;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION))) {
            return DEVICE_TV;
        }
        return DEVICE_MOBILE;
    }

    /**
     * Flushes buffered log output.
     */
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
