package com.qq.reader.plugin.audiobook.core;

/** Broadcast actions between the audio book player and the rest of the app. */
public class AudioBookActions {
    /** Another audio (an answer, a thanks clip) starts playing: the audio book pauses. */
    public static final String ACTION_OTHER_AUDIO_PLAY = "com.qq.reader.audiobook.OTHER_AUDIO_PLAY";
    /** The reading-aloud player: a chapter it needs was downloaded (extras: the chapter's bundle). */
    public static final String TTS_CHAPTER_DOWNLOAD = "BROADCAST_ACTION_TTS_CHAPTER_DOWNLOAD";
    /** The reading-aloud player: the text it was given is read to the end. */
    public static final String TTS_PLAY_COMPLETED = "BROADCAST_ACTION_TTS_PLAY_COMPLETED";
}
