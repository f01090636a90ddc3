/*
 * Event payload that carries one Bitmap, plus a static decoder that XORs characters in alternating
 * positions with two fixed constants.
 */
package si.ralvelix.hhone.events;

import android.graphics.Bitmap;

public class BitmapHolder {
  public Bitmap bitmap;
  public static String decode(String string) {
    return decrypt(string);
  }
  /**
   * Walking back from the last character, it XORs every second character with 0x71 and the rest
   * with 0x2C, so applying it twice returns the input.
   */
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x71;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x2C;
    }
    return new String(o);
  }
  public BitmapHolder(Bitmap bitmap) {
    try {
      this.bitmap=bitmap;
    } catch (OutOfMemoryError e) {
    }
  }
}
