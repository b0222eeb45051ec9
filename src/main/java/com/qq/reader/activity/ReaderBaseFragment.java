/*
 * Sends every handler message to handleMessageImp, which subclasses override, and gives callers
 * the application object as their context.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.os.Message;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * A fragment whose handler messages go to handleMessageImp.
 */
public abstract class ReaderBaseFragment extends BaseFragment {

    @Override
    public boolean handleMessage(Message msg) {
        return handleMessageImp(msg);
    }

    /**
     * Returns false, meaning not handled, so a subclass hands on the codes it does not know by
     * calling super.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public Context getApplicationContext() {
        return ReaderApplication.getApplicationImp();
    }
}
