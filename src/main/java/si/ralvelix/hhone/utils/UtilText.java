/*
 * Returns its input unchanged from its single static decode method.
 */
package si.ralvelix.hhone.utils;

public class UtilText {
  public static String decode(String string) {
    return string;
  }
}
