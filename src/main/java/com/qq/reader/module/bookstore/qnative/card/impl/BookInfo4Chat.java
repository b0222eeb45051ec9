/*
 * Chat-style book row. It inflates its own layout and caches the child views, then setBookInfo
 * fills the name, category | author, intro, cover and one stat line. The content of that stat line
 * depends on datatype.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

public class BookInfo4Chat extends LinearLayout {

	private ImageView coverImage;
	private TextView nameText;
	private TextView typeAndAuthorText;
	private TextView introText;
	private TextView popularityText;
	
	public BookInfo4Chat(Context context, AttributeSet attrs) {
		super(context, attrs);		
		LayoutInflater.from(context).inflate(R.layout.localstore_card_bookinfo_forchat, this, true);
		initViews();
	}
	
	private void initViews() {
		coverImage = (ImageView)findViewById(R.id.bookinfo_cover);
		
		nameText = (TextView)findViewById(R.id.bookinfo_name);
		typeAndAuthorText = (TextView)findViewById(R.id.bookinfo_typeandauthor);
		popularityText = (TextView)findViewById(R.id.bookinfo_popularity);
		introText = (TextView)findViewById(R.id.bookinfo_introduction);
	}
	
	/**
	 * When datatype is updatecol, statValue is read as a time and shown as the formatted time plus
	 * 更新, or as nothing when formatTime returns null. Any other datatype reads statValue as a
	 * count.
	 */
	public void setBookInfo(BookItem book, String datatype) {
		nameText.setText(book.getBookName());
		
		StringBuilder author = new StringBuilder();
		author.append(book.getCategory()).append(" | ").append(book.getAuthor());
		typeAndAuthorText.setText(author.toString());
		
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
			// A non-numeric statValue keeps its raw text, so "n/a" still shows as n/a followed by
			// the stat suffix. Numeric values go through countTransform first.
			try {
				count = BookItem.countTransform(Long.valueOf(count));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			popularityText.setText(count + book.getStatSuffix());
		}
		introText.setText(book.getIntro());
		ImageLoader imageloader = ImageLoader.getInstance(getContext());
		ImageOptions option = ImageOptions.getInstance()
				.getCoverOptions();
		imageloader.displayImage(book.getCoverUrl(), coverImage, option);
	}
}
