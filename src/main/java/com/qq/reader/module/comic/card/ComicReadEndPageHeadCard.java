/*
 * Reads the read-end page header's status and text fields from the JSON data object, then shows a
 * status icon and labels and wires up the comment button. The button does not navigate by itself;
 * it hands a function request to the card's event listener and records a stat event.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class ComicReadEndPageHeadCard extends BaseCard {
    private String cartoonName;
    private String commentDesc;
    private int status;
    private String statusDesc;

    @Override
    public int getResLayoutId() {
        return R.layout.comic_read_end_page_head_card;
    }

    public ComicReadEndPageHeadCard(NativePage nativePage, String type) {
        super(nativePage, type);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // status picks the header icon in attachView. 1 shows the serial icon, 2 the finished
        // icon, and any other value shows the no-more icon, including the 0 that optInt returns
        // for a missing key.
        this.status = data.optInt("status");
        this.cartoonName = data.optString("cartoonName");
        this.statusDesc = data.optString("statusDesc");
        this.commentDesc = data.optString("commentDesc");
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        ImageView statusIcon = (ImageView) ViewUtils.findView(rootView, R.id.iv_header_icon);
        TextView statusText = (TextView) ViewUtils.findView(rootView, R.id.tv_header_text);
        TextView commentButton = (TextView) ViewUtils.findView(rootView, R.id.tv_header_button);
        // An empty description leaves the layout's own text in place instead of blanking it, and
        // the button text below works the same way.
        if (!TextUtils.isEmpty(this.statusDesc)) {
            statusText.setText(this.statusDesc);
        }
        if (this.status == 1) {
            statusIcon.setImageResource(R.drawable.comic_icon_serial);
        } else if (this.status == 2) {
            statusIcon.setImageResource(R.drawable.comic_icon_finished);
        } else {
            statusIcon.setImageResource(R.drawable.comic_icon_no_more);
        }
        if (!TextUtils.isEmpty(this.commentDesc)) {
            commentButton.setText(this.commentDesc);
        }
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The listener gets only a bundle keyed by function_type; what KEY_COMIC_READ_MODE
                // triggers depends on the listener's doFunction.
                bundle.putString("function_type", "KEY_COMIC_READ_MODE");
                ComicReadEndPageHeadCard.this.getEvnetListener().doFunction(bundle);
                RDM.stat("event_Z101", null, ReaderApplication.getApplicationImp());
            }
        });
    }
}
