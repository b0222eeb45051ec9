/*
 * Shows one book from the search results as a card: cover, intro, title and author with the search
 * key highlighted, and an add button whose image reflects the book's selection state. Its data is
 * not parsed from JSON. Whoever builds the card pushes it in through setBookListBook, setSearchKey
 * and setBookSelectState before the view is attached, and attachView draws nothing until a book is
 * set.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class BookListBookSearchCard extends BaseCard
{
  /**
   * Selection states for setBookSelectState; attachView maps each one to an add-button image, and
   * any other value, including the default 0, leaves the image unchanged.
   */
  public static final int SELECT_STATE_BOOK_EXCLUDE = 1;
  public static final int SELECT_STATE_BOOK_SELECTED = 2;
  public static final int SELECT_STATE_BOOK_DISABLE = 3;
  public static final int SELECT_STATE_BOOK_NO_SELECT = 4;
  private BookListBook mBookListBook;
  private String mSearchKey;
  private int mSelectState;

  public BookListBookSearchCard(NativePage nativePage, String jsonString)
  {
    super(nativePage, jsonString);
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.book_list_book_search_card;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject)
          throws Exception
  {
    // No fields are read from the JSON; the book comes from setBookListBook instead.
    return true;
  }

  @Override
  public void attachView()
  {
    if (this.mBookListBook == null)
      return;
    ImageView bookCoverImageView = (ImageView) ViewUtils.findView(getRootView(), R.id.book_list_book_search_cover);
    TextView bookTitleTextView = (TextView) ViewUtils.findView(getRootView(), R.id.book_list_book_search_title);
    TextView bookDescTextView = (TextView) ViewUtils.findView(getRootView(), R.id.book_list_book_search_intro);
    TextView bookAuthorTextView = (TextView) ViewUtils.findView(getRootView(), R.id.book_list_book_search_author);
    ImageView addBookButton = (ImageView) ViewUtils.findView(getRootView(), R.id.book_list_book_search_add_btn);

    setImage(bookCoverImageView, this.mBookListBook.getCoverUrl(), null);
    bookTitleTextView.setText(createSearchHitsString(this.mBookListBook.getTitle(), this.mSearchKey));
    bookDescTextView.setText(this.mBookListBook.getIntro());
    bookAuthorTextView.setText(createSearchHitsString(this.mBookListBook.getAuthor(), this.mSearchKey));

    switch (this.mSelectState)
    {
      default:
        break;
      case 1:
        addBookButton.setImageResource(R.drawable.book_list_add_book_already_has);
        break;
      case 2:
        addBookButton.setImageResource(R.drawable.book_list_add_book_selected);
        break;
      case 4:
        addBookButton.setImageResource(R.drawable.book_list_add_book_no_select);
        break;
      case 3:
        addBookButton.setImageResource(R.drawable.book_list_add_book_disable);
        break;
    }
  }

  protected SpannableStringBuilder createSearchHitsString(String srcStr, String searchKeywords)
  {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(srcStr);
    // Colors only the first match of the search key; e.g. title "abcab" with key "ab" gets the
    // span at 0 to 2, and a title without the key is returned uncolored.
    if (srcStr.contains(searchKeywords)) {
      ssb.setSpan(new ForegroundColorSpan(getRootView().getResources().getColor(R.color.text_color_c301)), srcStr.indexOf(searchKeywords), srcStr.indexOf(searchKeywords) + searchKeywords.length(), 33);
    }

    return ssb;
  }

  public BookListBook getBookListBook()
  {
    return this.mBookListBook;
  }

  public void setBookListBook(BookListBook bookListBook)
  {
    this.mBookListBook = bookListBook;
    // Setting a book also sets the inherited data state, which parseData never does.
    this.mDataState = 1001;
  }

  public String getSearchKey()
  {
    return this.mSearchKey;
  }

  public void setSearchKey(String searchKey)
  {
    this.mSearchKey = searchKey;
  }

  public void setBookSelectState(int state)
  {
    this.mSelectState = state;
  }

  public int getBookSelectState()
  {
    return this.mSelectState;
  }
}
