/*
 * Keeps one shared MediaPlayer, so only one audio answer plays at a time. play() first stops
 * whatever is playing. It then picks the answer's audio URL, prepares and starts the player
 * synchronously, and posts the start and stop messages to the handler passed with that call. Every
 * way out goes through stop(): natural completion, a failed prepare and release(data) all use it.
 * That way the player, the current data and the handler are always cleared together. Every public
 * method locks the instance, so these three fields change as one.
 */
package com.qq.reader.module.sns.question.record;

import android.media.MediaPlayer;
import android.os.Handler;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * The one player of audio answers: plays one answer at a time and tells the handler of the view
 * that started it when playing starts ({@link #MSG_PLAY_START}) and stops ({@link #MSG_PLAY_STOP}).
 */
public class AudioMediaManager {
    public static final int MSG_PLAY_START = 1100407;
    public static final int MSG_PLAY_STOP = 1100408;

    private static final AudioMediaManager INSTANCE = new AudioMediaManager();

    private MediaPlayer player;
    private AudioData current;
    private Handler listener;

    public static AudioMediaManager getInstance() {
        return INSTANCE;
    }

    /** Plays data's answer (stopping any other); the handler hears of start and stop. */
    public synchronized void play(AudioData data, Handler handler) {
        // Stopping first sends MSG_PLAY_STOP to the previous handler and clears its state. A play
        // that then finds no URL leaves nothing playing.
        stop();
        String url = data == null || data.getAnswerData() == null ? null : data.getAnswerData().getAudioUrl();
        // The URL list is used only when the single URL is null and the list has entries; only its
        // first entry is ever played.
        if (url == null && data != null && data.getAnswerData() != null && data.getAnswerData().getAudioUrls() != null
                && data.getAnswerData().getAudioUrls().length > 0) {
            url = data.getAnswerData().getAudioUrls()[0];
        }
        if (url == null) {
            return;
        }
        // Current data and handler are set before start, so MSG_PLAY_START reaches this call's
        // handler.
        current = data;
        listener = handler;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion goes through stop(), so the handler hears MSG_PLAY_STOP and the
                // player is released.
                stop();
            }
        });
        try {
            player.setDataSource(url);
            player.prepare();
            player.start();
            notifyListener(MSG_PLAY_START);
        } catch (Exception e) {
            // If setDataSource, prepare or start throws, the handler gets only MSG_PLAY_STOP,
            // since the start message is sent last.
            stop();
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && current != null;
    }

    public synchronized boolean isPlaying(AudioData data) {
        // Data is compared by identity: an equal but distinct AudioData counts as not playing.
        return isPlaying() && current == data;
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                // MediaPlayer.stop() throws IllegalStateException in some states; it is ignored so
                // release() still runs.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
            // The stop message goes out only when a player existed, and before the handler is
            // forgotten.
            notifyListener(MSG_PLAY_STOP);
        }
        current = null;
        listener = null;
    }

    /** Forgets data when it is the one playing or loaded. */
    public synchronized void release(AudioData data) {
        // Only the instance that is playing stops the player; releasing any other data leaves it
        // playing.
        if (data != null && data == current) {
            stop();
        }
    }

    private void notifyListener(int what) {
        if (listener != null) {
            listener.sendEmptyMessage(what);
        }
    }
}
