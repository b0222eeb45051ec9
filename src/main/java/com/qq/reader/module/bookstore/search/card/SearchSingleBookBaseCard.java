/*
 * Base search card for a single audio or comic item. parseData reads the item's fields, builds a
 * second tag from a rank mode and value, and collects the matched search terms. attachView then
 * fills the search_audio_comic_book_layout views and highlights those terms in the title and
 * author through createSearchHitsString. The same term list decides whether exposure and click
 * send an extra statistics event naming the complete-match type the result hit. Subclasses such as
 * the comic card call these versions first and then add to them.
 */
package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.CustomTailIconTextView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSingleBookBaseCard extends SearchBaseCard {

    protected String mCoverUrl;

    /**
     * Read from rankerModel; -1 when the field is absent, which turns off the rank-based tag text.
     */
    private int rankMode;
    protected long mBookid;

    private String mDesc;

    private String mCateL2Name;

    private String mCateL3Name;

    private String mAuthor;

    private String mOverRating;

    private int mMaxAuthorTextLength = 6;
    private static final int SORT_MODE_UPDATE_TIME = 3; //更新时间

    private static final int SORT_MODE_SALE = 7;  //畅销
    private static final int SORT_MODE_PLAY_COUNT = 20;  //播放数量
    private static final int SORT_MODE_AUDIO_NUM = 21;  //电台：集数
    private static final int SORT_MODE_POPULAR = 13;  //人气
    private static final int SORT_MODE_COMIC_HUA = 22;  //漫画的话数
    /**
     * Match types counted as complete; the 1-based position of a term's type here is what the
     * statistics report as origin.
     */
    private String[] completeMatchTypeStrings = new String[]{"TSTF", "TSPT", "TSAF",
        "TSPA"};
    /**
     * Filled in parseData and read both for highlighting and by getResultCompleteMatchTypeIndex.
     */
    private ArrayList<SearchTerm> mTerms = new ArrayList<SearchTerm>();
    private String mKey;

    public SearchSingleBookBaseCard(NativePage nativePage, String classCode, String key) {
        super(nativePage, classCode);
        mKey = key;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_audio_comic_book_layout;
    }

    @Override
    public void attachView() {
        super.attachView();

        TextView concept_author = (TextView) ViewUtils.findView(getRootView(), R.id.concept_author);
        String authorName = getAuthor();
        String cutAuthorName = null;
        // With the limit of 6, "ABCDEFGH" becomes "ABCDE…", while a name of six characters or
        // fewer stays whole.
        if(authorName.length() > mMaxAuthorTextLength){
            cutAuthorName = authorName.substring(0, mMaxAuthorTextLength-1) + "…";
        }else{
            cutAuthorName = authorName;
        }
        concept_author.setText(createSearchHitsString(cutAuthorName, mTerms));

        TextView concept_title = (TextView) ViewUtils.findView(getRootView(), R.id.concept_title);

        CustomTailIconTextView search_singlecard_title_container = (CustomTailIconTextView) ViewUtils.findView(getRootView(), R.id.search_singlecard_title_container);

        TextView concept_content = (TextView) ViewUtils.findView(getRootView(), R.id.concept_content);
        // Without a description the content line is hidden and the title may wrap to two lines;
        // with one, the title is held to a single line so title and description share the space.
        if (TextUtils.isEmpty(getDesc())) {
            concept_content.setVisibility(View.GONE);
            concept_title.setMaxLines(2);
            search_singlecard_title_container.setMaxlines(2);
        } else {
            concept_title.setMaxLines(1);
            search_singlecard_title_container.setMaxlines(1);
            concept_content.setVisibility(View.VISIBLE);
            concept_content.setText(getDesc());
        }

        concept_title.setText(createSearchHitsString(getTitle(), mTerms));
        TextView concept_tag1 = (TextView) ViewUtils.findView(getRootView(), R.id.concept_tag_1);
        TextView concept_tag2 = (TextView) ViewUtils.findView(getRootView(), R.id.concept_tag_2);
        
        // Both tags are made visible first, and the checks below hide each one whose text is
        // empty, so every bind sets visibility afresh.
        concept_tag1.setVisibility(View.VISIBLE);
        concept_tag2.setVisibility(View.VISIBLE);
        // getCateL2Name falls back to the rank/tag text when subcate is empty, so both tags can
        // show the same text; the literal "null" also hides this tag.
        if (TextUtils.isEmpty(getCateL2Name()) || "null".equals(getCateL2Name())) {
            concept_tag1.setVisibility(View.GONE);
        } else {
            concept_tag1.setText(getCateL2Name());
        }

        // The second tag always gets the order background and text colour, whatever text follows.
        concept_tag2.setBackgroundResource(R.drawable.concept_bookitem_order);
        concept_tag2.setTextColor(concept_tag2.getContext().getResources().getColor(R.color.book_store_card_order_color));
        if (!TextUtils.isEmpty(getCateL3Name())) {
            concept_tag2.setText(getCateL3Name());
            concept_tag2.setVisibility(View.VISIBLE);
        } else {
            concept_tag2.setText("");
            concept_tag2.setVisibility(View.GONE);
        }


        TextView rating = (TextView) ViewUtils.findView(getRootView(), R.id.search_count);

        // overrating is shown as given, followed by a fixed sentence; an empty value hides the
        // line.
        if (TextUtils.isEmpty(mOverRating)) {
            rating.setVisibility(View.GONE);
        } else {
            rating.setVisibility(View.VISIBLE);
            rating.setText(mOverRating + "的用户搜索该词后阅读本书");
        }
    }

    /**
     * Walks the terms in order and returns the 1-based position in completeMatchTypeStrings of the
     * first term whose type is listed, e.g. terms typed "X" then "TSAF" give 3. Returns -1 when
     * there are no terms or none match.
     */
    private int getResultCompleteMatchTypeIndex() {
        if (mTerms != null) {
            for (SearchTerm term : mTerms) {
                String type = term.type;
                for (int i = 0; i < completeMatchTypeStrings.length; i++) {
                    if (completeMatchTypeStrings[i].equals(type)) {
                        return i + 1;
                    }
                }
            }
        }
        return -1;
    }


    @Override
    protected void expose() {
        super.expose();
        int resultCompleteMatchTypeIndex = getResultCompleteMatchTypeIndex();
        // Only results with a complete-match term send event_B238, with the index as the origin
        // value.
        if (resultCompleteMatchTypeIndex > 0) {
            HashMap<String, String> statMap = new HashMap<>();
            statMap.put("origin", resultCompleteMatchTypeIndex + "");
            RDM.stat("event_B238", statMap, ReaderApplication.getApplicationImp());
            StatisticsManager.getInstance().commit("event_B238", statMap);
        }

    }

    /**
     * Runs the base parse first, then overwrites the title and jump URL with the audio fields;
     * always returns true, whichever fields are present.
     */
    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);
        mQURL = jsonObject.optString("qurl");

        mTitle = jsonObject.optString("audioName");

        mDesc = jsonObject.optString("intro");
        // The regex strips all whitespace, including line breaks, so "a b\nc" becomes "abc".
        if (mDesc != null) {
            mDesc = mDesc.replaceAll("\\s", "");
        }

        mCateL2Name = jsonObject.optString("subcate");
        rankMode = jsonObject.optInt("rankerModel", -1);
        long rankValue = jsonObject.optLong("rankervalue", 0);
        // A rank tag needs both a non-zero value and a mode; the value is formatted by
        // NumberFormatUtils.formatCount and given a suffix per mode. A mode not listed below
        // leaves mCateL3Name unchanged.
        if(rankValue != 0 && rankMode != -1){
            String value = NumberFormatUtils.formatCount(rankValue);
            if(rankMode == SORT_MODE_PLAY_COUNT){
                mCateL3Name = value + "播放";
            }
            else if(rankMode == SORT_MODE_AUDIO_NUM){
                mCateL3Name = value + "集";
            }
            else if(rankMode == SORT_MODE_SALE){
                mCateL3Name = value + "畅销";
            }
            else if(rankMode == SORT_MODE_UPDATE_TIME){
                // rank value is a time in seconds
                String formatTime = TimeFormatUtils.formatTime(rankValue * 1000);
                mCateL3Name = formatTime;
            }
            else if ( rankMode == SORT_MODE_POPULAR){
                mCateL3Name = value + "人气";
            }
            else if (rankMode == SORT_MODE_COMIC_HUA){
                mCateL3Name = value + "话";
            }
        } else{
            // no rank value: fall back to the tag field
            mCateL3Name = jsonObject.optString("tag");
        }

        mAuthor = jsonObject.optString("anchorName");
        mCoverUrl = jsonObject.optString("cover");
        // getCoverUrl overrides in subclasses build their fallback cover URL from this id.
        mBookid = jsonObject.optLong("adid");
        JSONArray sTerms = jsonObject.optJSONArray("terms");
        if (sTerms != null) {
            // Old terms are dropped only when a new array arrives; entries that are not JSON
            // objects are printed and skipped, so the list can be shorter than the array.
            mTerms.clear();
            for (int i = 0; i < sTerms.length(); i++) {
                try {
                    mTerms.add(new SearchTerm(sTerms.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        mOverRating = jsonObject.optString("overrating");
        return true;
    }


    public String getDesc() {
        return mDesc;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getCateL2Name() {
        return TextUtils.isEmpty(mCateL2Name) ? mCateL3Name : mCateL2Name;
    }

    public String getCateL3Name() {
        return mCateL3Name;
    }

    @Override
    public boolean enableExchange() {
        return false;
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        int resultCompleteMatchTypeIndex = getResultCompleteMatchTypeIndex();
        // Same rule as on exposure, sending event_B239 for a click.
        if (resultCompleteMatchTypeIndex > 0) {
            HashMap<String, String> statMap = new HashMap<>();
            statMap.put("origin", resultCompleteMatchTypeIndex + "");
            RDM.stat("event_B239", statMap, ReaderApplication.getApplicationImp());
            StatisticsManager.getInstance().commit("event_B239", statMap);
        }

    }
}
