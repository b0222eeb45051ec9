/*
 * Shows a card with up to two book cells, bound to the first two ActiveBookItem objects parsed
 * from "list". attachView fills the first_book and second_book views. Each filled cell shows name,
 * author, praise count, a text line and the cover, records a click stat before opening the book
 * detail, and reports one exposure. A cell with no matching item is left as it is.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.ActiveBookItem;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveTwoVerticalCard extends SecondPageBaseCard {

	public ActiveTwoVerticalCard(NativePage bindPage, String cardRootId) {
		super(bindPage, cardRootId);
	}


	@Override
	public int getResLayoutId() {
		return R.layout.secondpage_active_two_vertical_card;
	}
	

	@Override
	public void attachView() {

		View view1 = ViewUtils.findView(getRootView(), R.id.first_book);
		View view2 =  ViewUtils.findView(getRootView(), R.id.second_book);
		
		setTitleView();
		
		//统计卡片曝光
		statColumnExposure();
		
		attacthBook(view1 , 0, ""+ mDis);
		attacthBook(view2 , 1, ""+ mDis);
	}

	/**
	 * Binds only when an item exists at currentIndex; otherwise the view's visibility and content
	 * are not touched.
	 */
	private void attacthBook(View layout , int currentIndex, final String pageNameTamp){
		
		if(getItemList().size() > currentIndex){
			
			layout.setVisibility(View.VISIBLE);
			
			final ImageView bookImage  = (ImageView) layout.findViewById(R.id.book_cover);
			TextView bookName  = (TextView) layout.findViewById(R.id.book_name);
			TextView bookAuthor  = (TextView) layout.findViewById(R.id.book_author);
			TextView bookJzCount  = (TextView) layout.findViewById(R.id.book_jzcount);
			TextView bookInfo  = (TextView) layout.findViewById(R.id.book_info);
			
			final ActiveBookItem bookItem = (ActiveBookItem) getItemList().get(currentIndex);
			bookName.setText(bookItem.getBookName());
			bookAuthor.setText(bookItem.getAuthor());
			String JZStr = NumberFormatUtils.formatCount(bookItem.getPraiseCount());
			
			
			try {
				// A count of zero leaves the count view with whatever text it already had.
				if(bookItem.getPraiseCount() > 0){
					bookJzCount.setText("集赞" + JZStr);
				}
			} catch (Exception e) {
				Logger.e("Error" , e.getMessage());
			}
			String info;
			info = bookItem.getIntro();
			// The activity info replaces the intro unless it is empty or the literal string
			// "null".
			if ((!TextUtils.isEmpty(bookItem.getActiveInfo()))
					&& (!bookItem.getActiveInfo().equals("null"))) {
				info = bookItem.getActiveInfo();
			}
			
			Logger2.log("collect0", " info " + info);
			
			bookInfo.setText(info);
			
			setImage(bookImage, bookItem.getCoverUrl(),null);
			
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Records the click under "bid" with the cell index, and attaches the encoded
					// stats to the item before it opens the detail.
					StatParams statItem = statItemClick("bid", String.valueOf(bookItem.getBookId()),
							currentIndex);
					bookItem.setStatParams(statItem.encode());
					
					bookItem.openDetail(getEvnetListener());
				}
			});
			
			exposureStatics( "" + bookItem.getBookId(), currentIndex);
			
		}
		
	}
	

	@Override
	public boolean parseData(JSONObject rootObject) throws Exception {
		boolean isValied = false;
		super.parseData(rootObject);		
		// Clears before parsing so a re-parse doesn't append; an empty or missing array returns
		// false.
		getItemList().clear();

		JSONArray arr = rootObject.optJSONArray("list");
		if (arr != null) {
			int size = arr.length();
			if (size > 0) {
				isValied = true;
				for (int i = 0; i < size; i++) {
					JSONObject perObject = arr.getJSONObject(i);

					BaseItem tmpItem = new ActiveBookItem();

					tmpItem.parseData(perObject);
					addItem(tmpItem);
				}
			}
		}
		
		return isValied;
	}

	
	 @Override
	 public boolean selfPrepareData() {
		 // Fetches no data of its own and returns false.
		 return false;
	 }
	 
	 
		/**
		 * Reports exposure under "bid", using the cell index as the position.
		 */
		private void exposureStatics(String bid , int position) {
			
			statItemExposure("bid", bid , position);
			
		}
	
}
