/*
 * Renders a PK card in which the red and blue sides each show three books, each with a cover and a
 * name. The shared base card decides visibility through isShowCard, which here needs at least
 * three books per side, and then passes the red and blue sections to attachContentView. That
 * method fills each side's inner layout through setBookInfo. setBookInfo colours the names by side
 * and passes each of the first three books to setSingleInfo. setSingleInfo binds the name and
 * cover and wires a click that reports the book with a flat stat position, then opens its detail
 * page.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBook;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkSection;
import com.ixlefen.fangtang.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 二级页pk多本书样式card
 */
public class PkMutiBooksCard extends PkBaseCard {

    public PkMutiBooksCard(NativePage nativePage, String str) {
        super(nativePage, str) ;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.pk_mutibooks_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return super.parseData(jsonObject);
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    protected void attachContentView(View view, PkSection redSection, PkSection blueSection) {
        // A null view falls back to the card's root view, so callers may pass null.
        if(view == null){
            view = getRootView();
        }
        // Nothing is drawn unless both sections exist. Each side is filled only when it holds at
        // least three books, which matches the three fixed slots in setBookInfo.
        if (view != null && redSection != null && blueSection != null) {
            if (redSection.books != null && redSection.books.size() >= 3) {
                setBookInfo(ViewUtils.findView(getRootView(), R.id.pk_red_inner_rl), redSection.books, 0);
            }
            if (blueSection.books != null && blueSection.books.size() >= 3) {
                setBookInfo(ViewUtils.findView(getRootView(), R.id.pk_blue_inner_rl), blueSection.books, 1);
            }
        }
    }

    @Override
    protected String getPkCardType() {
        return "muti";
    }

    /**
     * 给每本书设置信息
     *
     * @param position 0红方,1蓝方
     */
    private void setBookInfo(View view, List<PkBook> value, int position) {
        // Looks up the three name views, the three cover views and their three clickable
        // containers (left, center, right) inside this side's layout; slot order follows list
        // index.
        TextView pk_book_name_1 = (TextView) ViewUtils.findView(view, R.id.pk_book_name_1);
        TextView pk_book_name_2 = (TextView) ViewUtils.findView(view, R.id.pk_book_name_2);
        TextView pk_book_name_3 = (TextView) ViewUtils.findView(view, R.id.pk_book_name_3);
        ImageView pk_book_item_1 = (ImageView) ViewUtils.findView(view, R.id.pk_book_item_1);
        ImageView pk_book_item_2 = (ImageView) ViewUtils.findView(view, R.id.pk_book_item_2);
        ImageView pk_book_item_3 = (ImageView) ViewUtils.findView(view, R.id.pk_book_item_3);

        View ll_left = ViewUtils.findView(view, R.id.ll_left);
        View ll_center = ViewUtils.findView(view, R.id.ll_center);
        View ll_right = ViewUtils.findView(view, R.id.ll_right);

        // Names take the side's colour; any other position value leaves the layout's colour
        // unchanged.
        if (position == 0) {
            setTextColor(pk_book_name_1, R.color.pk_muti_red_bookname);
            setTextColor(pk_book_name_2, R.color.pk_muti_red_bookname);
            setTextColor(pk_book_name_3, R.color.pk_muti_red_bookname);
        } else if (position == 1) {
            setTextColor(pk_book_name_1, R.color.pk_muti_blue_bookname);
            setTextColor(pk_book_name_2, R.color.pk_muti_blue_bookname);
            setTextColor(pk_book_name_3, R.color.pk_muti_blue_bookname);
        }

        // Only indexes 0 to 2 are used, so books past the third are ignored, and a null book
        // leaves its slot as the layout drew it. The stat position is position * 3 + index: red
        // books report 0, 1 and 2, and blue books report 3, 4 and 5. For example, the third blue
        // book reports 1 * 3 + 2 = 5.
        for (int i = 0; i < value.size(); i++) {
            PkBook item = value.get(i);
            if (i == 0) {
                if (item != null) {
                    setSingleInfo(pk_book_name_1, pk_book_item_1, ll_left, item, position * 3 + 0);
                }
            } else if (i == 1) {
                if (item != null) {
                    setSingleInfo(pk_book_name_2, pk_book_item_2, ll_center, item, position * 3 + 1);
                }
            } else if (i == 2) {
                if (item != null) {
                    setSingleInfo(pk_book_name_3, pk_book_item_3, ll_right, item, position * 3 + 2);
                }
            }
        }
    }

    /**
     * The colour is resolved through the application's resources, not through a view context.
     */
    private void setTextColor(TextView textView, int resId){
        textView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(resId));
    }

    /**
     * An empty name leaves the view's existing text. An empty bookId hides the slot with
     * INVISIBLE, which keeps its space so the other slots stay in place. Otherwise the slot is
     * shown, the cover URL is built from the id parsed as a long, so a present id must be numeric,
     * and the click is wired.
     */
    private void setSingleInfo(TextView textView, ImageView imageView, View parent, PkBook item, final int position){
        if (!TextUtils.isEmpty(item.bookName)) {
            textView.setText(item.bookName);
        }
        if (!TextUtils.isEmpty(item.bookId)) {
            parent.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(Long.parseLong(item.bookId)),
                    imageView, ImageOptions.getInstance().getDefaultOptions());
            final PkBook finalItem = item;
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //手动上报点击
                    StatParams statParams = statItemClick("bid", String.valueOf(finalItem.bookId), position) ;
                    // The click is reported first, and its encoded stat parameters are passed on
                    // to the detail page.
                    goBookDetail(finalItem.bookId, statParams.encode()) ;
                }
            });
        } else {
            parent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isShowCard(PkSection redSection, PkSection blueSection) {
        // Shows the card only when both sides of pkVote have at least three books; this reads
        // pkVote on the card rather than the two parameters.
        return pkVote.redSection.books != null && pkVote.redSection.books.size() >= 3
                && pkVote.blueSection.books != null && pkVote.blueSection.books.size() >= 3;
    }
}
