/*
 * Compound view for a store book card. It inflates its own layout into itself, caches the child
 * views once, and setBookInfo fills the name, intro, category | author and cover from a BookItem.
 * The book's info type then picks one of two mutually exclusive bottom areas: a rating area with a
 * popularity line, or a two-line text area. An empty or unknown type hides both areas.
 * formatPopularity feeds the popularity line, and a null result from it hides that line.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

public class BookInfo extends LinearLayout {

	private ImageView coverImage;
	private TextView nameText;
	private TextView typeAndAuthorText;
	private TextView introText;
	private RatingBar ratingBar;
	private TextView ratingText;
	private TextView popularityText;

	private View ratingLayout;
	private View textInfoLayout;
	private TextView textLine1;
	private TextView textLine2;

	public BookInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true must come before initViews, since findViewById searches
		// this view's own children.
		LayoutInflater.from(context).inflate(R.layout.localstore_card_bookinfo, this, true);
		initViews();
	}

	private void initViews() {
		coverImage = (ImageView) findViewById(R.id.bookinfo_cover);

		nameText = (TextView) findViewById(R.id.bookinfo_name);
		typeAndAuthorText = (TextView) findViewById(R.id.bookinfo_typeandauthor);
		introText = (TextView) findViewById(R.id.bookinfo_introduction);

		ratingBar = (RatingBar) findViewById(R.id.bookinfo_ratingbar);
		ratingText = (TextView) findViewById(R.id.bookinfo_ratingbar_text);
		popularityText = (TextView) findViewById(R.id.bookinfo_popularity);

		ratingLayout = findViewById(R.id.bookinfo_ratinglayout);
		textInfoLayout = findViewById(R.id.bookinfo_textinfolayout);
		textLine1 = (TextView) findViewById(R.id.bookinfo_text1);
		textLine2 = (TextView) findViewById(R.id.bookinfo_text2);

	}

	public void setBookInfo(BookItem book) {
		nameText.setText(book.getBookName());
		introText.setText(book.getIntro());
		typeAndAuthorText.setText(book.getCategory() + " | " + book.getAuthor());
		ImageLoader imageloader = ImageLoader.getInstance(getContext());
		ImageOptions option = ImageOptions.getInstance().getCoverOptions();
		imageloader.displayImage(book.getCoverUrl(), coverImage, option);

		if (!TextUtils.isEmpty(book.getInfoType())) {
			// For mark, infoValue is read as the rating string.
			if (book.getInfoType().equals("mark")) {
				showRatingLayout(book.getInfoValue(), formatPopularity(book));
			} else if (book.getInfoType().equals("lastChapter")) {
				StringBuilder sb = new StringBuilder();
				if (book.getBookStatus() == 0) {
					sb.append("连载至");
				} else {
					sb.append("完结共");
				}
				sb.append(book.getInfoValue()).append("章");
				showTextInfoLayout(sb.toString(), formatPopularity(book));
			} else if (book.getInfoType().equals("updateDate")) {
				StringBuilder sb = new StringBuilder();
				String time = NumberFormatUtils.formatTime(book.getInfoValue());
				if (time == null) {
					sb.append("");
				} else {
					sb.append(time).append("更新：").append(book.getLastChapterName());
				}
				showTextInfoLayout(sb.toString(), null);
			} else {
				ratingLayout.setVisibility(View.GONE);
				textInfoLayout.setVisibility(View.GONE);
			}
		} else {
			ratingLayout.setVisibility(View.GONE);
			textInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when the count is missing, empty, unparseable or zero, so the caller hides the
	 * line. Otherwise the count is shortened by countTransform and given a suffix by popularity
	 * type. A type other than favor or follow yields an empty, non-null string, which leaves the
	 * line visible but blank.
	 */
	private String formatPopularity(BookItem book) {
		StringBuilder popularity = new StringBuilder();
		String countStr = book.getPopularityCount();
		long count = 0;
		if (countStr != null && countStr.length() > 0) {
			try {
				count = Long.valueOf(countStr);
				countStr = BookItem.countTransform(count);
			} catch (Exception e) {
				e.printStackTrace();
				count = 0;
			}
		}

		if (count == 0) {
			return null;
		}

		if (book.getPopularityType().equals("favor")) {
			popularity.append(countStr).append("人收藏");
		} else if (book.getPopularityType().equals("follow")) {
			popularity.append(countStr).append("人追更");
		}
		return popularity.toString();
	}

	/**
	 * A rating that fails to parse counts as 0, which hides both the bar and the score text. The
	 * value "8.5" sets the bar to 8.5 and shows 8.5分.
	 */
	private void showRatingLayout(String rating, String popularity) {
		ratingLayout.setVisibility(View.VISIBLE);
		textInfoLayout.setVisibility(View.GONE);

		float ratingFloat = 0;
		try {
			ratingFloat = Float.valueOf(rating);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ratingFloat == 0) {
			ratingBar.setVisibility(View.GONE);
			ratingText.setVisibility(View.GONE);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			ratingText.setVisibility(View.VISIBLE);
			ratingBar.setRating(ratingFloat);
			ratingText.setText(rating + "分");
		}

		if (popularity == null) {
			popularityText.setVisibility(View.GONE);
		} else {
			popularityText.setVisibility(View.VISIBLE);
			popularityText.setText(popularity);
		}
	}

	/**
	 * text1 is always set, even when empty, while a null text2 hides the second line.
	 */
	private void showTextInfoLayout(String text1, String text2) {
		ratingLayout.setVisibility(View.GONE);
		textInfoLayout.setVisibility(View.VISIBLE);

		textLine1.setText(text1);

		if (text2 == null) {
			textLine2.setVisibility(View.GONE);
		} else {
			textLine2.setVisibility(View.VISIBLE);
			textLine2.setText(text2);
		}
	}
}
