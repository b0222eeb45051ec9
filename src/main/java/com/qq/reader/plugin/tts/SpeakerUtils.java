/*
 * Two static helpers for reading aloud: an install check that always answers yes, and a badge
 * query queued on the shared TaskScheduler.
 */
package com.qq.reader.plugin.tts;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * Reading aloud's plugin checks. The speech engine is the host's (Android's TextToSpeech), so no
 * plugin has to be downloaded: it counts as installed.
 */
public class SpeakerUtils {
    public static boolean isTTsPluginInstall(Context context) {
        return true;
    }

    /** Asks the server for the version of the reading-aloud badge; the listener gets its JSON. */
    public static void getSpeakerRedDot(ProtocolTaskListener listener) {
        // Returns at once; the task runs on the scheduler and the listener hears its result later.
        TaskScheduler.getInstance().addTask(new SpeakerBadgeTask(listener));
    }

    private static class SpeakerBadgeTask extends ReaderProtocolJSONTask {
        SpeakerBadgeTask(ProtocolTaskListener listener) {
            super(listener);
            // Only the URL is set here; how the request is made and parsed is up to
            // ReaderProtocolJSONTask.
            mUrl = AppConfig2.SPEAKER_BADGE_URL;
        }
    }
}
