/*
 * Compact ranked chat row. It shows a rank badge, the book name and a stat line built like
 * BookInfo4Chat's, with no cover or intro.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

public class BookInfo4Chat_Simple extends LinearLayout {

	private TextView nameText;
	private TextView numberText;
	private TextView popularityText;
	
	public BookInfo4Chat_Simple(Context context, AttributeSet attrs) {
		super(context, attrs);		
		LayoutInflater.from(context).inflate(R.layout.localstore_card_bookinfo_forchat_simple, this, true);
		initViews();
	}
	
	private void initViews() {		
		nameText = (TextView)findViewById(R.id.bookinfo_name);
		numberText = (TextView)findViewById(R.id.bookinfo_no);
		popularityText = (TextView)findViewById(R.id.bookinfo_popularity);
	}
	
	/**
	 * resid is the badge background and number is the badge text. When datatype is updatecol the
	 * line shows an update time; any other datatype shows a count with the book's stat suffix.
	 */
	public void setBookInfo(int resid, String number, BookItem book, String datatype) {
		numberText.setBackgroundResource(resid);
		numberText.setText(number);
		nameText.setText(book.getBookName());
				
		if (datatype.equals("updatecol")) {
			String time = NumberFormatUtils.formatTime(book.getStatValue());
			if (time == null) {
				time = "";
			} else {
				time = time + "更新";
			}
			popularityText.setText(time);
		} else {
			String count = book.getStatValue();
			// If parsing fails, the raw statValue is shown unchanged ahead of the suffix.
			try {
				count = BookItem.countTransform(Long.valueOf(count));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			popularityText.setText(count + book.getStatSuffix());
		}
	}
}
