/*
 * Receives a description string and builds the streaming pipeline text from it, then makes a WAMP
 * call for the next step. It prepares the front or back camera, fills a template with values from
 * captureSize and the framerate, and appends a crop stage when capture and target aspect ratios
 * differ. A rotation stage follows, chosen from the display rotation and camera, then the target
 * size. Bitrate and target address are substituted and the result is stored on the session
 * manager. On an empty description or a call that throws, it clears the running flag and sets the
 * done flag shared with the caller.
 */
package si.ralvelix.hhone.singleton;

import android.view.Surface;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.ByteStringDecoder;

class StreamStartAction implements Action1<String> {
    final boolean[] runningFlag;
    final boolean[] doneFlag;
    final GStreamerManagement management;

    @Override
    public void call(String description) {
        // An empty description means there is nothing to stream, so the flags report stopped and
        // done and no camera is touched.
        if (description.equals("")) {
            GStreamerManagement.logger.info(BooleanHolder.decrypt(""));
            this.runningFlag[0] = false;
            this.doneFlag[0] = true;
            return;
        }
        GStreamerManagement.logger.info(ByteStringDecoder.decrypt(""));
        String pipeline;
        // The camera is prepared before any size is read, and the base template depends on which
        // camera is in use.
        if (this.management.isFrontCamera) {
            this.management.prepareFrontCamera();
            pipeline = BooleanHolder.decrypt("");
        } else {
            this.management.prepareBackCamera();
            pipeline = ByteStringDecoder.decrypt("");
        }
        GStreamerManagement.logger.info(new StringBuilder().append(BooleanHolder.decrypt("")).append(this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt(""))).append(BooleanHolder.decrypt("")).append(this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt("")))
                    .toString());

        pipeline += BooleanHolder.decrypt("");

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).toString());

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).toString());

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.videoSettings.getFramerate()));
        int captureWidth = this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).intValue();
        int captureHeight = this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt("")).intValue();
        // Casting before dividing keeps the fraction, for example 1280/720 gives 1.777 rather than
        // 1. A zero height gives Infinity or NaN instead of throwing.
        double captureRatio = (double) captureWidth / captureHeight;

        int targetWidth;
        int targetHeight;
        if (this.management.currentRotation != Surface.ROTATION_0 && this.management.currentRotation != Surface.ROTATION_180) {
            targetWidth = this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))
                            .intValue();
            targetHeight =
                            this.management.sessionManager.targetSize.get(ByteStringDecoder.decrypt("")).intValue();
        } else {
            targetWidth = this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))
                            .intValue();
            targetHeight =
                            this.management.sessionManager.targetSize.get(ByteStringDecoder.decrypt("")).intValue();
        }
        double targetRatio = (double) targetWidth / targetHeight;
        // Crop the captured frame when its aspect ratio differs noticeably from the target
        if (captureRatio > targetRatio - 0.15d && captureRatio < targetRatio + 0.15d) {

            // Ratios within 0.15 of each other, for example capture 1.78 against target 1.70, take
            // this branch and get no crop amounts.
            pipeline += BooleanHolder.decrypt("");

        } else if (captureRatio > targetRatio) {
            // Example: capture 1920x1080 against target 1000x800 (ratio 1.25) gives 1080*1.25 =
            // 1350, and (1920 - 1350) / 2 = 285.
            int horizontalCrop = (int) ((captureWidth - (int) (captureHeight * targetRatio)) / 2.0d);
            // Truncation can leave zero for very small sizes, and then no crop text is added.
            if (horizontalCrop > 0) {
                pipeline += BooleanHolder.decrypt("");

                // The same amount is appended twice, each time after its own template text.
                pipeline += horizontalCrop;

                pipeline += ByteStringDecoder.decrypt("");

                pipeline += horizontalCrop;
            }
        } else {
            // Example: capture 1280x960 against target 1600x900 gives 1280 / 1.778 = 720, and (960
            // - 720) / 2 = 120.
            int verticalCrop = (int) ((captureHeight - (int) (captureWidth / targetRatio)) / 2.0d);
            if (verticalCrop > 0) {
                pipeline += BooleanHolder.decrypt("");

                pipeline += verticalCrop;

                pipeline += ByteStringDecoder.decrypt("");

                pipeline += verticalCrop;
            }
        }
        String rotationText = "";
        // At 0 and 180 degrees the front camera takes the text the back camera uses for the other
        // angle, while 90 and 270 use one text for both cameras. Any other value adds nothing.
        switch (this.management.currentRotation) {
            case Surface.ROTATION_0:
                if (!this.management.isFrontCamera) {
                    rotationText = BooleanHolder.decrypt("");
                    break;
                } else {
                    rotationText = ByteStringDecoder.decrypt("");
                    break;
                }
            case Surface.ROTATION_90:
                rotationText = ByteStringDecoder.decrypt("");
                break;
            case Surface.ROTATION_180:
                if (!this.management.isFrontCamera) {
                    rotationText = ByteStringDecoder.decrypt("");
                    break;
                } else {
                    rotationText = BooleanHolder.decrypt("");
                    break;
                }
            case Surface.ROTATION_270:
                rotationText = BooleanHolder.decrypt("");
                break;
            default:
                break;
        }
        pipeline += rotationText;

        pipeline += ByteStringDecoder.decrypt("");

        // The size text is a separate template with two placeholders, each filled from targetSize.
        String targetSizeText = BooleanHolder.decrypt("").replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.targetSize.get(BooleanHolder.decrypt("")))).replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))));

        pipeline += targetSizeText;

        pipeline += ByteStringDecoder.decrypt("");
        pipeline += BooleanHolder.decrypt("");
        // The incoming description is appended first, and only then are the formatted bitrate, the
        // target address and one more substitution applied, so those placeholders are also
        // replaced inside the description.
        pipeline = (pipeline + description).replace(ByteStringDecoder.decrypt(""), String.format(BooleanHolder.decrypt(""), this.management.sessionManager.videoSettings.getBitrate())).replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.targetAddress).replace(BooleanHolder.decrypt(""), ByteStringDecoder.decrypt(""));
        // The finished text is stored on the session manager before the remote call is made.
        this.management.sessionManager.pipelineDescription = pipeline;
        GStreamerManagement.logger.info(BooleanHolder.decrypt(""));
        try {
            // Results are observed on the session manager's scheduler. Success goes to
            // PipelineReadyAction and errors to StreamErrorHandler, and both receive this action.
            this.management.sessionManager.wampClient.call(ByteStringDecoder.decrypt(""), "").observeOn(this.management.sessionManager.scheduler).subscribe(new PipelineReadyAction(this), new StreamErrorHandler(this));
        } catch (Exception e) {
            // Only a synchronous throw from call or subscribe lands here; failures delivered later
            // go to StreamErrorHandler.
            GStreamerManagement.logger.warn(new StringBuilder().append(BooleanHolder.decrypt("")).append(e.getMessage()).toString());
            this.runningFlag[0] = false;
            this.doneFlag[0] = true;
        }
    }

    StreamStartAction(GStreamerManagement gStreamerManagement, boolean[] running, boolean[] done) {
        this.management = gStreamerManagement;
        this.runningFlag = running;
        this.doneFlag = done;
    }
}
