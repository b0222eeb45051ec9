/*
 * Adapts the book share flow to comics. The inherited share() sequence still runs, but
 * applyBookTime points targetUrl at the comic cover. createLoadTask only queries comic info while
 * content or summary is empty. The comic response nests its fields under "data"; loadShareData
 * formats content from the title and push title, stores the intro and then calls loadCover.
 * canShare and onPrepare add stat events around the inherited behavior.
 */
package com.qq.reader.share.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.QueryComicInfoTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.share.ShareParams;
import com.ixlefen.fangtang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicShare
        extends BaseBookShare {
    @Override
    public void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback) {
        try {
            // A response without "data" leaves json null; the NullPointerException on the next
            // line is caught and reported as onFailure.
            JSONObject json = new JSONObject(data).optJSONObject("data");
            params.setContent(String.format(ReaderApplication.getApplicationImp().getString(R.string.share_comic_title), new Object[]{json.optString("title"), json.optString("pushTitle")}));
            params.setSummary(json.optString("intro"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        loadCover(callback);
    }

    @Override
    public boolean canShare(Activity activity) {
        RDM.stat("event_Z313", null, ReaderApplication.getApplicationImp());
        return super.canShare(activity);
    }

    @Override
    public String buildShareText(Activity activity) {
        return String.format(activity.getString(R.string.weibo_share_comic_text_template), new Object[]{getContent()});
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Codes 2 and 3 record their own events. Code 4 leaves the switch and reaches the Z312
        // event below. Any other code records nothing beyond super.onPrepare.
        switch (requestCode) {
            default:
                return;
            case 2:
                RDM.stat("event_Z310", null, ReaderApplication.getApplicationImp());
                return;
            case 3:
                RDM.stat("event_Z311", null, ReaderApplication.getApplicationImp());
                return;
            case 4:
        }
        RDM.stat("event_Z312", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected String getShareUrl() {
        return AppConfig2.COMIC_DETAIL_URL + getTitle();
    }

    @Override
    protected ReaderNetTask createLoadTask(final ShareParams.ShareCallback callback) {
        ProtocolTaskListener listener = new ProtocolTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                callback.onFailure();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String response, long time) {
                ComicShare.this.loadShareData(response, ComicShare.this, callback);
            }
        };
        // Missing text triggers a fetch. Otherwise the cover loads right away and null tells
        // share() there is no task to queue.
        if (hasMissingInfo()) {
            return new QueryComicInfoTask(listener, getTitle());
        }
        loadCover(callback);
        return null;
    }

    @Override
    protected void applyBookTime() {
        // Runs before createLoadTask, so loadCover downloads the comic cover; the title must parse
        // as a long.
        setTargetUrl(DensityUtil.getComicCoverUrl(Long.valueOf(getTitle()).longValue()));
    }

    private boolean hasMissingInfo() {
        return (TextUtils.isEmpty(getContent())) || (TextUtils.isEmpty(getSummary()));
    }
}
