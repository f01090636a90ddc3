/*
 * Follows the video surface's lifecycle for the session player. It publishes or clears the current
 * surface on the pipeline manager and, unless the mirror-receiving pipeline is STOPPED,
 * initialises or finalises that pipeline's native surface while holding the presenter mirror
 * mutex. surfaceCreated only logs and switches the three-dots icon.
 */
package si.ralvelix.hhone.fragments;

import android.view.SurfaceHolder;

import org.freedesktop.gstreamer.GStreamer;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.singleton.GStreamerManagement;

class SurfaceCallback implements SurfaceHolder.Callback {
  final SessionPlayerFragment owner;
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    SessionPlayerFragment.log.info(GStreamer.L(""));
    // The surface is cleared before any finalising, so later pipeline starts do not pick up a
    // surface that is being destroyed.
    owner.pipelineManager.currentAvailableSurface=null;
    if (!owner.pipelineManager.mirrorReceivingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
      SessionPlayerFragment.log.info(BooleanHolder.decrypt(""));
      // The mutex keeps this native surface change from overlapping other code that holds
      // sendPresenterMirrorMutex.
      owner.pipelineManager.sendPresenterMirrorMutex.lock();
      SessionPlayerFragment.log.info(GStreamer.L(""));
      owner.pipelineManager.nativeSurfaceFinalizePipeline(GStreamerManagement.RECEIVE_PIPELINE);
      owner.pipelineManager.sendPresenterMirrorMutex.unlock();
      SessionPlayerFragment.log.info(BooleanHolder.decrypt(""));
    }
  }
  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    SessionPlayerFragment.log.info(BooleanHolder.decrypt("")+format+GStreamer.L("")+width+BooleanHolder.decrypt("")+height+GStreamer.L(""));
    // The surface is stored whether or not a pipeline is running, so a pipeline started later can
    // find it.
    owner.pipelineManager.currentAvailableSurface=surfaceHolder.getSurface();
    // A STOPPED receiving pipeline has no native surface to rebind, so only running or paused
    // states are re-initialised.
    if (!owner.pipelineManager.mirrorReceivingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
      owner.pipelineManager.sendPresenterMirrorMutex.lock();
      SessionPlayerFragment.log.info(BooleanHolder.decrypt(""));
      owner.pipelineManager.nativeSurfaceInitPipeline(GStreamerManagement.RECEIVE_PIPELINE, owner.pipelineManager.currentAvailableSurface);
      owner.pipelineManager.sendPresenterMirrorMutex.unlock();
      SessionPlayerFragment.log.info(GStreamer.L(""));
    }
  }
  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    SessionPlayerFragment.log.info(BooleanHolder.decrypt("")+surfaceHolder.getSurface());
    // The icon view may not exist yet, so it is updated only when present.
    if (owner.threeDotsImage != null) {
      owner.threeDotsImage.setImageResource(R.drawable.three_dots_white_black_bkgd);
    }
  }
  SurfaceCallback(SessionPlayerFragment owner) {
    this.owner=owner;
  }
}
