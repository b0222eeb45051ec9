/*
 * Shows a comic's end-of-reading page: a titled, pull-to-refresh list whose content is a page
 * object built from the launching intent's extras. onCreate reads those extras into fields and
 * wires the views, then shows the loading state, then builds the page and binds it through a
 * chapter adapter before refreshing. The failure view's header button and matching doFunction
 * events open a book club page. The read mode picks the exit slide direction, and swipe-back is
 * enabled 200 ms after each start.
 */
package com.qq.reader.module.comic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigBaseActivity;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.ixlefen.fangtang.R;

public class NativeComicReadEndActivity extends NativeBookStoreConfigBaseActivity implements EventListener {


  private String comicId;
  private String comicName;
  private int readMode;
  private Bundle arguments;
  private View loadingLayout;
  /**
   * Stays false until the delayed task in onStart sets it; isLayoutFillWindow reports it.
   */
  private boolean swipeBackReady = false;

  @Override
  protected void onCreate(Bundle savedInstanced) {
    super.onCreate(savedInstanced);
    setContentView(R.layout.comic_read_end_page_layout);
    disableUseAnimation();
    initViews();
    showLoading();
    loadData();
  }

  @Override
  protected void initViews() {
    super.initViews();
    // initViews has to run before showLoading and loadData, because they use arguments, listView
    // and loadingLayout, which are assigned here.
    arguments = getIntent().getExtras();
    comicId = arguments.getString("KEY_COMIC_ID");
    comicName = arguments.getString("KEY_COMIC_NAME");
    readMode = arguments.getInt("KEY_COMIC_READ_MODE");
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.detail_pull_down_list);
    swipeRefreshLayout
        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            NativeComicReadEndActivity.this.refresh();
          }
        });
    ((TextView) findViewById(R.id.common_titler).findViewById(R.id.profile_header_title)).setText(comicName);
    ((ImageView) findViewById(R.id.profile_header_left_back))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
    listView = (ListView) findViewById(R.id.detail_list);
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    loadingLayout = findViewById(R.id.loading_layout);
    loadingFailedLayout = findViewById(R.id.loading_failed_layout);
    loadingFailedLayout.findViewById(R.id.tv_header_button)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openBookClub();
          }
        });
  }

  private void openBookClub() {
    Bundle bundle = new Bundle();
    BookClubJump jump = new BookClubJump(bundle);
    // Long.parseLong throws NumberFormatException if comicId is null or not numeric, so the jump
    // only works for numeric ids.
    bundle.putLong("URL_BUILD_PERE_BOOK_ID", Long.parseLong(comicId));
    bundle.putString("PARA_TYPE_BOOK_NAME", comicName);
    bundle.putString("KEY_JUMP_PAGENAME", "bookclubmain");
    bundle.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubindex));
    bundle.putInt("function_type", 0);
    bundle.putInt("CTYPE", 9);
    jump.execute(this);
  }

  private void loadData() {
    try {
      // If createPage throws, pageData keeps its earlier value (null on a first load), nothing is
      // bound, and the loading view stays visible.
      pageData = NativePageFactory.getInstance().createPage(arguments, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (pageData != null) {
      // The adapter is reused when it already exists, and only its page data is replaced.
      if (adapter == null) {
        adapter = new ComicChapterAdapter(this);
      }
      adapter.setPageData(pageData);
      listView.setAdapter(adapter);
      showContent(true, false);
      refresh();
    }
  }

  @Override
  protected void showLoading() {
    hideLoadingFailed();
    listView.setVisibility(View.INVISIBLE);
    loadingLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void doFunction(Bundle bundle) {
    // Only events whose string function_type equals the read-mode key open the book club; any
    // other event is ignored.
    if ("KEY_COMIC_READ_MODE".equals(bundle.getString("function_type"))) {
      openBookClub();
    }
  }

  @Override
  public Activity getFromActivity() {
    return this;
  }


  @Override
  public void finish() {
    super.finish();
    // Passing 0 gives the revealed screen no enter animation, leaving just the exit slide.
    overridePendingTransition(0, getExitAnimation());
  }

  private int getExitAnimation() {
    // A readMode of 1 slides out to the right; any other value, including 0 when the extra was
    // missing, slides out the bottom.
    return readMode == 1 ? R.anim.slide_out_right
        : R.anim.slide_out_bottom;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Enable swipe-back shortly after the page has started
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        swipeBackReady = true;
        setSwipeBackEnable(true);
      }
    },200L);
  }

  @Override
  protected boolean isLayoutFillWindow() {
    return swipeBackReady;
  }
}
