/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone.events;

public class TextCipher {
  public static String decrypt(String string) {
    return string;
  }
}
