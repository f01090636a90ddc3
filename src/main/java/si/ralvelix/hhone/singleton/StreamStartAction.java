package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.ByteStringDecoder;

class StreamStartAction implements Action1<String> {
    final boolean[] runningFlag;
    final boolean[] doneFlag;
    final GStreamerManagement management;

    @Override
    public void call(String str) {
        if (str.equals("")) {
            GStreamerManagement.logger.info(BooleanHolder.decrypt(""));
            this.runningFlag[0] = false;
            this.doneFlag[0] = true;
            return;
        }
        GStreamerManagement.logger.info(ByteStringDecoder.decrypt(""));
        String pipeline;
        if (this.management.isFrontCamera) {
            this.management.prepareFrontCamera();
            pipeline = BooleanHolder.decrypt("");
        } else {
            this.management.prepareBackCamera();
            pipeline = ByteStringDecoder.decrypt("");
        }
        GStreamerManagement.logger.info(new StringBuilder().insert(0, BooleanHolder.decrypt("")).append(this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt(""))).append(BooleanHolder.decrypt("")).append(this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt("")))
                    .toString());

        pipeline = new StringBuilder().insert(0, pipeline).append(BooleanHolder.decrypt("")).toString();

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).toString());

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).toString());

        pipeline = pipeline.replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.videoSettings.getFramerate()));
        int intValue = this.management.sessionManager.captureSize.get(BooleanHolder.decrypt("")).intValue();
        int intValue2 = this.management.sessionManager.captureSize.get(ByteStringDecoder.decrypt("")).intValue();
        double d = ((double) intValue) / ((double) intValue2);

        int intValue3;
        int intValue4;
        if (this.management.currentRotation != 0 && this.management.currentRotation != 2) {
            intValue3 = this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))
                            .intValue();
            intValue4 =
                            this.management.sessionManager.targetSize.get(ByteStringDecoder.decrypt("")).intValue();
        } else {
            intValue3 = this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))
                            .intValue();
            intValue4 =
                            this.management.sessionManager.targetSize.get(ByteStringDecoder.decrypt("")).intValue();
        }
        double d2 = ((double) intValue3) / intValue4;
        // Crop the captured frame when its aspect ratio differs noticeably from the target
        if (d > d2 - 0.15d && d < d2 + 0.15d) {

            pipeline = new StringBuilder().insert(0, pipeline).append(BooleanHolder.decrypt("")).toString();

        } else if (d > d2) {
            int horizontalCrop = (int) ((intValue - (int) (((double) intValue2) * d2)) / 2.0d);
            if (horizontalCrop > 0) {
                pipeline = new StringBuilder().insert(0, pipeline).append(BooleanHolder.decrypt("")).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(horizontalCrop).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(ByteStringDecoder.decrypt("")).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(horizontalCrop).toString();
            }
        } else {
            int verticalCrop = (int) ((intValue2 - (int) (((double) intValue) / d2)) / 2.0d);
            if (verticalCrop > 0) {
                pipeline = new StringBuilder().insert(0, pipeline).append(BooleanHolder.decrypt("")).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(verticalCrop).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(ByteStringDecoder.decrypt("")).toString();

                pipeline = new StringBuilder().insert(0, pipeline).append(verticalCrop).toString();
            }
        }
        String str2 = "";
        switch (this.management.currentRotation) {
            case 0:
                if (!this.management.isFrontCamera) {
                    str2 = BooleanHolder.decrypt("");
                    break;
                } else {
                    str2 = ByteStringDecoder.decrypt("");
                    break;
                }
            case 1:
                str2 = ByteStringDecoder.decrypt("");
                break;
            case 2:
                if (!this.management.isFrontCamera) {
                    str2 = ByteStringDecoder.decrypt("");
                    break;
                } else {
                    str2 = BooleanHolder.decrypt("");
                    break;
                }
            case 3:
                str2 = BooleanHolder.decrypt("");
                break;
            default:
                break;
        }
        pipeline = new StringBuilder().insert(0, pipeline).append(str2).toString();

        pipeline = new StringBuilder().insert(0, pipeline).append(ByteStringDecoder.decrypt("")).toString();

        String targetSizeText = BooleanHolder.decrypt("").replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.targetSize.get(BooleanHolder.decrypt("")))).replace(ByteStringDecoder.decrypt(""), String.valueOf(this.management.sessionManager.targetSize.get(BooleanHolder.decrypt(""))));

        pipeline = new StringBuilder().insert(0, pipeline).append(targetSizeText).toString();

        pipeline = new StringBuilder().insert(0, pipeline).append(ByteStringDecoder.decrypt("")).toString();
        pipeline = new StringBuilder().insert(0, pipeline).append(BooleanHolder.decrypt("")).toString();
        pipeline = new StringBuilder().insert(0, pipeline).append(str).toString().replace(ByteStringDecoder.decrypt(""), String.format(BooleanHolder.decrypt(""), new Object[]{Integer.valueOf(this.management.sessionManager.videoSettings.getBitrate())})).replace(ByteStringDecoder.decrypt(""), this.management.sessionManager.targetAddress).replace(BooleanHolder.decrypt(""), ByteStringDecoder.decrypt(""));
        this.management.sessionManager.pipelineDescription = pipeline;
        GStreamerManagement.logger.info(BooleanHolder.decrypt(""));
        try {
            this.management.sessionManager.wampClient.call(ByteStringDecoder.decrypt(""), "").observeOn(this.management.sessionManager.scheduler).subscribe(new PipelineReadyAction(this), new StreamErrorHandler(this));
        } catch (Exception e) {
            GStreamerManagement.logger.warn(new StringBuilder().insert(0, BooleanHolder.decrypt("")).append(e.getMessage()).toString());
            this.runningFlag[0] = false;
            this.doneFlag[0] = true;
        }
    }

    StreamStartAction(GStreamerManagement gStreamerManagement, boolean[] zArr, boolean[] zArr2) {
        this.management = gStreamerManagement;
        this.runningFlag = zArr;
        this.doneFlag = zArr2;
    }
}
