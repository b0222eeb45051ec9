/*
 * Renders the shared parts of a comic store column card: the title row, an optional "more" entry,
 * and the statistics events for the column. The framework is expected to call parseData before
 * attachView. parseData stores the user preference in sex, then asks the subclass's
 * getComicColumnInfo to build comicColumnInfo. attachView reads that block to fill the title view
 * and to set up the "more" header. The four stat helpers are identical except for the action code
 * they pass to getStatKey, and each reports sex as "origin" with the column id.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicColumnBlock;
import com.qq.reader.module.comic.entity.ComicBaseInfo;
import com.qq.reader.module.comic.views.ComicColumnTitleView;
import com.qrcomic.config.ComicStatConfig;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ComicStoreColumnBaseCard<T extends ComicBaseInfo> extends BaseCard {

    /**
     * Filled by parseData through the subclass's parser. attachView skips all work while this is
     * null.
     */
    protected ComicColumnBlock<T> comicColumnInfo;
    /**
     * Holds the "userPrefer" value from the card JSON and is sent as the "origin" parameter of
     * every stat event.
     */
    private int sex;

    protected ComicStoreColumnBaseCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // optInt yields 0 when the key is missing or not numeric, so sex defaults to 0.
        sex = jSONObject.optInt("userPrefer");
        // The block may come back null. parseData still returns true here, so any validity check
        // is left to subclasses.
        comicColumnInfo = getComicColumnInfo(jSONObject);
        return true;
    }

    /**
     * Declared package-private, so a subclass must live in this package to override it.
     */
    abstract ComicColumnBlock<T> getComicColumnInfo(JSONObject jSONObject);

    @Override
    public void attachView() {
        if (comicColumnInfo != null) {
            View rootView = getRootView();

            final ComicColumnTitleView titleView = (ComicColumnTitleView) ViewUtils.findView(rootView, R.id.comic_column_title_view);
            if (titleView != null) {
                titleView.setAllData(comicColumnInfo.getIcon(),
                        comicColumnInfo.getTitle(),
                        comicColumnInfo.getSubTitle(),
                        comicColumnInfo.getTitleTag());
            }

            // “更多”入口：仅在允许显示且有跳转地址时可见
            final View qdHeader = ViewUtils.findView(rootView, R.id.rl_click_for_more);
            if (qdHeader != null) {
                // The entry is hidden unless both conditions hold. For example, isShowMore true
                // with an empty moreUrl gives GONE, with no click listener and no exposure stat.
                if (!comicColumnInfo.isShowMore() || TextUtils.isEmpty(comicColumnInfo.getMoreUrl())) {
                    qdHeader.setVisibility(View.GONE);
                } else {
                    qdHeader.setVisibility(View.VISIBLE);

                    // Unlike qdHeader, this lookup is not null-checked. When moreText is empty,
                    // the layout's default text is left in place.
                    final TextView qdHeaderTxt = (TextView) ViewUtils.findView(rootView, R.id.tv_click_for_more);
                    if (!TextUtils.isEmpty(comicColumnInfo.getMoreText())) {
                        qdHeaderTxt.setText(comicColumnInfo.getMoreText());
                    }

                    // The URL is captured at bind time, so a click uses this value even if
                    // comicColumnInfo is replaced later.
                    final String moreUrl = comicColumnInfo.getMoreUrl();
                    qdHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            doMoreClick(moreUrl);
                        }
                    });

                    // The exposure stat fires on every attachView pass in which the entry is
                    // visible.
                    onShowMoreStat(comicColumnInfo.getColumnId());
                }
            }
        }
    }

    public void doMoreClick(String moreBtn) {
        try {
            // The click stat is sent only if executing the URL does not throw. Any exception is
            // printed and swallowed.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreBtn);
            onClickMoreStat(comicColumnInfo.getColumnId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void onClickMoreStat(int id) {
        String statKey = ComicStatConfig.Store.Column.getStatKey(id, 3);
        // A null or empty key from getStatKey means no event is sent. The same guard appears in
        // all four helpers.
        if (!TextUtils.isEmpty(statKey)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(sex));
            hashMap.put("actionId", String.valueOf(id));
            RDM.stat(statKey, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onShowMoreStat(int id) {
        String statKey = ComicStatConfig.Store.Column.getStatKey(id, 4);
        if (!TextUtils.isEmpty(statKey)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(sex));
            hashMap.put("actionId", String.valueOf(id));
            RDM.stat(statKey, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onShowStat(int id) {
        String statKey = ComicStatConfig.Store.Column.getStatKey(id, 1);
        if (!TextUtils.isEmpty(statKey)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(sex));
            hashMap.put("actionId", String.valueOf(id));
            RDM.stat(statKey, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onClickBookStat(int id) {
        String statKey = ComicStatConfig.Store.Column.getStatKey(id, 2);
        if (!TextUtils.isEmpty(statKey)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(sex));
            hashMap.put("actionId", String.valueOf(id));
            RDM.stat(statKey, hashMap, ReaderApplication.getApplicationImp());
        }
    }
}
