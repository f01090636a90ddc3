/*
 * Event payload that carries one String, plus a static decoder that XORs alternating characters
 * with two constants.
 */
package si.ralvelix.hhone.events;

public class StringHolder {
  public String value;
  public static String decode(String string) {
    return decrypt(string);
  }
  /**
   * The last character and every second one before it are XORed with 0x77, and the rest with 0x65.
   */
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x77;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x65;
    }
    return new String(o);
  }
  public StringHolder(String value) {
    this.value=value;
  }
}
