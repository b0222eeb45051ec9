/*
 * Placeholder card that carries no data of its own and lets the caller set up its EmptyView. The
 * constructor stores an attach listener and an event listener and sets mDataState to 1001, and
 * parseData accepts any JSON. When the card binds, attachView passes the EmptyView from
 * normal_empty_view_layout to the listener, so the caller can set text or images there.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.EmptyView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ConfigurableEmptyCard extends BaseEmptyCard {
    private EmptyViewAttachListener mOnAttachListener;

    public interface EmptyViewAttachListener {
        void onAttach(EmptyView emptyView);
    }

    public ConfigurableEmptyCard(NativePage bindPage, EmptyViewAttachListener listener, EventListener eventListeners) {
        // The class's simple name serves as the card id, so each instance shares the same id.
        super(bindPage, ConfigurableEmptyCard.class.getSimpleName());
        this.mOnAttachListener = listener;
        setEventListener(eventListeners);
        this.mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.normal_empty_view_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        // With a null listener the empty view keeps whatever the layout defines, and the view with
        // id empty_view must be an EmptyView for the cast to succeed.
        if (this.mOnAttachListener != null) {
            this.mOnAttachListener.onAttach((EmptyView) ViewUtils.findView(getRootView(), R.id.empty_view));
        }
    }
}
