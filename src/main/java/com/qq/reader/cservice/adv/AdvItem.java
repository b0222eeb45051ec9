/*
 * Holds one ad's display settings and its local state, and decides whether it may show now.
 * isShowable combines the ad's time window with the last show time, which saveShowTime stores in
 * the "adv" preferences under the ad id written as text. The static helpers read and write that
 * same file for any key, so other keys share one namespace with ad ids.
 */
package com.qq.reader.cservice.adv;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One advertisement of the app: where it shows (position), what it shows (a picture, a web page
 * or a video at the resource URL), where a tap leads, how it shows (type, mode, seconds,
 * priority) and its state on this device. The static helpers keep the show times by key.
 */
public class AdvItem {
    private static final String PREFS = "adv";

    private long advId;
    private String position = "";
    private int advType;
    private int showType;
    private int showMode;
    /**
     * Defaults to 3 seconds.
     */
    private int showSeconds = 3;
    private int priority;
    private boolean alwaysShow;
    private String resourceUrl = "";
    private String jumpUrl = "";
    private String jumpAction = "";
    /**
     * A start of 0 and an end of Long.MAX_VALUE leave the window open on both sides unless
     * changed.
     */
    private long startTime;
    private long endTime = Long.MAX_VALUE;
    private int status;
    private int displayState;
    /**
     * Counted in memory only; updateShowCount adds one per call.
     */
    private int showCount;

    public AdvItem(long advId, String position) {
        this.advId = advId;
        this.position = position;
    }

    public long getAdvId() {
        return advId;
    }

    public String getPosition() {
        return position;
    }

    public int getAdvType() {
        return advType;
    }

    public int getShowType() {
        return showType;
    }

    public int getShowMode() {
        return showMode;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    /** 0 not shown yet, 1 shown, 2 closed by the user. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void updateShowCount() {
        showCount++;
    }

    /** Within its period and not shown today already (unless it always shows). */
    public boolean isShowable(Context context) {
        long now = System.currentTimeMillis();
        // Both ends of the window are inclusive; alwaysShow skips the daily limit but not the
        // window.
        return now >= startTime && now <= endTime
                && (alwaysShow || !hasShownToday(context, String.valueOf(advId)));
    }

    /** Notes that the ad was shown now. */
    public void saveShowTime(Context context) {
        saveCurrentTime(context, String.valueOf(advId));
    }

    public static long getSavedTime(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void saveCurrentTime(Context context, String key) {
        // apply writes to disk in the background, but the in-memory preferences hold the new time
        // at once, so the next isShowable already counts it.
        prefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /** True when the time saved under the key is today. */
    public static boolean hasShownToday(Context context, String key) {
        long saved = getSavedTime(context, key);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Compares calendar days in the device's time zone: saved at 23:59 and checked at 00:01
        // the next day gives two different yyyyMMdd strings, so false. A missing key reads 0 and
        // also gives false.
        return saved > 0 && day.format(new Date(saved)).equals(day.format(new Date()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
