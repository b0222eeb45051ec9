/*
 * Declares the listener that page turns report to; forward separates a turn to the next page from
 * a turn back.
 */
package com.qq.reader.readengine.turnpage;

/** Turns pages with the chosen animation and tells its listeners when a turn starts and ends. */
public class TurnPageController {

    /** Told about page turns; both calls do nothing unless overridden. */
    public interface TurnPageListener {
        default void onTurnStart(boolean forward) {
        }

        default void onTurnEnd(boolean forward) {
        }
    }
}
