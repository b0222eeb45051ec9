/*
 * Shows a column as a four-slot grid of comic covers under the shared title and "more" header.
 * parseData reuses the base parsing, which calls getComicColumnInfo to map the JSON through Gson.
 * It rejects the card when fewer than four items arrive. attachView first lets the base class bind
 * the header, then binds each slot to one item and sends one column exposure stat. Tapping a slot
 * runs the item's qurl, or opens the comic detail page when there is no qurl or running it throws.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicColumnBlock;
import com.qq.reader.module.comic.entity.ComicBaseInfo;
import com.qq.reader.module.comic.views.ComicSingleBookBigView;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ComicStoreFourItemCard extends ComicStoreColumnBaseCard<ComicBaseInfo> {
    /**
     * Array order maps item index 0 to 3 onto the grid views, and the array length caps how many
     * slots are bound.
     */
    private static final int[] comicItemResIds = {R.id.comic_four_card_00item, R.id.comic_four_card_01item, R.id.comic_four_card_10item, R.id.comic_four_card_11item};
    private static final String TAG = "ComicStoreFourItemCard";

    public ComicStoreFourItemCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_four_grid_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        // Returns false to drop the card when the block has too few items. For example, 3 items
        // gives false and 4 or more gives true.
        return comicColumnInfo.getItemCount() >= 4;
    }

    @Override
    ComicColumnBlock<ComicBaseInfo> getComicColumnInfo(JSONObject jSONObject) {
        Type type = new TypeToken<ComicColumnBlock<ComicBaseInfo>>() {
        }.getType();
        // The parsed JSONObject is turned back into a string and re-read by Gson. The TypeToken
        // keeps the generic item type ComicBaseInfo.
        return (ComicColumnBlock<ComicBaseInfo>) new Gson().fromJson(jSONObject.toString(), type);
    }

    @Override
    public void attachView() {
        super.attachView();
        if (comicColumnInfo != null) {
            View rootView = getRootView();

            // Bounded by both the slot count and the item count. For example, 6 items fill only
            // the first 4 slots.
            for (int i = 0; i < comicItemResIds.length && i < comicColumnInfo.getItemCount(); i++) {
                ComicSingleBookBigView bigBookView = (ComicSingleBookBigView) ViewUtils.findView(rootView, comicItemResIds[i]);
                final ComicBaseInfo item = comicColumnInfo.getItems().get(i);
                bigBookView.setAllData(item);
                // The cover is requested at 156 by 150 dp, converted to pixels for the current
                // screen density.
                bigBookView.setTagAndCover(item.getTag(), item.getCoverUrl(DensityUtil.dip2px(156.0F), DensityUtil.dip2px(150.0F)));
                // The comic id is captured as a string for the detail-page fallback inside the
                // listener.
                final String bookId = String.valueOf(item.getComicId());
                bigBookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The book-click stat is sent only when the qurl runs without throwing.
                        // Both the empty-qurl path and the failure path open the comic detail page
                        // instead.
                        if (!TextUtils.isEmpty(item.getQurl())) {
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                        item.getQurl());
                                onClickBookStat(comicColumnInfo.getColumnId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                JumpUtil.openComicDetail(getEvnetListener().getFromActivity(), bookId, (JumpActivityParameter) null, "1");
                            }
                        } else {
                            JumpUtil.openComicDetail(getEvnetListener().getFromActivity(), bookId, (JumpActivityParameter) null, "1");
                        }
                    }
                });
            }

            // One exposure stat is sent per bind for the whole column, after all slots are set.
            onShowStat(comicColumnInfo.getColumnId());
        }
    }
}
