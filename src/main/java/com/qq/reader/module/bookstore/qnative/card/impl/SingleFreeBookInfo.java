/*
 * Shows one book as a card row with a crossed-out original price tag and a fixed free tag. The
 * constructor inflates the layout into this view and caches its child views. setBookInfo then
 * copies a BookItem's title, description, author and cover into those views, loading the cover
 * through ImageLoader with the shared cover options.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.ixlefen.fangtang.R;

public class SingleFreeBookInfo extends LinearLayout {

    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private TextView authorView;

    private View dividerView;

    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;

    private Context context;

    private ImageView coverTagImage;

    private RelativeLayout rlBookContainer;

    public SingleFreeBookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // initViews can find them by id; running initViews before this line would leave every
        // field null.
        LayoutInflater.from(context).inflate(R.layout.single_free_bookitem_layout, this, true);

        initViews();
    }

    private void initViews() {
        rlBookContainer = (RelativeLayout)findViewById(R.id.rl_book_container);
        coverImage = (ImageView) findViewById(R.id.concept_cover_img);
        coverTagImage = (ImageView) findViewById(R.id.img_concept_cover_tag);
        titleView = (TextView) findViewById(R.id.concept_title);
        authorView = (TextView) findViewById(R.id.concept_author);
        contentView = (TextView) findViewById(R.id.concept_content);
        dividerView = findViewById(R.id.localstore_adv_divider);

        tagView1 = (TextView) findViewById(R.id.concept_tag_1);
        tagView2 = (TextView) findViewById(R.id.concept_tag_2);
        tagView3 = (TextView) findViewById(R.id.concept_tag_3);
    }

    public void setBookInfo(BookItem book) {
        titleView.setText(book.getTitle());
        contentView.setText(book.getDescription());
        authorView.setText(book.getAuthor());

        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), coverImage, ImageOptions.getInstance().getCoverOptions());

        // An empty or null original price hides the first tag; otherwise the price text is set and
        // drawn crossed out.
        if(TextUtils.isEmpty(book.getOriginalPrice())){
            tagView1.setVisibility(GONE);
        } else{
            tagView1.setText(book.getOriginalPrice());
            // setFlags replaces the paint's whole flag set, so only strike-through and
            // anti-aliasing remain after this call.
            tagView1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // The second tag is set the same way on every call, whatever the book holds: the free
        // label in the c401 color.
        tagView2.setTextColor(getResources().getColor(R.color.text_color_c401));
        tagView2.setText("免费");
    }

    public RelativeLayout getRlBookContainer() {
        return rlBookContainer;
    }
}
