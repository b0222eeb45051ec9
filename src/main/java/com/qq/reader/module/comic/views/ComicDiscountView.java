/*
 * Shows one coupon package and acts on its button by btnStatus. bindData sets the texts, enables
 * the button unless the status is 2, and wires the click: status 0 opens the package's qurl,
 * status 1 collects it through ComicCouponUtil. On a successful collect the card's listener is
 * told to reload the list.
 */
package com.qq.reader.module.comic.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.comic.column.ComicDiscountBean;
import com.qq.reader.module.comic.utils.ComicCouponUtil;

import java.lang.ref.WeakReference;

/**
 * One package of the boutique card: its count and name, its description and a button that opens
 * the package's qurl (status 0), collects it (1) or is off (2). With no package it is hidden.
 */
public class ComicDiscountView extends LinearLayout {
    private final TextView mName;
    private final TextView mDesc;
    private final TextView mButton;
    /**
     * Tied to the main looper so collect results reach the button and listener on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * collectGift holds the listener only through a WeakReference; this field is what keeps it
     * alive while the request runs.
     */
    private ComicCouponUtil.GiftListener mGiftListener;

    public ComicDiscountView(Context context) {
        this(context, null);
    }

    public ComicDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mName = new TextView(context);
        mDesc = new TextView(context);
        mButton = new TextView(context);
        mButton.setGravity(Gravity.CENTER);
        addView(mName);
        addView(mDesc);
        addView(mButton);
    }

    public void bindData(BaseCard card, final ComicDiscountBean bean, final int giftType) {
        if (bean == null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        final EventListener listener = card != null ? card.getEvnetListener() : null;
        // The count and name are joined with no space, e.g. count 3 and name "coupons" give
        // "3coupons"; a null name adds nothing.
        mName.setText(bean.itemCount + (bean.itemName == null ? "" : bean.itemName));
        mDesc.setText(bean.packageDesc);
        mButton.setText(bean.btnDesc);
        // Only status 2 disables the button; 0, 1 and other values leave it enabled.
        mButton.setEnabled(bean.btnStatus != 2);
        // A new listener replaces the old on every bind, so a request from an earlier bind reports
        // to a listener that may already be collected.
        mGiftListener = new ComicCouponUtil.GiftListener() {
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onSuccess() {
                ComicCouponUtil.notifyCouponCollected(listener);
            }
        };
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 needs both an activity from the card's listener and a non-empty qurl;
                // otherwise the click does nothing.
                if (bean.btnStatus == 0) {
                    Activity activity = listener != null ? listener.getFromActivity() : null;
                    if (activity != null && !TextUtils.isEmpty(bean.btnQurl)) {
                        URLCenter.excuteURL(activity, bean.btnQurl);
                    }
                } else if (bean.btnStatus == 1) {
                    // No bid is sent, and the button reference lets collectGift disable it during
                    // the request and enable it again on failure.
                    ComicCouponUtil.collectGift(new ComicCouponUtil.GiftRequest(bean.pid, null, giftType),
                            new WeakReference<TextView>(mButton), mHandler,
                            new WeakReference<ComicCouponUtil.GiftListener>(mGiftListener));
                }
            }
        });
    }
}
