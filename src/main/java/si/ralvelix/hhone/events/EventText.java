/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone.events;

public class EventText {
  public static String decode(String string) {
    return string;
  }
}
