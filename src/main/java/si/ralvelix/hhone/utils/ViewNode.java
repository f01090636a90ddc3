/*
 * decode passes its input to decrypt, which returns it unchanged.
 */
package si.ralvelix.hhone.utils;

public class ViewNode {
  public static String decrypt(String string) {
    return string;
  }
  public static String decode(String string) {
    return decrypt(string);
  }
}
