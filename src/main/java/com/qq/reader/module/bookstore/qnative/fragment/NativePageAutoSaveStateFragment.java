/*
 * Base fragment that owns a NativePage and routes saved state and card events. onSaveInstanceState
 * stores a nested bundle that subclasses fill in onSaveState. onActivityCreated passes that bundle
 * to onRestoreState, or calls onFirstTimeLaunched when there is none. Handler messages go to
 * handleMessageImp, and card functions arrive through doFunction.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * A fragment that holds a native page and keeps what it needs to build the page again in its
 * saved state: the first start runs {@link #onFirstTimeLaunched()}, a start from saved state
 * {@link #onRestoreState(Bundle)}. It is its cards' {@link EventListener}.
 */
public abstract class NativePageAutoSaveStateFragment extends BaseFragment implements EventListener {
    private static final String KEY_SAVED_STATE = "native_page_state";

    public NativePage mHoldPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses that show anything override it.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null savedInstanceState, or one without the nested bundle, counts as a first launch;
        // an empty nested bundle still counts as a restore.
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_SAVED_STATE);
        if (state != null) {
            onRestoreState(state);
        } else {
            onFirstTimeLaunched();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fresh bundle is always stored, even when onSaveState adds nothing, so any re-creation
        // after a save goes to onRestoreState.
        Bundle state = new Bundle();
        onSaveState(state);
        outState.putBundle(KEY_SAVED_STATE, state);
    }

    protected void onFirstTimeLaunched() {
    }

    protected void onRestoreState(Bundle bundle) {
    }

    protected void onSaveState(Bundle bundle) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return handleMessageImp(msg);
    }

    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    /** The page's data changed: show it again. */
    public void notifyData() {
    }

    public void refresh() {
    }

    public Context getApplicationContext() {
        return ReaderApplication.getApplicationImp();
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    /**
     * Function 0 opens the page the bundle names; other functions go to the host activity when it
     * is a listener (the screen's own functions). Fragments that do more override this.
     */
    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Activity activity = getActivity();
        // A bundle without the function key reads as 0 and so opens a page; a non-zero function is
        // dropped when the host activity is not an EventListener.
        if (bundle.getInt(BookClubJump.KEY_FUNCTION_TYPE, 0) == 0) {
            new BookClubJump(bundle).jump(activity);
        } else if (activity instanceof EventListener) {
            ((EventListener) activity).doFunction(bundle);
        }
    }
}
