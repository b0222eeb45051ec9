/*
 * Keeps, in one process-wide instance, the gifts on offer and whether the user still counts as
 * new. Gift lookups and changes are synchronized on the instance, and listeners sit in a
 * copy-on-write list so onEvent can call them while others are added or removed. Newness rests
 * only on the readDays counter in the "rookie" preferences, which updateTaskState raises at most
 * once per UTC day. getActiveDays counts days of use the same way each time it is called. isActive
 * combines newness with holding at least one gift.
 */
package com.qq.reader.module.rookie.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.rookie.model.RookieGift;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The new user's gifts: which are offered where ("p1" is the channel gift shown on start, "p2" to
 * "p5" in the reader), and whether a gift is being shown now (then no other popup shows). A user
 * is new for the first {@link #ROOKIE_DAYS} days on which they read; the days on which the app
 * was used and read in are counted in the preferences "rookie". A gift once shown is not offered
 * again.
 */
public class RookiePresenter {
    private static final RookiePresenter INSTANCE = new RookiePresenter();
    private final List<RookieGift> gifts = new ArrayList<>();
    private boolean busy;

    /** Days of reading during which a user counts as new. */
    public static final int ROOKIE_DAYS = 7;

    /** Hears that the gifts on offer changed (after an event such as a charge). */
    public interface RookieListener {
        void onGiftUpdate(boolean isMatch, boolean showPopup);
    }

    private final List<RookieListener> listeners = new CopyOnWriteArrayList<>();

    public static RookiePresenter getInstance() {
        return INSTANCE;
    }

    /** Offers the gift (once: a gift held under the same id and position stays as it is). */
    public synchronized void addGift(RookieGift gift) {
        // A duplicate needs the held gift's id and position to be non-null and both to match. The
        // same id at another position is a separate gift, and a held gift with a null id or
        // position never blocks an add.
        for (RookieGift held : gifts) {
            if (held.getId() != null && held.getId().equals(gift.getId()) && held.getPosition() != null
                    && held.getPosition().equals(gift.getPosition())) {
                return;
            }
        }
        gifts.add(gift);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized boolean hasChannelGift() {
        return getGift("p1", 0L) != null;
    }

    /** The gift offered at position (for the book bookId, 0 for none), or null. */
    public synchronized RookieGift getGift(String position, long bookId) {
        // The first gift whose position equals the argument wins, in the order the gifts were
        // added. position must not be null, because equals is called on it.
        for (RookieGift gift : gifts) {
            if (position.equals(gift.getPosition())) {
                return gift;
            }
        }
        return null;
    }

    public void addListener(RookieListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RookieListener listener) {
        listeners.remove(listener);
    }

    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences("rookie", Context.MODE_PRIVATE);
    }

    private static long today() {
        // Whole days since the epoch in UTC, at 86400000 ms a day: 1.5 days of millis gives day 1.
        // The day turns at UTC midnight, not local midnight.
        return System.currentTimeMillis() / 86400000L;
    }

    /** Days on which the app was used (today counts once used). */
    public int getActiveDays() {
        SharedPreferences p = prefs();
        long day = today();
        // Calling this counts the day. The first call on a new day raises activeDays and stores
        // the day, and later calls that day only read. The count read back already includes the
        // apply, since apply updates the in-memory preferences at once.
        if (p.getLong("lastActiveDay", -1L) != day) {
            p.edit().putLong("lastActiveDay", day).putInt("activeDays", p.getInt("activeDays", 0) + 1).apply();
        }
        return p.getInt("activeDays", 0);
    }

    /** Days on which the user read. */
    public int getReadDays() {
        return prefs().getInt("readDays", 0);
    }

    /**
     * Counts today as a day of reading (once a day). The flags say whether today's reading and
     * sharing tasks were done; they are kept for the task page.
     */
    public void updateTaskState(boolean readDone, boolean shareDone) {
        SharedPreferences p = prefs();
        long day = today();
        // The two task flags are written on every call, whatever the day.
        SharedPreferences.Editor e = p.edit().putBoolean("readTaskDone", readDone).putBoolean("shareTaskDone", shareDone);
        // Only the first call of a day raises readDays: calls on days 19000, 19000 and 19001 count
        // 2 days.
        if (p.getLong("lastReadDay", -1L) != day) {
            e.putLong("lastReadDay", day).putInt("readDays", p.getInt("readDays", 0) + 1);
        }
        e.apply();
    }

    /** Whether the user is still new (fewer than {@link #ROOKIE_DAYS} days of reading). */
    public boolean isNewUser() {
        // With ROOKIE_DAYS at 7, a user with 6 counted days is new and one with 7 is not.
        return getReadDays() < ROOKIE_DAYS;
    }

    public boolean isRookie() {
        return isNewUser();
    }

    /** Whether the new-user program runs for this user: new and with gifts on offer. */
    public synchronized boolean isActive() {
        // Both conditions are needed: a new user with no gifts held is not active, and gifts that
        // are still held do not keep a user active once no longer new.
        return isNewUser() && !gifts.isEmpty();
    }

    public boolean isEnabled() {
        return isActive();
    }

    /** Whether a gift is being shown now. */
    public boolean isShowing() {
        return isBusy();
    }

    public boolean canShowGift() {
        // A gift may be shown only while the program is active and no other gift is being shown.
        return isActive() && !isBusy();
    }

    /**
     * The gift offered to a new user at the position, or null. Which user qualifies for which
     * gift (auto-buy, read time, first chapter or discounted book) is decided where the gifts
     * come from: only the gifts the user may have are held.
     */
    public RookieGift findGift(String position, long bookId, boolean autoBuy, long readTime, boolean flag) {
        return isNewUser() ? getGift(position, bookId) : null;
    }

    /** Shows the gift's page. */
    public void showGift(Activity activity, RookieGift gift) {
        if (gift != null) {
            openGift(activity, gift.getQurl());
        }
    }

    /** Opens a gift's page (its link); the gift shows until the page is left. */
    public void openGift(Activity activity, String url) {
        // A null activity or a null or empty link does nothing, so a gift without a qurl is not
        // shown.
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        URLCenter.excuteURL(activity, url);
    }

    /** The gift was shown at the position: it is not offered again. */
    public synchronized void reportGiftShown(String giftId, String position, int bookId) {
        // The loop runs over a copy so removals do not disturb it. Every held gift with that id
        // and position is removed, and position must not be null.
        for (RookieGift gift : new ArrayList<>(gifts)) {
            if (giftId != null && giftId.equals(gift.getId()) && position.equals(gift.getPosition())) {
                gifts.remove(gift);
            }
        }
    }

    /** Something the gifts may depend on happened (e.g. 23: back from charging): listeners re-check. */
    public void onEvent(int event, boolean showPopup) {
        // isActive is read once, and the same answer goes to every listener.
        boolean match = isActive();
        for (RookieListener l : listeners) {
            l.onGiftUpdate(match, showPopup);
        }
    }
}
