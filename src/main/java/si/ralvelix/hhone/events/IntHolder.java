/*
 * Event payload that carries one int, plus a static decoder that XORs alternating characters,
 * counted from the end, with 0x28 and 0x3A.
 */
package si.ralvelix.hhone.events;

public class IntHolder {
  public int number;
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x28;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x3A;
    }
    return new String(o);
  }
  public IntHolder(int number) {
    this.number=number;
  }
}
