/*
 * Bus event with a type and an optional message. Its duration defaults to Toast.LENGTH_LONG, which
 * TvActivity passes to the toast for SHOW_TOAST. The one-argument constructor leaves message null,
 * and decode and decrypt return the string unchanged.
 */
package si.ralvelix.hhone.events;

import android.widget.Toast;

public class UserInterfaceEvent {
  public enum UserInterfaceEventType {
    ROOMS_UPDATED, SHOW_KEYBOARD, CLOSE_CONNECTION, SHOW_TOAST, REFRESH, SESSION_FAILED, SESSION_INACTIVE
  }
  public UserInterfaceEventType type;
  public String message;
  public int duration=Toast.LENGTH_LONG;
  public static String decrypt(String string) {
    return string;
  }
  public static String decode(String string) {
    return decrypt(string);
  }
  public UserInterfaceEvent(UserInterfaceEventType type) {
    this.type=type;
  }
  public UserInterfaceEvent(UserInterfaceEventType type, String message) {
    this.type=type;
    this.message=message;
  }
}
