/*
 * Quick-entrance card: keeps the JSON objects of the "list" array and, on attach, builds one
 * equally wide label per entry. A tap on a label opens that entry's "qurl" through URLCenter. The
 * entries kept by parseData are the only state shared with attachView.
 */
package com.qq.reader.module.audio.card;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The audio zone's quick entrances: one label per entry ("title"), a tap opens its "qurl". */
public class AudioZoneEntranceCard extends BaseCard {
    private final List<JSONObject> mEntries = new ArrayList<>();

    public AudioZoneEntranceCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_zone_entrance_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // An object block is parsed by handing its "list" array to the array overload.
        return parseData(json.optJSONArray("list"));
    }

    @Override
    protected boolean parseData(JSONArray array) throws Exception {
        // Entries are cleared before the null check, so a failed parse leaves no stale entries
        // behind.
        mEntries.clear();
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for elements that are not objects, and those are skipped.
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                mEntries.add(entry);
            }
        }
        // Succeeds only when at least one object entry was kept. For example, [1, {"title":"A"}]
        // keeps one entry and succeeds.
        return !mEntries.isEmpty();
    }

    @Override
    public void attachView() {
        LinearLayout layout = (LinearLayout) ViewUtils.findView(getRootView(), R.id.audio_entrance_layout);
        // Old labels are removed first, so attaching again does not duplicate them.
        layout.removeAllViews();
        for (final JSONObject entry : mEntries) {
            TextView label = new TextView(layout.getContext());
            label.setGravity(Gravity.CENTER);
            label.setText(entry.optString("title"));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getEvnetListener() != null) {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), entry.optString("qurl"));
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so with four entries each label takes a
            // quarter.
            layout.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
