package com.qq.reader.plugin.tts;

import android.content.Context;

/**
 * Reading aloud's plugin checks. The speech engine is the host's (Android's TextToSpeech), so no
 * plugin has to be downloaded: it counts as installed.
 */
public class SpeakerUtils {
    public static boolean isTTsPluginInstall(Context context) {
        return true;
    }
}
