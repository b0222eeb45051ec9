/*
 * Looks a book's net id up, as decimal text, in a string set in the app-wide read settings to
 * answer whether it may be read aloud; the handle keeps no state of its own.
 */
package com.qq.reader.common.db.handle;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig;

import java.util.Collections;
import java.util.Set;

/**
 * The books whose rights forbid reading them aloud: their net ids, kept in the reader's settings
 * under "TTS_LIMITED_BOOKS". A book not named there may be read aloud.
 */
public class TtsCopyrightHandle {
    private static final TtsCopyrightHandle INSTANCE = new TtsCopyrightHandle();

    public static TtsCopyrightHandle getInstance() {
        return INSTANCE;
    }

    public boolean isTtsAllowed(Context context, long bookNetId) {
        Set<String> limited = context.getApplicationContext().getSharedPreferences(AppConfig.READ_CONFIG, Context.MODE_PRIVATE)
                .getStringSet("TTS_LIMITED_BOOKS", Collections.<String>emptySet());
        // A missing set counts as empty, so every book is allowed until ids are stored; e.g. id
        // 1234 is refused only when "1234" is in the set.
        return !limited.contains(String.valueOf(bookNetId));
    }
}
