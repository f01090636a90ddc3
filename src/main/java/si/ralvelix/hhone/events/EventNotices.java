/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone.events;

public class EventNotices {
  public static String decode(String string) {
    return string;
  }
}
