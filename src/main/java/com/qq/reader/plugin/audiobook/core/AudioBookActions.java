package com.qq.reader.plugin.audiobook.core;

/** Broadcast actions between the audio book player and the rest of the app. */
public class AudioBookActions {
    /** Another audio (an answer, a thanks clip) starts playing: the audio book pauses. */
    public static final String ACTION_OTHER_AUDIO_PLAY = "com.qq.reader.audiobook.OTHER_AUDIO_PLAY";
}
