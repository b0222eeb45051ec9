/*
 * Shows a feed card with up to four books side by side. parseData reads the card title, intro and
 * a "data" array into mBooks, keeping only entries that carry an "ext_info" object. attachView
 * binds the first four entries to four fixed slot containers, hides the slots that have no book,
 * and rebuilds the views list that getViews returns. doClick opens the pressed book's qurl with
 * statistics parameters appended and commits a click event. mBooks is filled by parseData and then
 * read by attachView, doClick and getStatString, and setBookType must be called before attachView
 * to change how slots render.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatUrlHelper;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.util.FeedTagUtils;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed4HorBooksGroupCard extends FeedMultiClickBaseCard {

    private final String JSON_BID = "bid";
    private final String JSON_BOOKS = "books";
    private final String JSON_SLOGAN = "slogan";
    private final String JSON_BOOK_ID = "bid";
    private final String JSON_BOOK_TITLE = "title";
    private final String JSON_BOOK_AUTHOR = "author";
    private final String JSON_BOOK_ICONURL = "iconUrl";
    private final String JSON_BOOK_SCORE = "score";
    private final String JSON_BOOK_QURL = "Qurl";
    private final String JSON_BOOK_INDEX = "index";

    /**
     * The book type picks the cover URL builder and whether the score text or the comic badge icon
     * is shown.
     */
    public static final int BOOK_TYPE_NORMAL = 0;
    public static final int BOOK_TYPE_AUDIO = 1;
    public static final int BOOK_TYPE_COMIC = 2;
    private int mBookType = BOOK_TYPE_NORMAL;

    private String title;
    private String intro;
    private String bid;

    private String slogan;
    private int imageHeight;

    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Slot i shows mBooks.get(i), so views gets the containers in this same 0 to 3 order.
     */
    private int[] bookContainerIds = new int[]{R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include};

    private int eachSpace = 0;

    private List<BookItem> mBooks = new ArrayList<BookItem>();

    /**
     * Runs only when AppSwitches.isDebug is set, and then adds three items that keep BookItem's
     * default field values.
     */
    private void buildTestData() {
        if (AppSwitches.isDebug) {
            title = "测试用数据";
            for (int i = 0; i < 3; i++) {
                BookItem item = new BookItem();
                item.reset();
                mBooks.add(item);
            }
        }
    }

    public Feed4HorBooksGroupCard(NativePage bindPage, String cardName) {
        super(bindPage, cardName);
        // Clears the inherited isClickEnable flag for this card.
        isClickEnable = false;
    }

    public void setBookType(int bookType) {
        this.mBookType = bookType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_four_pic_layout;
    }

    @Override
    public void attachView() {
        ((FeedTitleView) ViewUtils.findView(getRootView(), R.id.feed_title)).setTitle(title, intro);
        ViewGroup booksLayout = (ViewGroup) ViewUtils.findView(getRootView(), R.id.ll_container);
        // Cleared on every bind so that repeated attachView calls do not add the same containers
        // twice.
        if (views.size() > 0) {
            views.clear();
        }
        for (int bouttonCount = 0; bouttonCount < 4; bouttonCount++) {
            BookItem item = null;
            // Slots past the end of mBooks get a null item, and the else branch below hides them.
            if (mBooks.size() > 0 && mBooks.size() > bouttonCount) {
                item = mBooks.get(bouttonCount);
            }
            ViewGroup rlRoot = (ViewGroup) ViewUtils.findView(booksLayout, bookContainerIds[bouttonCount]);
            views.add(rlRoot);
            //绑定VIEW
            ImageView ivCover = (ImageView) ViewUtils.findView(rlRoot, R.id.iv_cover);
            TextView tvBook = (TextView) ViewUtils.findView(rlRoot, R.id.tv_bk_name);
            TextView tvDes = (TextView) ViewUtils.findView(rlRoot, R.id.tv_bk_des);
            TextView tvType = (TextView) ViewUtils.findView(rlRoot, R.id.feed_books_score);
            ImageView typeIcon = (ImageView) ViewUtils.findView(rlRoot, R.id.type_icon);
            ImageView tagImageView = (ImageView) ViewUtils.findView(rlRoot, R.id.concept_cover_tag);

            switch (mBookType) {
                case BOOK_TYPE_NORMAL:
                    typeIcon.setVisibility(View.GONE);
                    tvType.setVisibility(View.VISIBLE);
                    break;
                case BOOK_TYPE_COMIC:
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(R.drawable.comic_book_icon);
                    tvType.setVisibility(View.GONE);
                    break;
                // Audio leaves both views as the layout last set them.
                case BOOK_TYPE_AUDIO:
                    break;
            }

            if (item != null) {
                rlRoot.setVisibility(View.VISIBLE);
                // Audio type keeps this empty URL, which is still passed to the image loader.
                String imgUrl = "";
                if (mBookType == BOOK_TYPE_NORMAL) {
                    imgUrl = DensityUtil.getBookCoverUrl(item.bid);
                } else if (mBookType == BOOK_TYPE_COMIC) {
                    imgUrl = DensityUtil.getComicCoverUrl(item.bid);
                }
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(imgUrl, ivCover,
                        ImageOptions.getInstance().getCoverOptions());

                String bookName = item.title;
                if (!TextUtils.isEmpty(bookName)) {
                    int length = bookName.length();
                    // Titles of seven or more characters keep five characters plus "...", so
                    // "ABCDEFGH" becomes "ABCDE...", while a six-character title is shown whole.
                    if (length > 6) {
                        bookName = bookName.substring(0, 5) + "...";
                    }
                }
                tvBook.setText(bookName);
                tvDes.setText(item.author);
                // doClick reads this tag back from the last pressed view to find the book's qurl.
                rlRoot.setTag(R.string.obj_tag, item);
                tvType.setText(item.score);
                // Runs after the type switch, so for comics a non-empty score makes tvType visible
                // again.
                tvType.setVisibility(TextUtils.isEmpty(item.score) ? View.GONE : View.VISIBLE);
                if (mBookType == BOOK_TYPE_NORMAL) {
                    FeedTagUtils.showTag(tagImageView, item.tag, FeedTagUtils.DEFAULT_STYLE);
                }
            } else {
                rlRoot.setVisibility(View.GONE);
            }
        }
        // Runs after views is filled, so click binding sees all four slot containers.
        bindClickViews();
    }

    /**
     * Caches the gap in eachSpace, but a computed gap of 0 is not treated as cached and is
     * computed again on the next call.
     */
    private int computeSpace() {
        if (eachSpace != 0) {
            return eachSpace;
        }

        int imgWidth = DensityUtil.dimenToInt(ReaderApplication.getApplicationImp().getResources()
                .getDimension(R.dimen.feed_3books_img_width));

        // Screen width minus both side margins and three cover widths, split into four gaps. With
        // a width of 1080, a margin of 40 and a cover width of 300, the gap is (1080 - 80 - 900) /
        // 4 = 25.
        eachSpace = (ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().widthPixels -
                (DensityUtil.dimenToInt(ReaderApplication.getApplicationImp().getResources()
                        .getDimension(R.dimen.feed_3books_left_right_margin)) * 2) - (imgWidth * 3)) / 4;

        return eachSpace;
    }

    /**
     * Returns true only when at least four books were parsed. Extra books are kept, but only the
     * first four are shown. Any exception, such as a non-object "ext_info" value that gives null,
     * is swallowed and the method returns false.
     */
    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        if (object != null) {

            try {

                title = object.optString("title");
                intro = object.optString("intro");
                JSONArray jsonArray = object.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // mBooks is not cleared here, so parsing twice appends to the earlier books.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        BookItem item = new BookItem();
                        JSONObject jsonitem = jsonArray.optJSONObject(k);

                        if (jsonitem != null) {
                            item.itemId = jsonitem.optString("item_id");
                            item.algInfo = jsonitem.optString("alg_info");

                            // Entries without "ext_info" are skipped, so the indexes in mBooks can
                            // differ from the indexes in the JSON array.
                            if (jsonitem.has("ext_info")) {
                                JSONObject ext_info = jsonitem.optJSONObject("ext_info");
                                item.author = ext_info.optString("author");
                                item.qurl = ext_info.optString("qurl");
                                item.title = ext_info.optString("showTitle");
                                item.cover = ext_info.optString("cover");
                                item.bid = ext_info.optLong("bid");
                                item.free = ext_info.optInt("free");
                                item.score = ext_info.optString("score");
                                item.infoId = ext_info.optString("info_id");
                                item.origin = ext_info.optString("origin");
                                item.tag = FeedTagUtils.parseTagType(ext_info);
                                mBooks.add(item);
                            }
                        }
                    }
                }


                if (mBooks != null && mBooks.size() >= 4)
                    return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    protected void doClick(View view) {
        if (view != null) {

            // The book comes from the last pressed view's tag, while the statistics fields below
            // come from mBooks at getClickIndex.
            Object bookItem = getLastPressedView().getTag(R.string.obj_tag);

            try {
                JSONObject obj = new JSONObject();
                // An index outside mBooks throws here, and the outer catch then skips navigation,
                // highlighting and the click report.
                obj.put("itemid", mBooks.get(getClickIndex()).itemId);
                obj.put("alg", mBooks.get(getClickIndex()).algInfo);
                obj.put("ext_info_id", mBooks.get(getClickIndex()).infoId);
                obj.put("origin", mBooks.get(getClickIndex()).origin);

                // When the tag is not a BookItem or its qurl is null, navigation is skipped, but
                // the highlight and the click report still happen.
                if (bookItem != null && bookItem instanceof BookItem && ((BookItem) bookItem).qurl != null) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUrlHelper.appendStatParams(((BookItem) bookItem).qurl, obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marks the view selected for 100 ms as short visual feedback.
                view.setSelected(true);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setSelected(false);
                    }
                }, 100);

                //点击时上报
                Map<String, String> cols = new HashMap<String, String>();
                // The report value is built by getStatString for the clicked position.
                cols.put("event_feed_click", getStatString(getClickIndex()));
                StatisticsManager.getInstance().commit("event_feed_click", cols);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Joins the item id, the algorithm info, the position and the info id with "|". For item "12",
     * alg "a", position 2 and no info id, it returns "12|a|2|".
     */
    private String getStatString(int position) {
        StringBuilder sb = new StringBuilder();
        sb.append(mBooks.get(position).itemId).append("|").append(mBooks.get(position).algInfo).append("|").append(position);
        String infoId = mBooks.get(position).infoId;
        // A null or empty infoId becomes "", so the last field is empty rather than "null".
        infoId = TextUtils.isEmpty(infoId) ? "" : infoId;
        sb.append("|").append(infoId);
        return sb.toString();
    }

    @Override
    public ArrayList<View> getViews() {
        return views;
    }

    /**
     * Holds one parsed book. The statistics strings default to "" so that items built without
     * parsing, as in buildTestData, still give readable statistics strings.
     */
    private class BookItem {
        String itemId = "";
        String algInfo = "";
        String infoId = "";
        String title;
        String author;
        String score;
        String qurl;
        String origin = "";
        String cover;
        int tag;
        long bid;
        int free;

        public void reset() {
        }
    }
}
