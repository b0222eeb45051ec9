/*
 * Comic variant of the single-book search card: it keeps the base card's layout, parsing and
 * highlighting, then loads the cover image and reports one extra statistics event on exposure and
 * on click, each sent to both RDM and StatisticsManager after the base behaviour runs.
 */
package com.qq.reader.module.bookstore.search.card;

import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

public class SearchComicSingleBookCard extends SearchSingleBookBaseCard {

    public SearchComicSingleBookCard(NativePage nativePage, String classCode, String key) {
        super(nativePage, classCode, key);
    }

    @Override
    public void attachView() {
        super.attachView();
        setImage((ImageView) ViewUtils.findView(getRootView(), R.id.cover_iv), getCoverUrl(), null);
    }

    /**
     * When the parsed cover is missing, blank or the literal "null", builds a comic cover URL from
     * the book id at 68x91 dp converted to pixels and caches it in mCoverUrl, so later calls reuse
     * it.
     */
    @Override
    public String getCoverUrl() {
        if("null".equals(mCoverUrl) || mCoverUrl == null || mCoverUrl.trim().equalsIgnoreCase("")) {
            mCoverUrl = DensityUtil.getComicCoverUrl(mBookid , DensityUtil.dip2px(68f), DensityUtil.dip2px(91f));
        }
        return mCoverUrl;
    }

    @Override
    protected void expose() {
        super.expose();
        RDM.stat("event_z406", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z406", mLogMap);

    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        RDM.stat("event_z407", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z407", mLogMap);

    }

}
