/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone;

public class TextDecoder {
  public static String decrypt(String string) {
    return string;
  }
}
