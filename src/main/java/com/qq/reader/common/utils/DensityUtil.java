/*
 * Static helpers used across the app: dp conversion, the reader's packed long text positions,
 * version and channel lookups, text and file-name utilities, bitmap decoding, cover URLs, level
 * badges, and the reading screen's brightness, status bar, session markers and pay-page reports.
 * Process state lives in static fields such as screenMode, lastUserActionTime and ttsChapterId,
 * and in the "READ_CONFIG" preferences that the brightness methods read and write. All brightness
 * changes go through one path: getBrightnessMode reads the stored level and setWindowBrightness
 * puts it on the window.
 */
package com.qq.reader.common.utils;
import android.view.Window;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.readengine.layout.CharWidthMeasurer;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import com.qq.reader.common.conn.ip.OnlineIpProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Screen density conversions and the reader's packed text positions.
 * A position packs chapter (16 bits), paragraph (20 bits), element (18 bits) and char (10 bits)
 * into one long.
 */
public class DensityUtil {
    /**
     * One measurer for the whole process, so its cached width is shared by every caller of
     * getCharWidth.
     */
    private static final CharWidthMeasurer charWidthMeasurer = new CharWidthMeasurer();

    private static float density() {
        ReaderApplication app = ReaderApplication.getApplicationImp();
        // Falls back to density 1 while the application object is absent, so conversions then
        // return the dp value rounded.
        return app == null ? 1f : app.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5,
        // giving 28 px. Negative values round toward zero instead.
        return (int) (dp * density() + 0.5f);
    }

    /**
     * dip2px and dpToPx are both plain aliases of dp2px.
     */
    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static long encodePosition(int chapter, int paragraph, int element, int charIndex) {
        // Each field is masked to its width before shifting, so an out-of-range value wraps
        // instead of spilling into its neighbour. Bits 63-48 hold the chapter, 47-28 the
        // paragraph, 27-10 the element and 9-0 the char. Chapter 1, paragraph 2, element 3, char 4
        // gives 0x0001000020000C04. Chapters from 32768 make the long negative, and the getters
        // still read them back because they shift without sign.
        return ((long) (chapter & 0xFFFF) << 48) | ((long) (paragraph & 0xFFFFF) << 28)
                | ((long) (element & 0x3FFFF) << 10) | (charIndex & 0x3FF);
    }

    /**
     * Same packing under another name.
     */
    public static long buildPoint(int chapter, int paragraph, int element, int charIndex) {
        return encodePosition(chapter, paragraph, element, charIndex);
    }

    public static int getChapterIndex(long position) {
        // The unsigned shift and mask undo encodePosition's layout. A field that was encoded out
        // of range comes back wrapped; for example, char 1030 reads back as 6.
        return (int) ((position >>> 48) & 0xFFFF);
    }

    public static int getParagraphIndex(long position) {
        return (int) ((position >>> 28) & 0xFFFFF);
    }

    public static int getElementIndex(long position) {
        return (int) ((position >>> 10) & 0x3FFFF);
    }

    public static int getCharIndex(long position) {
        return (int) (position & 0x3FF);
    }

    public static float getCharWidth(char ch, TextPaint paint) {
        return charWidthMeasurer.getCharWidth(ch, paint);
    }

    /** Forgets the cached CJK width, so a new text size is measured again. */
    public static void prepareTextDraw() {
        charWidthMeasurer.resetCachedWidth();
    }

    /** The reader's own font files are not shipped; the default face stands for each id. */
    public static Typeface getTypeface(String fontId) {
        return Typeface.DEFAULT;
    }

    // ---- general helpers (core) ----

    private static Context context() {
        return ReaderApplication.getApplicationImp();
    }

    /** A dimension in pixels (as Resources.getDimension gives it) rounded to an int. */
    public static int dimenToInt(float dimension) {
        // Rounds a non-negative pixel dimension to nearest: 12.5 becomes 13 and 12.4 becomes 12.
        return (int) (dimension + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the height by name among the platform's own resources. If no such dimen exists,
        // the id is 0 and the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A system property (e.g. "ro.build.version.emui"), or "" when it can't be read. */
    public static String getSystemProperty(String key) {
        try {
            // Reached by reflection because android.os.SystemProperties is a hidden platform
            // class. Any failure, including a missing class or method, returns "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    /** Runs r once the activity's window has been laid out. */
    public static void runAfterLayout(Activity activity, Runnable r) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Posting to the decor view queues r on the UI thread behind work already scheduled there,
        // such as a pending layout pass. Without a window nothing runs.
        activity.getWindow().getDecorView().post(r);
    }

    /** The app's display mode: screens (and their web pages) keep the standard font scale. */
    public static class DisplayMode {
        public static void apply(Activity activity) {
            android.content.res.Configuration config = activity.getResources().getConfiguration();
            // The configuration is rewritten only when the user's scale differs, so activities
            // already at scale 1 skip updateConfiguration.
            if (config.fontScale != 1f) {
                config.fontScale = 1f;
                activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
            }
        }
    }

    /** The soft keyboard. */
    public static class Keyboard {
        public static void showSoftInput(View view, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                // Focus is requested first because the input method is shown for the focused view.
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public static void hideSoftInput(IBinder windowToken, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 are enough for the version code and name. An unknown package gives null,
            // which the callers turn into 0 or "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The release channel from the manifest's meta-data "CHANNEL", or "000000". */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed to get metaData filled in. The value is read as an Object
            // and stringified, so a numeric manifest value such as 1001 comes back as "1001".
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
                return String.valueOf(ai.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "000000";
    }

    /** The device model and system level, e.g. "Pixel_35". */
    public static String getOsInfo(Context context) {
        // Spaces in the model become underscores so the result stays one token. A null model
        // leaves only "_" and the API level.
        return (Build.MODEL == null ? "" : Build.MODEL.replace(' ', '_')) + "_" + Build.VERSION.SDK_INT;
    }

    public static void reportException(Throwable e, String event) {
        Log.e("DensityUtil", event, e);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** URL-decoded text; the text itself when it isn't encoded. */
    public static String decodeString(String s) {
        // Null and empty text are returned unchanged. A malformed escape such as "%zz" makes
        // decode throw, and the input then comes back as is. A "+" decodes to a space.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Markup turned into plain text. */
    public static String toPlainText(CharSequence text) {
        if (text == null) {
            return "";
        }
        // Html.fromHtml drops the tags and resolves entities, so "<b>a&amp;b</b>" gives "a&b".
        return Html.fromHtml(text.toString()).toString().trim();
    }

    /** Text with runs of blank lines folded into one line break and no outer blanks. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // Carriage returns are removed first so CRLF text folds too. Then a newline followed by
        // blank-only lines collapses to one newline, so "a\r\n\r\n\r\nb" gives "a\nb". A single
        // line break is kept.
        return text.replace("\r", "").replaceAll("\n\\s*\n+", "\n").trim();
    }

    /** A number with at most two decimals and no trailing zeros, e.g. 12.5 or 3. */
    public static String formatFloat(float value) {
        // Rounds to two places and drops a zero fraction, so 3.0 gives "3" and 1.006 gives "1.01".
        // The decimal separator follows the default locale.
        return new DecimalFormat("0.##").format(value);
    }

    /** "1,2,3" to [1, 2, 3]; null when the text holds no number. */
    public static ArrayList<Integer> parseIntList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        // Entries that are not integers, including the empty ones from ",,", are skipped, so "1,
        // x,3" gives [1, 3].
        for (String part : text.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        // Returns null rather than an empty list when nothing parsed, so callers must check for
        // null.
        return list.isEmpty() ? null : list;
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares year and day-of-year in the default time zone. A null date throws.
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String hashString(String text) {
        try {
            // The 16 digest bytes are each masked to 0..255 and written as two hex digits. If MD5
            // or UTF-8 is unavailable, the text's hashCode in decimal is returned instead. Null
            // text throws.
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** The last path part of a URL, without its query. */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return "";
        }
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** The file name of a path without its extension. */
    public static String getFileName(String path) {
        String name = new File(path == null ? "" : path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia",
        // and "a.b.txt" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        // Closing the gzip stream writes its trailer, so the bytes are taken only after close;
        // taken earlier they would be incomplete.
        gz.close();
        return bos.toByteArray();
    }

    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** A bitmap from a file, scaled down by powers of two to about width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height, boolean exact) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // The first pass reads only the size. The sample doubles while the image, halved once
        // more, would still cover width x height. A 4000x3000 file asked for at 1000x700 gets
        // sample 4 and decodes to 1000x750. A file that cannot be decoded gives null.
        while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, o);
        // With exact set, a sampled bitmap of any other size is stretched to width x height, which
        // can change its aspect ratio: the 1000x750 above becomes 1000x700.
        if (bmp != null && exact && (bmp.getWidth() != width || bmp.getHeight() != height)) {
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        return bmp;
    }

    private static String coverBase() {
        // Every cover URL is built on the base URL that OnlineIpProvider gives at call time, so a
        // changed base changes all of them.
        return OnlineIpProvider.getInstance().getBaseUrl() + "/cover/";
    }

    public static String getBookCoverUrl(long bid) {
        return coverBase() + "book/" + bid;
    }

    /** The cover of an audio book; big asks for the large picture, size is its width in px. */
    public static String getAudioCoverUrl(long bid, boolean big, int size) {
        // For bid 42, big set and size 300, the path ends in "audio/42?size=300&big=1".
        return coverBase() + "audio/" + bid + "?size=" + size + (big ? "&big=1" : "");
    }

    public static String getComicCoverUrl(long id) {
        return coverBase() + "comic/" + id;
    }

    /**
     * Width and height become the w and h query values, so id 7 at 200 by 300 gives
     * "comic/7?w=200&h=300".
     */
    public static String getComicCoverUrl(long id, int width, int height) {
        return coverBase() + "comic/" + id + "?w=" + width + "&h=" + height;
    }

    /** The image level that shows a user's level icon (levels 0..10). */
    public static int getUserLevelIconLevel(int userLevel) {
        // Clamps to 0..10: 15 gives 10 and -3 gives 0.
        return Math.max(0, Math.min(userLevel, 10));
    }

    /** The image level for a top-list rank: 1..3 for the first three, 0 otherwise. */
    public static int getRankImageLevel(int rank) {
        return rank >= 1 && rank <= 3 ? rank : 0;
    }

    /** Shows the monthly-vip icon at the given level, hides it for level 0 or less. */
    public static void setMonthIcon(int level, ImageView view, boolean big) {
        if (view == null) {
            return;
        }
        if (level <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageLevel(level);
        }
    }

    public static class Streams {
        /** Reads the whole stream; length is a size hint (-1 when unknown). */
        public static byte[] readFully(int length, InputStream in) throws IOException {
            // length only sizes the first buffer. Reading always continues to the end of the
            // stream, so a wrong hint only causes a regrow. The stream is not closed here.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(length > 0 ? length : 8192);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    /** Loads the image at url into the view; withPlaceholder keeps the view's own image until it comes. */
    public static void loadImage(String url, ImageView view, boolean withPlaceholder) {
        if (view == null || android.text.TextUtils.isEmpty(url)) {
            return;
        }
        com.qq.reader.common.imageloader.ImageLoader.getInstance(view.getContext()).displayImage(url, view);
    }

    /** The account files that versions before the per-user folders kept in the old root folder. */
    public static List<File> listAccountFiles() {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and that case gives an
        // empty list.
        File[] files = new File(com.qq.reader.common.config.AppConstants.oldRootPath).listFiles();
        if (files != null) {
            for (File f : files) {
                // Only plain files whose names start with "account" are taken; folders are
                // skipped.
                if (f.isFile() && f.getName().startsWith("account")) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Index i holds the badge for level i+1, and levelIcon relies on that order.
     */
    private static final int[] ACTIVE_LEVEL_ICONS = {
            R.drawable.bookclub_user_activity_tag_1, R.drawable.bookclub_user_activity_tag_2,
            R.drawable.bookclub_user_activity_tag_3, R.drawable.bookclub_user_activity_tag_4,
            R.drawable.bookclub_user_activity_tag_5, R.drawable.bookclub_user_activity_tag_6,
            R.drawable.bookclub_user_activity_tag_7, R.drawable.bookclub_user_activity_tag_8,
            R.drawable.bookclub_user_activity_tag_9, R.drawable.bookclub_user_activity_tag_10};
    private static final int[] FANS_LEVEL_ICONS = {
            R.drawable.bookclub_user_fans_tag_1, R.drawable.bookclub_user_fans_tag_2,
            R.drawable.bookclub_user_fans_tag_3, R.drawable.bookclub_user_fans_tag_4,
            R.drawable.bookclub_user_fans_tag_5, R.drawable.bookclub_user_fans_tag_6,
            R.drawable.bookclub_user_fans_tag_7, R.drawable.bookclub_user_fans_tag_8,
            R.drawable.bookclub_user_fans_tag_9, R.drawable.bookclub_user_fans_tag_10};
    private static final int[] AUTHOR_LEVEL_ICONS = {
            R.drawable.author_level_1, R.drawable.author_level_2, R.drawable.author_level_3,
            R.drawable.author_level_4, R.drawable.author_level_5, R.drawable.author_level_6};

    /** The badge of a user's activity level: levels 2 to 10 have their own, any other shows 1. */
    public static int activeLevelIcon(int level) {
        return levelIcon(ACTIVE_LEVEL_ICONS, level);
    }

    /** The badge of a user's fans level: levels 2 to 10 have their own, any other shows 1. */
    public static int fansLevelIcon(int level) {
        return levelIcon(FANS_LEVEL_ICONS, level);
    }

    /** The badge of an author's level: levels 2 to 6 have their own, any other shows 1. */
    public static int getAuthorLevelIconRes(int level) {
        return levelIcon(AUTHOR_LEVEL_ICONS, level);
    }

    private static int levelIcon(int[] icons, int level) {
        // Level n in 2..length maps to index n-1. Anything else, including 0, negative and
        // too-high levels, uses index 0. With the six author badges, level 6 gives author_level_6
        // and level 7 gives author_level_1.
        return icons[level >= 2 && level <= icons.length ? level - 1 : 0];
    }

    // ---- the reader's screen ----

    /** The reader's screen mode on this run (0 portrait, 1 landscape). */
    public static int screenMode = 0;

    /** All reading time so far on this run, in milliseconds (the reader adds to it on leaving). */
    public static long getTotalReadTime() {
        return com.qq.reader.common.config.AppConstants.readTimeTotal;
    }

    /** The brightness the user set for day or night reading (0..255), or -1 to follow the system. */
    public static int getBrightnessMode(Context context, boolean night) {
        // Day and night keep separate keys in the "READ_CONFIG" preferences. -1 is both the
        // default and the "follow the system" marker that adjust writes.
        return context.getSharedPreferences("READ_CONFIG", Context.MODE_PRIVATE)
                .getInt(night ? "BRIGHTNESS_NIGHT_TYPE" : "BRIGHTNESS_DAY_TYPE", -1);
    }

    /** Gives the window the brightness set for day or night, or the system's when none is set. */
    public static void applyWindowBrightness(android.view.Window window, boolean night) {
        setWindowBrightness(window, getBrightnessMode(window.getContext(), night));
    }

    /** Gives the window a brightness of 0..255 (at least 1), or the system's for -1. */
    private static void setWindowBrightness(android.view.Window window, int level) {
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Any negative level maps to BRIGHTNESS_OVERRIDE_NONE. Other levels are clamped to 1..255
        // and scaled to 0..1, so level 0 still gives 1/255 and 128 gives about 0.502.
        lp.screenBrightness = level < 0 ? android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(level, 255)) / 255f;
        // The attributes must be set back on the window for the change to take effect.
        window.setAttributes(lp);
    }

    /** Hands the brightness back to the system (restore) or applies the reader's own. */
    public static void applyActivityBrightness(Activity activity, boolean restore) {
        if (restore) {
            setWindowBrightness(activity.getWindow(), -1);
        } else {
            // Day or night is chosen from the global night-mode flag at call time.
            applyWindowBrightness(activity.getWindow(), com.qq.reader.appconfig.AppConfig.NightModeConfig.nightMode);
        }
    }

    /** The navigation bar's height in pixels, 0 when the device has none. */
    public static int getNavigationBarSize(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Reads the screen's size and density again (after the display changed). */
    public static void refreshDensity() {
        com.qq.reader.common.config.AppConstants.initScreen(context());
    }

    /** Dark status-bar icons on a light page (lightBar), light icons on a dark one. */
    public static void updateStatusBar(Activity activity, boolean lightBar) {
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and toggles only the light-status-bar bit, so other system-UI
        // flags the screen set are kept.
        int flags = decor.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** A book's name as shares show it: without surrounding blanks, "" for none. */
    public static String formatBookName(String name) {
        return name == null ? "" : name.trim();
    }

    /** Whether chapters of the book being read are bought automatically (the "AUTO_PAY" setting). */
    public static void setAutoPay(boolean autoPay) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads of "AUTO_PAY" see the new value straight away.
        context().getSharedPreferences("READ_CONFIG", Context.MODE_PRIVATE).edit().putBoolean("AUTO_PAY", autoPay).apply();
    }

    /**
     * The store's display style for the interest the reader picked: "1" male, "2" female, "3"
     * publishing ("1" when none was picked).
     */
    public static String getDisplayStyle() {
        int interest = com.qq.reader.appconfig.AppConfig.BizKeys.getInterest(com.qq.reader.ReaderApplication.getApplicationImp());
        // Any interest value outside 1..3 falls back to 1.
        return String.valueOf(interest >= 1 && interest <= 3 ? interest : 1);
    }

    /** The level of the rank badge drawable for a user's rank level (none below 0). */
    public static int getRankLevel(int rankLevel) {
        return Math.max(rankLevel, 0);
    }

    /** A builder for the app's notifications (on the app's channel, with the app's icon). */
    public static android.support.v4.app.NotificationCompat.Builder createNotificationBuilder(android.content.Context context) {
        String channel = "reader_common";
        android.app.NotificationManager manager = (android.app.NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and re-creating the same id on later calls does not add
        // a second channel. On older systems the builder's channel id is not used.
        if (manager != null && android.os.Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new android.app.NotificationChannel(channel, "通知",
                    android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The small icon is the app's own icon from its ApplicationInfo.
        return new android.support.v4.app.NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon);
    }

    // ---- the reader's session (a page turned by the reader, the chapter read aloud) ----

    /** When the reader last moved in the book by an own action (a jump, a bookmark), 0 for none. */
    public static long lastUserActionTime = 0L;
    /** The online chapter that reading aloud has reached, -1 for none. */
    public static int ttsChapterId = -1;

    /** The reader moved in the book by an own action. */
    public static void markUserAction() {
        lastUserActionTime = System.currentTimeMillis();
    }

    /** The reader jumped to a bookmark: an own move like any other. */
    public static void onBookmarkJumped() {
        markUserAction();
    }

    /** A new chapter was loaded: no own move has happened in it yet. */
    public static void resetState() {
        // Only the time is cleared; ttsChapterId is left as it is.
        lastUserActionTime = 0L;
    }

    public static void recordTtsChapter(int chapterId) {
        ttsChapterId = chapterId;
    }

    /** A touch in the page's middle third (menu area), reported by its event type. */
    public static void handleMiddleTouch(Activity activity, int eventType) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // Reported against the activity as context, unlike the other reports here, which use the
        // application object.
        params.put("type", String.valueOf(eventType));
        com.qq.reader.common.monitor.RDM.stat("event_reader_middle_touch", params, activity);
    }

    /** The pay page asked for a login instead of showing a price. */
    public static void reportNeedLogin() {
        com.qq.reader.common.monitor.RDM.stat("event_paypage_need_login", null, context());
    }

    /** The pay page shown for a chapter: the server's answer code and the reader's message code. */
    public static void reportPayResult(com.qq.reader.common.protocol.ReadOnline.ReadOnlineResult result, int what) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // A null result is reported with code -1.
        params.put("code", String.valueOf(result == null ? -1 : result.getCode()));
        params.put("what", String.valueOf(what));
        com.qq.reader.common.monitor.RDM.stat("event_paypage_show", params, context());
    }

    /** The screen stays on while the reader is in front. */
    public static void setupWindow(Activity activity) {
        // FLAG_KEEP_SCREEN_ON holds only while this window is visible, and nothing in this class
        // clears it.
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Reads the display again (it may have changed while away) and gives the window its brightness. */
    public static void setupDisplay(Activity activity) {
        refreshDensity();
        applyActivityBrightness(activity, false);
    }

    /** The reader's brightness and status bar after the day/night setting. */
    public static void applyScreenSettings(Activity activity) {
        applyActivityBrightness(activity, false);
    }

    /** Night reading: the night brightness, and light status-bar icons unless lightBar. */
    public static void applyNightMode(Activity activity, boolean lightBar) {
        // Always uses the night brightness, whatever the global night flag says, and then sets the
        // status-bar icons.
        applyWindowBrightness(activity.getWindow(), true);
        updateStatusBar(activity, lightBar);
    }

    /** Mode 1 gives the backlight back to the system; any other mode applies the reader's own. */
    public static void setBacklightMode(Activity activity, int mode) {
        applyActivityBrightness(activity, mode == 1);
    }

    /** The "adjust" button: the brightness of the current day/night mode follows the system again. */
    public static void adjust(Activity activity) {
        boolean night = com.qq.reader.appconfig.AppConfig.NightModeConfig.nightMode;
        // Writes -1 under the current mode's key only, so the other mode keeps its own setting. It
        // then applies the result at once, and the window follows the system.
        activity.getSharedPreferences("READ_CONFIG", Context.MODE_PRIVATE).edit()
                .putInt(night ? "BRIGHTNESS_NIGHT_TYPE" : "BRIGHTNESS_DAY_TYPE", -1).apply();
        applyWindowBrightness(activity.getWindow(), night);
    }

    /**
     * The picture background of the reading window (the reading background type), or -1 for the
     * plain colour: at night, and for the plain types (0 and below).
     */
    public static int getBackgroundIndex(Context context, boolean night) {
        int type = com.qq.reader.appconfig.AppConfig.NightModeConfig.getReadBackgroundType(context);
        // Type 3 by day gives 3; type 3 at night, or type 0 by day, gives -1.
        return night || type <= 0 ? -1 : type;
    }

    /** The plain window colour: the night one when byNightMode and night mode is on, else the paper. */
    public static void setWindowBackground(Window window, boolean byNightMode) {
        boolean night = byNightMode && com.qq.reader.appconfig.AppConfig.NightModeConfig.nightMode;
        // Both colours have a full alpha byte, so they are opaque. With byNightMode false the
        // paper colour is used even at night.
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(night ? 0xFF1C1C1C : 0xFFF5EFDC));
    }

    /** Shows the floating audio-book button while the player holds a book; selected while it plays. */
    public static void showAudioFloating(int state, Activity activity, com.qq.reader.view.AudioFloatingWindowView view,
                                         long bookId, boolean playing, String bookName) {
        view.setTag(bookId);
        view.setContentDescription(bookName);
        view.setSelected(playing);
        // The button shows only for a positive book id. The id is kept as the view's tag and the
        // name as its content description.
        view.setVisibility(bookId > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the floating read-aloud button of a book; a tap runs the listener. */
    public static void showTtsFloating(int state, Activity activity, com.qq.reader.view.AudioFloatingWindowView view,
                                       long bookId, com.qq.reader.cservice.onlineread.OnlineTag tag, boolean playing,
                                       View.OnClickListener listener) {
        view.setTag(bookId);
        view.setContentDescription(tag == null ? null : tag.getBookName());
        view.setSelected(playing);
        view.setOnClickListener(listener);
        // Unlike showAudioFloating, this always makes the button visible whatever bookId is. A
        // null tag leaves no content description.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The task to run after the login that the pay page asked for: the window gets back the
     * brightness it had (-1: the system's), then onLoggedIn runs when the login succeeded.
     */
    public static com.qq.reader.common.login.LoginCallback createLoginTask(final int brightness, final Activity activity,
                                                                         final Runnable onLoggedIn) {
        return new com.qq.reader.common.login.LoginCallback() {
            @Override
            public void onLoginResult(int result) {
                // The brightness is restored before the result is checked, so it also comes back
                // after a failed or cancelled login. Only result 1 runs onLoggedIn.
                setWindowBrightness(activity.getWindow(), brightness);
                if (result == 1 && onLoggedIn != null) {
                    onLoggedIn.run();
                }
            }
        };
    }
}
