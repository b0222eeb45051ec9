/*
 * Runs text-to-speech playback end to end under Robolectric. A TTSManager is bound to the
 * application, given a main-looper Handler and a page position, then played. It stays in the
 * preparing state until the shadowed engine's init listener reports success. After that, idling
 * the main looper lets every sentence be spoken and every message be delivered. The handler
 * records each message code and, for sentence-start messages, the sentence text joined to its
 * start offset.
 */
package com.qq.reader.plugin.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.qq.reader.plugin.tts.model.TtsSentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reading aloud speaks the page's sentences in order and reports each for the highlight. */
@RunWith(RobolectricTestRunner.class)
public class TTSManagerTest {

    @Test
    public void speaksThePageSentenceBySentence() {
        final List<String> started = new ArrayList<>();
        final List<Integer> events = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
                if (msg.what == TTSManager.MESSAGE_SENTENCE_START) {
                    TtsSentence s = (TtsSentence) msg.obj;
                    started.add(s.getText() + "@" + s.getStartOffset());
                }
            }
        };
        TTSManager tts = new TTSManager();
        tts.bindContext(RuntimeEnvironment.getApplication());
        tts.setHandler(handler);
        // The position starts at offset 100. The text holds a quoted exclamation, then a newline,
        // two spaces and a newline, then a last sentence with no end punctuation.
        tts.setPosition(new TextSpeakPosition(3, 100, "天黑了。“走吧！”他说。\n  \n雨还在下"));
        tts.play();
        assertEquals(TTSManager.STATE_PREPARING, tts.getState());

        // The manager creates its engine during play, so the last TextToSpeech instance is the one
        // whose init listener must be fired by hand.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        // The quoted exclamation is spoken as its own sentence with its quote marks. The blank run
        // between the lines is not spoken at all.
        assertEquals(Arrays.asList("天黑了。", "“走吧！”", "他说。", "雨还在下"), engine.getSpokenTextList());
        // Offsets count characters from 100. 天黑了。 is four characters, so the quote starts at 104.
        // “走吧！” is five, giving 109. 他说。 ends at 112, and the newline, two spaces and newline make
        // 雨还在下 start at 116. So skipped whitespace still counts toward the offsets.
        assertEquals(Arrays.asList("天黑了。@100", "“走吧！”@104", "他说。@109", "雨还在下@116"), started);
        // The finished message must be the last one the handler got, after every sentence start.
        assertEquals(TTSManager.MESSAGE_FINISHED, (int) events.get(events.size() - 1));
        assertEquals(TTSManager.STATE_STOPPED, tts.getState());
    }
}
