/*
 * Holds the floating player's state in one lazily created singleton: the current book id, the
 * playing flag, the title, and the listeners screens register. The listener list is copy-on-write,
 * so adding and removing need no extra locking while another thread reads it.
 */
package com.qq.reader.common.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the floating audio-book / read-aloud player that screens show as a small button:
 * which book it plays, whether it is playing and its title. Screens register to follow it.
 */
public class AudioFloatingManager {
    /** Told when the floating player changes: state 1 read aloud, 2 audio book. */
    public interface AudioFloatingListener {
        void onAudioFloatingStateChange(int state, long bookId, boolean playing, String bookName);
    }

    private static AudioFloatingManager instance;

    private final CopyOnWriteArrayList<AudioFloatingListener> listeners = new CopyOnWriteArrayList<>();
    private long bookId;
    private boolean playing;
    /**
     * Starts as "", so getTitle gives "" rather than null before any title is set.
     */
    private String title = "";

    public static synchronized AudioFloatingManager getInstance() {
        if (instance == null) {
            instance = new AudioFloatingManager();
        }
        return instance;
    }

    public void addListener(AudioFloatingListener listener) {
        // Null and duplicate listeners are ignored, so a screen that registers twice is stored
        // once. The duplicate check compares with equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioFloatingListener listener) {
        listeners.remove(listener);
    }

    /** The book the player holds, 0 when none. */
    public long getBookId() {
        return bookId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }
}
