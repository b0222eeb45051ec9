/*
 * Shows the footer under a pull-up list and, for empty, no-more-data, failed or unavailable
 * states, either a hint row or a full empty-page view. setState sends each state either to a
 * legacy path or to a newer path, chosen once by FooterConfig.useNewStyle, and then stores the
 * state. initView inflates the layout and binds contentView, progressView, hintView and the extra
 * EmptyView that both paths toggle. FooterConfig supplies texts and icons, read from app resources
 * and partly overridable by chained setters.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.ixlefen.fangtang.R;

public class GeneralXListFooter extends XListViewFooter {

    /**
     * Read on every setState call, so it must be non-null by the time any state is set.
     */
    private FooterConfig config;

    /**
     * Bound in initView from the footer layout; shown in place of contentView for the empty and
     * unavailable states.
     */
    private EmptyView emptyView;

    public GeneralXListFooter(Context context, FooterConfig conf) {
        super(context);
        this.config = conf;
    }

    //需要修改的情况，都是需要修改文案
    @Override
    public void setState(int state) {
        // The style flag is fixed when FooterConfig is built, so one footer always uses the same
        // path.
        if (!this.config.useNewStyle) {
            this.updateLegacyState(state);
        } else {
            this.updateState(state);
        }
        // Stored after the views change, so any read of state during the update still sees the
        // previous value.
        this.state = state;
    }

    /**
     * The hint row is hidden for every state here, so the legacy style shows only the empty view
     * (state 5) or nothing.
     */
    private void updateLegacyState(int state){
        contentView.setVisibility(View.GONE);
        boolean needEmpty = state == 5;//空页面
        if (needEmpty){
            emptyView.setVisibility(View.VISIBLE);
            // An empty or null configured title leaves whatever title the EmptyView already has.
            if (!TextUtils.isEmpty(config.emptyTitle)){
                emptyView.setTitle(config.emptyTitle);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateState(int state){
        // Resets the hint colour first so a failed state's colour does not carry over into the
        // empty or unavailable states.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        boolean needEmpty = state == 5;//空页面
        boolean needUnavailable = state == 6;//服务不可用
        // Both 5 and 6 swap the hint row for the full-size empty view and differ only in the title
        // and icon they apply.
        if (needEmpty || needUnavailable) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
            if (needEmpty) {//空页面
                if (!TextUtils.isEmpty(config.emptyTitle)) {
                    emptyView.setTitle(config.emptyTitle);
                }
                // An icon id of 0 keeps the view's current image rather than clearing it.
                if (config.emptyIconRes != 0) {
                    emptyView.setImageResource(config.emptyIconRes);
                }
            } else {//服务不可用
                if (!TextUtils.isEmpty(config.unavailableTitle)) {
                    emptyView.setTitle(config.unavailableTitle);
                }
                if (config.unavailableIconRes != 0) {
                    emptyView.setImageResource(config.unavailableIconRes);
                }
            }
        } else if (state == 3) {//没有更多数据，隐藏进度条和转圈
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(config.noDataHint);
            hintView.setVisibility(View.VISIBLE);
        } else if (state == 4) {//加载失败
            // Same layout as state 3 but with the failure colour and the error text.
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
            hintView.setText(config.errorHint);
            hintView.setVisibility(View.VISIBLE);
        } else {
            // Any other state, including unknown values, falls back to the loading row with the
            // spinner shown.
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(config.loadingHint);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // Inflated without a parent and then added with addView, so the layout's root LayoutParams
        // are not applied from XML.
        View layout = LayoutInflater.from(this.context).inflate(
                R.layout.general_xlistview_footer, null);
        contentView = layout.findViewById(R.id.xlistview_footer_content);
        progressView = layout.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = (EmptyView) layout.findViewById(R.id.xlistview_emptyview);
        addView(layout);
    }


    /**
     * Defaults come from the application context, so a config can be built before any activity
     * context is at hand.
     */
    public static class FooterConfig {
        private String emptyTitle;//空页面文案
        private int emptyIconRes;//空页面图标

        private String unavailableTitle;//不可用服务文案
        private int unavailableIconRes;

        private String noDataHint;
        private String errorHint;
        private String loadingHint;

        private boolean useNewStyle;

        public FooterConfig(boolean useNewStyle){
            this.useNewStyle = useNewStyle;
            Context context = ReaderApplication.getApplicationImp();
            this.loadResources(context);
        }

        private void loadResources(Context ctx){
            Resources rc = ctx.getResources();
            this.emptyTitle = rc.getString(R.string.empty_page_title_content_title);
            this.noDataHint = rc.getString(R.string.xlistview_footer_hint_nonedata);
            this.unavailableTitle = rc.getString(R.string.xlistview_footer_hint_unavailable);
            this.errorHint = rc.getString(R.string.xlistview_footer_hint_errordata);
            this.loadingHint = rc.getString(R.string.xlistview_header_hint_loading);
            this.emptyIconRes = R.drawable.empty09;
            this.unavailableIconRes = R.drawable.empty08;
        }

        /**
         * Both setters return this so overrides can be chained onto the constructor.
         */
        public FooterConfig setEmptyTitle(String emptyTitle) {
            this.emptyTitle = emptyTitle;
            return this;
        }

        public FooterConfig setUnavailableTitle(String unavailableTitle) {
            this.unavailableTitle = unavailableTitle;
            return this;
        }
    }
}
