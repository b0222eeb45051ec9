/*
 * A one-way sentence cursor: TTSManager asks nextSentence after each spoken sentence and stops at
 * null.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsSentence;

/**
 * Where reading aloud goes on: hands out the book's sentences in reading order from the place it
 * was made at, and null when there is nothing more to read.
 */
public interface SpeakPosition {
    TtsSentence nextSentence();
}
