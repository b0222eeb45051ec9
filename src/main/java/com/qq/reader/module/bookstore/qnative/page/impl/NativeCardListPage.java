/*
 * A list page whose rows are each one card of the reply, adding nothing to NativeListPage.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/** A list page whose rows are whole cards (each row one card of the reply). */
public abstract class NativeCardListPage extends NativeListPage {
    public NativeCardListPage(Bundle arguments) {
        super(arguments);
    }
}
