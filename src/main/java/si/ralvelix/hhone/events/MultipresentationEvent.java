/*
 * Bus event carrying ADDED, REMOVED or REFRESH and an optional presenter name, which the
 * constructor leaves null; decrypt returns its argument unchanged.
 */
package si.ralvelix.hhone.events;

public class MultipresentationEvent {
  public enum MultipresentationNotificationEventType {
    ADDED, REMOVED, REFRESH
  }
  public MultipresentationNotificationEventType type;
  public String presenterName;
  public static String decrypt(String string) {
    return string;
  }
  public MultipresentationEvent(MultipresentationNotificationEventType type) {
    this.type=type;
  }
}
