/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone.events;

public class CallEventText {
  public static String decode(String string) {
    return string;
  }
}
