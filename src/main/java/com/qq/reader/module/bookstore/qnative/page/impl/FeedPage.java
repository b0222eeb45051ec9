package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * A page of the store's feed, loaded from the server path that its enter bundle names.
 */
public class FeedPage extends NativePageBase {
    public FeedPage(Bundle arguments) {
        super(arguments);
    }
}
