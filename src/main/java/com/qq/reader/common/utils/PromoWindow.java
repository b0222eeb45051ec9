/*
 * Holds a promotion time window as two static millisecond fields and tells pages whether they fall
 * inside it. The fields are loaded from WindowConfig when the class initialises and reloaded after
 * every saveWindow. A bound stored as 0 is replaced by a built-in fallback time. isWindowPage
 * combines the time check with a fixed set of native page types.
 */
package com.qq.reader.common.utils;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.WindowConfig;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookDetailPage;
import com.qq.reader.module.bookstore.qnative.page.impl.FeedPage;
import com.qq.reader.module.bookstore.qnative.page.impl.ListPage;
import com.qq.reader.module.bookstore.qnative.page.impl.UserCenterPage;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PromoWindow {
    public static long windowStart = 0;
    public static long windowEnd = 0;

    /**
     * Half-open range: true when windowStart <= now < windowEnd. If a fallback parse fails, that
     * bound stays 0, and an end of 0 makes this always false.
     */
    public static boolean isInWindow(Context context) {
        long now = System.currentTimeMillis();
        return now >= windowStart && now < windowEnd;
    }

    public static void saveWindow(Context context, long startMillis, long endMillis) {
        WindowConfig.setStart(context, startMillis);
        WindowConfig.setEnd(context, endMillis);
        // Reloading reads back the values just stored, so a saved 0 is replaced by the fallback
        // time.
        loadWindow();
    }

    public static void loadWindow() {
        Context appContext = ReaderApplication.getApplicationImp();
        windowStart = WindowConfig.getStart(appContext);
        // Fall back to a built-in start time when none is stored
        if (windowStart == 0) {
            try {
                windowStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("2018-2-15 18:00:00").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        windowEnd = WindowConfig.getEnd(appContext);
        // Fall back to a built-in end time when none is stored
        if (windowEnd == 0) {
            try {
                windowEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse("2018-2-15 22:30:00").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Runs at class initialisation, so both fields are set before any method here reads them.
        loadWindow();
    }

    /**
     * A null page fails every instanceof test, so the result is false.
     */
    public static boolean isWindowPage(NativePage page) {
        return isInWindow(ReaderApplication.getApplicationImp())
                && (page instanceof BookDetailPage
                || page instanceof ListPage
                || page instanceof UserCenterPage
                || page instanceof FeedPage);
    }
}
