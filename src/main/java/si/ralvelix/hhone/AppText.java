/*
 * Returns the given string unchanged, with no decoding step.
 */
package si.ralvelix.hhone;

class AppText {
  static String decode(String string) {
    return string;
  }
}
