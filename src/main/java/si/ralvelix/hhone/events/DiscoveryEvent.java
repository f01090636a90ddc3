/*
 * Event whose only type, ROOMS_CHANGED, makes TvActivity refill the hub list; decode and decrypt
 * return the string unchanged.
 */
package si.ralvelix.hhone.events;

public class DiscoveryEvent {
  public enum DiscoveryEventType {
    ROOMS_CHANGED
  }
  public DiscoveryEventType type;
  public static String decrypt(String string) {
    return string;
  }
  public static String decode(String string) {
    return decrypt(string);
  }
  public DiscoveryEvent(DiscoveryEventType type) {
    this.type=type;
  }
}
