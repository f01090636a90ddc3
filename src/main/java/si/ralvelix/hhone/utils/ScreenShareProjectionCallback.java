/*
 * Reacts to the media projection stopping. It detaches the service's image listener, clears its
 * projection reference and then stops capture, logging before and after the detach.
 */
package si.ralvelix.hhone.utils;

import android.media.projection.MediaProjection;

import si.ralvelix.hhone.events.MessageCipher;
import si.ralvelix.hhone.events.StringCipher;

class ScreenShareProjectionCallback extends MediaProjection.Callback {
    final ScreenShareService service;

    @Override
    public void onStop() {
        ScreenShareService.LOGGER.info(StringCipher.decrypt(""));
        // Removing the listener first means no further frames reach the service while capture is
        // being torn down.
        service.imageReader.setOnImageAvailableListener(null, null);
        ScreenShareService.LOGGER.info(MessageCipher.decrypt(""));
        service.projection = null;
        service.stopCapture();
    }

    ScreenShareProjectionCallback(ScreenShareService service) {
        this.service = service;
    }
}
