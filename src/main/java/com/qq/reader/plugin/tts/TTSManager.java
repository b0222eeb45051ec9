/*
 * A single shared player drives the speech engine through a small state machine: play and resume
 * go to PREPARING, speaking a sentence moves to PLAYING, pause to PAUSED, stop or the end of the
 * text to STOPPED. The engine starts asynchronously, so onEngineInit carries on whatever play or
 * resume left in PREPARING. Reading is a chain of speak, engine done callback and speakNext, each
 * sentence under a fresh utterance id. Public methods and engine callbacks share the instance
 * lock, which guards all of this state.
 */
package com.qq.reader.plugin.tts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.qq.reader.plugin.tts.model.TtsSentence;

/**
 * Reads the book aloud through the host's speech engine (Android's TextToSpeech), one sentence at
 * a time, in the order the {@link SpeakPosition} hands them out. The reader's handler hears each
 * sentence start ({@link #MESSAGE_SENTENCE_START}) and end ({@link #MESSAGE_SENTENCE_END}, obj the
 * sentence, for the highlight), an engine error ({@link #MESSAGE_ERROR}, arg1 the code) and the end
 * of the text ({@link #MESSAGE_FINISHED}).
 */
public class TTSManager {
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    /** Waiting for the engine to start; a tap pauses like while playing. */
    public static final int STATE_PREPARING = 4;

    public static final int MESSAGE_ERROR = 200001;
    public static final int MESSAGE_SENTENCE_START = 200003;
    public static final int MESSAGE_SENTENCE_END = 200004;
    public static final int MESSAGE_FINISHED = 200009;

    public static final int ERROR_ENGINE_INIT = 1;
    public static final int ERROR_SPEAK = 2;

    private static TTSManager instance;

    private Context context;
    private Handler handler;
    private TextToSpeech engine;
    private boolean engineReady;
    private SpeakPosition position;
    private TtsSentence current;
    private int state = STATE_STOPPED;
    /** Counts utterances, so that a late callback of a stopped sentence is not taken for the current one. */
    private int utterance;

    public static synchronized TTSManager getInstance() {
        if (instance == null) {
            instance = new TTSManager();
        }
        return instance;
    }

    public synchronized int getState() {
        return state;
    }

    public void bindActivity(Activity activity) {
        bindContext(activity);
    }

    public synchronized void bindContext(Context context) {
        // The application context is kept so the engine does not hold on to an activity; the
        // fallback covers a context whose application context is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The plugin's speaker service is the host's engine here: binding starts it. */
    public void bindSpeakerService(Context context) {
        initSpeaker(context);
    }

    /** Starts the engine ahead of reading, so that play speaks at once. */
    public synchronized void initSpeaker(Context context) {
        bindContext(context);
        ensureEngine();
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Reading goes on from here at the next {@link #play()}. */
    public synchronized void setPosition(SpeakPosition position) {
        this.position = position;
        current = null;
    }

    /**
     * Does nothing with no position or before any context is bound. Clearing current makes reading
     * start at the position's next sentence rather than repeat the last one; if the engine is
     * still starting, onEngineInit speaks once it is ready.
     */
    public synchronized void play() {
        if (position == null || context == null) {
            return;
        }
        current = null;
        state = STATE_PREPARING;
        ensureEngine();
        if (engineReady) {
            speakNext();
        }
    }

    public synchronized void pause() {
        if (state != STATE_PLAYING && state != STATE_PREPARING) {
            return;
        }
        // current is kept, so resume can speak that sentence again from its start.
        state = STATE_PAUSED;
        utterance++;
        if (engine != null) {
            engine.stop();
        }
    }

    /** Reads the sentence that the pause cut off again, then goes on. */
    public synchronized void resume() {
        if (state != STATE_PAUSED) {
            return;
        }
        state = STATE_PREPARING;
        // The engine is not ready yet; leaving PREPARING set makes onEngineInit carry on when it
        // is.
        if (!engineReady) {
            return;
        }
        if (current != null) {
            speak(current);
        } else {
            speakNext();
        }
    }

    public synchronized void stop() {
        state = STATE_STOPPED;
        utterance++;
        current = null;
        if (engine != null) {
            engine.stop();
        }
    }

    /** Stops and lets the engine go. */
    public synchronized void release() {
        // After release the next play builds a new engine, since ensureEngine acts only when
        // engine is null.
        stop();
        if (engine != null) {
            engine.shutdown();
            engine = null;
            engineReady = false;
        }
    }

    private void ensureEngine() {
        // One engine per manager: a context bound later does not replace the one the engine was
        // built with.
        if (engine != null || context == null) {
            return;
        }
        engine = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            // The start message is sent by speak itself, so nothing is done here.
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                onUtteranceDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                onUtteranceError(utteranceId);
            }
        });
    }

    private synchronized void onEngineInit(int status) {
        // On failure the engine is dropped and the handler gets MESSAGE_ERROR with
        // ERROR_ENGINE_INIT in arg1.
        if (status != TextToSpeech.SUCCESS) {
            engine = null;
            state = STATE_STOPPED;
            send(MESSAGE_ERROR, ERROR_ENGINE_INIT, null);
            return;
        }
        engineReady = true;
        // Only a pending play or resume is carried on; a pause or stop during start-up leaves the
        // engine idle.
        if (state == STATE_PREPARING) {
            if (current != null) {
                speak(current);
            } else {
                speakNext();
            }
        }
    }

    private synchronized void onUtteranceDone(String utteranceId) {
        // Stale ids, and callbacks arriving while paused or stopped, are dropped, so a halted
        // sentence never advances reading.
        if (!String.valueOf(utterance).equals(utteranceId) || state != STATE_PLAYING) {
            return;
        }
        send(MESSAGE_SENTENCE_END, 0, current);
        speakNext();
    }

    private synchronized void onUtteranceError(String utteranceId) {
        // No state check here: any error for the current utterance stops reading.
        if (!String.valueOf(utterance).equals(utteranceId)) {
            return;
        }
        stop();
        send(MESSAGE_ERROR, ERROR_SPEAK, null);
    }

    private void speakNext() {
        current = position == null ? null : position.nextSentence();
        if (current == null) {
            state = STATE_STOPPED;
            send(MESSAGE_FINISHED, 0, null);
            return;
        }
        speak(current);
    }

    private void speak(TtsSentence sentence) {
        state = STATE_PLAYING;
        // The new id is taken before speaking, so callbacks of the previous utterance no longer
        // match.
        utterance++;
        send(MESSAGE_SENTENCE_START, 0, sentence);
        // The rate is read again for every sentence, so a speed change takes effect at the next
        // one; a setting of 50 gives 1.0, the engine's normal rate, and 100 gives 2.0.
        engine.setSpeechRate(com.qq.reader.appconfig.AppConfig.NightModeConfig.getTtsSpeed(context) / 50f);
        // QUEUE_FLUSH drops anything still queued; a refused request stops reading and reports
        // ERROR_SPEAK.
        if (engine.speak(sentence.getText(), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(utterance)) != TextToSpeech.SUCCESS) {
            stop();
            send(MESSAGE_ERROR, ERROR_SPEAK, null);
        }
    }

    private void send(int what, int arg1, Object obj) {
        // Without a handler, messages are dropped; arg2 is always 0.
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, 0, obj);
            handler.sendMessage(msg);
        }
    }
}
