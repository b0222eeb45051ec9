/*
 * Turns a tap on an audio question into opening that question's page, keyed by the question side's
 * id.
 */
package com.qq.reader.module.sns.question;

import android.app.Activity;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.question.data.AudioData;

/**
 * What a tap on an audio question does.
 */
public class AudioQuestionUtils {

    /**
     * Opens the question's detail page; clickPlay (the play button was pressed) starts its answer
     * at once.
     */
    public static void onAudioItemClick(Activity activity, AudioData data, boolean clickPlay) {
        // The page is keyed by the asker data's id, so any missing piece makes the tap do nothing.
        if (activity == null || data == null || data.getAskerData() == null) {
            return;
        }
        JumpUtil.goQuestionPage(activity, data.getAskerData().getId(), clickPlay);
    }
}
