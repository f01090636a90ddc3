/*
 * Both decode and decrypt return the given string unchanged.
 */
package si.ralvelix.hhone.events;

public class ReceivePresentationErrorEvent {
  public static String decrypt(String string) {
    return string;
  }
  public static String decode(String string) {
    return decrypt(string);
  }
}
