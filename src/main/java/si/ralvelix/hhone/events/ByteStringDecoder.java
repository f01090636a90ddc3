/*
 * Static string decoder: working from the end, it XORs every second character with 0x0A and the
 * characters between them with 0x39.
 */
package si.ralvelix.hhone.events;

public class ByteStringDecoder {
  public static String decode(String string) {
    return decrypt(string);
  }
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x0A;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x39;
    }
    return new String(o);
  }
}
