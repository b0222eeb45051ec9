/*
 * Shows only a column title row. parseData maps the JSON into a ComicColumnBlock through Gson, and
 * attachView fills the title view from it. attachView then sends a single exposure stat for the
 * column.
 */
package com.qq.reader.module.comic.card;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicColumnBlock;
import com.qq.reader.module.comic.entity.ComicBaseInfo;
import com.qq.reader.module.comic.views.ComicColumnTitleView;
import com.qrcomic.config.ComicStatConfig;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ComicStoreTitleCard extends BaseCard {

    /**
     * Declared with a raw type and left null until parseData runs. While it is null, attachView
     * does nothing.
     */
    private ComicColumnBlock comicColumnInfo;

    public ComicStoreTitleCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_bookstore_title_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        Type type = new TypeToken<ComicColumnBlock<ComicBaseInfo>>() {
        }.getType();
        // Always returns true, even if Gson yields null. In that case the card is kept but
        // attachView binds nothing.
        comicColumnInfo = new Gson().fromJson(jSONObject.toString(), type);
        return true;
    }

    @Override
    public void attachView() {
        if (comicColumnInfo != null) {
            View rootView = getRootView();
            ComicColumnTitleView titleView = (ComicColumnTitleView) ViewUtils.findView(rootView, R.id.comic_column_title_view);
            if (titleView != null) {
                titleView.setAllData(comicColumnInfo.getIcon(),
                        comicColumnInfo.getTitle(),
                        comicColumnInfo.getSubTitle(),
                        comicColumnInfo.getTitleTag());
            }

            onShowStat(comicColumnInfo.getColumnId());
        }
    }

    /**
     * Unlike the base column card, this helper has no empty-key check and no parameter map. It
     * passes null params and forwards the key as given.
     */
    private void onShowStat(int id) {
        String statKey = ComicStatConfig.Store.Column.getStatKey(id, 1);
        RDM.stat(statKey, null, ReaderApplication.getApplicationImp());
    }
}
