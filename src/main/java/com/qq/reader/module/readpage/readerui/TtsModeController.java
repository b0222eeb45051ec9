/*
 * Tracks whether read-aloud is on and which sentence is being spoken, and has the page follow and
 * redraw it. Sentence starts are ignored while not speaking, and turning speaking off drops the
 * marked sentence.
 */
package com.qq.reader.module.readpage.readerui;

import android.view.KeyEvent;

import com.qq.reader.plugin.tts.model.TtsSentence;

/**
 * Read-aloud on the page: while speaking, the sentence being read is marked, the page follows
 * the voice, and the volume keys are left to the sound.
 */
public class TtsModeController {
    private final ReaderTextPageView page;
    private boolean speaking;
    private TtsSentence sentence;

    TtsModeController(ReaderTextPageView page) {
        this.page = page;
    }

    void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        if (!speaking) {
            sentence = null;
        }
        page.invalidate();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public TtsSentence getSentence() {
        return sentence;
    }

    /** While speaking the volume keys change the voice's volume, not the page. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True claims only the two volume keys while speaking. Every other key, and the volume
        // keys when silent, go on to the page.
        return speaking && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /** Marks the sentence now read; a sentence past the shown page turns to the next one. */
    public void onSentenceStart(TtsSentence s) {
        if (!speaking || s == null) {
            return;
        }
        sentence = s;
        // The page moves to the sentence before the redraw, so the mark is painted on the page
        // that holds it.
        page.followSentence(s);
        page.invalidate();
    }

    public void onSentenceEnd(TtsSentence s) {
        // Only the end of the marked sentence, matched by start offset, clears the mark. A late
        // end for an earlier sentence leaves the newer one marked.
        if (sentence != null && s != null && sentence.getStartOffset() == s.getStartOffset()) {
            sentence = null;
            page.invalidate();
        }
    }
}
