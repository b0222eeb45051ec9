/*
 * Fetches a book's metadata, fills the share text and downloads a shrunken cover before reporting
 * to the callback. share() builds the share link, then applyBookTime sets targetUrl to the cover
 * URL, and createLoadTask queues a query for the id. The query's response reaches loadShareData,
 * which sets content and summary and then calls loadCover. loadCover fetches the cover file
 * through ImageLoader, scales it with scaleBitmap, stores it as the image and calls onSuccess.
 * Subclasses replace the query, the parsing or the cover URL but keep this order.
 */
package com.qq.reader.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ProjectStateTask;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.share.ShareHelper;
import com.qq.reader.share.ShareBitmapUtil;
import com.qq.reader.share.ShareDataHandler;
import com.qq.reader.share.ShareParams;
import com.ixlefen.fangtang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBookShare
        extends ShareParams
        implements ShareDataHandler {
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Fills content from "title" and summary from "intro", then moves on to the cover. Malformed
     * JSON stops with onFailure before any cover load.
     */
    @Override
    public void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            params.setContent(json.optString("title"));
            params.setSummary(json.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        loadCover(callback);
    }

    @Override
    public boolean share(Activity activity, ShareParams.ShareCallback callback) {
        // A missing share link is built first, so it exists even on the paths that return at once.
        if (TextUtils.isEmpty(getImageUrl())) {
            prepareUrl();
        }
        boolean result = true;
        // Request code 5 needs no fetch. It only raises CommStat.shareCount by one when it is zero
        // or below (0 becomes 1, 1 stays 1) and returns true.
        if (getRequestCode() == 5) {
            if (CommStat.shareCount <= 0) {
                CommStat.shareCount += 1;
            }
        } else if ((getTitle() != null) && (getTitle().length() > 0)) {
            // applyBookTime must run before the task because it sets targetUrl, which loadCover
            // later downloads.
            applyBookTime();
            ReaderNetTask task = createLoadTask(callback);
            // A subclass may return null after starting the cover load itself, as ComicShare does,
            // so only a real task is queued.
            if (task != null) {
                TaskScheduler.getInstance().addTask(task);
            }
            // false after queuing: the task's listener delivers the outcome through the callback
            // instead.
            result = false;
        } else {
            // Without an id there is nothing to fetch, so the image is cleared and true is
            // returned.
            setImage((Bitmap) null);
        }
        return result;
    }

    @Override
    public boolean canShare(Activity activity) {
        // Shares content together with the link built by prepareUrl.
        ShareHelper.shareLink(activity, getContent(), getImageUrl());
        return true;
    }

    @Override
    public void onPrepare() {
        // Reports the id through ProjectStateTask. The response is only logged and connection
        // errors are ignored, so sharing never waits on it.
        ProjectStateTask task = new ProjectStateTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String response, long time) {
                Logger2.log("upload", response);
            }
        }, getTitle());
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    public String buildShareText(Activity activity) {
        String str = getSummary();
        // Summaries over 40 characters are cut to their first 39 plus "...", so a 50-character
        // summary becomes 42 characters.
        if (getSummary().length() > 40) {
            str = getSummary().substring(0, 39) + "...";
        }
        return String.format(activity.getString(R.string.weibo_share_book_text_template), new Object[]{getContent(), str, activity.getString(R.string.app_name)});
    }

    protected String getShareUrl() {
        // Detail link built from the id plus a fixed query parameter; ComicShare overrides it with
        // the comic link.
        return AppConfig2.BOOK_DETAIL_URL + getTitle() + "&g_f=10593";
    }

    protected ReaderNetTask createLoadTask(final ShareParams.ShareCallback callback) {
        // Default fetch: the response feeds loadShareData with this object as the params, so the
        // parsed fields land on this instance.
        ProtocolTaskListener listener = new ProtocolTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                callback.onFailure();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String response, long time) {
                BaseBookShare.this.loadShareData(response, BaseBookShare.this, callback);
            }
        };
        return new QueryBookIntroTask(listener, getTitle());
    }

    protected void prepareUrl() {
        String str = getShareUrl();
        // Logged-in users get their user id and the current time in milliseconds appended as
        // "&uin=" and "&time=".
        if (LoginManager.isLoggedIn()) {
            LoginUser loginUser = LoginManager.getLoginUser();
            long l = System.currentTimeMillis();
            str = str + "&uin=" + loginUser.getUserId() + "&time=" + l;
        }
        setImageUrl(str);
    }

    protected void applyBookTime() {
        // The title must parse as a long, otherwise Long.valueOf throws NumberFormatException.
        setTargetUrl(DensityUtil.getBookCoverUrl(Long.valueOf(getTitle()).longValue()));
    }

    protected void loadCover(final ShareParams.ShareCallback callback) {
        // Only request codes 0 and 4, or 1 while not configured, need the cover; any other code
        // succeeds at once with the text fields alone. For example, code 1 with isConfigured()
        // true makes every clause true and succeeds at once; code 1 unconfigured makes the first
        // clause false and proceeds.
        if (((getRequestCode() != 1) || (isConfigured())) && (getRequestCode() != 0) && (getRequestCode() != 4)) {
            callback.onSuccess(this);
            return;
        }
        // An empty targetUrl fails the share instead of handing an empty URL to the loader.
        if (TextUtils.isEmpty(getTargetUrl())) {
            callback.onFailure();
            return;
        }
        ImageLoader.getInstance(ReaderApplication.getApplicationImp()).loadFile(getTargetUrl(), new SimpleTarget<File>() {
            // The streams are fields of the target so the finally block can close whichever ones
            // were opened.
            FileInputStream inputStream = null;
            ByteArrayOutputStream byteStream = null;
            FileOutputStream outputStream = null;

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                callback.onFailure();
            }

            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> animation) {
                try {
                    byte[] bytes;
                    // A file the loader already holds is read whole in 16 KB chunks.
                    if (file != null && file.exists()) {
                        inputStream = new FileInputStream(file);
                        byteStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[16384];
                        int read;
                        while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            byteStream.write(buffer, 0, read);
                        }
                        byteStream.flush();
                        bytes = byteStream.toByteArray();
                    } else {
                        // not cached yet: download the cover and store it in the target file
                        bytes = HttpHelper.readBytes(BaseBookShare.this.getTargetUrl(), ReaderApplication.getApplicationImp());
                        // The download is written only if the file still does not exist. A null
                        // download skips the write and then fails inside scaleBitmap, and the
                        // catch below reports that failure.
                        if (bytes != null && file != null && !file.exists()) {
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);
                            outputStream.write(bytes);
                            outputStream.flush();
                        }
                    }
                    // Scaling depends on the request code, so the same cover can yield different
                    // sizes.
                    BaseBookShare.this.setImage(BaseBookShare.scaleBitmap(bytes, BaseBookShare.this.getRequestCode()));
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure();
                    // The return keeps onSuccess below from running after a failure; finally still
                    // closes the streams.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                    return;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (byteStream != null) {
                            byteStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when no exception was thrown.
                callback.onSuccess(BaseBookShare.this);
            }
        });
    }

    private static Bitmap scaleBitmap(byte[] bytes, int requestCode) {
        // A null decode throws at getWidth, and loadCover's catch turns that into onFailure.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxByteCount;
        // Request code 4 allows 350000 bytes; every other code allows 32768.
        if (requestCode == 4) {
            maxByteCount = 350000;
        } else {
            maxByteCount = 32768;
        }
        if (bitmap.getByteCount() > maxByteCount) {
            // Both sides shrink by the square root of the overshoot, so the byte count falls to
            // about the limit. For example, a 400x400 bitmap at 4 bytes per pixel is 640000 bytes.
            // The ratio is sqrt(640000/32768), about 4.42, which gives 90x90, or 32400 bytes.
            double ratio = Math.sqrt(1.0D * bitmap.getByteCount() / maxByteCount);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (width / ratio), (int) (height / ratio), true);
            // createScaledBitmap may return the same object, which must not be recycled while
            // still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        Bitmap result = null;
        if (bitmap != null) {
            // The input is recycled only when createShareBitmap returned a new bitmap.
            result = ShareBitmapUtil.createShareBitmap(bitmap);
            if (result != bitmap) {
                bitmap.recycle();
            }
        }
        return result;
    }
}
