/*
 * Posts one stored event to the shared bus when it runs, on whichever thread executes it.
 */
package si.ralvelix.hhone.events;

final class PostEventRunnable implements Runnable {
  final Object event;
  @Override
  public void run() {
    EventBus.bus.post(event);
  }
  PostEventRunnable(Object event) {
    this.event=event;
  }
}
