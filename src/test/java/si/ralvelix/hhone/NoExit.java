package si.ralvelix.hhone;

import java.security.Permission;

/**
 * Turns the app's System.exit into an exception, so a test can see what happened before it.
 */
class NoExit extends SecurityManager {
    static void install() {
        System.setSecurityManager(new NoExit());
    }

    static void uninstall() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        throw new SecurityException("exit " + status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}
