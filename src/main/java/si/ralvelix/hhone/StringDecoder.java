/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone;

public class StringDecoder {
  public static String decrypt(String string) {
    return string;
  }
}
