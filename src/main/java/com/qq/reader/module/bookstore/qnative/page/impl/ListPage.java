/*
 * A store list page that loads its data from the server path named in its enter bundle, with
 * nothing added to the base page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * A list page of the store (books of a column, a category ...), loaded from the server path that
 * its enter bundle names.
 */
public class ListPage extends NativePageBase {
    public ListPage(Bundle arguments) {
        super(arguments);
    }
}
