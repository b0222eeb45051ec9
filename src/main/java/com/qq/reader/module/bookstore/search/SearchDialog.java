/*
 * Builds a centred dialog from SearchDialogData in its constructor and wires its single button
 * there. The query word is set later through setQueryWord and is read only when the button is
 * tapped, so it may be set any time before the tap. The tap closes the dialog whether or not a
 * link was opened.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.search.card.SearchDialogData;
import com.qq.reader.view.BaseDialog;
import com.ixlefen.fangtang.R;

/**
 * The notice shown over a keyword's results: its title and text; the button opens its qurl (with
 * the query word) and closes the notice.
 */
public class SearchDialog extends BaseDialog {
    private final SearchDialogData mData;
    /**
     * Stays null until setQueryWord is called; a null or empty word leaves the qurl as it is.
     */
    private String mQueryWord;

    public SearchDialog(Activity activity, SearchDialogData data) {
        mData = data;
        initDialog(activity, null, R.layout.search_dialog, STYLE_CENTER, false);
        ((TextView) findViewById(R.id.search_dialog_title)).setText(data.title);
        ((TextView) findViewById(R.id.search_dialog_content)).setText(data.content);
        TextView button = (TextView) findViewById(R.id.search_dialog_button);
        // With an empty buttonText the button keeps the label from the layout.
        if (!TextUtils.isEmpty(data.buttonText)) {
            button.setText(data.buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mData.qurl)) {
                    String url = mData.qurl;
                    // For example, qurl "p?a=1" with word "x y" becomes "p?a=1&searchkey=x%20y",
                    // and "p" becomes "p?searchkey=x%20y".
                    if (!TextUtils.isEmpty(mQueryWord)) {
                        // the search pages read the word as searchkey
                        url += (url.contains("?") ? "&" : "?") + "searchkey=" + Uri.encode(mQueryWord);
                    }
                    URLCenter.excuteURL(getActivity(), url);
                }
                dismiss();
            }
        });
    }

    public void setQueryWord(String queryWord) {
        mQueryWord = queryWord;
    }
}
