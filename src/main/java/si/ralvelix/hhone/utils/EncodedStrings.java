/*
 * Passes strings through unchanged: decode returns its argument as given.
 */
package si.ralvelix.hhone.utils;

public class EncodedStrings {
  public static String decode(String string) {
    return string;
  }
}
