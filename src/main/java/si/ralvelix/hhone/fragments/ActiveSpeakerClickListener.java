/*
 * Handles clicks on the session video. In viewer mode a click can ask to switch to the active
 * speaker; for any other application type it logs the click and opens the presenter chooser.
 */
package si.ralvelix.hhone.fragments;

import android.view.View;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MenuEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;

class ActiveSpeakerClickListener implements View.OnClickListener {
  final SessionPlayerFragment owner;
  @Override
  public void onClick(View view) {
    final SessionManager.ApplicationType applicationType=owner.appState.applicationType;
    if (applicationType == SessionManager.ApplicationType.VIEWER) {
      // The event is posted only when the video pipeline is playing, the layout is ACTIVESPEAKER
      // and the shown speaker differs from the active one. Viewer clicks in any other state do
      // nothing.
      if (owner.pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.PLAYING) && owner.sessionState.layoutMode.equals("ACTIVESPEAKER") && !owner.sessionState.displayedSpeaker.equals(owner.sessionState.activeSpeaker)) {
        // The event is posted through the main-thread handler, so subscribers react after this
        // click handler has returned.
        EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.VIDEO_CLICKED));
      }
    } else {
      SessionPlayerFragment.log.debug(String.format(MenuEvent.decrypt(""), "SessionPlayerFragment"));
      owner.showPresenterChooser();
    }
  }
  ActiveSpeakerClickListener(SessionPlayerFragment owner) {
    this.owner=owner;
  }
}
