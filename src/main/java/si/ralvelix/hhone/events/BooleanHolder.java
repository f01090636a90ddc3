/*
 * Event payload that carries one boolean flag, plus a static decoder that XORs characters in
 * alternating positions with two constants.
 */
package si.ralvelix.hhone.events;

public class BooleanHolder {
  public boolean flag;
  public static String decode(String string) {
    return decrypt(string);
  }
  /**
   * Working from the end, it XORs the last character and every second one before it with 0x50, and
   * the others with 0x5F.
   */
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x50;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x5F;
    }
    return new String(o);
  }
  public BooleanHolder(boolean flag) {
    this.flag=flag;
  }
}
