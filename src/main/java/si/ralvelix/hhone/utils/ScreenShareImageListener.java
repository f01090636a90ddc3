/*
 * Takes the newest frame from the ImageReader, stores its timestamp in the service's timestamp
 * field and closes the frame. Exceptions are ignored.
 */
package si.ralvelix.hhone.utils;

import android.media.Image;
import android.media.ImageReader;

class ScreenShareImageListener implements ImageReader.OnImageAvailableListener {
    final ScreenShareService service;

    ScreenShareImageListener(ScreenShareService service) {
        this.service = service;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            if (image != null) {
                service.timestamp = image.getTimestamp();
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally hands the frame back to the reader even after an exception.
            if (image != null) {
                image.close();
            }
        }
    }
}
