/*
 * Search result card for a role direct zone. parseData fills the fields from the first entry of
 * the response's bookList plus the zone title and total count, and attachView later binds them to
 * the search_role_direct_layout views, so it relies on parseData having run first. Tapping the
 * book row logs an event and opens the book's qurl. The "view all" link is shown only when more
 * than one book exists; it logs an event and opens a search for the card's search key. Exposure is
 * logged too.
 */
package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoleDirectzoneCard extends SearchBaseCard {

    private String mBookName;

    private String mCoverUrl;

    private String mAuthorName;

    private String mCateL2Name;

    private String mCateL3Name;

    private long mBookid;

    private String mBookQurl;

    private String mBookIntro;

    private int mTotalbooksNum;

    public SearchRoleDirectzoneCard(NativePage nativePage, String classCode) {
        super(nativePage, classCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_role_direct_layout;
    }

    /**
     * Returns false only for a null object; otherwise the result comes from the base parseData,
     * even when bookList is missing or empty, in which case the book fields keep whatever values
     * they had before.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (null != jsonObject) {
            JSONArray bookArray = jsonObject.optJSONArray("bookList");
            JSONObject book = null;
            if(bookArray != null && bookArray.length() > 0){
                book = bookArray.optJSONObject(0);
            }
            if (null != book) {
                mCoverUrl = book.optString("cover");

                // A missing or non-numeric bid makes Long.valueOf throw, so the id falls back to
                // 0, and getCoverUrl then builds its URL from that 0.
                try {
                    mBookid = Long.valueOf(book.optString("bid"));
                } catch (Exception e) {
                    mBookid = 0;
                }
                mBookName = book.optString("title");

                mBookIntro = book.optString("intro");

                mAuthorName = book.optString("author");

                mCateL2Name = book.optString("categoryShortName");

                mCateL3Name = book.optString("catel3Name");

                mBookQurl = book.optString("qurl");
            }
            // Title and total count come from the outer zone object, not from the book entry.
            mTitle = jsonObject.optString("title");

            mTotalbooksNum = jsonObject.optInt("totalbooks");

            return super.parseData(jsonObject);
        }
        return false;
    }

    @Override
    public void attachView() {
        super.attachView();

        setImage((ImageView) ViewUtils.findView(getRootView(), R.id.concept_cover_img), getCoverUrl(), null);

        TextView title = (TextView) ViewUtils.findView(this.getRootView(), R.id.search_direct_title);
        title.setText(mTitle);

        TextView bookName = (TextView) ViewUtils.findView(this.getRootView(), R.id.concept_title);
        bookName.setText(mBookName);

        TextView bookIntro = (TextView) ViewUtils.findView(this.getRootView(), R.id.concept_content);
        if(TextUtils.isEmpty(mBookIntro)){
            bookIntro.setVisibility(View.GONE);
        }else{
            bookIntro.setVisibility(View.VISIBLE);
            bookIntro.setText(mBookIntro);
        }

        TextView bookAuthor = (TextView) ViewUtils.findView(this.getRootView(), R.id.concept_author);
        // Names longer than six characters keep their first five plus an ellipsis, e.g. a
        // seven-character name shows five characters and "…". The cut value overwrites mAuthorName
        // and is six characters long, so a later attachView leaves it unchanged.
        if(mAuthorName != null && mAuthorName.length() > 6){
            mAuthorName = mAuthorName.substring(0, 5) + "…";
        }
        bookAuthor.setText(mAuthorName);

        TextView bookCateL2 = (TextView) ViewUtils.findView(this.getRootView(), R.id.concept_tag_1);

        TextView bookCateL3= (TextView) ViewUtils.findView(this.getRootView(), R.id.concept_tag_2);

        if (TextUtils.isEmpty(mCateL2Name)) {
            bookCateL2.setVisibility(View.GONE);
        } else {
            bookCateL2.setVisibility(View.VISIBLE);
            bookCateL2.setText(mCateL2Name);
        }

        if (!TextUtils.isEmpty(mCateL3Name)) {
            bookCateL3.setText(mCateL3Name);
            bookCateL3.setVisibility(View.VISIBLE);
        } else {
            bookCateL3.setText("");
            bookCateL3.setVisibility(View.GONE);
        }

        View line = ViewUtils.findView(this.getRootView(), R.id.line);
        TextView more = (TextView) ViewUtils.findView(this.getRootView(), R.id.more);

        // The link appears only for more than one book, e.g. totalbooks 3 shows "查看全部(3)"; a count
        // of 0 or 1 hides both the divider and the link.
        if(mTotalbooksNum > 1){
            line.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            more.setText("查看全部(" + mTotalbooksNum +")");
        }else{
            line.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        }

        View singleBookCotainer = ViewUtils.findView(this.getRootView(), R.id.search_single_book_container);

        singleBookCotainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics call and the jump share one try block, so an exception from the
                // listener or the stat call is printed and the jump is skipped.
                try {
                    RDM.stat("event_z393", mLogMap, SearchRoleDirectzoneCard.this.getEvnetListener().getFromActivity());
                    StatisticsManager.getInstance().commit("event_z393", mLogMap);

                    URLCenter.excuteURL(SearchRoleDirectzoneCard.this.getEvnetListener().getFromActivity(), mBookQurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_z394", mLogMap, SearchRoleDirectzoneCard.this.getEvnetListener().getFromActivity());
                StatisticsManager.getInstance().commit("event_z394", mLogMap);
                // Searches for mSearchKey, a field inherited from SearchBaseCard, not for the zone
                // title.
                JumpUtil.openSearch(SearchRoleDirectzoneCard.this.getEvnetListener().getFromActivity(), mSearchKey);
            }
        });
    }


    /**
     * When the cover is missing, blank or the string "null" (what optString gives for a JSON
     * null), derives a cover URL from mBookid and stores it, so the fallback runs at most once.
     */
    public String getCoverUrl() {
        if ("null".equals(mCoverUrl) || mCoverUrl == null || mCoverUrl.trim().equalsIgnoreCase("")) {
            mCoverUrl = DensityUtil.getBookCoverUrl(mBookid);
        }
        return mCoverUrl;
    }

    @Override
    protected void expose() {
        super.expose();
        RDM.stat("event_z392", mLogMap, this.getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commit("event_z392", mLogMap);

    }
}
