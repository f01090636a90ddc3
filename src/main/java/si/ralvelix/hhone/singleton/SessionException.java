/*
 * Unchecked exception that carries the SessionState it arose from, alongside the usual message and
 * cause. SessionState.setName throws it when no maximum name length has been set. Its four
 * constructors mirror RuntimeException's.
 */
package si.ralvelix.hhone.singleton;

public class SessionException extends RuntimeException {
    final SessionState session;

    public SessionException(SessionState session, String message,
                            Throwable cause) {
        super(message, cause);
        this.session = session;
    }

    public SessionException(SessionState session, String message) {
        super(message);
        this.session = session;
    }

    public SessionException(SessionState session, Throwable cause) {
        super(cause);
        this.session = session;
    }

    public SessionException(SessionState session) {
        super();
        this.session = session;
    }
}
