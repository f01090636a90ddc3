/*
 * Brings the session player screen in line with the current session state each time it runs,
 * reading only the host fragment's fields. It sets the room title, rebuilds the presenter chooser
 * if it is flagged as showing, and toggles the secure-video card for video receivers. It then
 * shows the transmitting layouts when a current operator exists, or otherwise manages the mirror
 * surface from the operator map. Most setters are guarded by a check of the current visibility, so
 * repeated runs leave unchanged views alone.
 */
package si.ralvelix.hhone.fragments;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.utils.RoomInfo;

class RefreshUiRunnable implements Runnable {
    final SessionPlayerFragment host;

    RefreshUiRunnable(SessionPlayerFragment fragment) {
        host = fragment;
    }

    @Override
    public void run() {
        // Without session state nothing can be read, so the run logs and stops before touching any
        // view.
        if (host.sessionState == null) {
            SessionPlayerFragment.log.error(RoomInfo.decrypt(""));
            return;
        }
        if (host.roomNameText != null) {
            host.roomNameText.setText(host.sessionState.title);
        } else {
            SessionPlayerFragment.log.error(RoomInfo.decrypt(""));
        }
        SessionPlayerFragment.log.debug(RoomInfo.decrypt(""));
        // Screen metrics are read here because the mirror surface is later sized to the full
        // display width and height.
        DisplayMetrics metrics = new DisplayMetrics();
        host.sessionState.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) host.mirrorSurface.getLayoutParams();
        if (host.dialogShowing) {
            host.showPresenterChooser();
        }
        // Both card views are shown only when video is available, the video pipeline is RUNNING
        // and the session is secure; every other combination hides them.
        if (host.appState.applicationType == SessionManager.ApplicationType.VIDEO_RECEIVER) {
            SessionPlayerFragment.log.debug(RoomInfo.decrypt(""));
            if (host.sessionState.videoAvailable) {
                if (host.pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.RUNNING)) {
                    if (host.sessionState.secure) {
                        if (host.imageVideoCard.getVisibility() != View.VISIBLE) {
                            host.imageVideoCardOutside.setVisibility(View.VISIBLE);
                            host.imageVideoCard.setVisibility(View.VISIBLE);
                        }
                    } else if (host.imageVideoCard.getVisibility() != View.INVISIBLE) {
                        host.imageVideoCard.setVisibility(View.INVISIBLE);
                        host.imageVideoCardOutside.setVisibility(View.INVISIBLE);
                    }
                } else if (host.imageVideoCard.getVisibility() != View.INVISIBLE) {
                    host.imageVideoCard.setVisibility(View.INVISIBLE);
                    host.imageVideoCardOutside.setVisibility(View.INVISIBLE);
                }
            } else if (host.imageVideoCard.getVisibility() != View.INVISIBLE) {
                host.imageVideoCard.setVisibility(View.INVISIBLE);
                host.imageVideoCardOutside.setVisibility(View.INVISIBLE);
            }
        }
        // With a current operator, the passcode and transmitting layouts are shown; otherwise
        // those layouts are hidden and the operator map decides what happens to the mirror
        // surface.
        if (host.sessionState.hasCurrentOperator()) {
            host.updatePasscodeVisibility();
            if (host.screenTransmittingLayout != null) {
                host.screenTransmittingLayout.setVisibility(View.VISIBLE);
            } else {
                SessionPlayerFragment.log.error(RoomInfo.decrypt(""));
            }
            if (host.emptySpaceLayout != null) {
                host.emptySpaceLayout.setVisibility(View.VISIBLE);
            } else {
                SessionPlayerFragment.log.error(RoomInfo.decrypt(""));
            }
        } else {
            if (host.screenTransmittingLayout != null) {
                host.screenTransmittingLayout.setVisibility(View.GONE);
            }
            if (host.emptySpaceLayout != null) {
                host.emptySpaceLayout.setVisibility(View.GONE);
            }
            // Example: two listed operators and a mirror receiving pipeline that is not STOPPED
            // give a full-screen mirror surface. If the pipeline is STOPPED, the receiving
            // operator decides whether passcode visibility is refreshed.
            if (host.sessionState.operatorsByName.size() > 0) {
                SessionPlayerFragment.log.debug(RoomInfo.decrypt(""));
                // The resize is applied on every run while the pipeline is active, but the loading
                // wheel and focus are set only when the surface first becomes visible.
                if (!host.pipelineManager.mirrorReceivingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
                    params.width = metrics.widthPixels;
                    params.height = metrics.heightPixels;
                    host.mirrorSurface.setLayoutParams(params);
                    if (host.mirrorSurface.getVisibility() != View.VISIBLE) {
                        SessionPlayerFragment.log.debug(RoomInfo.decrypt(""));
                        host.loadingWheel.setVisibility(View.VISIBLE);
                        host.mirrorSurface.setVisibility(View.VISIBLE);
                        host.mirrorSurface.setFocusable(true);
                        host.mirrorSurface.setClickable(true);
                        host.mirrorSurface.requestFocus();
                    }
                } else if (host.sessionState.receivingOperator.equals("")) {
                    if (host.sessionState.operatorsByName.size() == 0) {
                        if (host.mirrorSurface.getVisibility() != View.INVISIBLE) {
                            host.updatePasscodeVisibility();
                        }
                    }
                } else if (host.sessionState.operatorsByName.containsKey(host.sessionState.receivingOperator)) {
                    if (host.sessionState.operatorsByName.get(host.sessionState.receivingOperator).secure) {
                        if (host.mirrorSurface.getVisibility() != View.INVISIBLE) {
                            host.updatePasscodeVisibility();
                        }
                    }
                } else if (host.mirrorSurface.getVisibility() != View.INVISIBLE) {
                    host.updatePasscodeVisibility();
                }
            } else if (host.sessionState.operatorsByName.size() == 0) {
                if (host.mirrorSurface.getVisibility() != View.INVISIBLE) {
                    host.updatePasscodeVisibility();
                }
            }
        }
        SessionPlayerFragment.log.debug(RoomInfo.decrypt(""));
    }
}
