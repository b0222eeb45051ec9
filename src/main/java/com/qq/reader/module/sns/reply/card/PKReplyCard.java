/*
 * Renders one reply in a PK discussion thread and runs its like button. parseData fills a PkItem
 * and copies its like count and status into mAgree and mAgreeStatus, which attachView and
 * attachAgreeView draw from. Taps on the avatar or name open an author or user page, a tap on the
 * card opens the reply flow through BookClubJump, and a tap on the like area asks for login first
 * when needed before doAgreeOnMainThread. A like is shown at once, written into the item,
 * broadcast to the event listener and then sent as a ChapterEndParaiseTask; an empty body, a
 * connection error or an unexpected code is posted to the main looper to roll it back through
 * doUnAgreeOnMainThread, while codes 0 or 1 re-save the data and broadcast a resave.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkItem;
import com.qq.reader.module.sns.reply.callback.ReplyCardCallback;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * customUserMedal casts mItem to PkItem, which holds because parseData here always builds a
 * PkItem.
 */
public class PKReplyCard extends ReplyBaseCard implements ReplyCardCallback {
	public PKReplyCard(NativePage bindPage,String cardRootName, int dimension) {
		super(bindPage,cardRootName,dimension);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.pkreply_layout;
	}

	/**
	 * 0 means the current user has liked this reply and -1 means not; attachAgreeView styles only
	 * these two values. It stays -1 until parseData copies the item's status.
	 */
	public int mAgreeStatus = -1;
	/**
	 * Like count drawn on the card; doAgree, doUnAgree and refreshAgreeView keep it in step with
	 * mItem.agreeCount, and reSaveDataBuild writes it back out.
	 */
	public int mAgree;
	/**
	 * Zero-length array used only as the monitor for doAgreeOnMainThread and
	 * doUnAgreeOnMainThread, so their read-modify-write of mAgree and mAgreeStatus cannot
	 * interleave.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Users with a positive userType and a non-empty authorId open the author page and log origin
	 * "6"; every other user opens the user center and logs origin "3".
	 */
	private View.OnClickListener onUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mItem.user != null && mItem.user.userType > 0 && !TextUtils.isEmpty(mItem.user.authorId)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("origin", "6");
				RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
				JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), mItem.user.authorId, mItem.user.nickname, mItem.user.avatarUrl, null);
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("origin", "3");
			RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
			JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), mItem.user.uid, mItem.user.nickname,
					mItem.user.avatarUrl, null); 
		}
	};

	@Override
	protected boolean parseData(JSONObject jsonData) {
		boolean ret = false;
		try {
			mItem = new PkItem();
			mItem.parseData(jsonData);
			// Copied into fields so later like taps change card state without reparsing.
			mAgreeStatus = mItem.agreeStatus;
			mAgree = mItem.agreeCount;
			ret = true;
		} catch (Exception e) {
		Logger.w(TAG, e.getMessage());
			ret = false;
		}
		return ret;
	}

	@Override
	public void attachView() {
		if (mItem != null) {
			View rootView = getRootView();
			// A tap anywhere on the card that no child view consumes goes to mContentListener.
			rootView.setOnClickListener(mContentListener);

			ImageView avatar_img_mask = (ImageView) ViewUtils.findView(getRootView(),
					R.id.avatar_img_mask);

			UserCircleImageView avatar_img = (UserCircleImageView) ViewUtils.findView(
					rootView, R.id.avatar_img);
			setAvatarImage(avatar_img, mItem.user.avatarUrl, mItem.user.authorId, null);
			// The image is drawn into avatar_img, but the tap is caught by the mask view laid over
			// it.
			avatar_img_mask.setOnClickListener(onUserClickListener);

			TextView tvUserName = (TextView) ViewUtils.findView(rootView,
					R.id.reply_comment_username);
			tvUserName.setText(mItem.user.nickname);
			tvUserName.setOnClickListener(onUserClickListener);

			LinearLayout reply_comment_usermedal_container = (LinearLayout) ViewUtils
					.findView(getRootView(),
							R.id.reply_comment_usermedal_container);
			customUserMedal(reply_comment_usermedal_container);

			TextView tvPublishTime = (TextView) ViewUtils.findView(rootView,
					R.id.reply_comment_publishtime);
			// Text supplied with the data wins; only when it is null or empty is the raw timestamp
			// formatted.
			if (!DensityUtil.isNullOrEmpty(mItem.timeText)) {
				tvPublishTime.setText(mItem.timeText);
			} else {
				String publishTime = TimeFormatUtils.formatTime(mItem.timestamp);
				tvPublishTime.setText(publishTime);
			}

			TextView tv_content = (TextView) ViewUtils.findView(rootView,
					R.id.reply_comment_content);
			// Shared touch listener from ReplyBaseCard so that link spans inside the content react
			// to taps.
			tv_content.setOnTouchListener(fixClickSpanOnTouchProblemListener);
			
			/**
			 * reply_comment_content :针对回复内容做的一些处理，给引用的用户名加链接
			 */
			CharSequence charSequence = ReplyTextHelper.buildReplyContent(mItem, 
					new ReplyTextHelper.ReplyLinkClickListener() {
						@Override
						public void onLinkClick(String url) {
							JumpUtil.openWebPage(getEvnetListener().getFromActivity(), url, null);
						}
					});
			// Emotion codes are turned into images after the link spans are built, sized to the
			// content's text size.
			tv_content.setText(EmotionHelper.parseEmotion(ReaderApplication.getApplicationImp(),
					charSequence, tv_content.getTextSize()));
			attachAgreeView();
		}
	}

	/**
	 * Reads only mAgree and mAgreeStatus, so refresh can call it at any time to redraw the like
	 * area. A positive count is shown through formatCount; zero or less shows the placeholder "赞".
	 */
	private void attachAgreeView() {
		if (mItem != null) {
			TextView tvAgree = (TextView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree);
			ImageView tv_agree_tag = (ImageView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree_tag);
			tvAgree.setText(mAgree > 0 ? "" + NumberFormatUtils.formatCount(mAgree) : "赞");
			ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree_clicklayout)
					.setOnClickListener(mParaiseListener);

			// Status 0 shows the pressed icon in orange; -1 shows the normal icon in the default
			// text color.
			if (mAgreeStatus == 0) {
				tv_agree_tag.setImageResource(R.drawable.bookclub_agree_press);
				tvAgree.setTextColor(ReaderApplication
						.getApplicationImp().getResources()
						.getColor(R.color.bookclub_textorange));
			} else if (mAgreeStatus == -1) {
				tv_agree_tag.setImageResource(R.drawable.icon_new_agree_normal);
				tvAgree.setTextColor(ReaderApplication
						.getApplicationImp().getResources()
						.getColor(R.color.text_color_c103));
			}
		}

	}
	
	@Override
	protected void customUserMedal(LinearLayout usermedal_container) {
		// The medal layout is inflated only into an empty container, so repeated attachView calls
		// on the same view do not stack copies.
		if(usermedal_container.getChildCount() == 0){			
			LayoutInflater.from(usermedal_container.getContext()).inflate(R.layout.reply_comment_pk_usermedal_layout, usermedal_container, true);		
		}
		//pk阵营图标
		ImageView pkIcon = (ImageView) ViewUtils.findView(getRootView(), R.id.pk_side);
		// Camp value 1 shows the red icon, 2 the blue icon, and anything else hides the icon.
		switch (((PkItem)mItem).pk) {
		case 1:
			pkIcon.setImageResource(R.drawable.pk_camp_red);
			pkIcon.setVisibility(View.VISIBLE);
			break;
		case 2:
			pkIcon.setImageResource(R.drawable.pk_camp_blue);
			pkIcon.setVisibility(View.VISIBLE);
			break;
		default:
			pkIcon.setVisibility(View.GONE);
			break;
		}
		
		ImageView ivMonthIcon = (ImageView) ViewUtils.findView(getRootView(),R.id.month_icon);
		DensityUtil.setMonthIcon(mItem.user.monthIconType, ivMonthIcon,false);
	}

	/**
	 * Not logged in: starts login and, on result code 1, clicks the root view again so the same
	 * flow resumes. Logged in: a reply whose id contains "client_fake" only shows a wait toast;
	 * any other reply opens the reply page through BookClubJump.
	 */
	private View.OnClickListener mContentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BookClubJump bookClubJump = new BookClubJump(null);
			Bundle bundle = bookClubJump.getBundle();
			if (!isLogin()) {
				if (getEvnetListener() != null) {
					ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
							.getFromActivity();
					if (activity != null) {
						activity.setLoginNextTask(new LoginCallback() {
							@Override
							public void onLoginResult(int errorCode) {
								switch (errorCode) {
								case 1:
									getRootView().performClick();
									break;
								}
							}
						});
						activity.startLogin();
					}
				}
			} else {
				if (isFakeCard()) {
					ReaderToast.makeText(ReaderApplication
							.getApplicationImp()
							.getApplicationContext(), "正在发送回复，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else {
					bundle.putInt("function_type",
							5);
					bundle.putInt("REPLY_STATUS", getReplyStatus());
					bundle.putString("REPLY_ID", mItem.replyId);
					bundle.putInt("CTYPE", getCtype());
					bundle.putString("REPLY_USER_NAME",
							mItem.user.nickname);
					bundle.putString("REPLY_UID",
							mItem.user.uid);
					bundle.putInt("REPLY_USER_BLACK",
							mItem.user.blackStatus);
					bundle.putString("BID", String
							.valueOf(mItem.bookId));
					bundle.putString("COMMENT_ID", mItem.commentId);
					bundle.putString("PARA_TYPE_COMMENT_UID",
							mCommentUid);
					/* 此类型代表：是在点炮页面回复点炮 */
					bundle.putInt("REPLY_TYPE",
							1);
					// Passes the card's bottom edge in window coordinates; for a card drawn at y
					// 400 with height 120 the value is 520. Left out when there is no root view.
					int[] local = new int[2];
					if (getRootView() != null) {
						getRootView().getLocationInWindow(local);
						bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", local[1] + getRootView().getHeight());
					}
					bookClubJump.execute(getEvnetListener());
				}
			}
		}
	};

	


	/**
	 * Both animations are loaded once per card and reused for every tap, so each tap replaces
	 * their listener.
	 */
	private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(
			ReaderApplication.getApplicationImp(),
			R.anim.agreescale_out);
	private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(
			ReaderApplication.getApplicationImp(),
			R.anim.hasagree_shake);
	/**
	 * Bound to the main looper; network callbacks post their view updates through it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Logs the tap, then likes at once when logged in, or starts login and likes on result code 1.
	 */
	private View.OnClickListener mParaiseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mItem == null) {
				return;
			}
			RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
			// Captured at tap time, so the login callback likes the item that was tapped even if
			// mItem changes meanwhile.
			final CommentItem mEntity = mItem;
			if (!isLogin()) {
				if (getEvnetListener() != null) {
					ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
							.getFromActivity();
					if (activity != null) {
						activity.setLoginNextTask(new LoginCallback() {
							@Override
							public void onLoginResult(int errorCode) {
								switch (errorCode) {
								case 1: {
									doAgreeOnMainThread(mEntity);
								}
								}
							}
						});
						activity.startLogin();
					}
				}
			} else {
				doAgreeOnMainThread(mEntity);
			}
		}
	};

	/**
	 * Returns early for a null item, for a reply id containing "client_fake" (with a wait toast)
	 * and for an empty reply id.
	 */
	public void doAgreeOnMainThread(final CommentItem current) {
		if (current == null) {
			return;
		}
		if(current.replyId.contains("client_fake")){
			ReaderToast.makeText(ReaderApplication
					.getApplicationImp()
					.getApplicationContext(), "正在发送回复，请稍后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// View lookups and state changes run under the lock shared with doUnAgreeOnMainThread.
		synchronized (lock) {
			final TextView agree = (TextView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree);
			final ImageView agreeTag = (ImageView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree_tag);
			if (TextUtils.isEmpty(current.replyId)) {
				return;
			}
			// Already liked: only the shake animation plays; no count change and no request, so
			// repeated taps cannot count twice.
			if (mAgreeStatus == 0) {// 用户点过赞
				agreeTag.startAnimation(mUnAgreeAnimaiton);
				mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						agreeTag.setClickable(false);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						agreeTag.setClickable(true);
					}
				});
				agree.setTextColor(ReaderApplication
						.getApplicationImp()
						.getResources()
						.getColor(R.color.bookclub_textorange));
				return;
			} else { // 用户没点过赞
				// The like is shown before the server answers; with mAgree 9 this gives status 0
				// and a label of 10.
				mAgreeStatus = 0;
				mAgree ++;
				agree.setText(mAgree > 0 ? "" + NumberFormatUtils.formatCount(mAgree)
						: "赞");
				agreeTag.setImageResource(R.drawable.bookclub_agree_press);
				agreeTag.startAnimation(mAgreeAnimaiton);
				mAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						agreeTag.setClickable(false);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						agreeTag.setClickable(true);
					}
				});
				agree.setTextColor(ReaderApplication
						.getApplicationImp()
						.getResources()
						.getColor(R.color.bookclub_textorange));

				// Written into the shared item before broadcasting, so other cards and the resave
				// see the new values.
				current.agreeCount = mAgree;
				current.agreeStatus = mAgreeStatus;
				notifyRefreshOtherSameCard();
				// Request carries the book id, reply id and ctype of the liked item.
				ReaderProtocolTask task = new ChapterEndParaiseTask(
						new ProtocolTaskListener() {
							@Override
							public void onConnectionError(
									ReaderProtocolTask protocolTask, Exception e) {
								Logger.d("TPush", "onConnectionError " + e);
								// The rollback goes through mHandler so it runs on the main
								// looper.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										doUnAgreeOnMainThread(current);
									}
								});
							}

							@Override
							public void onConnectionRecieveData(
									ReaderProtocolTask protocolTask,
									String responseData, long responseTime) {

								// An empty body counts as a failure and is rolled back.
								if (TextUtils.isEmpty(responseData)) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											doUnAgreeOnMainThread(current);
										}
									});
									return;
								}
								int code;
								try {
									JSONObject jsonObj = new JSONObject(
											responseData);
									code = jsonObj
											.optInt("code");
									// Codes 0 and 1 are both taken as success; any other code
									// rolls the like back.
									if (code != 0 && code != 1) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												doUnAgreeOnMainThread(current);
											}
										});
									} else {
										// The re-save runs on the callback's thread; only the
										// broadcast is posted to the main looper.
										doReSave();
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												notifyResaveData();
											}
										});

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, current.bookId, current.replyId,
						getCtype());
				TaskScheduler.getInstance().addTask(task);
			}
		}
	}

	/**
	 * Sends function_type 1001 with sub action "resave", this card's hash code and the reply id to
	 * the event listener. Skipped when there is no item or no listener.
	 */
	public void notifyResaveData() {
		if (mItem == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("function_type",
				1001);
		bundle.putString("key_sub_action", "resave");
		bundle.putInt("key_card_hashcode", this.hashCode());
		bundle.putString("key_replyid", mItem.replyId);
		if (getEvnetListener() != null) {
			getEvnetListener().doFunction(bundle);
		}
	}

	/**
	 * Shows the failure toast first, even when the reply id is empty and nothing else changes.
	 */
	public void doUnAgreeOnMainThread(CommentItem current) {
		synchronized (lock) {
			ReaderToast.makeText(ReaderApplication.getApplicationImp(),
					"点赞失败", Toast.LENGTH_SHORT)
					.show();
			if (TextUtils.isEmpty(current.replyId)) {
				return;
			}
			TextView agree = (TextView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree);
			// The count drops only from a liked state and only while positive, so it never goes
			// below zero; 10 becomes 9.
			if (mAgreeStatus == 0) { // 如果用户已经点赞.
				if (mAgree > 0) {
					mAgree--;
					current.agreeCount = mAgree;
					agree.setText(mAgree > 0 ? "" + NumberFormatUtils.formatCount(mAgree)
							: "赞");
				}
			}
			final ImageView agreeTag = (ImageView) ViewUtils.findView(getRootView(),
					R.id.reply_comment_agree_tag);
			agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
			agree.setTextColor(ReaderApplication
					.getApplicationImp().getResources()
					.getColor(R.color.text_color_c103));
			// Status is reset to not liked whatever it was, then broadcast so listeners get the
			// restored values.
			mAgreeStatus = -1;
			current.agreeStatus = -1;
			notifyRefreshOtherSameCard();
		}
	}

	
	@Override
	public void refresh() {
		if(getRootView() != null){
			attachAgreeView();
		}
	}
	
	/**
	 * Sends function_type 1001 with sub action "refresh", the current count and status, this
	 * card's hash code and the reply id. Skipped when there is no item or no listener.
	 */
	public void notifyRefreshOtherSameCard() {
		if (mItem == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("function_type",
				1001);
		bundle.putString("key_sub_action", "refresh");
		bundle.putInt("key_agree", mAgree);
		bundle.putInt("key_agree_status", mAgreeStatus);
		bundle.putInt("key_card_hashcode", this.hashCode());
		bundle.putString("key_replyid", mItem.replyId);
		if (getEvnetListener() != null) {
			getEvnetListener().doFunction(bundle);
		}
	}

	@Override
	public boolean reSaveDataBuild(JSONObject jsonObj) throws JSONException {
		boolean resaveOk = false;
		if(jsonObj != null){
			jsonObj.put("agreestatus", mAgreeStatus);
			jsonObj.put("agree", mAgree);
			resaveOk = true;
		}
		return resaveOk;
	}

	@Override
	public void refreshAgreeView(int agree,int agreeStatus) {
		mAgree = agree;
		mAgreeStatus = agreeStatus;
		if(mItem != null){
			mItem.agreeCount = mAgree;
			mItem.agreeStatus = mAgreeStatus;
		}
		refresh();
	}

	@Override
	public void resaveData() {
		try {
			doReSave();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String replyId() {
		return mItem == null ? "" : mItem.replyId;
	}
}
