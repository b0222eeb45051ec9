/*
 * Turns one JSON entry of a book list detail page into a BookListBook and shows it as a card with
 * cover, tags, a collapsible intro and an add-to-bookshelf button. parseData fills the model and
 * appends it to the page's shared BookList; attachView then binds views, wires listeners and sends
 * an exposure stat, all reading that same model. Book type 1 is an e-book, 2 an audio book and 3 a
 * comic, and every type-dependent branch switches on that code. Bookshelf adds go through a login
 * check first and refresh the button state from the local mark store.
 */
package com.qq.reader.module.booklist.detail.card;

import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicDetailInfo;
import com.qq.reader.module.comic.utils.ComicBookshelfUtils;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 解析和显示书单详情页中的item书籍 */
public class ItemBookCard extends BaseCard {

  /**
   * Model built by parseData and read by every attach and click method; it is null until parseData
   * has succeeded.
   */
  private BookListBook bookListBook;

  /**
   * JSON object text sent with the exposure and click stats; parseData adds the item id to it, so
   * it must be set before parsing for the id to be included.
   */
  private String mStat_Params;

  TextView tv_title_itembook;
  TextView tv_author_itembook;
  TextView tv_desc_itembook;
  TextView tv_tag1_itembook;
  TextView tv_tag2_itembook;
  TextView tv_tag3_itembook;
  TextView tv_time_itembook;
  TextView tv_add_itembook;

  ImageView iv_triangle_itembook;
  ImageView iv_quote_itembook;

  /**
   * True while the intro is collapsed to a limited line count; the toggle listeners and the
   * post-layout ellipsis check both write it.
   */
  private boolean isEllipsed = true;

  RelativeLayout rl_desc_item_book;
  /**
   * Created lazily on the first bookshelf add and reused for later adds.
   */
  private JSAddToBookShelf jsAddToBookShelf;
  /**
   * Captured in attachView; addBookShelf relies on it, so adds only work after the view has been
   * attached.
   */
  private BookListDetailActivity bookListDetailActivity;

  /**
   * Same BookList object the page holds, so each parsed card adds its book to the page's list.
   */
  private BookList bookList;
  private BookListDetailPage page;

  public ItemBookCard(NativePage bindPage, String cardRootName) {
    super(bindPage, cardRootName);
    // The card only works on a BookListDetailPage; any other page type fails this cast.
    page = (BookListDetailPage) bindPage;
    bookList = page.bookList;
  }

  @Override
  public int getResLayoutId() {
    return R.layout.booklist_item_book;
  }

  @Override
  public boolean parseData(JSONObject json) {
    // A null JSON is the only input rejected; missing keys fall back to optXxx defaults (0 or
    // empty string).
    if (null != json) {
      bookListBook = new BookListBook();
      long bid = json.optLong("id");
      setCategoryType(json.optInt("categoryId"));

      String cover = json.optString("cover");
      int bookType = json.optInt("bookType");
      String title = json.optString("title");
      String author = json.optString("author");
      String intro = json.optString("intro");
      String timeIntro = json.optString("timeIntro");

      switch (bookType) {
        case 1:
          // 电子书
          int form = json.optInt("form");
          bookListBook.setForm(form);
          // Form 0 e-books carry category, word count, popularity and finished flag; other e-book
          // forms carry two category levels instead.
          if (form == 0) {
            String categoryName = json.optString("categoryName");
            JSONObject totalWordsJson = json.optJSONObject("totalWordsIntro");
            // Word count text is count followed by unit, joined with no separator.
            String totalWords = totalWordsJson.optString("count") + totalWordsJson.optString("unit");
            String hotIndex = json.optString("hotValue");
            int isFinish = json.optInt("finished");
            bookListBook.setCategoryName(categoryName);
            bookListBook.setTotalWords(totalWords);
            bookListBook.setHotValue(hotIndex);
            bookListBook.setFinished(isFinish);
          } else {
            String categoryName = json.optString("categoryName");
            String categoryNameV3 = json.optString("categoryNameV3");
            String hotIndex = json.optString("hotValue");
            bookListBook.setCategoryName(categoryName);
            bookListBook.setCategoryNameV3(categoryNameV3);
            bookListBook.setHotValue(hotIndex);
          }
          break;
        // Any non-1 type, including unknown codes, stores only the third-level category and
        // popularity.
        default:
          // 有声书和comic
          String categoryNameV3 = json.optString("categoryNameV3");
          String hotIndex = json.optString("hotValue");
          bookListBook.setCategoryNameV3(categoryNameV3);
          bookListBook.setHotValue(hotIndex);
          break;
      }

      // The book goes into the shared list before its id and type are set; later setters still
      // apply because the list holds the same object.
      bookList.getBooks().add(bookListBook);
      bookListBook.setId(bid);
      bookListBook.setBookType(bookType);
      // Types 1 to 3 replace the JSON cover with a URL built from the id; any other type keeps the
      // cover string from the JSON.
      switch (bookListBook.getBookType()) {
        case 1:
          // 电子书封面
          cover = DensityUtil.getBookCoverUrl(bid);
          break;
        case 2:
          // 有声封面
          cover = DensityUtil.getAudioCoverUrl(bid, false, 150);
          break;
        case 3:
          // comic封面
          cover = DensityUtil.getComicCoverUrl(bid);
          break;
      }
      bookListBook.setCover(cover);
      bookListBook.setTitle(title);
      bookListBook.setAuthor(author);
      bookListBook.setIntro(intro);
      bookListBook.setTimeIntro(timeIntro);

      // If mStat_Params is not valid JSON the error is only logged and the params stay unchanged;
      // parsing still returns true.
      try {
        if (!TextUtils.isEmpty(mStat_Params)) {
          JSONObject statJson = new JSONObject(mStat_Params);
          statJson.put("itemid", bookListBook.getId());
          mStat_Params = statJson.toString();
        }
      } catch (Exception e) {
        Logger.e("ItemBookCard", e.getMessage());
      }
      return true;
    }
    return false;
  }

  @Override
  public void attachView() {
    // The cast assumes the hosting activity is a BookListDetailActivity.
    bookListDetailActivity = (BookListDetailActivity) getEvnetListener().getFromActivity();

    // 挂载封面
    attachCover();
    // 挂载书籍详情
    attachBookDetail();
    // 添加点击事件
    attachListener();
    // 分割线
    ViewUtils.findView(getRootView(), R.id.divider).setVisibility(getLastCardName().equals(
        BookSizerCard.class.getSimpleName())
        || getLastCardName().equals(AuthorInfoCard.class.getSimpleName()) ? View.GONE : View.VISIBLE);
    //统计
    exposureStatic();
  }

  /**
   * Sent only for e-book clicks, unlike the event_D268 stat in the root click handler, which is
   * sent for every type.
   */
  private void clickStatic() {
    Map<String, String> map = new HashMap<>();
    map.put("event_booklistdetailbook_click", mStat_Params);
    StatisticsManager.getInstance().commit("event_booklistdetailbook_click", map,
        114, false);
  }

  private void exposureStatic(){
    Map<String,String> map = new HashMap<String, String>();
    map.put("event_booklistdetailbook_exposure", mStat_Params);
    StatisticsManager.getInstance().commit("event_booklistdetailbook_exposure", map,
            114, false);
  }

  /**
   * Shows the corner badge for the book type and stores the jump URL for it on the model; an
   * unknown type leaves both badges and the URL as they were.
   */
  private void attachCover() {
    QRImageView qrImageView = (QRImageView) ViewUtils.findView(getRootView(), R.id.iv_cover_itembook);
    ImageView iv_state_itembook = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_state_itembook);
    ImageView iv_sound_itembook = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_sound_itembook);
    setImage(qrImageView, bookListBook.getCover(), null);

    switch (bookListBook.getBookType()) {
      case 1:
        iv_state_itembook.setVisibility(View.VISIBLE);
        iv_sound_itembook.setVisibility(View.GONE);
        // For a form 0 e-book the badge shows only when finished equals 1; other forms leave it
        // visible without setting an image here.
        if (bookListBook.getForm() == 0) {
          if (bookListBook.getFinished() == 1) {
            iv_state_itembook.setImageResource(R.drawable.feed_corner_mark_finish);
          } else {
            iv_state_itembook.setVisibility(View.GONE);
          }
        }
        bookListBook.setQurl("uniteqqreader://nativepage/book/detail?bid=" + bookListBook.getId());
        break;
      case 2:
        iv_state_itembook.setVisibility(View.GONE);
        iv_sound_itembook.setVisibility(View.VISIBLE);
        iv_sound_itembook.setImageResource(R.drawable.listen_book_icon);
        bookListBook.setQurl("uniteqqreader://nativepage/client/listenpage?mediaId=" + bookListBook.getId());
        break;
      case 3:
        iv_state_itembook.setVisibility(View.GONE);
        iv_sound_itembook.setVisibility(View.VISIBLE);
        iv_sound_itembook.setImageResource(R.drawable.comic_book_icon);
        bookListBook.setQurl("uniteqqreader://nativepage/comic/detail?cid=" + bookListBook.getId());
        break;
    }
  }

  /**
   * Binds the text views and tags from the model; tag1 and tag2 carry categories or word count
   * depending on type and form, tag3 carries popularity.
   */
  private void attachBookDetail() {
    tv_title_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_title_itembook);
    tv_author_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_author_itembook);
    tv_desc_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_desc_itembook);
    iv_triangle_itembook = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_triangle_itembook);
    tv_time_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_time_itembook);
    iv_quote_itembook = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_quote_itembook);
    tv_tag1_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_tag1_itembook);
    tv_tag2_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_tag2_itembook);
    tv_tag3_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_tag3_itembook);
    tv_add_itembook = (TextView) ViewUtils.findView(getRootView(), R.id.tv_add_itembook);
    rl_desc_item_book = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.rl_desc_item_book);

    tv_title_itembook.setText(bookListBook.getTitle());
    tv_author_itembook.setText(bookListBook.getAuthor());

    // 设置简介
    if (TextUtils.isEmpty(bookListBook.getIntro())) {
      // 隐藏简介
      rl_desc_item_book.setVisibility(View.GONE);
      // Without an intro the bottom padding is 14dp; with one it is 12dp.
      getRootView().setPadding(0, 0, 0, DensityUtil.dip2px(14f));
    } else {
      rl_desc_item_book.setVisibility(View.VISIBLE);
      iv_quote_itembook.setVisibility(View.VISIBLE);
      tv_desc_itembook.setText(
          EmotionHelper.parseEmotion(getEvnetListener().getFromActivity(), bookListBook.getIntro().trim(),
              tv_desc_itembook.getTextSize()));
      // Whether the expand arrow is needed can only be known after layout, so the check is posted.
      updateTextViewLines(tv_desc_itembook);
      getRootView().setPadding(0, 0, 0, DensityUtil.dip2px(12f));
    }

    tv_time_itembook.setText(bookListBook.getTimeIntro());

    // tag2 is made visible first, and the branches below may hide it again.
    if (bookListBook.getBookType() == 1) {
      // 电子书
      tv_tag2_itembook.setVisibility(View.VISIBLE);
      if (bookListBook.getForm() == 0) {
        // 标签1
        if (!TextUtils.isEmpty(bookListBook.getCategoryName())) {
          tv_tag1_itembook.setVisibility(View.VISIBLE);
          tv_tag1_itembook.setText(bookListBook.getCategoryName());
        } else {
          tv_tag1_itembook.setVisibility(View.GONE);
        }

        // 标签几字
        if (!TextUtils.isEmpty(bookListBook.getTotalWords())) {
          tv_tag2_itembook.setVisibility(View.VISIBLE);
          // The word count gets the 字 suffix, e.g. "35" plus "万" becomes "35万字".
          tv_tag2_itembook.setText(bookListBook.getTotalWords() + "字");
        } else {
          tv_tag2_itembook.setVisibility(View.GONE);
        }
      } else {
        //标签1
        if (!TextUtils.isEmpty(bookListBook.getCategoryName())) {
          tv_tag1_itembook.setVisibility(View.VISIBLE);
          tv_tag1_itembook.setText(bookListBook.getCategoryName());
        } else {
          tv_tag1_itembook.setVisibility(View.GONE);
        }

        //标签2
        if (!TextUtils.isEmpty(bookListBook.getCategoryNameV3())) {
          tv_tag2_itembook.setVisibility(View.VISIBLE);
          tv_tag2_itembook.setText(bookListBook.getCategoryNameV3());
        } else {
          tv_tag2_itembook.setVisibility(View.GONE);
        }
      }
    } else {
      // 有声书和comic
      tv_tag2_itembook.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(bookListBook.getCategoryNameV3())) {
        tv_tag1_itembook.setVisibility(View.VISIBLE);
        tv_tag1_itembook.setText(bookListBook.getCategoryNameV3());
      } else {
        tv_tag1_itembook.setVisibility(View.GONE);
      }
    }

    // 标签几人读
    if (!TextUtils.isEmpty(bookListBook.getHotValue())) {
      // hotValue must be a plain integer string for parseInt.
      int hot = Integer.parseInt(bookListBook.getHotValue());
      // Below 100 the tag is hidden; 100 to 9999 shows the raw number, e.g. 2500 gives "2500读过";
      // 10000 and above shows whole units of ten thousand, truncated, e.g. 35000 gives "3万读过".
      // Audio books say 播放 instead of 读过.
      if (hot < 100) {
        tv_tag3_itembook.setVisibility(View.GONE);
      } else {
        tv_tag3_itembook.setVisibility(View.VISIBLE);
        if (hot >= 100 && hot < 10000) {
          if (bookListBook.getBookType() == 2) {
            tv_tag3_itembook.setText(hot + "播放");
          } else {
            tv_tag3_itembook.setText(hot + "读过");
          }
        } else if (hot >= 10000) {
          if (bookListBook.getBookType() == 2) {
            tv_tag3_itembook.setText((hot / 10000) + "万播放");
          } else {
            tv_tag3_itembook.setText((hot / 10000) + "万读过");
          }
        }
      }
    } else {
      tv_tag3_itembook.setVisibility(View.GONE);
    }

    // Sets the button state at bind time, so a book already in the local mark store shows as on
    // the shelf.
    updateOnBookShelfTextView(bookListBook.getId());
  }

  private void attachListener() {
    // The arrow and the description share the same toggle: collapsed switches to unlimited lines
    // with a close arrow, expanded goes back to 6 lines with an open arrow.
    iv_triangle_itembook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isEllipsed) {
          isEllipsed = false;
          tv_desc_itembook.setMaxLines(Integer.MAX_VALUE);
          iv_triangle_itembook.setImageResource(R.drawable.btn_close_arrow_gray);
        } else {
          isEllipsed = true;
          tv_desc_itembook.setMaxLines(6);
          iv_triangle_itembook.setImageResource(R.drawable.btn_open_arrow_gray);
        }
      }
    });

    tv_desc_itembook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isEllipsed) {
          isEllipsed = false;
          tv_desc_itembook.setMaxLines(Integer.MAX_VALUE);
          iv_triangle_itembook.setImageResource(R.drawable.btn_close_arrow_gray);
        } else {
          isEllipsed = true;
          tv_desc_itembook.setMaxLines(6);
          iv_triangle_itembook.setImageResource(R.drawable.btn_open_arrow_gray);
        }
      }
    });

    getRootView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stat code differs from the book type: e-book 0, comic 1, audio 2. An unknown book type
        // opens nothing and still reports 0.
        int type = 0;// 0电子书 1comic 2有声书

        switch (bookListBook.getBookType()) {
          case 1:
            clickStatic();
            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(bookListBook.getId()),
                (String) null, (Bundle) null, (JumpActivityParameter) null);
            break;
          case 2:
            type = 2;
            // Audio opens through a URL routed by URLCenter; any exception there is printed and
            // the stat below is still sent.
            String audioUrl = "uniteqqreader://nativepage/book/audiodetail?mediaId=" + String
                .valueOf(bookListBook.getId());
            try {
              URLCenter.excuteURL(getEvnetListener().getFromActivity(), audioUrl);
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case 3:
            type = 1;
            JumpUtil.openComicDetail(getEvnetListener().getFromActivity(), String.valueOf(bookListBook.getId()),
                null);
            break;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        RDM.stat("event_D268", map, getEvnetListener().getFromActivity());
      }
    });

    // The button is made non-clickable once the book is on the shelf, so this only fires for books
    // not yet added.
    tv_add_itembook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkLoginAndOperation();
      }
    });
  }

  /**
   * Runs after the TextView has been laid out, since getLayout is null before that. If the last
   * visible line is ellipsized, the text is marked collapsed and the arrow is shown; otherwise it
   * is marked expanded and the arrow is hidden. An empty layout with no lines changes nothing.
   */
  private void updateTextViewLines(final TextView textView) {
    textView.post(new Runnable() {
      @Override
      public void run() {
        Layout layout = textView.getLayout();
        if (layout != null) {
          int lines = layout.getLineCount();
          if (lines > 0) {
            //判断是否被折叠
            if (layout.getEllipsisCount(lines- 1) > 0) {
              isEllipsed = true;
              iv_triangle_itembook.setVisibility(View.VISIBLE);
            } else {
              isEllipsed = false;
              iv_triangle_itembook.setVisibility(View.GONE);
            }
          }
        }
      }
    });
  }

  private void checkLoginAndOperation() {
    // Nothing happens if the hosting activity is not a BookListDetailActivity.
    if (getEvnetListener().getFromActivity() instanceof BookListDetailActivity) {
      BookListDetailActivity bookListDetailActivity = (BookListDetailActivity) getEvnetListener()
          .getFromActivity();
      if (!LoginManager.isLoggedIn()) {
        // The callback is registered before login starts so the add can resume when login returns;
        // only result code 1 triggers the add, and any other code drops it.
        bookListDetailActivity.setLoginNextTask(new LoginCallback() {
          @Override
          public void onLoginResult(int resultCode) {
            switch (resultCode) {
              case 1:
                addBookShelf();
                break;
              default:
                break;
            }
          }
        });
        bookListDetailActivity.startLogin();
      } else {
        addBookShelf();
      }
    }
  }

  /**
   * 添加书架 1 电子书 2有声书 3 comic
   */
  private void addBookShelf() {
    // Uses the activity captured in attachView, not the one from the event listener.
    if (jsAddToBookShelf == null) {
      jsAddToBookShelf = new JSAddToBookShelf(bookListDetailActivity);
    }
    switch (bookListBook.getBookType()) {
      case 1:
        // E-book and audio adds are asynchronous; the stat and button refresh happen only in
        // onSuccess, and failures show a toast.
        jsAddToBookShelf.addByIdWithCallBack(String.valueOf(bookListBook.getId()), "true",
            new JSAddToBookShelf.AddToShelfCallback() {

              @Override
              public void onSuccess() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bid", Long.toString(bookListBook.getId()));
                RDM.stat("event_D267", map, getEvnetListener().getFromActivity());
                updateOnBookShelfTextView(bookListBook.getId());
              }

              @Override
              public void onFailed() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                    R.string.author_edit_fenda_server_error, Toast.LENGTH_SHORT).show();
              }
            });
        break;

      case 2:
        jsAddToBookShelf.addAudioBookByIdWithCallBack(
            String.valueOf(bookListBook.getId()), new JSAddToBookShelf.AddToShelfCallback() {
              @Override
              public void onSuccess() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bid", Long.toString(bookListBook.getId()));
                RDM.stat("event_D267", map, getEvnetListener().getFromActivity());
                updateOnBookShelfTextView(bookListBook.getId());
              }

              @Override
              public void onFailed() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                    R.string.author_edit_fenda_server_error, Toast.LENGTH_SHORT).show();
              }
            });
        break;

      case 3:
        // Comics are added by building a ComicDetailInfo from the model with discount type 0. The
        // stat and button refresh run right after the add call, with no success callback.
        ComicDetailInfo comicDetailInfo = new ComicDetailInfo();
        comicDetailInfo.setComicId(String.valueOf(bookListBook.getId()));
        comicDetailInfo.setCoverUrl(bookListBook.getCover());
        comicDetailInfo.setAuthor(bookListBook.getAuthor());
        comicDetailInfo.setCatName(bookListBook.getCategoryName());
        comicDetailInfo.setTitle(bookListBook.getTitle());
        ComicDetailInfo.DiscountInfo discountInfo = new ComicDetailInfo.DiscountInfo();
        discountInfo.setDiscountType(0);
        comicDetailInfo.setDiscountInfo(discountInfo);
        ComicBookshelfUtils.addToBookshelf(bookListDetailActivity, comicDetailInfo);
        Map<String, String> map = new HashMap<String, String>();
        map.put("bid", Long.toString(bookListBook.getId()));
        RDM.stat("event_D267", map, getEvnetListener().getFromActivity());
        updateOnBookShelfTextView(bookListBook.getId());
        break;
    }
  }

  /**
   * A book counts as on the shelf only if its id is non-zero and the mark store returns a mark for
   * it; id 0 always shows the add state.
   */
  private void updateOnBookShelfTextView(long bookId) {
    boolean isInBookshelf = false;
    if (bookId != 0) {
      if (MarkDao.getInstance().getMarkByBookId(String.valueOf(bookId)) != null) {
        isInBookshelf = true;
      }
    }

    if (!isInBookshelf) {
      tv_add_itembook.setText("加入书架");
      tv_add_itembook.setBackgroundResource(R.drawable.bg_add_bookshelf);
      tv_add_itembook.setClickable(true);
    } else {
      tv_add_itembook.setText("已在书架");
      tv_add_itembook.setBackgroundResource(R.drawable.bggray_add_bookshelf);
      // Turning clickability off stops repeated adds from the same button.
      tv_add_itembook.setClickable(false);
    }
  }

  /**
   * Sets the inherited data state directly, without going through parseData.
   */
  public void setDataReady() {
    mDataState = 1001;
  }

  public String getStat_Params() {
    return mStat_Params;
  }

  /**
   * Call this before parseData so the item id is merged into the params.
   */
  public void setStat_Params(String stat_Params) {
    mStat_Params = stat_Params;
  }
}
