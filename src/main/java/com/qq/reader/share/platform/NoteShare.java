/*
 * Shares a note through the book flow, with changes at each step. loadShareData skips response
 * parsing and goes straight to the cover. share() handles request code 5 locally, and canShare
 * sends a local image with composed text.
 */
package com.qq.reader.share.platform;

import android.app.Activity;

import com.qq.reader.ReaderApplication;
import com.qq.reader.cservice.share.ShareHelper;
import com.qq.reader.share.ShareParams;
import com.ixlefen.fangtang.R;

public class NoteShare
        extends BaseBookShare {
    @Override
    public void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback) {
        // The response is ignored, so content and summary must already be set.
        loadCover(callback);
    }

    @Override
    public boolean share(Activity activity, ShareParams.ShareCallback callback) {
        if (getRequestCode() == 5) {
            // A non-numeric title throws here; an empty or null title counts as id 0.
            long l = (getTitle() != null) && (getTitle().length() > 0) ? Long.valueOf(getTitle()).longValue() : 0L;
            if ((getImageUrl() == null) || (getImageUrl().length() <= 0)) {
                // Only a positive id gets the book link; otherwise a fixed download page link is
                // used.
                if (l > 0L) {
                    prepareUrl();
                } else {
                    setImageUrl("http://download.example/android/common/down.html");
                }
            }
            return true;
        }
        // Other request codes take the full book flow.
        return super.share(activity, callback);
    }

    @Override
    public boolean canShare(Activity activity) {
        // The text is "#", the app name, "#", the content, a full-width colon, the summary and
        // then the link.
        ShareHelper.shareImage(activity, getSiteUrl(), "#" + ReaderApplication.getApplicationImp().getString(R.string.app_name) + "#" + getContent() + "：" + getSummary() + getImageUrl());
        return true;
    }

    @Override
    public String buildShareText(Activity activity) {
        String str = getSummary();
        if (getSummary().length() > 40) {
            str = getSummary().substring(0, 39) + "...";
        }
        return String.format(activity.getString(R.string.weibo_share_note_text_template), new Object[]{getContent(), str, activity.getString(R.string.app_name)});
    }
}
