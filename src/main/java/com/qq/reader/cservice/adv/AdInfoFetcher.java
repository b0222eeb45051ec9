/*
 * Requests ad info for one book id and ad position over a JSON protocol task, then hands a parsed
 * AdInfo to a listener. requestAd stores the listener, builds the task and queues it on the shared
 * TaskScheduler. The task's data callback runs parseResponse, which calls onAdLoaded only when the
 * reply reports code 0 and carries both an image URL and an action value. A connection error
 * produces no listener call. cancel removes the queued task.
 */
package com.qq.reader.cservice.adv;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息获取器
 */
public class AdInfoFetcher {

    private String positionId;
    private long bid;

    private AdInfoListener listener;
    private ReaderProtocolJSONTask protocolTask;

    public AdInfoFetcher(String positionId, long bid) {
        this.positionId = positionId;
        this.bid = bid;
    }

    public void requestAd(AdInfoListener listener) {
        this.listener = listener;

        protocolTask = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonString, long transferedBytesSinceLastReport) {
                parseResponse(jsonString);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
            }
        });
        // The bid and position id are appended as query parameters after AD_INFO_URL.
        protocolTask.setUrl(AppConfig2.AD_INFO_URL + "bid=" + bid + "&positionId=" + positionId);
        TaskScheduler.getInstance().addTask(protocolTask);
    }

    private void parseResponse(String jsonString) {
        // Without a listener the reply is dropped unparsed.
        if (listener != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // optInt yields 0 when "code" is absent, so a reply with no code counts as
                // success.
                if (jsonObject.optInt("code") == 0) {
                    JSONObject adInfoObj = jsonObject.optJSONObject("adInfo");
                    if (adInfoObj == null) {
                        return;
                    }
                    String imageUrl = adInfoObj.optString("imageUrl");
                    String actionValue = adInfoObj.optString("value");
                    // optString yields an empty string for a missing key, so if either field is
                    // missing the callback is skipped.
                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(actionValue)) {
                        AdInfo adInfo = new AdInfo();
                        adInfo.imageUrl = imageUrl;
                        adInfo.actionValue = actionValue;
                        // The fetcher's own bid and position id are copied in, so the listener can
                        // tell which request the ad answers.
                        adInfo.bid = bid;
                        adInfo.positionId = positionId;
                        listener.onAdLoaded(adInfo);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON only prints the stack trace; the listener is not called.
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        // Before requestAd has run there is no task, so cancel does nothing.
        if (protocolTask != null) {
            TaskScheduler.getInstance().removeTask(protocolTask);
        }
    }

    public class AdInfo {
        public String imageUrl;
        public String actionValue;
        public long bid;
        public String positionId;
    }

    public interface AdInfoListener {
        void onAdLoaded(AdInfo adInfo);
    }
}
