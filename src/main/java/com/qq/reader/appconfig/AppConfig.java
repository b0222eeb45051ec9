/*
 * Typed access to the app's settings, which live in three SharedPreferences files: reading
 * (READ_CONFIG), business state (BIZ_CONFIG) and the app's own store (SETTING). Every accessor
 * goes through prefs, which falls back to the application when no context is given. Getters return
 * a fixed default for a missing key, and setters write with apply(), which saves in the
 * background. The public static fields hold values of the current run only; nothing here keeps
 * them in step with the stored keys, so callers must save them through the matching setters.
 * DeviceInfo makes one random install id, and the push alias, guest id and qimei all reuse it.
 */
package com.qq.reader.appconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DensityUtil;

import java.util.UUID;

/**
 * The app's settings, kept in SharedPreferences files: READ_CONFIG (reading), BIZ_CONFIG
 * (business state), SETTING (the app's own store). Each holder reads and writes one area; the
 * static fields hold values of this run.
 */
public class AppConfig {
    /**
     * File names of the three stores; renaming one starts that area from empty defaults.
     */
    public static final String READ_CONFIG = "READ_CONFIG";
    public static final String BIZ_CONFIG = "BIZ_CONFIG";
    public static final String SETTING = "SETTING";

    /** Raised when another user logs in, so the login helpers build their manager again. */
    public static boolean loginUserChanged = false;
    public static boolean reloadLoginManager = false;
    /** True while ads may not be shown on this run. */
    public static boolean isAdvRestricted = false;

    /**
     * A null context falls back to the application, and the application context is used in every
     * case, so each name maps to one private file whatever the caller passes.
     */
    static SharedPreferences prefs(Context context, String name) {
        Context c = context != null ? context : ReaderApplication.getApplicationImp();
        return c.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * For callers that have no context at hand; it is the same as passing null.
     */
    static SharedPreferences prefs(String name) {
        return prefs(null, name);
    }

    /** The app's own store: version, migration and launch state, device keys. */
    public static class AppConfigStore {
        /**
         * Key strings as they are stored on disk; changing one loses the value kept under the old
         * name.
         */
        private static final String SAVED_VERSION = "SAVED_VERSION";
        private static final String INITIALIZED = "INITIALIZED";
        private static final String SP_MIGRATED = "SP_MIGRATED";
        private static final String UPGRADE_DONE = "UPGRADE_DONE";
        private static final String ACCOUNT_MIGRATED = "ACCOUNT_MIGRATED";
        private static final String LAUNCH_INFO = "LAUNCH_INFO";
        private static final String SAFE_KEY = "SAFE_KEY";
        private static final String SID = "SID";

        /** The version code saved by the last launch that finished its upgrade; 0 on a fresh install. */
        public static int getSavedVersion(Context context) {
            return prefs(context, SETTING).getInt(SAVED_VERSION, 0);
        }

        /** Saves this build's version code as the one that has run. */
        public static void markVersionSaved(Context context) {
            // Compared later with getSavedVersion: a saved code lower than the running build's
            // means an upgrade is still pending.
            prefs(context, SETTING).edit().putInt(SAVED_VERSION, DensityUtil.getVersionCode(context)).apply();
        }

        public static void markUpgradeDone(Context context) {
            prefs(context, SETTING).edit().putBoolean(UPGRADE_DONE, true).apply();
        }

        public static void setInitialized(boolean initialized) {
            // Written without a context, so it goes through the application context.
            prefs(SETTING).edit().putBoolean(INITIALIZED, initialized).apply();
        }

        /** True once the old shared settings were split into their areas. */
        public static boolean isSpMigrated() {
            return prefs(SETTING).getBoolean(SP_MIGRATED, false);
        }

        public static void markMigrated(boolean migrated) {
            prefs(SETTING).edit().putBoolean(SP_MIGRATED, migrated).apply();
        }

        public static boolean isAccountMigrated(Context context) {
            return prefs(context, SETTING).getBoolean(ACCOUNT_MIGRATED, false);
        }

        public static String getLaunchInfo() {
            // "" means no launch info has been saved.
            return prefs(SETTING).getString(LAUNCH_INFO, "");
        }

        public static void saveLaunchInfo(String info) {
            prefs(SETTING).edit().putString(LAUNCH_INFO, info).apply();
        }

        /** The key the server handed this device; "" before it did. */
        public static String getSafeKey(Context context) {
            return prefs(context, SETTING).getString(SAFE_KEY, "");
        }

        /** The server's session id for this device; 0 before it gave one. */
        public static long getSid() {
            return prefs(SETTING).getLong(SID, 0L);
        }

        /** The key sent with a type-1 login: a hash of its ywkey ("" without one). */
        public static String getCKey(String ywKey) {
            // Null and empty both give "" without calling the hash; any other key gives
            // DensityUtil.hashString(ywKey).
            return ywKey == null || ywKey.isEmpty() ? "" : DensityUtil.hashString(ywKey);
        }

        /** The device id the server knows this install by. */
        public static String getQimei(Context context) {
            // Same value as DeviceInfo.getImei, so it is also the push alias and the guest id.
            return DeviceInfo.getImei(context);
        }

        /** The device as the requests describe it, e.g. "Android 15; Pixel". */
        public static String getUserAgent() {
            // Built from the Build fields on each call; nothing is stored.
            return "Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL;
        }
    }

    /** Facts about this install that the server asks for. */
    public static class DeviceInfo {
        private static final String DEVICE_ID = "DEVICE_ID";

        public static String getChannel(Context context) {
            return DensityUtil.getChannel(context);
        }

        /**
         * Volatile so the lock-free read at the top of getImei sees an id once another thread has
         * set it.
         */
        private static volatile String sImei;

        /**
         * An id of this install, made once and kept (the app reads no phone identifiers). No lock
         * is held while the preference is read or written.
         */
        public static String getImei(Context context) {
            String id = sImei;
            if (id != null) {
                return id;
            }
            SharedPreferences sp = prefs(context, SETTING);
            // The stored id is read before taking the lock, which keeps disk access outside
            // synchronized.
            String kept = sp.getString(DEVICE_ID, null);
            boolean made = false;
            // Double check: if two threads both get here on first use, only the first finds sImei
            // null and decides the id. The second takes that id with made false, so only one
            // thread writes.
            synchronized (DeviceInfo.class) {
                if (sImei == null) {
                    made = kept == null;
                    // A fresh id is a random UUID with its four dashes removed, which leaves 32
                    // hex characters.
                    sImei = made ? UUID.randomUUID().toString().replace("-", "") : kept;
                }
                id = sImei;
            }
            // Only a newly made id is written back; an id that was already stored is just cached.
            if (made) {
                sp.edit().putString(DEVICE_ID, id).apply();
            }
            return id;
        }
    }

    /** Reading settings. */
    public static class NightModeConfig {
        /**
         * Stored key names, including their spellings; BG_TYPE's key "BG_COLOR" is also the key
         * that getPaperType reads.
         */
        private static final String NIGHT_MODE = "NIGHT_MODE";
        private static final String READ_FULL_SCREEN = "READFULLSCREEN";
        private static final String ORIENTATION_TYPE = "ORICATION_TYPE";
        private static final String VOLUME_TURN_PAGE = "VOLUMETURNPAGE";
        private static final String BG_TYPE = "BG_COLOR";

        /** Night mode on this run; saveNightMode keeps it for the next. */
        public static boolean nightMode = false;
        /** True once the comment square's filter guide has shown on this run. */
        public static boolean filterGuideShown = false;

        public static boolean readNightMode(Context context) {
            return prefs(context, READ_CONFIG).getBoolean(NIGHT_MODE, false);
        }

        public static void saveNightMode(Context context, boolean night) {
            prefs(context, READ_CONFIG).edit().putBoolean(NIGHT_MODE, night).apply();
        }

        /** Sets this run's night mode from the saved setting. */
        public static void applyNightMode(Context context) {
            nightMode = readNightMode(context);
        }

        public static boolean isReaderFullScreen(Context context) {
            // Full screen is on until the reader turns it off.
            return prefs(context, READ_CONFIG).getBoolean(READ_FULL_SCREEN, true);
        }

        /** The reading orientation as switchScreenOrientation saves it: 1 portrait (ActivityInfo's), 0 landscape. */
        public static int getReadingOrientation(Context context) {
            // Reads the same key that saveOrientation writes; portrait (1) when nothing is stored.
            return prefs(context, READ_CONFIG).getInt(ORIENTATION_TYPE, 1);
        }

        public static void saveOrientation(Context context, int orientation) {
            prefs(context, READ_CONFIG).edit().putInt(ORIENTATION_TYPE, orientation).apply();
        }

        public static boolean isVolumeKeyTurnPage(Context context) {
            // Volume keys turn pages by default.
            return prefs(context, READ_CONFIG).getBoolean(VOLUME_TURN_PAGE, true);
        }

        /** The reading page's background (8 is a background won as a gift). */
        public static int getReadBackgroundType(Context context) {
            return prefs(context, READ_CONFIG).getInt(BG_TYPE, 0);
        }

        public static void setReadBackgroundType(Context context, int type) {
            prefs(context, READ_CONFIG).edit().putInt(BG_TYPE, type).apply();
        }

        /** The reading text size in pixels (18 sp until the reader changes it). */
        public static float getTextSize(Context context) {
            // Default of 18 sp in pixels: with a scaledDensity of 3.0 it is 54.0, and saveTextSize
            // must also be given pixels.
            float fallback = 18 * context.getResources().getDisplayMetrics().scaledDensity;
            return prefs(context, READ_CONFIG).getFloat("NEW_TEXT_SIZE", fallback);
        }

        /** The page settings stored for the reader: text size, and the colours of day or night. */
        public static com.qq.reader.readengine.config.ReaderSettings getReadSetting(Context context) {
            // A new object is built on each call with only the text size set. The night colours
            // depend on the static nightMode, not the stored key, so applyNightMode (through
            // initReaderConfig) must run first; in day mode the ReaderSettings defaults are kept.
            com.qq.reader.readengine.config.ReaderSettings settings = new com.qq.reader.readengine.config.ReaderSettings();
            settings.setTextSize(getTextSize(context));
            if (nightMode) {
                settings.setTextColor(0xFF6B6B6B);
                settings.setBackgroundColor(0xFF1C1C1C);
            }
            return settings;
        }

        public static void saveTextSize(Context context, float size) {
            prefs(context, READ_CONFIG).edit().putFloat("NEW_TEXT_SIZE", size).apply();
        }

        // ---- the reader's page settings (values of this run; the getters read the stored ones) ----
        public static int fontType = 0;
        public static int lineSpace = 0;
        public static int paragraphSpace = 0;
        /** How the page turns on this run (saved on leaving the reader). */
        public static int pageTurnState = 0;
        /** Which bars the reader shows on this run (saved on leaving the reader). */
        public static int displayState = 0;
        /** Whether the screen brightness is given back to the system on leaving the reader. */
        public static boolean restoreBrightness = false;
        /** Whether night mode follows the clock. */
        public static boolean autoNightMode = false;

        /**
         * Typed helpers on the READ_CONFIG file; each put uses its own editor and apply().
         */
        private static int getInt(Context context, String key, int def) {
            return prefs(context, READ_CONFIG).getInt(key, def);
        }

        private static void putInt(Context context, String key, int value) {
            prefs(context, READ_CONFIG).edit().putInt(key, value).apply();
        }

        private static boolean getBool(Context context, String key, boolean def) {
            return prefs(context, READ_CONFIG).getBoolean(key, def);
        }

        private static void putBool(Context context, String key, boolean value) {
            prefs(context, READ_CONFIG).edit().putBoolean(key, value).apply();
        }

        private static long getLong(Context context, String key) {
            return prefs(context, READ_CONFIG).getLong(key, 0L);
        }

        private static void putLong(Context context, String key, long value) {
            prefs(context, READ_CONFIG).edit().putLong(key, value).apply();
        }

        public static int getFontType(Context context) {
            return getInt(context, "FONT_TYPE", 0);
        }

        /** 0 the system font, 1 serif, 2 monospace. */
        public static void setFontType(Context context, int type) {
            putInt(context, "FONT_TYPE", type);
        }

        public static int getPaperType(Context context) {
            // Reads the same "BG_COLOR" key as getReadBackgroundType, so the two always agree.
            return getInt(context, "BG_COLOR", 0);
        }

        public static int getLineSpace(Context context) {
            return getInt(context, "FONT_LINE_SPACE", 0);
        }

        public static int getParagraphSpace(Context context) {
            return getInt(context, "PARAGRAPH_SPACE", 0);
        }

        public static int getPageMargin(Context context) {
            return getInt(context, "PAGE_MARGIN", 0);
        }

        /** 1 single page, 2 two pages side by side. */
        public static int getViewMode(Context context) {
            // Single page when nothing is stored.
            return getInt(context, "VIEW_MODE", 1);
        }

        public static void setViewMode(Context context, int mode) {
            putInt(context, "VIEW_MODE", mode);
        }

        public static boolean isTwoPageMode(Context context) {
            // "DOUBLE_PAGE" is a separate key from "VIEW_MODE", and setViewMode does not change
            // it.
            return getBool(context, "DOUBLE_PAGE", false);
        }

        /** 0 the epub's own layout, 1 the reader's. */
        public static int getEpubLayout(Context context) {
            return getInt(context, "EPUB_LAYOUT", 0);
        }

        public static void setEpubLayout(Context context, int layout) {
            putInt(context, "EPUB_LAYOUT", layout);
        }

        /** 0 portrait, 1 landscape. */
        public static int getScreenMode(Context context) {
            return getInt(context, "SCREEN_MODE", 0);
        }

        /** The orientation the reader asks the system for (an ActivityInfo orientation). */
        public static int getScreenOrientation(Context context) {
            // Reads the "ORICATION_TYPE" key through getReadingOrientation, so it defaults to 1.
            return getReadingOrientation(context);
        }

        /** 0 pages, 1 scrolling. */
        public static int getReadMode(Context context) {
            return getInt(context, "FORMAT_STYLE", 0);
        }

        public static void setReadMode(Context context, int mode) {
            putInt(context, "FORMAT_STYLE", mode);
        }

        /** 0 flip, 1 slide, 2 none. */
        public static int getTurnPageMode(Context context) {
            // Flip is the default page turn.
            return getInt(context, "ANIM_MODE", 0);
        }

        public static boolean isDirectJump(Context context) {
            return getBool(context, "DIRECT_JUMP", false);
        }

        public static boolean isTapFlipEnabled(Context context) {
            return getBool(context, "PRESSLEFT", false);
        }

        public static boolean isMiddleTouchDisabled(Context context) {
            return getBool(context, "MIDDLE_TOUCH_DISABLED", false);
        }

        public static boolean isAutoNightMode(Context context) {
            return getBool(context, "AUTO_NIGHT_MODE", false);
        }

        public static void setAutoNightMode(Context context, boolean auto) {
            putBool(context, "AUTO_NIGHT_MODE", auto);
        }

        /** The reading theme used at night. */
        public static int getNightTheme(Context context) {
            return getInt(context, "NIGHT_THEME", 0);
        }

        public static void setNightTheme(Context context, int theme) {
            putInt(context, "NIGHT_THEME", theme);
        }

        public static void savePageTurnState(Context context, int state) {
            // Only the stored key is written; the static pageTurnState is left as it is.
            putInt(context, "PAGE_TURN_STATE", state);
        }

        public static void saveDisplayState(Context context, int state) {
            putInt(context, "DISPLAY_STATE", state);
        }

        public static void saveReaderState(Context context, int state) {
            putInt(context, "READER_STATE", state);
        }

        public static String getTtsEngineName(Context context) {
            // "" means no engine has been chosen.
            return prefs(context, READ_CONFIG).getString("TTS_ENGINE", "");
        }

        public static void setSpeaker(Context context, String speaker) {
            prefs(context, READ_CONFIG).edit().putString("TTS_SETTING_VOICE", speaker).apply();
        }

        /** Reading-aloud speed, 0..100; 50 is the engine's normal rate. */
        public static int getTtsSpeed(Context context) {
            // Default 50 when unset; SpeakerSettingActivity's slider uses the same 0..100 range.
            return getInt(context, "TTS_SETTING_SPEED", 50);
        }

        public static void setTtsSpeed(Context context, int speed) {
            putInt(context, "TTS_SETTING_SPEED", speed);
        }

        /** When the speaker badge's version was last asked for. */
        public static long getLastCheckTime(Context context) {
            // 0 means the badge version has never been checked.
            return getLong(context, "BADGE_CHECK_TIME");
        }

        public static void setLastCheckTime(Context context, long time) {
            putLong(context, "BADGE_CHECK_TIME", time);
        }

        public static long getBadgeVersion(Context context) {
            return getLong(context, "BADGE_VERSION");
        }

        public static void setBadgeVersion(Context context, long version) {
            putLong(context, "BADGE_VERSION", version);
        }

        public static void setBadgeShown(Context context, boolean shown) {
            putBool(context, "BADGE_SHOWN", shown);
            // Only a true value stamps the time; false leaves the earlier time in place.
            if (shown) {
                putLong(context, "BADGE_SHOW_TIME", System.currentTimeMillis());
            }
        }

        /** Forgets when the badge last showed. */
        public static void resetBadgeState(Context context) {
            // Only the time is cleared; BADGE_SHOWN keeps its value.
            putLong(context, "BADGE_SHOW_TIME", 0L);
        }

        public static long getLastShowTime(Context context) {
            return getLong(context, "BADGE_SHOW_TIME");
        }

        /** Whether the reading-aloud menu's "new" dot is hidden: the badge was shown long enough. */
        public static boolean isMenuNewHidden(Context context) {
            // Reads the same "BADGE_SHOWN" flag that setBadgeShown writes.
            return getBool(context, "BADGE_SHOWN", false);
        }
    }

    /** The reader's font plug-in. */
    public static class FontConfig {
        /** The reader has asked for the font download (its "new" mark is no longer shown). */
        public static void setFontDownloadClicked(Context context, boolean clicked) {
            prefs(context, READ_CONFIG).edit().putBoolean("FONT_DOWNLOAD_CLICKED", clicked).apply();
        }
    }

    /** Business state: shown tips, choices and values the server handed over. */
    public static class BizKeys {
        /**
         * Key names that callers pass in themselves; the accessors below do not use them.
         */
        public static final String color_widget_open_id = "color_widget_open_id";
        public static final String color_widget_type = "color_widget_type";
        public static final String color_widget_aid = "color_widget_aid";

        /**
         * All of this holder's keys go to BIZ_CONFIG, except TTS_USED, which lives in READ_CONFIG.
         */
        private static SharedPreferences sp(Context context) {
            return prefs(context, BIZ_CONFIG);
        }

        public static boolean isTtsUsed(Context context) {
            return prefs(context, READ_CONFIG).getBoolean("TTS_USED", false);
        }

        public static void markTtsUsed(Context context) {
            prefs(context, READ_CONFIG).edit().putBoolean("TTS_USED", true).apply();
        }

        public static boolean isNewUserAlarmOn(Context context) {
            // On until it is turned off, so a new install starts with the alarm.
            return sp(context).getBoolean("NEW_USER_ALARM_FIRST", true);
        }

        public static void setNewUserAlarmOn(Context context, boolean on) {
            sp(context).edit().putBoolean("NEW_USER_ALARM_FIRST", on).apply();
        }

        public static void setBizConfigCleared(Context context, boolean cleared) {
            sp(context).edit().putBoolean("BIZ_CONFIG_CLEARED", cleared).apply();
        }

        public static void setBizKeyMigrated(Context context, boolean migrated) {
            sp(context).edit().putBoolean("BIZ_KEY_MIGRATED", migrated).apply();
        }

        /** The reader's interest the user picked (0 none, 1 male, 2 female, 3 publish). */
        public static int getInterest(Context context) {
            // 0 until the user picks an interest.
            return sp(context).getInt("WEBUSER_GSELECT", 0);
        }

        /** The user's sex as the store knows it (0 unknown, 1 male, 2 female). */
        public static int getUserSex(Context context) {
            return sp(context).getInt("WEBUSER_GTYPE", 0);
        }

        public static int getWebLike(Context context) {
            return sp(context).getInt("WEB_USER_LIKE_RECORD", 0);
        }

        /** The value sent as "pre" with every report: the interest the user picked. */
        public static int getPreValue(Context context) {
            // Same stored value as getInterest.
            return getInterest(context);
        }

        public static String getTopicHistory() {
            // Null context: the application's BIZ_CONFIG file is used.
            return sp(null).getString("TOPIC_HISTORY", "");
        }

        public static void putTopicHistory(String history) {
            sp(null).edit().putString("TOPIC_HISTORY", history).apply();
        }

        public static boolean isSettingsEnabled(Context context) {
            return sp(context).getBoolean("SETTINGS_ENABLED", true);
        }

        /** The URL of the popup the server asked to show, "" for none. */
        public static String getPopupUrl() {
            // "" is both the default and the value for no popup.
            return sp(null).getString("POPUP_URL", "");
        }

        public static String getPopupExtra() {
            return sp(null).getString("POPUP_EXTRA", "");
        }

        public static void setPopupUrl(String url) {
            sp(null).edit().putString("POPUP_URL", url).apply();
        }

        /** Forgets that a book on the shelf has an update. */
        public static void clearBookUpdate(Context context, String bookId) {
            // "BOOKIDS_NEW" is a comma-separated id list that is rebuilt without the given id.
            // Example: "12,34,,56" with bookId "34" gives "12,56". Empty pieces and every copy of
            // the id are dropped, and a missing key gives "".
            String ids = sp(context).getString("BOOKIDS_NEW", "");
            StringBuilder kept = new StringBuilder();
            for (String id : ids.split(",")) {
                if (id.length() > 0 && !id.equals(bookId)) {
                    if (kept.length() > 0) {
                        kept.append(',');
                    }
                    kept.append(id);
                }
            }
            sp(context).edit().putString("BOOKIDS_NEW", kept.toString()).apply();
        }

        /** Whether the reader may hide the system bars in full screen on this device. */
        public static boolean isStandardFullScreen(Context context) {
            // True until it is set otherwise, so full screen may hide the bars by default.
            return sp(context).getBoolean("STANDARD_FULL_SCREEN", true);
        }

        /** Whether the user hid the navigation bar while reading. */
        public static boolean isNavigationBarHidden(Context context) {
            return sp(context).getBoolean("READSHOWNAVIGATION", false);
        }

        public static void setActiveTextHintShown(Context context) {
            sp(context).edit().putBoolean("ACTIVE_TEXT_HINT", true).apply();
        }

        /** Whether a theme change waits for the dialog's closing animation. */
        public static boolean needsDelay(Context context) {
            // Waits by default.
            return sp(context).getBoolean("THEME_DELAY", true);
        }
    }

    /** The book store's chosen category. */
    public static class BookCity {
        public static void setSelectedCategory(Context context, String category) {
            prefs(context, BIZ_CONFIG).edit().putString("CATEGORY_INDEX", category).apply();
        }
    }

    public static class CommonConfig {
        /** The push alias of this install: its device id. */
        public static String getPushAlias(Context context) {
            // The install id from DeviceInfo, so push, the guest id and qimei all share one value.
            return DeviceInfo.getImei(context);
        }

        /** The reader as a guest (not logged in). */
        public static class Account {
            /** The guest's id: this install's device id. */
            public static String getGuestId(Context context) {
                return DeviceInfo.getImei(context);
            }
        }

        /** Loads the reading settings of this run from the stored ones. */
        public static void initReaderConfig(Context context) {
            // Runs the night-mode setup that getReadSetting depends on, and copies the auto-night
            // flag into the run's static field.
            NightModeConfig.applyNightMode(context);
            NightModeConfig.autoNightMode = NightModeConfig.isAutoNightMode(context);
        }

        /** The day of the year the reader's daily use was last reported. */
        public static int getLastReportDay(Context context) {
            // 0 means no report has been recorded yet.
            return prefs(context, SETTING).getInt("REPORT_DAY", 0);
        }

        /** Records today as the day of the last report. */
        public static void updateReportDay(Context context) {
            // DAY_OF_YEAR runs from 1 to 366 in local time; the year is not stored.
            prefs(context, SETTING).edit().putInt("REPORT_DAY",
                    java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)).apply();
        }
    }

    /** Where the user's avatar decoration is, per user. */
    public static class AvatarDecoStore {
        public static String getDecoUrl(String userId) {
            // Per-user key "AVATAR_DECO_" + userId; "" when nothing is saved.
            return prefs(BIZ_CONFIG).getString("AVATAR_DECO_" + userId, "");
        }

        public static void setDecoUrl(String userId, String url) {
            prefs(BIZ_CONFIG).edit().putString("AVATAR_DECO_" + userId, url).apply();
        }

        /** Keeps the user's reading-background decoration: its id and its local file. */
        public static void saveDeco(com.qq.reader.common.login.model.LoginUser user,
                                    com.qq.reader.plugin.deco.DecoItem item) {
            // A null user or item is ignored and nothing is written.
            if (user == null || item == null) {
                return;
            }
            // Both keys go in one edit, so the id and the local path are applied together.
            prefs(BIZ_CONFIG).edit().putInt("READ_BG_DECO_ID_" + user.getUserId(), item.id)
                    .putString("READ_BG_DECO_" + user.getUserId(), item.getLocalPath()).apply();
        }
    }

    /** When the month area's popup last showed. */
    public static class MonthAreaPop {
        public static long getLastPopTime() {
            // 0 means the popup has not shown yet.
            return prefs(BIZ_CONFIG).getLong("MONTH_AREA_POP_TIME", 0L);
        }

        public static void setLastPopTime(long time) {
            prefs(BIZ_CONFIG).edit().putLong("MONTH_AREA_POP_TIME", time).apply();
        }
    }

    /** One-time guides. */
    public static class GuideConfig {
        public static boolean isShowGuide() {
            // The topic guide shows until setShowGuide(false).
            return prefs(BIZ_CONFIG).getBoolean("TOPIC_GUIDE", true);
        }

        public static void setShowGuide(boolean show) {
            prefs(BIZ_CONFIG).edit().putBoolean("TOPIC_GUIDE", show).apply();
        }

        public static boolean isLateChapterGuideShown(Context context) {
            return prefs(context, BIZ_CONFIG).getBoolean("LATE_CHAPTER_GUIDE", false);
        }

        public static void setLateChapterGuideShown(Context context) {
            prefs(context, BIZ_CONFIG).edit().putBoolean("LATE_CHAPTER_GUIDE", true).apply();
        }

        public static boolean isEarlyChapterGuideShown(Context context) {
            return prefs(context, BIZ_CONFIG).getBoolean("EARLY_CHAPTER_GUIDE", false);
        }

        public static void setEarlyChapterGuideShown(Context context) {
            prefs(context, BIZ_CONFIG).edit().putBoolean("EARLY_CHAPTER_GUIDE", true).apply();
        }

        public static void setShakeGuideEnabled(Context context, boolean enabled) {
            prefs(context, BIZ_CONFIG).edit().putBoolean("PROFILE_SHAKE", enabled).apply();
        }
    }

    /** The user-centre grow level page's state. */
    public static class GrowLevelPrefs {
        public static String getRedTabStr() {
            // "" when the tab string was never saved.
            return prefs(BIZ_CONFIG).getString("GROW_RED_TAB", "");
        }

        public static void setRedTabStr(String s) {
            prefs(BIZ_CONFIG).edit().putString("GROW_RED_TAB", s).apply();
        }

        public static String getLastGiftMonth() {
            return prefs(BIZ_CONFIG).getString("GROW_GIFT_MONTH", "");
        }

        public static void setLastGiftMonth(String month) {
            prefs(BIZ_CONFIG).edit().putString("GROW_GIFT_MONTH", month).apply();
        }

        public static void setLastGiftTime(long time) {
            prefs(BIZ_CONFIG).edit().putLong("GROW_GIFT_TIME", time).apply();
        }

        /** The logged-in user whose grow level the page shows; 0 when nobody is logged in. */
        public static long getUserId() {
            // A user id that is null or not a number makes parseLong throw NumberFormatException,
            // which is caught here and gives 0.
            try {
                return Long.parseLong(com.qq.reader.common.login.define.LoginPrefs.getUserId(ReaderApplication.getApplicationImp()));
            } catch (RuntimeException e) {
                return 0L;
            }
        }
    }

    /** The feed's state. */
    public static class FeedConfig {
        public static int getFeedShowFlag(Context context) {
            // 0 when the flag was never stored.
            return prefs(context, BIZ_CONFIG).getInt("FEED_SHOW_FLAG", 0);
        }
    }

    /** The world news after a time (the time is appended). */
    public static final String WORLD_NEWS_URL = AppConfig2.BASE_URL + "worldnews/list?time=";

    /** The world-news broadcast's state. */
    public static class WorldNewsSetting {
        public static long getLastCtime() {
            // 0 when no news time has been stored.
            return prefs(BIZ_CONFIG).getLong("WORLD_NEWS_CTIME", 0L);
        }

        public static void setLastCtime(long ctime) {
            prefs(BIZ_CONFIG).edit().putLong("WORLD_NEWS_CTIME", ctime).apply();
        }

        public static String getBlockedIdsConfig() {
            // "" means no ids are blocked.
            return prefs(BIZ_CONFIG).getString("WORLD_NEWS_BLOCKED", "");
        }

        public static void setBlockedIdsConfig(String ids) {
            prefs(BIZ_CONFIG).edit().putString("WORLD_NEWS_BLOCKED", ids).apply();
        }

        public static long getLatestTime() {
            return prefs(BIZ_CONFIG).getLong("WORLD_NEWS_LATEST", 0L);
        }

        public static void setLatestTime(long time) {
            prefs(BIZ_CONFIG).edit().putLong("WORLD_NEWS_LATEST", time).apply();
        }

        public static void setLastVisitTime(long time) {
            prefs(BIZ_CONFIG).edit().putLong("WORLD_NEWS_VISIT", time).apply();
        }

        /** The id of the newest tip message the user has seen in the message list. */
        public static long getLastMessageId() {
            // 0 when no message id has been stored.
            return prefs(BIZ_CONFIG).getLong("WORLD_NEWS_LAST_MESSAGE", 0L);
        }
    }

    /** The promotion window: when it starts and ends, and when it last showed. */
    public static class WindowConfig {
        public static long getStart(Context context) {
            // Both ends default to 0 when the window was never set.
            return prefs(context, BIZ_CONFIG).getLong("WINDOW_START", 0L);
        }

        public static void setStart(Context context, long time) {
            prefs(context, BIZ_CONFIG).edit().putLong("WINDOW_START", time).apply();
        }

        public static long getEnd(Context context) {
            return prefs(context, BIZ_CONFIG).getLong("WINDOW_END", 0L);
        }

        public static void setEnd(Context context, long time) {
            prefs(context, BIZ_CONFIG).edit().putLong("WINDOW_END", time).apply();
        }

        public static void setLastTime(Context context, long time) {
            prefs(context, BIZ_CONFIG).edit().putLong("WINDOW_LAST", time).apply();
        }
    }

    /** The reader's page margin on this run. */
    public static int pageMargin = 0;
    /** The reader's state on this run, saved on leaving it. */
    public static int readerState = 0;
    /** The orientation the reader asked for (an ActivityInfo orientation). */
    public static int orientation = 1;
    /** The orientation other screens open the reader in. */
    public static int screenOrientation = 1;

    /** Push messages. */
    public static class PushConfig {
        public static void setPushRefused(boolean refused) {
            // Written without a context, through the application's BIZ_CONFIG file.
            prefs(BIZ_CONFIG).edit().putBoolean("PUSH_REFUSED", refused).apply();
        }
    }

    /** Plugins (e.g. text-to-speech engines) that the app downloads. */
    public static class PluginConfig {
        /** Whether plugins may be downloaded now: always on wifi, on other networks when allowed. */
        public static boolean isPluginDownloadAllowed(Context context) {
            // Exact match on "wifi"; any other network type needs the stored opt-in, which is off
            // by default.
            return "wifi".equals(com.qq.reader.common.utils.networkUtil.NetworkChecker.getNetworkType(context))
                    || prefs(context, BIZ_CONFIG).getBoolean("PLUGIN_MOBILE_DOWNLOAD", false);
        }
    }

    /** The md5s of the books imported from the device, so each is counted once. */
    public static class ImportedBooks {
        public static boolean contains(String md5) {
            // A missing set counts as empty, so every md5 is new on a fresh install.
            return prefs(BIZ_CONFIG).getStringSet("IMPORTED_BOOKS", java.util.Collections.<String>emptySet()).contains(md5);
        }

        public static void add(String md5) {
            // Copied into a new HashSet because the set that getStringSet returns must not be
            // changed, and saving a new instance makes the change stick.
            java.util.Set<String> set = new java.util.HashSet<>(prefs(BIZ_CONFIG)
                    .getStringSet("IMPORTED_BOOKS", java.util.Collections.<String>emptySet()));
            set.add(md5);
            prefs(BIZ_CONFIG).edit().putStringSet("IMPORTED_BOOKS", set).apply();
        }
    }
}
