/*
 * Renders three books side by side from one inflated layout and reports taps on them to a
 * caller-supplied listener. The constructor inflates the layout and then collects each slot's
 * views into a holder, in slot order. setBookInfo later binds the first three books onto those
 * holders. It binds either an author line or a struck-through original price with free text,
 * depending on a flag. Each slot's click listener reads the shared listener field at tap time, so
 * a listener set after binding still receives clicks.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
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
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

public class BookList3HViewGroup extends LinearLayout {
    /**
     * Holders at index 0, 1 and 2 map to the layout views with suffix 1, 2 and 3; setBookInfo
     * relies on this order.
     */
    private List<BookViewHolder> holders = new ArrayList();
    private BookItemClickListener itemClickListener;
    private List<BookItem> books = new ArrayList();


    /**
     * Caches the view references of one book slot so binding does not repeat findViewById lookups.
     */
    private static class BookViewHolder {
        private ImageView coverImage;
        private ImageView listenIcon;
        private ImageView coverTag;
        private TextView nameText;
        private TextView authorText;
        private TextView priceText;
        private TextView freeText;
        private RelativeLayout layout;

    }
    public BookList3HViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the child views under this group, which initViews
        // needs before its findViewById calls can return them.
        LayoutInflater.from(context).inflate(R.layout.localstore_card_bookinfo_type_3, this, true);
        initViews();
    }

    /**
     * Builds one holder per slot in suffix order 1, 2, 3, so a book's list position equals its
     * holder index.
     */
    private void initViews()
    {
        BookViewHolder holder = new BookViewHolder();

        holder.layout = (RelativeLayout) findViewById(R.id.bookinfo_book_1);
        holder.coverImage = (ImageView) findViewById(R.id.bookinfo_cover_1);
        holder.listenIcon = (ImageView) findViewById(R.id.bookinfo_listen_1);
        holder.nameText = (TextView) findViewById(R.id.bookinfo_name_1);
        holder.authorText = (TextView) findViewById(R.id.bookinfo_author_1);
        holder.priceText = (TextView) findViewById(R.id.bookinfo_price_1);
        holder.freeText = (TextView) findViewById(R.id.bookinfo_free_1);
        holder.coverTag = (ImageView) findViewById(R.id.concept_cover_tag1);
        holders.add(holder);

        holder = new BookViewHolder();
        holder.layout = (RelativeLayout) findViewById(R.id.bookinfo_book_2);
        holder.coverImage = (ImageView) findViewById(R.id.bookinfo_cover_2);
        holder.listenIcon = (ImageView) findViewById(R.id.bookinfo_listen_2);
        holder.nameText = (TextView) findViewById(R.id.bookinfo_name_2);
        holder.authorText = (TextView) findViewById(R.id.bookinfo_author_2);
        holder.priceText = (TextView) findViewById(R.id.bookinfo_price_2);
        holder.freeText = (TextView) findViewById(R.id.bookinfo_free_2);
        holder.coverTag = (ImageView) findViewById(R.id.concept_cover_tag2);
        holders.add(holder);

        holder = new BookViewHolder();
        holder.layout = (RelativeLayout) findViewById(R.id.bookinfo_book_3);
        holder.coverImage = (ImageView) findViewById(R.id.bookinfo_cover_3);
        holder.listenIcon = (ImageView) findViewById(R.id.bookinfo_listen_3);
        holder.nameText = (TextView) findViewById(R.id.bookinfo_name_3);
        holder.authorText = (TextView) findViewById(R.id.bookinfo_author_3);
        holder.priceText = (TextView) findViewById(R.id.bookinfo_price_3);
        holder.freeText = (TextView) findViewById(R.id.bookinfo_free_3);
        holder.coverTag = (ImageView) findViewById(R.id.concept_cover_tag3);
        holders.add(holder);
    }

    /**
     * Fills one slot from a book; position is handed back unchanged to the click listener so
     * callers can tell which slot was tapped.
     */
    private void bindBook(final BookItem book, BookViewHolder holder, boolean useLongPrice, final int position)
    {
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), holder.coverImage, ImageOptions.getInstance().getCoverOptions());
        holder.nameText.setText(book.getTitle());
        // The tag is made visible first so a recycled slot that hid it earlier can show it again;
        // free type 2 selects the month-free drawable and any other value hides the tag.
        holder.coverTag.setVisibility(VISIBLE);
        if (book.getFreeType() == 2)
            holder.coverTag.setImageResource(R.drawable.detail_status_bg_month_free);
        else
            holder.coverTag.setVisibility(GONE);
        // Without the long-price flag only the author is shown; with it the author is hidden and
        // the price and free texts are shown, so the two modes never overlap.
        if (!useLongPrice) {
            holder.authorText.setVisibility(VISIBLE);
            holder.authorText.setText(book.getAuthor());
            holder.priceText.setVisibility(GONE);
            holder.freeText.setVisibility(GONE);
        } else {
            holder.authorText.setVisibility(GONE);
            holder.priceText.setVisibility(VISIBLE);
            // In long-price mode every book passed in must be a BookItemDetail, or this cast
            // throws ClassCastException.
            holder.priceText.setText(((BookItemDetail) book).getOriginalPrice());
            // setFlags replaces all paint flags with the strike-through flag, which clears
            // anti-aliasing; the next line turns anti-aliasing back on.
            holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceText.getPaint().setAntiAlias(true);
            holder.freeText.setVisibility(VISIBLE);
            holder.freeText.setText(((BookItemDetail) book).getFreeText());
        }
        // The listen icon appears only for a positive audio book id, so 0 or a negative id hides
        // it.
        holder.listenIcon.setVisibility((book.getAudioBookId() > 0) ? VISIBLE : GONE);
        // A new listener is set on each bind, replacing the previous one, so a tap always reports
        // the book most recently bound to this slot.
        holder.layout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, book, position);
            }
        });
    }

    /**
     * The list must hold at least three books, or books.get throws IndexOutOfBoundsException;
     * books past index 2 are ignored.
     */
    public void setBookInfo(List<BookItem> books, boolean useLongPrice)
    {
        for (int i = 0; i < 3; i++)
            bindBook(books.get(i), this.holders.get(i), useLongPrice, i);
    }

    /**
     * Both setters write the same field, so whichever is called last decides where clicks go.
     */
    public void setOnItemClickListener(BookItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickListener(BookItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped slot's view, its book and its index from 0 to 2.
     */
    public static abstract interface BookItemClickListener {
        public abstract void onItemClick(View view, BookItem book, int position);
    }
}
