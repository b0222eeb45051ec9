/*
 * Gives store fragments a main-looper Handler whose callback is the fragment, so messages are
 * handled on the main thread through handleMessageImp. It also holds a map of tab arguments and a
 * title, and offers empty hooks for the load steps.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * The base of the store's fragments: a handler on the main thread whose messages go to
 * {@link #handleMessage(Message)}, the arguments a tab hands it as a map, and its tab title.
 */
public class BaseFragment extends Fragment implements Handler.Callback {
    /**
     * Made with the fragment as its callback; when handleMessageImp returns false, the message
     * falls through to the Handler's own handleMessage.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private HashMap<String, Object> mHashArguments;
    private String mTitle;

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return handleMessageImp(msg);
    }

    /** The fragment's own messages; true when handled. */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public android.content.Context getApplicationContext() {
        // Comes from the application class, not from the fragment's host.
        return com.qq.reader.ReaderApplication.getApplicationImp();
    }

    public void setHashArguments(HashMap<String, Object> args) {
        mHashArguments = args;
    }

    public HashMap<String, Object> getHashArguments() {
        // Null until setHashArguments is called.
        return mHashArguments;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Hooks for a fragment that loads its data in steps. */
    public void onPreLoad() {
    }

    public void onLoading() {
    }

    public void onLoadFinished() {
    }
}
