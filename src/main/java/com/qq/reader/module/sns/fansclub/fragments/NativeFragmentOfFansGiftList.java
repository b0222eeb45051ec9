/*
 * Lists a fan club's gifts in sections on a grid page, with a fan-value header first and a footer
 * last. An anonymous FansGiftGridAdapter builds them from the held GiftSectionPage's items.
 * Exchange or use requests reach doFunction as bundles and pass to a FansGiftExchanger that lives
 * from onCreate to onDestroy. Its listener reloads the page on success; on failure it shows a
 * toast or, for type -20, a dialog leading to the fans task screen. Actions that need login start
 * it on the hosting ReaderBaseActivity and reload the page when login reports 1, and the page also
 * reloads on every resume after the first.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.GiftSectionPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.adapter.FansGiftGridAdapter;
import com.qq.reader.module.sns.fansclub.exchange.FansGiftExchanger;
import com.qq.reader.module.sns.fansclub.exchange.FansGiftExchanger.FansGiftExchangeListener;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

public class NativeFragmentOfFansGiftList extends NativeCommonGridViewFragment {
	
	private FansGiftExchanger mExchangeDelegator;
	private FansGiftExchangeListener exchangeListener;
	protected TextView mTitleView;
	/**
	 * True until the first onResume, so only later resumes reload the page.
	 */
	private boolean firstResume = true;


	private Bundle mBundle = null;
	/**
	 * Read from the "CTYPE" entry of the "key_data" argument bundle, or 0 when either is absent.
	 * It is passed to the fans task screen from the failure dialog.
	 */
	private int mCtype = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Success of either exchange or use reloads the page to show new gift states. Failure type
		// -20 opens the dialog with the returned id, and other types show a short toast.
		exchangeListener = new FansGiftExchangeListener() {
			@Override
			public void onExchangeSuccess() {
				onUpdate();
			}

			@Override
			public void onExchangeFailed(String index, int errorCode) {
				if (errorCode == -20) {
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
			public void onUseFailed(String scrollType, int retCode) {
			}
		};
		mExchangeDelegator = new FansGiftExchanger();
		if (mExchangeDelegator != null) {
			mExchangeDelegator.setListener(exchangeListener);
		}
		if (getArguments() != null) {
			mBundle = getArguments().getBundle("key_data");
		}
		if (mBundle != null) {
			mCtype = mBundle.getInt("CTYPE", 0);
		}
		RDM.stat("event_Z242", null, ReaderApplication.getApplicationImp());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mExchangeDelegator != null) {
			mExchangeDelegator.release();
		}
		exchangeListener = null;
	}

	/**
	 * Bundles without a non-empty FANS_GIFT_EXCHANGE_EVENT_TYPE are ignored, and others go to the
	 * exchanger when logged in. Otherwise login starts on a live ReaderBaseActivity host, and a
	 * result of 1 only reloads the page without resending the request.
	 */
	@Override
	public void doFunction(Bundle bundle) {
		if (null == bundle) {
			return;
		}
		if (!TextUtils.isEmpty(bundle.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE"))) {
			if (mExchangeDelegator != null) {
				if(LoginManager.isLoggedIn()){
					mExchangeDelegator.exchange(bundle);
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

	@Override
	public void onResume() {
		super.onResume();
		// The first resume only clears the flag; each later one calls onUpdate to reload.
		if (firstResume) {
			firstResume = false;
		} else {
			onUpdate();
		}
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);
		View backImg = root.findViewById(R.id.profile_header_left_back);
		if (backImg != null) {
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onBackPress gets the first chance; the activity is finished only when it
					// returns false.
					if(!onBackPress()){
						getActivity().finish();
					}
				}
			});
		}
		
		mTitleView = (TextView) root.findViewById(R.id.profile_header_title);

	}

	@Override
	protected void showBasicSuccessView() {
		super.showBasicSuccessView();
	}	
	

	@Override
	protected ComicChapterAdapter getGridviewAdapter() {
		// Every adapter method reads the fragment's held page through holdPage and treats anything
		// other than a GiftSectionPage as empty.
		return new FansGiftGridAdapter(ReaderApplication.getApplicationImp()){
			@Override
			public int getItemType(int position) {
				// Returns the item's own type, or 0 when the page is not a GiftSectionPage, the
				// position is past the list, or the item is null.
				if (holdPage != null && holdPage instanceof GiftSectionPage) {
					GiftSectionPage tempPage = (GiftSectionPage) holdPage;
					if (tempPage != null && tempPage.items != null && position < tempPage.items.size()) {
						GiftSectionPage.GiftSectionItem item = tempPage.items.get(position);
						if (item != null) {
							return item.type;
						}
					}
				}
				return 0;
			}

			@Override
			public int getItemCount() {
				// The count includes the header and footer entries, because they are items in the
				// same list.
				if (holdPage != null && holdPage instanceof GiftSectionPage) {
					GiftSectionPage tempPage = (GiftSectionPage) holdPage;
					if (tempPage != null && tempPage.items != null) {
						return tempPage.items.size();
					}
				}
				return 0;
			}
			
			@Override
			public View getItemView(final int position, View convertView,
					ViewGroup parent) {
				if (holdPage != null && holdPage instanceof GiftSectionPage) {
					GiftSectionPage tempPage = (GiftSectionPage) holdPage;
					// Position 0 is always the fan-value header. For example, with 4 items,
					// position 0 is the header, 1 and 2 are section headers, and 3 is the footer.
					// A new view is inflated on every call; convertView is replaced, not reused.
					if(position==0){
						convertView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_login_header_layout, null);
						setLoginHeaderView(convertView, tempPage);
						return convertView;
					}
					else if(position>0 && tempPage.items!=null && position==tempPage.items.size()-1){
						// The position > 0 test lets a one-item list show just the header, with no
						// footer.
						convertView=View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_footer_layout, null);
						TextView tv_title=(TextView)convertView.findViewById(R.id.tv_title);
						GiftSectionPage.GiftSectionItem item = tempPage.items.get(position);
						if (item != null) {
							tv_title.setText(item.title);
						}
						return convertView;
					}
					else if (tempPage != null && tempPage.items != null && position < tempPage.items.size()) {
						// Middle positions are section titles drawn in fake bold with their
						// divider shown.
						convertView = View.inflate(ReaderApplication.getApplicationImp(), R.layout.fans_gift_list_header_view_layout, null);
						TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
						TextPaint paint=tv_header.getPaint();
						if(paint!=null){
							paint.setFakeBoldText(true);
						}						
						convertView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
						GiftSectionPage.GiftSectionItem item = tempPage.items.get(position);
						if (item != null) {
							tv_header.setText(item.title);							
						}
						return convertView;
					}					
				}
				// Reached when the page is not a GiftSectionPage or the position falls outside the
				// items.
				return null;
			}		
		};
	}
	
	@Override
	protected void setViewsData() {
		super.setViewsData();
		// The title comes from the page bundle's LOCAL_STORE_IN_TITLE entry; an empty value leaves
		// the layout text.
		String title = mHoldPage.getPageBundle().getString(
				"LOCAL_STORE_IN_TITLE");
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}


	
	@Override
	protected int getLayoutResId() {
		return R.layout.native_fragment_fans_gift_list_layout;
	}
	
	

	@Override
	protected void handleNewData(NativePageBase newPage, boolean isRefresh) {
		// A load-more page is appended to the held page; any other result, null included, replaces
		// it.
		if (newPage != null && mHoldPage != null && newPage.isLoadMore()) {
			mHoldPage.addMore(newPage);			
		} else {
			mHoldPage.replaceData(newPage);
		}
	}
	
	/**
	 * Fills the header from the first item: its url drives the help icon, and its title is the fan
	 * value shown to logged-in users.
	 */
	private void setLoginHeaderView(View headerView,GiftSectionPage page){
		if(headerView==null){
			return;
		}
		TextView tv_desc=(TextView)headerView.findViewById(R.id.tv_desc);
		TextView tv_number=(TextView)headerView.findViewById(R.id.tv_number);
		TextView tv_login=(TextView)headerView.findViewById(R.id.tv_login);
		ImageView img_help=(ImageView)headerView.findViewById(R.id.img_help);
		
		tv_desc.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_task_fansvalue));
		//粉丝值
		GiftSectionPage.GiftSectionItem fansItem=null;
		// The help icon is wired only when a first item exists; any exception from opening its url
		// is caught and printed.
		if(page.items!=null && page.items.size()>0){
			fansItem=page.items.get(0);
			if(fansItem!=null){				
				final String url = fansItem.url;
				img_help.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity activity=getActivity();
						if(activity!=null && !activity.isFinishing()){
							try {
								URLCenter.excuteURL(activity, url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					}
				});
			}
		}
		// When logged in with no first item, the number and login views keep their inflated
		// visibility.
		if(LoginManager.isLoggedIn()){
			if(fansItem!=null){
				tv_number.setText(fansItem.title);
				tv_number.setVisibility(View.VISIBLE);
				tv_login.setVisibility(View.GONE);
			}				
		}else{
			// Logged-out users see a login prompt in place of the number.
			tv_number.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			tv_login.setText("登录查看");
        	tv_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A result of 1 reloads the page, which rebuilds this header in its logged-in
					// form.
					LoginCallback cb = new LoginCallback() {
						@Override
						public void onLoginResult(int loginResult) {
							switch (loginResult) {
							case 1:
							    onUpdate();
								break;
							default:
								break;
							}
						}
						
					};
					Activity activity = getActivity();
					// Login only starts from a live ReaderBaseActivity host; elsewhere the click
					// does nothing.
					if (activity != null && !activity.isFinishing() && activity instanceof ReaderBaseActivity) {
						((ReaderBaseActivity)activity).setLoginNextTask(cb);
						((ReaderBaseActivity)activity).startLogin();
					}
				}
			});  
		}
		
	}
	
	
	
	public void showExchangeFailedDialog(final String bookId) {
		Activity activity = getActivity();
		// No dialog is shown for a null or empty id, or when the activity is gone or finishing.
		if (null == bookId || bookId.length() == 0 || activity == null || activity.isFinishing())
			return;
    	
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
								// screen at its day-task section with mCtype.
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
