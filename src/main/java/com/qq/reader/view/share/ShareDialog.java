/*
 * Builds a bottom sheet in code with one equally wide button per platform type, and turns a tap
 * into a share. shareTo sets the platform as the request code, lets the params prepare, and then
 * either delivers them at once or waits for the params' callback, which is posted to the main
 * thread. The sheet closes right after the tap in both cases, so a late answer arrives after it is
 * gone and deliver checks the activity instead. The dismiss listener forwards the close to the
 * activity when it implements the listener.
 */
package com.qq.reader.view.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.cservice.share.ShareHelper;
import com.qq.reader.share.SharePlatform;
import com.qq.reader.share.ShareParams;

/**
 * The share sheet: a row of platforms (WeChat moments and chat, QQ, Qzone, Weibo, more). A tap
 * lets the params prepare (onPrepare, then share, which may load data first) and hands them to
 * {@link ShareHelper} once they are ready. An activity that is a {@link ShareDialogListener}
 * hears when the sheet closes.
 */
public class ShareDialog {

    public interface ShareDialogListener {
        default void onShareDialogDismiss() {
        }
    }

    private final Activity activity;
    private final ShareParams params;
    private final Dialog dialog;
    /**
     * Callbacks from ShareParams.share may come on any thread, so they are posted through this
     * handler before touching views or showing toasts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShareDialog(Activity activity, ShareParams params) {
        this.activity = activity;
        this.params = params;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildContent());
        dialog.setCanceledOnTouchOutside(true);
        // Bottom gravity and full width make the dialog a sheet. getWindow can return null, hence
        // the check.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Tested at dismiss time, so it covers cancel, a tap outside and the close after a
                // share alike.
                if (ShareDialog.this.activity instanceof ShareDialogListener) {
                    ((ShareDialogListener) ShareDialog.this.activity).onShareDialogDismiss();
                }
            }
        });
    }

    /**
     * Shares a note: the book's id keys the link and cover, the book's name and the note's text
     * make the message; the share type (2: the note has a chapter, 1: none) goes in the flags.
     */
    public ShareDialog(Activity activity, com.qq.reader.readengine.model.BookNote note, int shareType) {
        this(activity, new com.qq.reader.share.platform.NoteShare()
                .setTitle(String.valueOf(note.getBookId()))
                .setContent(note.getBookName())
                .setSummary(note.getNoteContent())
                .setFlags(shareType));
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(R.string.share_to);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, pad, 0, pad);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every int from the first to the last platform constant becomes a button, so those
        // constants must stay consecutive and in display order.
        for (int type = ShareHelper.PLATFORM_WX_CIRCLE; type <= ShareHelper.PLATFORM_MORE; type++) {
            final SharePlatform platform = new SharePlatform(type);
            TextView item = new TextView(activity);
            item.setText(platform.getName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER);
            Drawable icon = activity.getResources().getDrawable(platform.getIcon());
            // setCompoundDrawables draws with the drawable's bounds, so they are set first: a 40
            // dp square icon above the name.
            icon.setBounds(0, 0, dp(40), dp(40));
            item.setCompoundDrawables(null, icon, null, null);
            item.setCompoundDrawablePadding(dp(4));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(platform.getType());
                }
            });
            // Width 0 with weight 1 shares the row equally among the buttons.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView cancel = new TextView(activity);
        cancel.setText(R.string.share_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setPadding(0, dp(8), 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Shares on the platform: at once when the params are ready, else when their load answers.
     */
    void shareTo(final int platform) {
        // The request code is set before onPrepare and share, so both see the chosen platform.
        params.setRequestCode(platform);
        params.onPrepare();
        // A true result means the params are usable now; otherwise the callback decides later.
        boolean ready = params.share(activity, new ShareParams.ShareCallback() {
            @Override
            public void onSuccess(final ShareParams prepared) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(platform, prepared);
                    }
                });
            }

            @Override
            public void onFailure() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                        // The failure is reported through ShareHelper with false, in addition to
                        // the toast.
                        ShareHelper.sendResult(activity, false);
                    }
                });
            }
        });
        if (ready) {
            deliver(platform, params);
        }
        // Closes the sheet whether the share went out now or waits for the callback.
        dismiss();
    }

    private void deliver(int platform, ShareParams prepared) {
        // A callback that comes after the activity began finishing does nothing, not even a toast.
        if (activity.isFinishing()) {
            return;
        }
        if (!ShareHelper.share(activity, platform, prepared)) {
            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void show() {
        // Skipped while the activity is finishing, since its window is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Checked, so a second call (for example from the cancel button after shareTo already
        // closed the sheet) does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates: 16 dp is 24 px at density 1.5 and 32 px at density
        // 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
