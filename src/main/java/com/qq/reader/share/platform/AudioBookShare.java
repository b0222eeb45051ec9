/*
 * Turns an audio book's share-data JSON into a poster image and passes it to the share callback.
 * BaseBookShare.share queues the task from createLoadTask, and that task's response comes back to
 * loadShareData. loadShareData parses it and renders the "book" block through
 * CaptureShareAudioBookView into a disk-cache file. It then reports that file's path as the site
 * URL. A parse error, a missing "book" object or a failed capture ends in onFailure.
 */
package com.qq.reader.share.platform;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.capture.CaptureHelper;
import com.qq.reader.common.capture.view.CaptureShareAudioBookView;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheUtil;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareParams;

import org.json.JSONObject;

public class AudioBookShare
        extends BaseBookShare {
    @Override
    public void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            sendResult(json, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    private void sendResult(JSONObject json, ShareParams params, ShareParams.ShareCallback callback) {
        String imagePath = buildCaptureImage(json);
        if (TextUtils.isEmpty(imagePath)) {
            callback.onFailure();
            return;
        }
        // On success the params switch to the local poster: index 1, the cached file path in
        // siteUrl, and flags set to 0.
        params.setIndex(1);
        params.setSiteUrl(imagePath);
        params.setFlags(0);
        callback.onSuccess(params);
    }

    private String buildCaptureImage(JSONObject json) {
        CaptureShareAudioBookView.ShareInfo info = new CaptureShareAudioBookView.ShareInfo();
        JSONObject book = json.optJSONObject("book");
        boolean captured;
        String absolutePath;
        if (book != null) {
            // getTitle() carries the book id here; it names the cache file and completes the
            // detail link.
            info.setBookId(getTitle());
            info.setCoverUrl(book.optString("cover"));
            info.setDetailUrl(AppConfig2.AUDIO_BOOK_DETAIL_URL + getTitle() + "&g_f=10593");
            info.setAuthor(book.optString("author"));
            // trim() only removes characters up to U+0020, so U+3000 ideographic spaces are
            // stripped separately.
            info.setIntro(book.optString("intro").trim().replace("\u3000", ""));
            info.setTitle(book.optString("title"));
            if (LoginManager.isLoggedIn()) {
                info.setUserAvatar(LoginManager.getLoginUser().getAvatarUrl());
            }
            CaptureShareAudioBookView view = new CaptureShareAudioBookView(ReaderApplication.getApplicationImp());
            // The cache file name depends only on the id, so repeated shares of one book reuse the
            // same path.
            absolutePath = DiskCacheUtil.getCacheFile(3, "share_" + info.getBookId(), null).getAbsolutePath();
            captured = CaptureHelper.capture(view, info, DensityUtil.dp2px(375.0F), DensityUtil.dp2px(667.0F), 1024, absolutePath);
        } else {
            captured = false;
            absolutePath = null;
        }
        return !captured ? null : absolutePath;
    }

    @Override
    protected ReaderNetTask createLoadTask(final ShareParams.ShareCallback callback) {
        ShareDataLoadTask task = new ShareDataLoadTask(this, this, callback);
        // The second format argument is 2 here, where BookShare passes 1. This object serves the
        // task both as its share parameters and as its ShareDataHandler.
        task.setUrl(String.format(AppConfig2.SHARE_DATA_URL, new Object[]{getTitle(), Integer.valueOf(2)}));
        return task;
    }
}
