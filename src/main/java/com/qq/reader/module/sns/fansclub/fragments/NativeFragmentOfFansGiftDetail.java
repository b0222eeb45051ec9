/*
 * Shows one fan-club gift on a swipe-refresh list page and drives a single submit button that
 * exchanges or uses it. Page data arrives through handleNewData, and each successful load runs
 * updateSubmitButton. That method reads the gift item and book id from the held FansGiftPage to
 * set the button's label, enabled state and click action. Clicks go to a FansGiftExchanger created
 * in onCreate and released in onDestroy; its listener reloads the page after a successful exchange
 * or use, and on a -20 failure offers a dialog leading to the fans task screen. Logged-out users
 * are sent to login first, and a successful login reloads the page.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.item.GiftActivityItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.exchange.FansGiftExchanger;
import com.qq.reader.module.sns.fansclub.exchange.FansGiftExchanger.FansGiftExchangeListener;
import com.qq.reader.module.sns.fansclub.page.FansGiftPage;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

public class NativeFragmentOfFansGiftDetail extends NativeCommonSwipeRefreshListFragment {

	protected TextView mTitleView;
	private String giftId;
	
	private Bundle mBundle = null;
	/**
	 * Read from the "CTYPE" entry of the "key_data" argument bundle, or 0 when either is absent.
	 * It is passed on when the failure dialog opens the fans task screen.
	 */
	private int mCtype = 0;
	private FansGiftExchanger mExchangeDelagator;
	private FansGiftExchangeListener exchangeListener;
	private View layout_submit;
	private TextView tv_submit;
	
	/**
	 * Book id read from the page bundle's "bid" entry on each successful load and sent with every
	 * exchange or use request. It keeps its previous value, initially null, when the page has no
	 * bundle.
	 */
	private String bid;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mBundle = getArguments().getBundle("key_data");
		}
		if (mBundle != null) {
			mCtype = mBundle.getInt("CTYPE", 0);
		}
		// Both success callbacks reload the page so the button shows the gift's new status. A
		// failure of type -20 opens the dialog with the returned id, and any other type only shows
		// a short toast; cancel and use failure do nothing.
		exchangeListener = new FansGiftExchangeListener(){
			@Override
			public void onExchangeSuccess() {
				onUpdate();
			}

			@Override
			public void onExchangeFailed(String index, int failedType) {
				if (failedType == -20) {
					showExchangeFailedDialog(index);
				} else {
					ReaderToast.makeText(ReaderApplication.getApplicationImp(),
							ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onExchangeCancel() {
			}

			@Override
			public void onUseSuccess() {
				onUpdate();
			}

			@Override
			public void onUseFailed(String giftId, int retCode) {
				
			}
		};
		// The exchanger must exist before the first click can reach it; onDestroy releases it and
		// clears the listener.
		mExchangeDelagator = new FansGiftExchanger();
		mExchangeDelagator.setListener(exchangeListener);
		RDM.stat("event_Z245", null, ReaderApplication.getApplicationImp());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mExchangeDelagator != null) {
			mExchangeDelagator.release();
		}
		exchangeListener = null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.native_fragment_fans_gift_detail_layout;
	}

	@Override
	protected String getListViewCrashTag() {
		return null;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		View backImg = view.findViewById(R.id.profile_header_left_back);
		if (backImg != null) {
			backImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// onBackPress gets the first chance to handle the click; the hosting activity
					// is finished only when it returns false.
					if(!onBackPress()){
						getActivity().finish();
					}
				}
			});
		}
		mTitleView = (TextView) view.findViewById(R.id.profile_header_title);	
		tv_submit=(TextView) view.findViewById(R.id.btn_submit);
		layout_submit=view.findViewById(R.id.layout_submit);
	}

	@Override
	protected void setViewsData() {
		super.setViewsData();
		// The title comes from the page bundle's LOCAL_STORE_IN_TITLE entry; a missing or empty
		// value leaves the layout's own text.
		String title = mHoldPage.getPageBundle().getString(
				"LOCAL_STORE_IN_TITLE");
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	@Override
	protected void handleNewData(NativePageBase newPage, boolean isRefresh) {
		// A page flagged as load-more is appended to the held page; anything else, including a
		// null new page, replaces the held data.
		if (newPage != null && mHoldPage != null && newPage.isLoadMore()) {
			mHoldPage.addMore(newPage);			
		} else {
			mHoldPage.replaceData(newPage);
		}
	}
	
	@Override
	protected void showBasicFailedView() {
		super.showBasicFailedView();	
		// Hiding the submit area on failure keeps the button off screen when no gift is shown.
		if(layout_submit!=null){
			layout_submit.setVisibility(View.GONE);
		}		
	}	
	
	@Override
	protected void showBasicSuccessView() {
		super.showBasicSuccessView();
		// The load indicator is finished and the button rebuilt from the new data before the
		// submit area is made visible.
		if(mXListView!=null)
			mXListView.finishLoad();
		updateSubmitButton();		
		if(layout_submit!=null)
			layout_submit.setVisibility(View.VISIBLE);						
	}	
	
	/**
	 * Returns early unless the held page is a FansGiftPage with a gift item. bid is refreshed
	 * before the item check, so it updates even when the item is missing.
	 */
	private void updateSubmitButton(){
		if(mHoldPage==null || !(mHoldPage instanceof FansGiftPage)){
			return;
		}
		FansGiftPage page=(FansGiftPage)mHoldPage;
		final GiftActivityItem item=page.giftItem;
		if(page.getPageBundle()!=null){
			bid=page.getPageBundle().getString("bid");
		}
		if(item==null){
			return;
		}
		// The button is re-enabled first because it outlives reloads; a disabled state from an
		// earlier status would otherwise stick.
		tv_submit.setEnabled(true);
		// Status 0 and 1 leave the button clickable, while 2 and 3 disable it with fixed text. Any
		// other value keeps the previous text and stays enabled.
		if(item.status==0){
			tv_submit.setText("兑换");
		}else if(item.status==1){
			tv_submit.setText("使用");
		}else if(item.status==2){
			tv_submit.setText("使用中");
			tv_submit.setEnabled(false);
		}else if(item.status==3){
			tv_submit.setText("今天已兑换，明天再来");
			tv_submit.setEnabled(false);
		}
		// Each debounced click builds a bundle holding the gift id as a string, the current bid
		// and, where the status allows, an event type.
		tv_submit.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				if(item!=null){
					if (item.status==0){
						RDM.stat("event_Z246", null, ReaderApplication.getApplicationImp());
					}					
					Bundle bd = new Bundle();
					bd.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID", String.valueOf(item.giftId));

					bd.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID", bid);

					// Status 0 sends the exchange event type and status 1 the use event type; any
					// other status sends the bundle with no type.
					if(item.status==0){
						bd.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
					}else if(item.status==1){
						bd.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_USE");
					}
					if(mExchangeDelagator != null){
						// A logged-in user's request goes straight to the exchanger. Otherwise
						// login starts only on a live ReaderBaseActivity host, and a result of 1
						// only reloads the page, so the click must be repeated.
						if(LoginManager.isLoggedIn()){
							mExchangeDelagator.exchange(bd);
						}else{
							Activity activity = getActivity();
							if (activity != null && activity instanceof ReaderBaseActivity && !activity.isFinishing()) {
								ReaderBaseActivity activity2 = (ReaderBaseActivity)activity;
								LoginCallback cb = new LoginCallback() {
									
									@Override
									public void onLoginResult(int result) {
										switch (result) {
										case 1:
											onUpdate();
											break;
										default:
											break;
										}
									}									
								};
								activity2.setLoginNextTask(cb);
								activity2.startLogin();
							}
						}							
					}					
				}
						
			}
		});	
		
	}
	
	

	
	
	
	/**
	 * 显示兑换失败窗口
	 */
	public void showExchangeFailedDialog(final String bookId) {
		Activity activity = getActivity();
		// No dialog is shown for a null or empty id, or when the activity is gone or finishing.
		if (TextUtils.isEmpty(bookId) || activity == null || activity.isFinishing()) {
			return;
		}
    	
    	AlertDialog alertDialog = new AlertDialog.AlertDialogBuilder(activity)
				.setTitle(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_title))
				.setMessage(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_content))
				.setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_exchange_failed_dialog_positive_text), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
							Activity activity = getActivity();
							if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(bookId)) {
								// The id is parsed as a long book id and opens the fans task
								// screen at its day-task section, carrying mCtype.
								JumpUtil.goFansTask(activity, Long.parseLong(bookId), mCtype, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
							}
						}

					}
				})
				.setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}

					}
				})
				.create();
		if (alertDialog != null) {
			alertDialog.show();
		}
	}
}
