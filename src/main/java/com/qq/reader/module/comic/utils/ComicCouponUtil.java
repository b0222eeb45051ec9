/*
 * Holds the coupon screen's network calls and a text-styling helper. collectGift disables the
 * button, sends the collect request through TaskScheduler, and deliver passes the outcome back, on
 * the given handler when there is one. Button and listener are held only weakly, so a screen that
 * goes away is not kept alive and simply gets no callback. requestCheck reports a done task and
 * ignores the answer, and notifyCouponCollected asks the screen to reload.
 */
package com.qq.reader.module.comic.utils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * The comic coupon screen's server calls (collect a coupon package, report a done task) and the
 * styled texts its cards show.
 */
public class ComicCouponUtil {
    /** Collect a coupon package: pid and giftType. */
    public static final String COLLECT_URL = AppConfig2.BASE_URL + "comic/coupon/collect?";
    /** A coupon task was done: type (2 the entrance was opened, 3 a good book was opened). */
    public static final String CHECK_URL = AppConfig2.BASE_URL + "comic/coupon/check?type=";

    /** What became of a collect request; called on the handler's thread. */
    public interface GiftListener {
        /**
         * error is the server's "msg" when there was one, otherwise null.
         */
        void onFail(String error);

        void onSuccess();
    }

    /** A package to collect: its pid, the book it came with (may be null) and the gift type. */
    public static class GiftRequest {
        public final String pid;
        public final String bid;
        public final int giftType;

        /**
         * bid may be null or empty, and then toQuery leaves it out.
         */
        public GiftRequest(String pid, String bid, int giftType) {
            this.pid = pid;
            this.bid = bid;
            this.giftType = giftType;
        }

        /**
         * Values are URL-encoded, e.g. pid "a b", giftType 3 and no bid give "pid=a+b&giftType=3".
         */
        String toQuery() {
            StringBuilder sb = new StringBuilder();
            sb.append("pid=").append(encode(pid)).append("&giftType=").append(giftType);
            if (!TextUtils.isEmpty(bid)) {
                sb.append("&bid=").append(encode(bid));
            }
            return sb.toString();
        }
    }

    /**
     * Asks the server for the package. The button is disabled while the request runs and enabled
     * again when it fails; the listener hears the result on the handler.
     */
    public static void collectGift(GiftRequest request, final WeakReference<TextView> button, final Handler handler,
                                   final WeakReference<GiftListener> listener) {
        if (request == null) {
            return;
        }
        // A button already collected by the garbage collector is simply not touched.
        TextView view = button != null ? button.get() : null;
        if (view != null) {
            view.setEnabled(false);
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                String error = null;
                boolean ok = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    // Success needs a numeric "code" of 0; a missing code counts as -1 and thus as
                    // failure.
                    ok = obj.optInt("code", -1) == 0;
                    error = obj.optString("msg", null);
                } catch (Exception e) {
                    error = null;
                }
                deliver(ok, error, button, handler, listener);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // Network errors fail with no message, the same way unparsable bodies do.
                deliver(false, null, button, handler, listener);
            }
        });
        // The query is appended after the "?" that COLLECT_URL already ends with.
        task.setUrl(COLLECT_URL + request.toQuery());
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Runs the result on the handler's thread when a handler is given, otherwise at once on the
     * thread that received the network answer.
     */
    private static void deliver(final boolean ok, final String error, final WeakReference<TextView> button,
                                Handler handler, final WeakReference<GiftListener> listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                TextView view = button != null ? button.get() : null;
                // The button is enabled again only on failure; after a success it stays disabled.
                if (!ok && view != null) {
                    view.setEnabled(true);
                }
                GiftListener l = listener != null ? listener.get() : null;
                // If the listener was collected, the button is still handled but no callback
                // happens.
                if (l == null) {
                    return;
                }
                if (ok) {
                    l.onSuccess();
                } else {
                    l.onFail(error);
                }
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /** Tells the server that a coupon task of this type was done. */
    public static void requestCheck(int type) {
        // Both callbacks are empty, so the answer and any error are ignored.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        });
        task.setUrl(CHECK_URL + type);
        TaskScheduler.getInstance().addTask(task);
    }

    /** A coupon was collected: the screen reloads its list (function_type 4). */
    public static void notifyCouponCollected(EventListener listener) {
        if (listener == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(BookClubJump.KEY_FUNCTION_TYPE, 4);
        listener.doFunction(bundle);
    }

    /** text in the given size (dp), colour and, if bold, bold. */
    public static CharSequence buildStyledText(String text, int sizeDp, int color, boolean bold) {
        // A null text gives an empty string rather than a span.
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        // The true flag makes the size count in dp, not pixels; every span covers the whole text.
        s.setSpan(new AbsoluteSizeSpan(sizeDp, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * A null value is encoded as an empty string, and an encoding failure also yields "".
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
