package si.ralvelix.hhone;

import si.ralvelix.hhone.utils.FileUtils;

/**
 * Flushes the logs on an uncaught exception, then hands it on to the previous default handler.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final MainActivity activity;
    final Thread.UncaughtExceptionHandler previous;

    CrashHandler(MainActivity activity) {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        FileUtils.flush();
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
