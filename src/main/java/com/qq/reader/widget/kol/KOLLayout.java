/*
 * Rebuilds a horizontal row of small text chips from a JSON string each time setData is called,
 * and hides the row when there is nothing to show. Each chip uses one colour for its text and a
 * tinted fill of the same colour. A chip whose qurl is set opens it through URLCenter, but only
 * after setFromActivity has supplied an activity.
 */
package com.qq.reader.widget.kol;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's opinion-leader badges ("kols", a JSON array of {"title", "qurl"}), one chip each. A
 * chip with a qurl opens it.
 */
public class KOLLayout extends LinearLayout {
    private Activity fromActivity;

    public KOLLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public KOLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFromActivity(Activity activity) {
        this.fromActivity = activity;
    }

    /** Shows the badges; backgroundColor tints the chips (0 for the default grey). */
    public void setData(String kols, int backgroundColor) {
        // Old chips are removed first, so repeated calls replace the row rather than add to it.
        removeAllViews();
        JSONArray array = null;
        try {
            // Null, empty and malformed JSON all end up as no array, which hides the row.
            array = TextUtils.isEmpty(kols) ? null : new JSONArray(kols);
        } catch (Exception e) {
            array = null;
        }
        if (array == null || array.length() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int color = backgroundColor != 0 ? backgroundColor : 0xFF999999;
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped without a chip.
            JSONObject kol = array.optJSONObject(i);
            if (kol == null) {
                continue;
            }
            TextView chip = new TextView(getContext());
            chip.setText(kol.optString("title"));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            chip.setTextColor(color);
            chip.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);
            // The fill is ColorUtil.withAlpha of the chip colour with 0.1, with 2 dp rounded
            // corners.
            chip.setBackground(new ColorUtil.DrawableBuilder().setCornerRadius(DensityUtil.dip2px(2))
                    .setFillColor(ColorUtil.withAlpha(color, 0.1f)).build());
            final String qurl = kol.optString("qurl");
            if (!TextUtils.isEmpty(qurl)) {
                chip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fromActivity != null) {
                            URLCenter.excuteURL(fromActivity, qurl);
                        }
                    }
                });
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only chips after the first get a 4 dp left gap; skipped entries add no child, so
            // they leave no gap.
            if (getChildCount() > 0) {
                lp.leftMargin = DensityUtil.dip2px(4);
            }
            addView(chip, lp);
        }
    }
}
