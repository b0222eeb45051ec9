/*
 * Holds the app's folder paths, intent actions, file names and mutable per-run globals. Every path
 * is built from rootPath, which appFolder works out once at class load. The screen fields hold
 * real values only after initScreen is called, and the public non-final fields can be written by
 * any code.
 */
package com.qq.reader.common.config;

import com.qq.reader.ReaderApplication;

import java.io.File;

/**
 * The app's fixed values: its folders on the device.
 */
public class AppConstants {
    /** The app's data folder, ending in "/". */
    public static final String rootPath = appFolder();
    /** Cached replies of the store's native pages. */
    public static final String NATIVE_CACHE_PATH = rootPath + "nativecache/";
    /** The app's data folder (the reader keeps its epub caches under it). */
    public static final String ROOT_PATH = rootPath;

    /** When true every request asks the server to close the connection after it ("Connection: Close"). */
    public static volatile boolean forceCloseConnection = false;

    /**
     * Runs during static initialization, before the path constants below it. rootPath is declared
     * first, so the fields built from it see its value rather than null. Without a running
     * application, it falls back to a "reader" folder in the JVM temp directory.
     */
    private static String appFolder() {
        ReaderApplication app = ReaderApplication.getApplicationImp();
        File dir = app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir"), "reader");
        // The trailing "/" lets the constants append names directly, as in rootPath + "plugin/".
        return dir.getAbsolutePath() + "/";
    }

    public static final String DEVICE_TYPE = "android";
    /** Side of the square that a picked avatar is cropped to, in pixels. */
    public static final int CROP_SIZE = 400;
    /** Whether "<br/>" in server text is turned into line breaks before the markup is parsed. */
    public static final boolean CONVERT_BR_TO_NEWLINE = true;
    /**
     * A database file name; unlike the paths above, it carries no folder.
     */
    public static final String WORLD_NEWS_DB = "worldnews.db";

    /**
     * Intent action names, prefixed with the app's package so they stay distinct from other apps'
     * actions.
     */
    public static final String ACTION_CATEGORY_GOTO_ALL = "com.qq.reader.ACTION_CATEGORY_GOTO_ALL";
    public static final String ACTION_CORRECT_ERR_BOOK = "com.qq.reader.ACTION_CORRECT_ERR_BOOK";
    public static final String ACTION_CORRECT_BOOK = "com.qq.reader.ACTION_CORRECT_BOOK";
    public static final String ACTION_CORRECT_CHAPTER = "com.qq.reader.ACTION_CORRECT_CHAPTER";
    public static final String ACTION_CORRECT_CONTENT = "com.qq.reader.ACTION_CORRECT_CONTENT";
    public static final String ACTION_SYNC_VERIFY = "com.qq.reader.ACTION_SYNC_VERIFY";
    public static final String ACTION_VERIFY_FOLLOW = "com.qq.reader.ACTION_VERIFY_FOLLOW";

    /** Where older versions kept their files; read once when upgrading. */
    public static final String oldRootPath = rootPath + "QQReader/";
    /**
     * Two locations are kept: account.db and statparams.db each have one path under "user/" and
     * another directly under rootPath.
     */
    public static final String userDataPath = rootPath + "user/";
    public static final String accountFilePath = userDataPath + "account.db";
    public static final String unAccountFilePath = rootPath + "account.db";
    public static final String statParamsDbPath = userDataPath + "statparams.db";
    public static final String oldStatParamsDbPath = rootPath + "statparams.db";
    public static final String storageDir = rootPath + "storage";
    public static final String chmCachePath = rootPath + "chm/";
    public static final String PLUGIN_PATH = rootPath + "plugin/";
    public static final String SHARE_IMAGE_DIR = rootPath + "share/";
    public static final String COMMENT_IMAGE_DIR = rootPath + "comment/";

    // ---- the screen (set by initScreen when the application starts) ----
    public static int screenWidth = 0;
    /**
     * The screen fields hold 0 until initScreen runs.
     */
    public static int screenHeight = 0;
    /**
     * Starts at 1, so any density math done before initScreen treats dp as pixels.
     */
    public static float screenDensity = 1f;
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;

    // ---- the device ----
    public static boolean isMeizuDevice = "Meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    public static boolean isEmuiVersionRead = false;
    public static String emuiVersion = "";

    // ---- this run ----
    public static boolean isUpgrade = false;
    public static boolean isVersionChanged = false;
    public static boolean isNewVersionLaunch = false;

    /** Reads the screen's size, density and bar heights. */
    public static void initScreen(android.content.Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DisplayMetrics gives sizes in the current orientation, so width and height swap if this
        // runs again after a rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        statusBarHeight = com.qq.reader.common.utils.DensityUtil.getStatusBarHeight(context);
        // The navigation bar height is looked up by name in the platform's resources.
        // getIdentifier returns 0 when no such dimen exists, which leaves the height at 0.
        int nav = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = nav > 0 ? context.getResources().getDimensionPixelSize(nav) : 0;
    }

    // ---- the reader on this run ----
    /** True while the screen is locked, so the reader shows no popups. */
    public static boolean isLock = false;
    /** Whether the reader's help overlay is still to be shown on this run. */
    public static boolean showReadPageHelp = false;
    public static boolean showFingerGuide = false;
    /** The page list refreshes late (after the reader closes) when set. */
    public static boolean delayRefresh = false;
    /** The book the reader opened last on this run, "" for none. */
    public static String lastOpenedBookId = "";
    /** The book being read aloud, null when none. */
    public static String ttsBookName = null;
    /** All reading time so far, in milliseconds. */
    public static long readTimeTotal = 0L;
    /** Whether the reader was left in the middle of a state it must restore. */
    public static boolean stateFlag = false;

    /**
     * A plain setter; stateFlag is a public field and can also be set directly.
     */
    public static void setStateFlag(boolean flag) {
        stateFlag = flag;
    }
}
