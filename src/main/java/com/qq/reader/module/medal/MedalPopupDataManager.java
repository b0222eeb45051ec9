/*
 * Keeps one process-wide first-in, first-out queue of medals for the popup; every method locks the
 * single instance, so threads can add and take without extra locking.
 */
package com.qq.reader.module.medal;

import java.util.ArrayList;
import java.util.List;

/** The medals the user has earned and not yet seen, oldest first, for the medal popup. */
public class MedalPopupDataManager {
    private static final MedalPopupDataManager INSTANCE = new MedalPopupDataManager();
    private final List<Medal> medals = new ArrayList<>();

    public static MedalPopupDataManager getInstance() {
        return INSTANCE;
    }

    /** A newly earned medal waits for the popup. */
    public synchronized void addMedal(Medal medal) {
        if (medal != null) {
            medals.add(medal);
        }
    }

    /** The oldest medal not yet shown, or null. */
    public synchronized Medal getFirstMedal() {
        // Peeks without removing, so the same medal comes back until removeMedal is called with
        // it.
        return medals.isEmpty() ? null : medals.get(0);
    }

    /** The popup showed medal: it waits no longer. */
    public synchronized void removeMedal(Medal medal) {
        // List.remove uses equals, which Medal does not override, so pass the very object
        // getFirstMedal returned.
        medals.remove(medal);
    }

    public synchronized void clearMedals() {
        medals.clear();
    }
}
