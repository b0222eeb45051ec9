/*
 * Builds a two-sided entrance card: a count of issues on the left, a count of books on the right,
 * and up to three book covers. parseData reads the two totals and a list of book id strings.
 * attachView writes the counts, loads covers for the first three ids, and wires the left and right
 * areas to two fixed destinations, each click recording a stat at its own position. Exposure then
 * reports the column and every id in the list.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fast2EntranceCard extends SecondPageBaseCard {
    public Fast2EntranceCard(NativePage nativePage, String cardRootId) {
        super(nativePage, cardRootId);
    }

    private int totalFilms = 0;
    private int totalFilmBooks = 0;
    /**
     * Left-side destination: an H5 page under the configured server root, opened with the stat
     * parameters appended.
     */
    private String url = AppConfig2.H5_SERVER_URL + "filmList.html?share=0&themeid=";
    /**
     * Right-side destination: a fixed native category list link.
     */
    private String link_url = "uniteqqreader://nativepage/category/list?actionId=13121&actionTag=," + "-1,-1,-1,-1,6&pagestamp=1";
    /**
     * Book ids kept as strings; the list is created on the first parse and cleared on later ones,
     * so parsing again replaces the ids instead of appending to them.
     */
    private List<String> bookCoverList;

    @Override
    public int getResLayoutId() {
        return R.layout.fast_2_entrance_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Missing totals read as 0, so the labels then show "共0期" and "共0册".
        totalFilms = json.optInt("totalFilms");
        totalFilmBooks = json.optInt("totalFilmBooks");
        if (bookCoverList == null) {
            bookCoverList = new ArrayList<String>();
        } else {
            bookCoverList.clear();
        }
        // Each entry is later parsed as a long book id, so the entries are expected to be numeric
        // strings.
        JSONArray array = json.optJSONArray("bookCoverList");
        for (int i = 0; i < array.length(); i++) {
            bookCoverList.add(array.getString(i));
        }
        return true;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        final ImageView left = ViewUtils.findView(getRootView(), R.id.left_mast);
        final ImageView right = ViewUtils.findView(getRootView(), R.id.right_mast);
        TextView mastNumLeft = ViewUtils.findView(getRootView(), R.id.tv_original_count);
        TextView mastNumRight = ViewUtils.findView(getRootView(), R.id.tv_library_count);
        mastNumLeft.setText("共" + totalFilms + "期");
        mastNumRight.setText("共" + totalFilmBooks + "册");
        ImageView band_1 = ViewUtils.findView(getRootView(), R.id.band_1_icon);
        ImageView band_2 = ViewUtils.findView(getRootView(), R.id.band_2_icon);
        ImageView band_3 = ViewUtils.findView(getRootView(), R.id.band_3_icon);
        // attachView draws up to three entries of bookCoverList. Covers are built from book
        // ids through getCoverUrlByBid, not taken as image URLs.
        if (bookCoverList.size() > 0) {
            // The cover URL is derived from the book id through DensityUtil.getBookCoverUrl. With
            // only two ids, band_1 and band_2 get covers and band_3 is not touched.
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(bookCoverList.get(0))), band_1, ImageOptions.getInstance().getDefaultOptions());
        }
        if (bookCoverList.size() > 1) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(bookCoverList.get(1))), band_2, ImageOptions.getInstance().getDefaultOptions());
        }
        if (bookCoverList.size() > 2) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(bookCoverList.get(2))), band_3, ImageOptions.getInstance().getDefaultOptions());
        }

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Position 0 marks the left entrance; the right entrance uses position 1.
                    StatParams params = statItemClick("jump", null, 0);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUtil.withJumpPagePath(url, params.encode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatParams params = statItemClick("jump", null, 1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            StatUtil.withJumpPagePath(link_url, params.encode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        exposure();
    }

    private void exposure() {
        statColumnExposure();
        if (bookCoverList != null && bookCoverList.size() > 0) {
            // Every id is reported with its list index, including ids beyond the third that have
            // no cover drawn; for example, five ids give exposures at positions 0 through 4.
            for (int i = 0; i < bookCoverList.size(); i++) {
                String bid = bookCoverList.get(i);
                statItemExposure("bid", bid, i);
            }
        }
    }

}
