/*
 * Shows a card with one row per item parsed from "list". Each row has a book name and a praise
 * button, and the two rows with the highest praise counts get a label. parseData builds
 * UserInfoItem objects and stores the top-two positions in fisrt and second, and attachView
 * rebuilds every row through addPariseView. selfPrepareData starts a PraiseInfoTask. Its response
 * updates each item's count and praised flag, then refrehAllView re-ranks the items on the main
 * looper, adds any missing rows and rebinds all rows through refreshView. A successful sendParise
 * restyles the pressed button and starts the info request again.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.readertask.ReaderTaskHandler;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.UserInfoItem;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveMultiCard  extends SecondPageBaseCard {
	
    /**
     * Type codes for exposureStatics: 1 reports exposure under the key "bid", 2 under "jump".
     */
    public final static int	STATICS_TYPE_BOOK	= 1;
    public final static int	STATICS_TYPE_JZBTN	= 2;
	
	public ActiveMultiCard(NativePage bindPage, String cardRootId) {
		super(bindPage, cardRootId);
	}


	@Override
	public int getResLayoutId() {
		return R.layout.secondpage_active_multi_item_card;
	}
	
	private LayoutInflater mLayoutInflater;
	private LinearLayout mContainerView;
	/**
	 * Holds the inflated rows in the same order as getItemList, because refreshView looks a row up
	 * by item position; it is cleared whenever the container is emptied.
	 */
	private ArrayList<View> mViewSize = new ArrayList<View>();
	/**
	 * Item positions of the two highest praise counts. Both start at 0, so item 0 counts as top
	 * before any ranking, and with a single item second keeps its previous value.
	 */
	int fisrt = 0;
	int second = 0;
	
	@Override
	public void attachView() {
		
		setTitleView();
		
		//统计卡片曝光
		statColumnExposure();
		
		mLayoutInflater = (LayoutInflater) ReaderApplication.getApplicationImp()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContainerView = (LinearLayout) ViewUtils.findView(getRootView(),R.id.book_topraise_list);
		// A child count is never negative, so every attach empties the container and the rows
		// below are rebuilt from scratch.
		if (mContainerView.getChildCount() >= 0)
			mContainerView.removeAllViews();

		if (mContainerView.getChildCount() <= 0) {
			mViewSize.clear();
			for (int i = 0; i < getItemList().size(); i++) {
				// Rows are created in list order, so row index i matches item i.
				addPariseView(i, (fisrt == i || second == i), "" + mDis);
			}
		}
	}
	
	// Positions of the two most praised items, or of the only item
	private int[] getBiggestTwo() {

		// Stays null when the item list is empty, so callers must check for null.
		int[] maxTwo = null;
		ArrayList<PraiseRankItem> rankList = new ArrayList<PraiseRankItem>();
		for (int i = 0; i < getItemList().size(); i++) {
			PraiseRankItem item = new PraiseRankItem();
			item.position = i;
			UserInfoItem infoItem = (UserInfoItem) getItemList().get(i);
			item.praiseCount = infoItem.getPraiseCount();
			rankList.add(item);
		}
		// Sorts by praise count, highest first; Collections.sort is stable, so equal counts keep
		// list order, e.g. counts [5, 9, 5] rank positions 1, 0, 2.
		Collections.sort(rankList, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareItems((PraiseRankItem) lhs, (PraiseRankItem) rhs);
			}

			public int compareItems(PraiseRankItem lhs, PraiseRankItem rhs) {

				if (lhs.praiseCount > rhs.praiseCount) {
					return -1;
				} else if (lhs.praiseCount < rhs.praiseCount) {
					return 1;
				}
				return 0;
			}

		});

		// The result has length 2, length 1 or is null, depending on the item count.
		if (rankList.size() >= 2) {
			maxTwo = new int[2];
			maxTwo[0] = rankList.get(0).position;
			maxTwo[1] = rankList.get(1).position;
		}else if(rankList.size() == 1){
			maxTwo = new int[1];
			maxTwo[0] = rankList.get(0).position;
		}

		return maxTwo;
	}
	
	private void refrehAllView(){
		
		int[] maxTwo = getBiggestTwo();
		
		if(maxTwo != null){
			
			// Copies the ranking into the shared fields; with one item only fisrt changes.
			for (int i = 0; i < maxTwo.length; i++) {
				if(i == 0){
					fisrt = maxTwo[i];
				}else if(i == 1){
					second = maxTwo[i];
				}
			}
			
		}
		
		// Adds rows only for items beyond those already inflated, keeping the index match in
		// mViewSize.
		if(mViewSize.size() < getItemList().size()){
			String pageNameTamp = "" + System.currentTimeMillis();
			for (int i = mViewSize.size(); i < getItemList().size(); i++) {
				addPariseView(i, (fisrt == i || second == i), pageNameTamp);
			}
			
		}

		for (int i = 0; i < getItemList().size(); i++){
			boolean isLabel = false;
			if (fisrt == i || second == i) {
				isLabel = true;
			}
			refreshView(i, isLabel);
				
		}
		
	}
	
	/**
	 * Rebinds an existing row in place. Unlike addPariseView it records no click stats and sends
	 * no exposure stats.
	 */
	private void refreshView(final int position, boolean isPraiseMax) {

		// Returns early when attachView has not run yet, since no rows exist then.
		if (mLayoutInflater == null)
			return;

		final View addView = mViewSize.get(position);
		if (addView == null)
			return;

		final UserInfoItem item = (UserInfoItem) getItemList().get(position);

		TextView name = (TextView) addView.findViewById(R.id.book_name);
		ImageView label = (ImageView) addView.findViewById(R.id.book_level);
		LinearLayout pariseLayout = (LinearLayout) addView.findViewById(R.id.book_parise);
		final TextView pariseTxt = (TextView) addView.findViewById(R.id.book_parise_txt);
		final ImageView pariseImg = (ImageView) addView.findViewById(R.id.book_parise_img);

		if (isPraiseMax && item.getPraiseCount() > 0) {
			label.setVisibility(View.VISIBLE);
			name.setMaxWidth(ReaderApplication.getApplicationImp().getResources()
					.getDimensionPixelOffset(R.dimen.free_item_text_max_width));
		} else {
			label.setVisibility(View.GONE);
			name.setMaxWidth(ReaderApplication.getApplicationImp().getResources()
					.getDimensionPixelOffset(R.dimen.free_item_text_max_width)
					+ ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.free_item_icon_width));
		}

		// A count of zero or less shows the fixed label text instead of a number.
		if (item.getPraiseCount() > 0) {
			pariseTxt.setText(item.getPraiseCountText() + "");
		} else {
			pariseTxt.setText("集赞");
		}

		name.setText(item.getBookName());
		name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.openDetail(getEvnetListener());
			}
		});
		pariseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Not logged in: login is started through the event listener instead of sending
				// the praise.
				if (isLogin()) {
					sendParise(pariseImg, pariseTxt, pariseLayout, item.getBookId());
				} else {
					item.login(getEvnetListener());
				}

			}

		});

		// The praised state uses the pressed image, filled background and white text; the other
		// state uses the outlined style.
		if (item.isPraised()) {
			pariseImg.setImageResource(R.drawable.collect_parise_press);
			pariseLayout.setBackgroundResource(R.drawable.round_blue_pressed_shape);
			pariseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.textcolor_white));
		} else {

			pariseImg.setImageResource(R.drawable.collect_parise_normal);
			pariseLayout.setBackgroundResource(R.drawable.round_stroke_blue_normal_shape);
			pariseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_common_textcolor));
		}
	}

	/**
	 * Inflates a row and appends it to both the container and mViewSize, so position must equal
	 * the current row count for indexes to stay aligned.
	 */
	private void addPariseView(final int position, boolean isPraiseMax, String pageNameTamp) {

		if (mLayoutInflater == null)
			return;

		View addView = mLayoutInflater.inflate(R.layout.localcollectcard_0_item, null);
		mContainerView.addView(addView);
		mViewSize.add(addView);

		final UserInfoItem item = (UserInfoItem) getItemList().get(position);

		TextView name = (TextView) addView.findViewById(R.id.book_name);
		ImageView label = (ImageView) addView.findViewById(R.id.book_level);
		LinearLayout pariseLayout = (LinearLayout) addView.findViewById(R.id.book_parise);
		final TextView pariseTxt = (TextView) addView.findViewById(R.id.book_parise_txt);
		final ImageView pariseImg = (ImageView) addView.findViewById(R.id.book_parise_img);
		
		if (isPraiseMax && item.getPraiseCount() > 0) {
			label.setVisibility(View.VISIBLE);
			name.setMaxWidth(ReaderApplication.getApplicationImp().getResources()
					.getDimensionPixelOffset(R.dimen.free_item_text_max_width));
		} else {
			label.setVisibility(View.GONE);
			name.setMaxWidth(ReaderApplication.getApplicationImp().getResources()
					.getDimensionPixelOffset(R.dimen.free_item_text_max_width)
					+ ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.free_item_icon_width));
		}
		
		if (item.getPraiseCount() > 0) {
			pariseTxt.setText(item.getPraiseCountText() + "");
		} else {
			pariseTxt.setText("集赞");
		}

		name.setText(item.getBookName());
		name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				StatParams statItem = statItemClick("bid", String.valueOf(item.getBookId()),
						position);
				item.setStatParams(statItem.encode());
				
				item.openDetail(getEvnetListener());
			}
		});
		pariseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The click stat is recorded before the login check, so it counts even when no
				// praise is sent.
				statItemClick("jump", String.valueOf(item.getBookId()),
						position);
				
				if (isLogin()) {
					sendParise(pariseImg, pariseTxt, pariseLayout, item.getBookId());
				} else {
					
					// Without a listener or source activity the click does nothing more.
					if(getEvnetListener() != null){
						Activity fromAct = getEvnetListener().getFromActivity() ;
						if(fromAct != null){
							// A two-level activity is passed to login directly; any other activity
							// goes through the listener.
							if(fromAct instanceof NativeBookStoreTwoLevelActivity){
								item.login((NativeBookStoreTwoLevelActivity) fromAct);
							}else{
								item.login(getEvnetListener());
							}
						}
					}
					
				}

			}

		});

		if (item.isPraised()) {
			pariseImg.setImageResource(R.drawable.collect_parise_press);
			pariseLayout.setBackgroundResource(R.drawable.round_blue_pressed_shape);
			pariseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.textcolor_white));
		} else {

			pariseImg.setImageResource(R.drawable.collect_parise_normal);
			pariseLayout.setBackgroundResource(R.drawable.round_stroke_blue_normal_shape);
			pariseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c301));
		}
		
		// Both exposure types are reported each time a row is built, which happens for every row
		// on each attach.
		exposureStatics("" + item.getBookId(), STATICS_TYPE_BOOK , position);
		exposureStatics("" + item.getBookId(), STATICS_TYPE_JZBTN , position);
	}
	
	/**
	 * Sends one praise request for bid. The response chooses a toast, a jump or a restyle, and
	 * every view change is posted to the main looper.
	 */
	private void sendParise(final ImageView pariseImg , final TextView pariseTxt, final LinearLayout pariseLayout,long bid) {

		PraiseNetTask task = new PraiseNetTask(new ReaderNetTaskListener() {

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String path, long flag) {
				try {
					// The response text arrives in the parameter named path and is parsed as JSON.
					JSONObject json = new JSONObject(path);
					final String msg = json.optString("msg");
					final  int bookcount = json.optInt("bookcount");
					
					int code = json.optInt("code");
					// Code -2 shows the message, then runs a BookClubJump with function_type 3.
					if (code == -2) { // 跳转 点亮 俱乐部
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg, 0)
										.show();
								BookClubJump item = new BookClubJump(null);
								item.getArgs().putInt("function_type", 3);
								item.execute(getEvnetListener());
							}
						});
						
						
					} else if (code == -1) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg, 0)
										.show();
							}
						});
					} else { // 点赞成功
						// Any other code, including a missing one that optInt reads as 0, is
						// handled as success. The button is restyled and shows bookcount, which is
						// 0 when absent.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								
								ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg, 0)
										.show();
								pariseImg.setImageResource(R.drawable.collect_parise_press);
								pariseLayout.setBackgroundResource(R.drawable.round_blue_pressed_shape);
								pariseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.textcolor_white));
								pariseTxt.setText("" + bookcount);

							}
						});
						
						// Re-queries counts so the ranking and labels refresh; it starts right
						// away, not after the posted runnable.
						getJzCount();
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception e) {
				e.printStackTrace();
			}
		}, bid);

		ReaderTaskHandler.getInstance().addTask(task);

	}



	@Override
	public boolean parseData(JSONObject rootObject) throws Exception {
		boolean isValied = false;
		// The base class parses first, then the item list is emptied so repeated parses don't
		// append.
		super.parseData(rootObject);
		if (getItemList() != null) {
			getItemList().clear();
		}
		JSONArray arr = rootObject.optJSONArray("list");
		if (arr != null) {
			int size = arr.length();
			// An empty or missing array returns false with the list left empty.
			if (size > 0) {
				isValied = true;
				for (int i = 0; i < size; i++) {
					JSONObject perObject = arr.getJSONObject(i);
					BaseItem tmpItem = new UserInfoItem();
					tmpItem.parseData(perObject);
					addItem(tmpItem);
				}
				
				// Ranks right after parsing, so the first attach can show labels before any info
				// response.
				int[] maxTwo = getBiggestTwo();
				if(maxTwo != null){
					
					for (int i = 0; i < maxTwo.length; i++) {
						if(i == 0){
							fisrt = maxTwo[i];
						}else if(i == 1){
							second = maxTwo[i];
						}
					}
					
				}
			}
		}
		return isValied;
	}

	
	public static class PraiseNetTask extends ReaderProtocolJSONTask {

		public PraiseNetTask(ReaderNetTaskListener jsonObserver, long bid) {
			super(jsonObserver);
			
			// Builds the request URL by appending the book id as the bid query parameter.
			mUrl = AppConfig2.FAVER_SERVER_URL 
					+ "addBookFaver" + "?"
					+ "bid=" + bid;
		}
	}
	
	
	public static class PraiseInfoTask extends ReaderProtocolJSONTask {

		public PraiseInfoTask(ReaderNetTaskListener jsonObserver) {
			super(jsonObserver);
			
			// The day parameter is the current local date in yyyyMMdd form.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String day = sdf.format(System.currentTimeMillis());
			
			mUrl = AppConfig2.FAVER_SERVER_URL 
					+ "queryWeekFaverInfo" + "?"
					+ "day=" + day;
		}
	}

	
	 @Override
	 public boolean selfPrepareData() {
		 
		 // Starts the info request on each prepare call.
		 getJzCount();
		 
		 return false;
	 }
	 
	 
	private void getJzCount() {
		
		 PraiseInfoTask task = new PraiseInfoTask(new ReaderNetTaskListener() {

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String path, long flag) {

				try {
					
					JSONObject json = new JSONObject(path);

					JSONObject bookJobj = json.optJSONObject("bookinfos");
					JSONObject userJobj = json.optJSONObject("userinfo");
					
					for (BaseItem item : getItemList()) {
						UserInfoItem infoItem = (UserInfoItem) item;
						// Book ids are looked up as decimal-string keys; a missing key keeps the
						// item's current count.
						if (bookJobj != null && !bookJobj.isNull("" + infoItem.getBookId())) {
							infoItem.setPraiseCount(bookJobj.optInt("" + infoItem.getBookId()));
						}

						// The praised flag is true only for a value above 0; a missing key resets
						// it to false.
						if (userJobj != null && !userJobj.isNull("" + infoItem.getBookId())) {
							infoItem.setPraised(userJobj.optInt("" + infoItem.getBookId()) > 0);
						} else {
							infoItem.setPraised(false);
						}
					}
					
					
					// Ranking and rebinding touch views, so they are posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							refrehAllView();							
						}
					});
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception e) {
				
				// Errors are only logged; items and rows keep their previous state.
				Logger2.log("collect", "onConnectionError " + e);
			}

		});

		ReaderTaskHandler.getInstance().addTask(task);
		
	}


	/**
	 * Pairs each count with its original list position so the sort doesn't lose which row it
	 * belongs to.
	 */
	private class PraiseRankItem {

		int praiseCount;
		int position;

	}
	 

		/**
		 * Any type other than the two constants sends nothing.
		 */
		private void exposureStatics( String bid,int type , int position) {
			
			if(type == STATICS_TYPE_BOOK){
				statItemExposure("bid", bid , position);
			}else if(type == STATICS_TYPE_JZBTN){
				statItemExposure("jump", bid , position);
			}
			
		}
	 
}
