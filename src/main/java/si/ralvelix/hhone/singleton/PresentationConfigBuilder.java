/*
 * Assembles the full pipeline configuration text once a config string arrives, stores it on the
 * session, and then makes a WAMP call about it. Two one-element arrays shared with the caller
 * report the result: doneFlag marks completion, and errorFlag is set true by the reply handler and
 * false by the early exit or a synchronous call failure. The text is built in a fixed order:
 * padding, four groups of pipeline fields, the received config, and then a placeholder replacement
 * pass.
 */
package si.ralvelix.hhone.singleton;

import android.util.Pair;

import java.io.File;

import rx.functions.Action1;

import si.ralvelix.hhone.events.StringHolder;
import si.ralvelix.hhone.utils.EncodedStrings;
import si.ralvelix.hhone.utils.TransmissionParameters;

class PresentationConfigBuilder implements Action1<String> {
    final GStreamerManagement management;
    final boolean[] errorFlag;
    final boolean[] doneFlag;
    final TransmissionParameters parameters;
    PresentationConfigBuilder(GStreamerManagement gStreamerManagement, boolean[] error, boolean[] done,
            TransmissionParameters transmissionParameters) {
        management = gStreamerManagement;
        errorFlag = error;
        doneFlag = done;
        parameters = transmissionParameters;
    }

    @Override
    public void call(String config) {
        // Returns without building anything and signals completion without success. A null config
        // throws NullPointerException here instead.
        if (config.equals("")) {
            GStreamerManagement.logger.info(StringHolder.decrypt(""));
            errorFlag[0] = false;
            doneFlag[0] = true;
            return;
        }

        String pipelines = EncodedStrings.decode("");
        Pair<Integer, Integer> sizes = management.getSizes();
        // Example: with a width of 1920 and sizes (1280, 720), the padding values are 600, 600 and
        // 320, 320. Integer division drops halves, so a difference of 641 gives 320.
        int displayWidth = management.display.getWidth();
        // Padding is half of the difference between the display width and each configured size
        String padding = String.format(StringHolder.decrypt(""),
                (displayWidth - sizes.second)/2, (displayWidth - sizes.second)/2,
                (displayWidth - sizes.first)/2, (displayWidth - sizes.first)/2);

        pipelines += padding;

        // The file check only picks which message is logged, and the build continues either way.
        // getExternalFilesDir(null) can return null, which is concatenated as "null".
        if (new File(management.session.context.getExternalFilesDir(null) + EncodedStrings.decode("")).exists())
            GStreamerManagement.logger.info(StringHolder.decrypt(""));
        else GStreamerManagement.logger.info(EncodedStrings.decode(""));

        // The pipeline is configured with the current sizes before any of its getters are read
        // below.
        management.pipeline.configure(management.session,
                management.getSizes().first, management.getSizes().second, false, false);

        pipelines += StringHolder.decrypt("") +
                management.session.context.getExternalFilesDir(null) + EncodedStrings.decode("") + management.pipeline.getPath() +
                StringHolder.decrypt("") + management.pipeline.getName() + EncodedStrings.decode("") + management.pipeline.getPort() +
                StringHolder.decrypt("") + management.pipeline.getHost() + EncodedStrings.decode("") +
                management.pipeline.getUser() + StringHolder.decrypt("");

        pipelines += EncodedStrings.decode("") + management.session.context.getExternalFilesDir(null) +
                StringHolder.decrypt("") + management.pipeline.getSourceName() + EncodedStrings.decode("") +
                management.pipeline.getSourceHost() + StringHolder.decrypt("") + management.pipeline.getSourcePort() + EncodedStrings.decode("") +
                management.pipeline.getSourceUser() + StringHolder.decrypt("") + management.pipeline.getSourcePath() + EncodedStrings.decode("");

        pipelines += StringHolder.decrypt("") + management.pipeline.getMirrorPort() +
                EncodedStrings.decode("") + management.pipeline.getMirrorHost() + StringHolder.decrypt("") +
                management.pipeline.getMirrorUser() + EncodedStrings.decode("") + management.pipeline.getMirrorPath() +
                StringHolder.decrypt("");

        pipelines += EncodedStrings.decode("") + management.session.context.getExternalFilesDir(null) +
                StringHolder.decrypt("") + management.pipeline.getOutputName() + EncodedStrings.decode("") +
                management.pipeline.getOutputPath() + StringHolder.decrypt("") + management.pipeline.getOutputHost() +
                EncodedStrings.decode("") + management.pipeline.getOutputPort() + StringHolder.decrypt("") + management.pipeline.getOutputUser() +
                EncodedStrings.decode("");

        // The config is appended last, so the replacements below apply to it too.
        pipelines += config;
        // Each replace swaps every occurrence, in this order. The first inserts the formatted
        // port, and the second inserts the session base URL.
        pipelines = pipelines.replace(StringHolder.decrypt(""),
                String.format(EncodedStrings.decode(""),
                        parameters.getPort()));
        pipelines = pipelines.replace(StringHolder.decrypt(""), management.session.baseUrl);
        pipelines = pipelines.replace(EncodedStrings.decode(""), StringHolder.decrypt(""));
        pipelines = pipelines.replace(EncodedStrings.decode(""), StringHolder.decrypt(""));
        // The text is stored before the call, so it stays set even if the call fails.
        management.session.config = pipelines;

        GStreamerManagement.logger.info(EncodedStrings.decode(""));
        try {
            management.session.wampClient.call(StringHolder.decrypt(""),
                    "").observeOn(management.session.scheduler).subscribe(new MirrorStateHandler(this), new GStreamerWarnAction(this));
        } catch (Exception e) {
            // A synchronous call failure reports the same way as the early exit.
            GStreamerManagement.logger.warn(EncodedStrings.decode("") + e.getMessage());
            errorFlag[0] = false;
            doneFlag[0] = true;
        }
    }
}
