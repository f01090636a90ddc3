/*
 * Bus event carrying one of four menu types; decrypt returns its argument unchanged.
 */
package si.ralvelix.hhone.events;

public class MenuEvent {
  public enum MenuEventType {
    SHOW_DOTS, HIDE_DOTS, SHOW_MENU, HIDE_MENU
  }
  public MenuEventType type;
  public static String decrypt(String string) {
    return string;
  }
  public MenuEvent(MenuEventType type) {
    this.type=type;
  }
}
