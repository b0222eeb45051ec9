/*
 * Shows a bottom-anchored, full-screen dialog saying the login state was lost and offering to log
 * in again. The queue manager calls init(), which reports ready at once, and then show(), which
 * must set STATE_SHOWING or the queue releases the popup. Re-login opens the login flow and
 * dismisses. The cancel button and a tap outside both cancel, so they end in the queue's
 * listeners. When the window appears, the expired-login notice is marked as shown.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.ixlefen.fangtang.R;

public class LoginPopup extends AdvDialog{

	public LoginPopup(Activity activity) {
		super(activity, 1, Gravity.BOTTOM);
	}

	private TextView positiveButton;
	private TextView negativeButton;
	private TextView messageView;
	private TextView titleView;
	private FrameLayout contentLayout;
	private View titleDivider;
	
	@Override
	protected int getLayoutId() {
		return R.layout.readeralertdialog;
	}

	@Override
	protected int getDialogStyle() {
		return 1;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}
	
	@Override
	public void init(AdvDialog.AdvCallback callback, Handler mHandler) {
		// Reports ready immediately, so the queue manager posts show() to the main thread without
		// waiting for any data.
		callback.onShow();
	}

	@Override
	protected void initViews(int width, int height) {
		positiveButton = (TextView) findViewById(R.id.readeralert_possitive);
		negativeButton = (TextView) findViewById(R.id.readeralert_negative);
		messageView = (TextView) findViewById(R.id.readeralert_message);
		titleView = (TextView) findViewById(R.id.readeralert_title);
		contentLayout = (FrameLayout) findViewById(R.id.readeralert_content);
		titleDivider = findViewById(R.id.readeralert_title_divider);

		titleView.setText(R.string.login_statelost);
		messageView.setText(R.string.login_needlogin);

		// 设置点击事件
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(R.string.login_relogin);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login opens with no jump parameters, then dismiss() fires the queue's dismiss
				// listener, which frees the slot and may chain the next popup.
				JumpUtil.toLogin(activity, (JumpActivityParameter) null);
				dismiss();
				RDM.stat("event_z502", null, ReaderApplication.getApplicationImp());
			}
		});

		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(R.string.login_cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling rather than dismissing goes through the queue's cancel listeners,
				// which release the slot.
				LoginPopup.this.cancel();
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				LoginManager.markLoginExpiredShown();// 标记已展示
			}
		});
	}
	
	@Override
	public void show() {
		super.show();

		// Setting STATE_SHOWING after super.show() is what keeps PopupQueueManager from releasing
		// this popup right after calling show().
		PopupQueueManager.getInstance().setState(PopupQueueManager.STATE_SHOWING);
		RDM.stat("event_z501", null, ReaderApplication.getApplicationImp());
	}
}
