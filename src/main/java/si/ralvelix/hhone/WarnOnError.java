/*
 * Rx error callback that logs each Throwable from the stream as a warning through the main
 * activity's logger and does not rethrow it.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.RoomInfo;

class WarnOnError implements Action1<Throwable> {
  final MainActivity activity;
  WarnOnError(MainActivity activity) {
    this.activity=activity;
  }
  @Override
  public void call(Throwable throwable) {
    MainActivity.log.warn(RoomInfo.decrypt("") + throwable);
  }
}
