/*
 * Event payload that carries one RoomInfo, plus a static decoder that XORs alternating characters,
 * counted from the end, with 0x56 and 0x57.
 */
package si.ralvelix.hhone.events;

import si.ralvelix.hhone.utils.RoomInfo;

public class RoomInfoHolder {
  public RoomInfo roomInfo;
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=0x56;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x57;
    }
    return new String(o);
  }
  public RoomInfoHolder(RoomInfo roomInfo) {
    this.roomInfo=roomInfo;
  }
}
