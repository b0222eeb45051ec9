/*
 * Gives a book-opening screen a two-step check: checkPermission chooses between a login and a
 * request, and requestPermission then sends its answer to the listener set beforehand. No licence
 * or key path is read, and the constructor keeps nothing, so the answer never depends on the book.
 * Every request ends in a failure callback.
 */
package com.qq.reader.common.drm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.login.LoginManager;

/**
 * The permission check of a copy-protected book (encrypted flag 0). A book may be opened only with
 * a licence issued for it to this user; licences are issued by the publisher's DRM service, which
 * can't be had here, so no licence is ever granted: a protected book stays behind the check
 * (asks for a login first, then reports the failed verification to its listener).
 */
public class DrmHelper {
    /** Opens at once (a granted licence). */
    public static final int RESULT_GRANTED = 0;
    /** No licence yet: permission is requested, the answer comes to the listener. */
    public static final int RESULT_REQUEST = 1;
    /** The user must log in first. */
    public static final int RESULT_NEED_LOGIN = 2;

    /** Told when the permission request fails, with its error code (-3..3, see the reader). */
    public interface DrmListener {
        void onIdentifyError(int errorCode);
    }

    /**
     * This is read when the posted callback runs, not when the request is made, so a listener set
     * or cleared in between is the one that gets told.
     */
    private DrmListener listener;

    public DrmHelper(Activity activity, String bookPath) {
    }

    public void setListener(DrmListener listener) {
        this.listener = listener;
    }

    /** The licence file kept beside the book. */
    public static String getLicensePath(String bookPath) {
        // Builds the path by adding a suffix, e.g. /sd/book.epub gives /sd/book.epub.lic; nothing
        // checks that the file exists.
        return bookPath + ".lic";
    }

    /** The key file kept beside the book. */
    public static String getKeyPath(String bookPath) {
        return bookPath + ".key";
    }

    /** RESULT_NEED_LOGIN without a login, else RESULT_REQUEST: no licence is ever held here. */
    public int checkPermission() {
        if (!LoginManager.isLoggedIn()) {
            return RESULT_NEED_LOGIN;
        }
        return RESULT_REQUEST;
    }

    /**
     * Asks for the book's licence. No DRM service answers here, so the listener is told on the
     * main thread that the verification failed (-1).
     */
    public void requestPermission(String bookId, boolean bookSquare) {
        // Posting to the main looper delays the callback even when the call is made on the main
        // thread, so the caller returns before the listener runs, and the listener may touch the
        // UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIdentifyError(-1);
                }
            }
        });
    }
}
