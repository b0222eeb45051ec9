/*
 * Keeps the bound player service in a static field; stopPlayer does nothing when no player is
 * bound.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.os.RemoteException;

/**
 * The app's link to the audio book player: its service while one is bound (null otherwise).
 */
public class AudioPlayerHelper {
    /** What the app asks of the bound player. */
    public interface PlayerService {
        /** The track playing or paused now, null when none. */
        SongInfo getCurrentSong() throws RemoteException;

        void stop() throws RemoteException;
    }

    /**
     * volatile, so a service set or cleared on one thread is seen by the others.
     */
    public static volatile PlayerService playerService;

    /** Stops the bound player. */
    public static void stopPlayer(Context context) {
        // Read once into a local, so a concurrent reset to null can't strike between the check and
        // the call.
        PlayerService service = playerService;
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
