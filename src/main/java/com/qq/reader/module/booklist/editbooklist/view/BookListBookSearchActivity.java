/*
 * Lets the user search books by keyword and pick some to add to a book list, then hands the
 * choices back to the calling screen. The activity is the passive view half of a presenter pair.
 * It reads the already-added books and an add limit from the intent, and forwards searches,
 * paging, item taps and commit to the presenter. The presenter calls back through the BookListView
 * methods to show suggestions, result pages, toasts and loading, failure or empty states. Typing
 * feeds a throttled suggestion dropdown backed by the inner KeywordAdapter. Choosing a suggestion,
 * pressing the search button or an editor action runs search, which swaps the search button for
 * the commit button. Results are drawn by a card adapter fed from the current BookListModel, which
 * also supplies the page count for the floating page label.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListContract;
import com.qq.reader.module.booklist.editbooklist.model.BookListKeyword;
import com.qq.reader.module.booklist.editbooklist.model.BookListModel;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListBookSearchPresenter;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.module.bookstore.search.SearchXListFooter;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

public class BookListBookSearchActivity extends ReaderBaseActivity implements BookListContract.BookListView
{

  private KeywordAdapter keywordAdapter;
  /**
   * Draws the result cards; it is given the BookListModel in showBookList and rebuilds its cards
   * from it whenever results change.
   */
  private ComicChapterAdapter bookListAdapter;
  private View commitButton;
  private View searchButton;
  private View clearButton;
  private View backButton;
  private View resultContent;
  private XListView resultList;
  /**
   * Floating "current / total" page label, updated while the result list scrolls.
   */
  private TextView pageNoView;

  private View loadingLayout = null;
  private View loadFailedLayout = null;

  private View noneLayout;
  /**
   * Latest result model from the presenter; stays null until the first showBookList, and the
   * scroll listener hides the page label while it is null.
   */
  private BookListModel bookList;

  private BookListContract.BookListPresenter presenter;
  private DropDownEditText searchBar;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.book_list_search_book);
    // The presenter is built before readIntentData calls its init, and before any listener below
    // can reach it.
    presenter = new BookListBookSearchPresenter(this);
    initViews();
    readIntentData();
    RDM.stat("event_D275", null, ReaderApplication.getApplicationImp());
  }

  private void readIntentData()
  {
    // Both extras come from the caller: -1 is the fallback when no add limit was passed, and the
    // already-added list is null if that extra is absent.
    final int countLimit = getIntent().getIntExtra("addBookNumLimitKey", -1);
    final ArrayList<BookListBook> addedBooks = getIntent().getParcelableArrayListExtra("addedBookDataListKey");
    presenter.init(addedBooks, countLimit);
  }

  private void initViews()
  {
    loadingLayout = findViewById(R.id.loading_layout);
    loadFailedLayout = findViewById(R.id.loading_failed_layout);

    searchBar = (DropDownEditText) findViewById(R.id.searchBar);
    searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        // Showing the keyboard is deferred 200 ms through the activity handler; the focus that
        // triggers it comes from the requestFocus posted at the end of initViews.
        if (hasFocus)
          mHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              DensityUtil.Keyboard.showSoftInput(searchBar, BookListBookSearchActivity.this);
            }
          }, 200L);
      }
    });

    if (loadFailedLayout != null)
    {
      // Tapping the failure view retries with whatever text is in the search bar now, not
      // necessarily the text of the failed search.
      loadFailedLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          search(searchBar.getText().toString());
        }
      });
    }

    pageNoView = (TextView) findViewById(R.id.search_pageNO);
    clearButton = findViewById(R.id.clearTextBtn);
    backButton = findViewById(R.id.websearch_header_back);
    searchButton = findViewById(R.id.searchBtn);
    commitButton = findViewById(R.id.commit_Btn);

    resultContent = findViewById(R.id.search_result_content);
    resultList = (XListView) findViewById(R.id.search_result_list);
    noneLayout = findViewById(R.id.loading_none_layout);

    resultList.setXListFooter(new SearchXListFooter(this));

    bookListAdapter = new ComicChapterAdapter(this);
    resultList.setPullLoadEnable(true);
    resultList.setAdapter(bookListAdapter);
    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Positions from the list include header views, so they are shifted back to adapter
        // indexes; e.g. with one header, a tap at position 1 is book 0. Taps on headers or the
        // footer fall outside 0..count-1 and are ignored.
        int actualPosition = position - ((ListView) parent).getHeaderViewsCount();
        if (actualPosition >= bookListAdapter.getCount() || actualPosition < 0)
          return;
        RDM.stat("event_D276", null, ReaderApplication.getApplicationImp());
        presenter.onBookClick(actualPosition);
      }
    });
    resultList.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // results come in pages of 10 items
        int bookItemNO = firstVisibleItem + visibleItemCount - 1;
        // The last visible row picks the page: with firstVisibleItem 15 and 8 rows visible, row 22
        // is on page 22 / 10 + 1 = 3; the result is clamped to the page count so trailing rows
        // never show a page past the last.
        int pageNO = bookItemNO / 10 + 1;
        // The page label stays hidden until the first
        // result list arrives.
        if (bookList == null)
        {
          pageNoView.setVisibility(View.GONE);
          return;
        }
        int pageMax = bookList.getPageCount();
        if (pageNO > pageMax)
          pageNO = pageMax;
        pageNoView.setVisibility(View.VISIBLE);
        pageNoView.setText(pageNO + " / " + pageMax);
      }
    });
    resultList.setXListViewListener(new XListView.LoadListener()
    {
      @Override
      public void onLoadMore()
      {
        // Pull-up at the end of the list requests the next page from the presenter.
        presenter.loadMore();
      }
    });
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        search(searchBar.getText().toString());
      }
    });
    clearButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clearing resets to the pre-search state: the commit button gives way to the search
        // button, and the results and every status view are hidden.
        searchBar.setText("");
        searchBar.hideDropDown();
        BookListBookSearchActivity.this.showSearchBar();
        BookListBookSearchActivity.this.setLoadFailedVisible(false);
        BookListBookSearchActivity.this.setLoadingVisible(false);
        BookListBookSearchActivity.this.setNoneVisible(false);
      }
    });
    backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        DensityUtil.Keyboard.hideSoftInput(searchBar.getWindowToken(), BookListBookSearchActivity.this);
        finish();
      }
    });
    commitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        presenter.commit();
      }
    });
    searchBar.addTextChangedListener(new TextWatcher()
    {
      // textChanged marks an edit that should trigger a suggestion request; lastChangeTime is when
      // the last request was sent, not the last keystroke.
      private boolean textChanged;
      private long lastChangeTime;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // only pure insertions or deletions count, at most once per 500 ms
        if ((count != 0) && (before != 0))
          return;
        long nowTime = System.currentTimeMillis();
        // Example: "a" at 0 ms sends a request, "b" at 300 ms is skipped, and "c" at 700 ms sends
        // one for "abc"; a replacement (both before and count non-zero) never sets the flag.
        if (nowTime - lastChangeTime > 500L)
          this.textChanged = true;
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        // Text is trimmed first, so whitespace-only input hides the clear button and never
        // requests suggestions.
        String keyword = s.toString().trim();
        if (TextUtils.isEmpty(keyword))
          BookListBookSearchActivity.this.clearButton.setVisibility(View.GONE);
        else
        {
          BookListBookSearchActivity.this.clearButton.setVisibility(View.VISIBLE);
          if (this.textChanged)
          {
            this.lastChangeTime = System.currentTimeMillis();
            // The adapter keeps the typed keyword so the dropdown rows can highlight it once the
            // presenter's suggestions arrive in showKeywords.
            BookListBookSearchActivity.this.keywordAdapter.setKeyword(keyword);
            BookListBookSearchActivity.this.presenter.loadSuggestions(keyword);
            this.textChanged = false;
          }
        }
      }
    });
    // Created after the watcher is attached; the watcher only dereferences it when text changes,
    // which cannot happen before this line runs.
    keywordAdapter = new KeywordAdapter();
    searchBar.setAdapter(keywordAdapter);
    searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookListKeyword keyword = (BookListKeyword) keywordAdapter.getItem(position);
        // Choosing a suggestion searches its raw keyword text, not the formatted row label.
        search(keyword.getKeyword());
      }
    });
    // Focus is requested once the view is attached and laid out; gaining it fires the focus
    // listener above, which opens the keyboard.
    searchBar.post(new Runnable() {
      @Override
      public void run() {
        searchBar.requestFocus();
      }
    });
    searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        boolean consume = false;
        // Each listed editor action hides the keyboard and searches the current text; any other
        // action is left unconsumed for default handling.
        switch (actionId)
        {
          case 2:
          case 3:
          case 5:
          case 6:
          case 0:
          case 4:
            DensityUtil.Keyboard.hideSoftInput(searchBar.getWindowToken(), BookListBookSearchActivity.this);
            search(searchBar.getText().toString());
            consume = true;
            break;
        }
        return consume;
      }
    });
  }

  @Override
  public void showSearchBar()
  {
    // Search mode: only the search button shows and results are hidden; search() flips the two
    // buttons back.
    commitButton.setVisibility(View.GONE);
    searchButton.setVisibility(View.VISIBLE);
    resultContent.setVisibility(View.GONE);
  }

  @Override
  public void setResultVisible(boolean visible)
  {
    if (visible)
      resultContent.setVisibility(View.VISIBLE);
    else
      resultContent.setVisibility(View.GONE);
  }

  @Override
  public void refreshList()
  {
    bookListAdapter.notifyDataSetChanged();
  }

  @Override
  public void showToast(String toast)
  {
    ReaderToast.makeText(this, toast, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void finishWithResult(ArrayList<BookListBook> books)
  {
    Intent data = new Intent();
    data.putParcelableArrayListExtra("addBookDataListKey", books);
    // The selected books go back to the caller under their own extra key with result code 1.
    setResult(1, data);
    finish();
  }

  @Override
  public void onBackPressed()
  {
    // A back press with the suggestion dropdown open only closes the dropdown; the next one leaves
    // the screen.
    if (searchBar.isDropDownVisible())
      searchBar.hideDropDown();
    else
    {
      DensityUtil.Keyboard.hideSoftInput(searchBar.getWindowToken(), this);
      super.onBackPressed();
    }
  }

  private void search(String keyword)
  {
    // Empty text is ignored; the text is not trimmed here, so a string of spaces still reaches the
    // presenter.
    if (!TextUtils.isEmpty(keyword))
    {
      resultList.smoothScrollToPosition(0);
      presenter.search(keyword);
      // Results mode: the commit button replaces the search button until showSearchBar or the
      // clear button reverses it.
      searchButton.setVisibility(View.GONE);
      commitButton.setVisibility(View.VISIBLE);
      searchBar.hideDropDown();
      DensityUtil.Keyboard.hideSoftInput(searchBar.getWindowToken(), this);
    }
  }

  @Override
  public void doFunction(Bundle bundle)
  {
  }

  @Override
  public Activity getFromActivity()
  {
    return this;
  }

  @Override
  public void showKeywords(List<BookListKeyword> keywords)
  {
    // Showing suggestions returns the screen to search mode, hiding any results.
    showSearchBar();
    keywordAdapter.setKeywords(keywords);
    keywordAdapter.notifyDataSetChanged();
  }

  @Override
  public void showBookList(BookListModel bookList)
  {
    // A model with no next page turns off further pull-up loading.
    if (!bookList.hasNextPage())
      resultList.setNoMoreData();
    // Storing the model is what lets the scroll listener show the page label; the adapter then
    // rebuilds its cards after the activity is bound to the model.
    this.bookList = bookList;
    bookListAdapter.setPage(this.bookList);
    this.bookList.bindActivity(this);
    bookListAdapter.updateCardList();
    bookListAdapter.notifyDataSetChanged();
    resultContent.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBookListChanged(BookListModel model)
  {
    // Ends the pending load-more; the cards are rebuilt from the stored bookList, while the model
    // argument is only checked for a next page.
    resultList.stopLoadMore();
    if (!model.hasNextPage())
      resultList.setNoMoreData();
    bookList.bindActivity(this);
    bookListAdapter.updateCardList();
    bookListAdapter.notifyDataSetChanged();
  }

  @Override
  public void setLoadingVisible(boolean visible)
  {
    // Showing loading hides the results, but hiding it does not bring them back; setResultVisible
    // or showBookList does that. The failure and empty views below follow the same rule.
    if (visible) {
      resultContent.setVisibility(View.GONE);
      loadingLayout.setVisibility(View.VISIBLE);
    }
    else
      loadingLayout.setVisibility(View.GONE);
  }

  @Override
  public void setLoadFailedVisible(boolean visible)
  {
    if (visible) {
      resultContent.setVisibility(View.GONE);
      loadFailedLayout.setVisibility(View.VISIBLE);
    }
    else
      loadFailedLayout.setVisibility(View.GONE);
  }

  @Override
  public void setNoneVisible(boolean visible)
  {
    if (visible) {
      resultContent.setVisibility(View.GONE);
      noneLayout.setVisibility(View.VISIBLE);
    }
    else
      noneLayout.setVisibility(View.GONE);
  }

  @Override
  public void stopLoading()
  {
    // Puts the list footer into its failed state.
    resultList.showLoadFailed();
  }

  @Override
  protected void onDestroy()
  {
    // The presenter is released before the activity tears down.
    presenter.destroy();
    super.onDestroy();
  }

  /**
   * Feeds the search bar's dropdown and supplies its suggestion text; it keeps its own list, which
   * setKeywords empties and refills.
   */
  private class KeywordAdapter extends BaseAdapter
          implements DropDownEditText.SuggestionSource, DropDownEditText.SuggestionClickListener
  {
    private ArrayList<BookListKeyword> keywords = new ArrayList<>();
    /**
     * The text typed when suggestions were last requested; each row highlights it.
     */
    private String keyword;

    KeywordAdapter() {
    }

    public void setKeywords(List<BookListKeyword> keywords) {
      this.keywords.clear();
      this.keywords.addAll(keywords);
    }

    public void setKeyword(String keyword) {
      this.keyword = keyword;
    }

    @Override
    public int getViewTypeCount()
    {
      return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
      // Rows use their keyword's type as view type; positions past the list default to 1.
      int type = 1;
      if (position < this.keywords.size())
        type = this.keywords.get(position).getType();
      return type;
    }

    @Override
    public int getCount()
    {
      return this.keywords.size();
    }

    @Override
    public Object getItem(int position)
    {
      return this.keywords.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View rootView = convertView;
      if (rootView == null)
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_keyword_item, parent, false);
      TextView title = (TextView)rootView.findViewById(R.id.book_name_txt);
      ImageView downIcon = (ImageView)rootView.findViewById(R.id.icon);
      downIcon.setBackgroundResource(R.drawable.search_bar_icon);

      BookListKeyword keyword = this.keywords.get(position);
      // Type 0 rows are wrapped in the search_by_this_keyword format string rather than shown
      // bare; both forms get the typed text highlighted.
      if (keyword.getType() == 0)
      {
        String text = String.format(ReaderApplication.getApplicationImp().getString(R.string.search_by_this_keyword), new Object[] { keyword.getKeyword() });
        title.setText(highlightKeyword(text, this.keyword));
      }
      else
        title.setText(highlightKeyword(keyword.getKeyword(), this.keyword));
      return rootView;
    }

    private SpannableStringBuilder highlightKeyword(String finalKeyword, String keyword)
    {
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append(finalKeyword);
      // Only the first occurrence is colored: for "abcab" and "ab" the span covers characters 0 to
      // 2. Nothing is colored when either string is empty or the text lacks the keyword.
      if ((!TextUtils.isEmpty(finalKeyword)) && (!TextUtils.isEmpty(keyword)) && (finalKeyword.contains(keyword))) {
        ssb.setSpan(new ForegroundColorSpan(BookListBookSearchActivity.this.getResources().getColor(R.color.text_color_c301)), finalKeyword.indexOf(keyword), finalKeyword.indexOf(keyword) + keyword.length(), 33);
      }

      return ssb;
    }

    @Override
    public CharSequence getSuggestionText(int position)
    {
      // The dropdown takes the plain keyword, without the formatted label used in getView.
      return this.keywords.get(position).getKeyword();
    }

    @Override
    public void setListView(ListView list)
    {
    }
  }
}
