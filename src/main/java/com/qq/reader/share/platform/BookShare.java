/*
 * Builds the share payload for a regular book from a share-data JSON response, choosing between
 * two captured images. BaseBookShare.share queues the task from createLoadTask, and loadShareData
 * parses the response and its download info. For most cases buildBookImage renders a full poster,
 * which is reported by path as siteUrl. For request code 1 with a non-downloadable book,
 * buildWeChatImage renders a small card, which is reported as a bitmap with a detail link and an
 * invitation summary. Any failure, including a thrown exception, ends in onFailure.
 */
package com.qq.reader.share.platform;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.capture.CaptureHelper;
import com.qq.reader.common.capture.view.CaptureShareBookView;
import com.qq.reader.common.capture.view.CaptureWXAppShareView;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheUtil;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.bookstore.qnative.model.DownloadInfo;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareParams;
import com.ixlefen.fangtang.wxapi.WXAppShareConfig;

import org.json.JSONObject;

public class BookShare
        extends BaseBookShare {
    @Override
    public void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.parse(json.optJSONObject("downloadinfo"));
            // Only request code 1 can lead to the card; every other code takes the poster path.
            switch (params.getRequestCode()) {
                default:
                    sendTextResult(json, params, callback);
                    return;
                case 1:
                    // Downloadable books under code 1 still get the poster.
                    if (downloadInfo.isDownloadable()) {
                        sendTextResult(json, params, callback);
                        return;
                    }
                    sendBookResult(json, params, callback);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    private void sendTextResult(JSONObject json, ShareParams params, ShareParams.ShareCallback callback) {
        String imagePath = buildBookImage(json);
        if (TextUtils.isEmpty(imagePath)) {
            callback.onFailure();
            return;
        }
        // Same result shape as the audio poster: index 1, the path in siteUrl and flags 0.
        params.setIndex(1);
        params.setSiteUrl(imagePath);
        params.setFlags(0);
        callback.onSuccess(params);
    }

    private void sendBookResult(JSONObject json, ShareParams params, ShareParams.ShareCallback callback) {
        String imagePath = buildWeChatImage(json);
        if (TextUtils.isEmpty(imagePath)) {
            callback.onFailure();
            return;
        }
        // The card is delivered as a bitmap decoded from the cached file rather than by path.
        params.setImage(DensityUtil.loadBitmap(imagePath));
        // Logged-out users get an empty name, so the summary starts directly with the invitation
        // text.
        String nickName = LoginManager.isLoggedIn() ? LoginManager.getLoginUser().getNickName() : "";
        JSONObject book = json.optJSONObject("book");
        params.setSummary(nickName + "邀请你一起读《" + (book != null ? book.optString("title") : "") + "》");
        params.setImageUrl(AppConfig2.BOOK_DETAIL_URL + getTitle() + "&g_f=10593");
        // Marks the result with the BOOK_DETAIL type from WXAppShareConfig.
        params.setShareType(WXAppShareConfig.WXAppShareEnum.BOOK_DETAIL);
        callback.onSuccess(params);
    }

    private String buildWeChatImage(JSONObject json) {
        CaptureWXAppShareView.ShareInfo info = new CaptureWXAppShareView.ShareInfo();
        // Unlike the poster, the card does not require a "book" object; it only needs a cover,
        // taken from the id first and the response second.
        info.setBookId(getTitle());
        try {
            info.setCoverUrl(DensityUtil.getBookCoverUrl(Long.parseLong(getTitle())));
        } catch (Exception e) {
            // falls back to the cover from the response below
        }
        if (TextUtils.isEmpty(info.getCoverUrl())) {
            JSONObject book = json.optJSONObject("book");
            if (book != null) {
                info.setCoverUrl(book.optString("cover"));
            }
        }
        CaptureWXAppShareView view = new CaptureWXAppShareView(ReaderApplication.getApplicationImp());
        // The "sharewx_" prefix keeps the card's cache file apart from the "share_" poster file
        // for the same id.
        String str = DiskCacheUtil.getCacheFile(3, "sharewx_" + info.getBookId(), null).getAbsolutePath();
        // The card is 210x168 dp against the poster's 375x667 dp; a failed capture yields null,
        // which the caller reports as onFailure.
        if (!CaptureHelper.capture(view, info, DensityUtil.dp2px(210.0F), DensityUtil.dp2px(168.0F), 1024, str)) {
            return null;
        }
        return str;
    }

    private String buildBookImage(JSONObject json) {
        CaptureShareBookView.ShareInfo info = new CaptureShareBookView.ShareInfo();
        JSONObject book = json.optJSONObject("book");
        boolean captured;
        String absolutePath;
        if (book != null) {
            info.setBookId(getTitle());
            try {
                info.setCoverUrl(DensityUtil.getBookCoverUrl(Long.parseLong(getTitle())));
            } catch (Exception e) {
                // falls back to the cover from the response below
            }
            if (TextUtils.isEmpty(info.getCoverUrl())) {
                info.setCoverUrl(book.optString("cover"));
            }
            info.setDetailUrl(AppConfig2.BOOK_DETAIL_URL + getTitle() + "&g_f=10593");
            info.setAuthor(book.optString("author"));
            // trim() leaves U+3000 ideographic spaces in place, so they are removed separately.
            info.setIntro(book.optString("intro").trim().replace("\u3000", ""));
            // Score fields are optional; without "scoreInfo" the view gets none.
            JSONObject scoreInfo = json.optJSONObject("scoreInfo");
            if (scoreInfo != null) {
                info.setScore(scoreInfo.optInt("score"));
                info.setScoreText(scoreInfo.optString("scoretext"));
            }
            info.setTitle(book.optString("title"));
            if (LoginManager.isLoggedIn()) {
                info.setUserAvatar(LoginManager.getLoginUser().getAvatarUrl());
            }
            CaptureShareBookView view = new CaptureShareBookView(ReaderApplication.getApplicationImp());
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
        // Format argument 1 here versus 2 in AudioBookShare; the response returns to loadShareData
        // through this object as ShareDataHandler.
        task.setUrl(String.format(AppConfig2.SHARE_DATA_URL, new Object[]{getTitle(), Integer.valueOf(1)}));
        return task;
    }
}
