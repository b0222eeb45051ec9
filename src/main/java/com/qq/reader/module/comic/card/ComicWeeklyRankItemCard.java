/*
 * Renders one entry of a comic weekly ranking list, whose zero-based rank position is fixed at
 * construction. parseData maps the card's JSON into a ComicBaseInfo with Gson, and attachView then
 * fills the cover, numbered title, blurb, author, up to two categories, order count and rank
 * background from that object. The position drives the title prefix, the title color of the first
 * three entries and which of ten background drawables is shown. Tapping the card opens the comic's
 * action URL or its detail page and then records a click statistic.
 */
package com.qq.reader.module.comic.card;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicBaseInfo;
import com.qrcomic.config.ComicStatConfig;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicWeeklyRankItemCard extends BaseCard {
    /**
     * Filled by parseData and read by attachView and the click listener, so parseData must run
     * before either.
     */
    private ComicBaseInfo comicBookInfo;
    /**
     * One background per rank for positions 0 through 9; the position indexes this array directly.
     */
    private final int[] rankBgId = {R.drawable.rank_list_item_bg1, R.drawable.rank_list_item_bg2, R.drawable.rank_list_item_bg3, R.drawable.rank_list_item_bg4, R.drawable.rank_list_item_bg5, R.drawable.rank_list_item_bg6, R.drawable.rank_list_item_bg7, R.drawable.rank_list_item_bg8, R.drawable.rank_list_item_bg9, R.drawable.rank_list_item_bg10};
    /**
     * Zero-based rank; every number shown to the user is position + 1.
     */
    private final int position;

    public ComicWeeklyRankItemCard(NativePage nativePage, String str, int position) {
        super(nativePage, str);
        this.position = position;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_ranklist_item;
    }

    @Override
    public boolean parseData(JSONObject jSONObject) {
        // The JSONObject is turned back into a string so Gson can bind it to ComicBaseInfo by
        // field name; the method reports success in every case that returns.
        this.comicBookInfo = new Gson().fromJson(jSONObject.toString(), ComicBaseInfo.class);
        return true;
    }

    @Override
    public void attachView() {
        // Binds against the card's own root view; the overload below does the work and can also be
        // handed another view.
        attachView(getRootView());
    }

    @Override
    public void attachView(View view) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.top_adv_divider);
        linearLayout.setVisibility(View.GONE);
        ImageView imageView = (ImageView) view.findViewById(R.id.concept_cover_img);
        // The cover URL is requested for the size declared in the image view's layout params, not
        // its measured size.
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.comicBookInfo.getCoverUrl(width, height), imageView, ImageOptions.getInstance().getDefaultOptions());
        TextView textView = (TextView) view.findViewById(R.id.concept_title);
        // Pads single-digit ranks to two digits: position 0 gives "01.Title", position 8 gives
        // "09.Title", and position 9 gives "10.Title".
        if (this.position < 9) {
            textView.setText("0" + (this.position + 1) + "." + this.comicBookInfo.getTitle());
        } else {
            textView.setText((this.position + 1) + "." + this.comicBookInfo.getTitle());
        }
        // Positions 0, 1 and 2 each get their own highlight color; every later rank falls to the
        // default dark color.
        switch (this.position) {
            case 0:
                textView.setTextColor(Color.parseColor("#F23D3D"));
                break;
            case 1:
                textView.setTextColor(Color.parseColor("#FF860D"));
                break;
            case 2:
                textView.setTextColor(Color.parseColor("#FFAA00"));
                break;
            default:
                textView.setTextColor(Color.parseColor("#141414"));
                break;
        }
        TextView textView2 = (TextView) view.findViewById(R.id.concept_content);
        // The recommendation text wins when it is not empty; otherwise the intro is shown.
        if (!TextUtils.isEmpty(this.comicBookInfo.getRecommendation())) {
            textView2.setText(this.comicBookInfo.getRecommendation());
        } else {
            textView2.setText(this.comicBookInfo.getIntro());
        }
        TextView textView3 = (TextView) view.findViewById(R.id.concept_author);
        if (!TextUtils.isEmpty(this.comicBookInfo.getAuthor())) {
            textView3.setVisibility(View.VISIBLE);
            textView3.setText(this.comicBookInfo.getAuthor());
        } else {
            textView3.setVisibility(View.GONE);
        }
        TextView textView4 = (TextView) view.findViewById(R.id.concept_category);
        TextView textView5 = (TextView) view.findViewById(R.id.concept_second_category);
        String categories = this.comicBookInfo.getCategories();
        if (!TextUtils.isEmpty(categories)) {
            // With a comma, at most the first two pieces are shown, e.g. "Action,Comedy,Drama"
            // shows Action and Comedy and drops Drama. Java's split drops trailing empty strings,
            // so "Action," yields one piece, which is why split.length is checked before the
            // second is read.
            if (categories.contains(",")) {
                String[] split = categories.split(",");
                if (!TextUtils.isEmpty(split[0])) {
                    textView4.setVisibility(View.VISIBLE);
                    textView4.setText(split[0]);
                }
                if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                    textView5.setVisibility(View.VISIBLE);
                    textView5.setText(split[1]);
                }
            } else {
                textView4.setVisibility(View.VISIBLE);
                textView5.setVisibility(View.GONE);
                textView4.setText(this.comicBookInfo.getCategories());
            }
        } else {
            textView4.setVisibility(View.GONE);
            textView5.setVisibility(View.GONE);
        }
        TextView textView6 = (TextView) view.findViewById(R.id.concept_order);
        // The count is shown only when it is nonzero and a unit exists; the unit is appended
        // straight after the number with no separator.
        if (this.comicBookInfo.getOrderCount() == 0 || TextUtils.isEmpty(this.comicBookInfo.getOrderUnit())) {
            textView6.setVisibility(View.GONE);
        } else {
            textView6.setVisibility(View.VISIBLE);
            textView6.setText(this.comicBookInfo.getOrderCount() + this.comicBookInfo.getOrderUnit());
        }
        ImageView imageView2 = (ImageView) view.findViewById(R.id.rank_list_bg);
        // Positions outside 0 to 9 have no background drawable, so the view is hidden rather than
        // indexing past the array.
        if (this.position < 0 || this.position >= this.rankBgId.length) {
            imageView2.setVisibility(View.GONE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setImageResource(this.rankBgId[this.position]);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Fall back to the comic detail page when there is no action URL or it fails
                if (!TextUtils.isEmpty(ComicWeeklyRankItemCard.this.comicBookInfo.getActionUrl())) {
                    try {
                        URLCenter.excuteURL(ComicWeeklyRankItemCard.this.getEvnetListener().getFromActivity(), ComicWeeklyRankItemCard.this.comicBookInfo.getActionUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        JumpUtil.openComicDetail(ComicWeeklyRankItemCard.this.getEvnetListener().getFromActivity(), String.valueOf(ComicWeeklyRankItemCard.this.comicBookInfo.getId()), null);
                    }
                } else {
                    JumpUtil.openComicDetail(ComicWeeklyRankItemCard.this.getEvnetListener().getFromActivity(), String.valueOf(ComicWeeklyRankItemCard.this.comicBookInfo.getId()), null);
                }
                // The statistic is sent after every tap, whichever navigation path was taken and
                // whether or not it failed.
                ComicWeeklyRankItemCard.this.onClickBookStat(512196);
            }
        });
    }

    /**
     * Resolves the store event id from the given code with a second argument of 2 and reports it
     * with no extra parameters.
     */
    private void onClickBookStat(int i) {
        RDM.stat(ComicStatConfig.StatEvent.Store.getEventId(i, 2), null, ReaderApplication.getApplicationImp());
    }
}
