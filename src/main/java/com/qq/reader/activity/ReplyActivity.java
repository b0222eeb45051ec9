/*
 * Shows a reply box that slides in from the bottom over a mask and hands the typed text to a
 * caller-supplied callback. Callers put a ReplyCallback in the static replyCallback field before
 * opening the screen; onCreate records it, and onDestroy clears the field only if it still holds
 * that callback. Sending calls submit with a weak reference to this screen and closes only when
 * submit returns true; touching the mask hides the keyboard and closes.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;

public class ReplyActivity extends Activity {

    private ReplyView replyView;
    private NightModeMask windowHelper;
    /** The callback this screen was started with. */
    private ReplyCallback startCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry slides in from the bottom.
        overridePendingTransition(R.anim.slide_in_bottom, 0);
        super.onCreate(savedInstanceState);
        startCallback = replyCallback;
        setContentView(R.layout.reply_activity);
        initViews();
    }

    private void initViews() {
        windowHelper = new NightModeMask(this, true);
        windowHelper.setContainerId(R.id.root);

        replyView = (ReplyView) findViewById(R.id.view_reply);
        replyView.setVisibility(View.VISIBLE);
        View viewMask = findViewById(R.id.click_mask);
        viewMask.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // One touch produces several events; the isFinishing check keeps later events from
                // calling finish again, and returning true consumes them all.
                if (!ReplyActivity.this.isFinishing()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyView.getWindowToken(), 0);
                    finish();
                }
                return true;
            }
        });

        replyView.setMask(viewMask);
        replyView.setParentLayout((ViewGroup) findViewById(R.id.root));
        replyView.setReplyActionListener(new ReplyView.ReplyActionListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onSend(CharSequence content) {
                String contentStr = content.toString();
                // With no callback set, or a false return from submit, the screen stays open.
                if (replyCallback != null) {
                    // The weak reference lets the callback reach this screen without keeping it in
                    // memory.
                    if (replyCallback.submit(contentStr, new WeakReference<Activity>(ReplyActivity.this))) {
                        finish();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence content) {

            }

            @Override
            public boolean canSend() {
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The night-mode mask is refreshed when the screen starts and hidden when it stops.
        windowHelper.refreshMask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        windowHelper.hideMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DensityUtil.Keyboard.hideSoftInput(replyView.getWindowToken(), this);
        // The field is static, so it is cleared here to stop it holding the caller after this
        // screen is gone; a screen made again (on rotation) keeps it, and so does a newer screen
        // that set its own.
        if (!isChangingConfigurations() && replyCallback == startCallback) {
            replyCallback = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so this close uses the slide-out animation; both the mask
        // touch and a successful send close through here.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }


    public interface ReplyCallback {
        /**
         * Returns whether the text was accepted; only true closes the screen.
         */
        boolean submit(String text, WeakReference<Activity> activity);
    }

    /**
     * Static so the opening screen can set it before starting this one; it can outlive the screen,
     * hence the check in onDestroy.
     */
    public static ReplyCallback replyCallback;
}
