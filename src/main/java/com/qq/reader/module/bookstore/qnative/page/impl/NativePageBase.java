package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

/**
 * The base of the store's server pages. By default the data comes from the server path that the
 * enter bundle names ("KEY_URL", relative to the server's root), with the common parameters.
 */
public abstract class NativePageBase extends NativePage {

    public NativePageBase(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(null, bundle.getString(BookClubJump.KEY_URL));
    }
}
