/*
 * Switches between the front and back camera when the user swipes in any of the four directions,
 * and reports each swipe as handled.
 */
package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.GestureTouchListener;

class CameraToggleHandler extends GestureTouchListener {
  final SessionPlayerFragment owner;
  @Override
  public boolean onSwipeUp() {
    toggleCamera();
    return true;
  }
  @Override
  public boolean onSwipeLeft() {
    toggleCamera();
    return true;
  }
  @Override
  public boolean onSwipeDown() {
    toggleCamera();
    return true;
  }
  @Override
  public boolean onSwipeRight() {
    toggleCamera();
    return true;
  }
  /**
   * The flag is flipped before the fragment is asked to start the video thread, so any thread
   * started here sees the new camera choice.
   */
  private void toggleCamera() {
    owner.pipelineManager.isFrontCamera=!owner.pipelineManager.isFrontCamera;
    owner.startVideoThreadIfNeeded();
  }
  CameraToggleHandler(SessionPlayerFragment owner) {
    this.owner=owner;
  }
}
