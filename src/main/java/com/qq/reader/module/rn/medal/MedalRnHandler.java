/*
 * Handles the medal hall RN page's share requests. handleAction routes the two share action names
 * to methods that parse the JSON data. One method opens a share dialog for the hall link; the
 * other hands a filled Medal to MedalUtils to render a share picture. Malformed JSON shows a
 * failure toast and is logged instead of being thrown.
 */
package com.qq.reader.module.rn.medal;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.module.rn.RNHandler;
import com.qq.reader.share.ShareParams;
import com.qq.reader.share.platform.ImageDownloadShare;
import com.qq.reader.view.share.ShareDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created by RNHandlerFactory for the QRMedalHallRN key.
 */
public class MedalRnHandler extends RNHandler {

    public MedalRnHandler(Activity activity, String nativeManager) {
        super(activity, nativeManager);
    }

    @Override
    public void registerActions(List<String> actionNames) {
        actionNames.add("shareMedalHall");
        actionNames.add("shareSingleMedal");
    }

    @Override
    public void handleAction(String actionName, String actionField) {
        // Action names other than the two registered ones are ignored.
        if ("shareMedalHall".equals(actionName)) {
            shareMedalHall(actionField);
        } else if ("shareSingleMedal".equals(actionName)) {
            shareSingleMedal(actionField);
        }
    }

    /**
     * 分享奖牌大厅
     */
    private void shareMedalHall(String actionField) {
        try {
            JSONObject json_data = new JSONObject(actionField);
            String shareLinkUrl = json_data.optString("shareLinkUrl");
            String shareImageUrl = json_data.optString("shareImageUrl");
            String shareTitle = json_data.optString("shareTitle");
            String shareIntro = json_data.optString("shareIntro");
            // Missing keys become empty strings via optString, so the dialog still opens with
            // blank fields; the title is set to null, leaving only the content and summary as
            // text.
            ShareParams imageDownloadShare = new ImageDownloadShare()
                    .setTargetUrl(shareLinkUrl)
                    .setImageUrl(shareImageUrl)
                    .setContent(shareTitle)
                    .setSummary(shareIntro)
                    .setTitle((String) null);
            ShareDialog shareDialog = new ShareDialog(activity, imageDownloadShare);
            shareDialog.show();
        } catch (JSONException e) {
            Toast.makeText(activity, "解析分享数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("MedalRnHandler", "shareMedalHall " + e.getMessage());
        }
    }

    /**
     * 分享单个奖牌
     */
    private void shareSingleMedal(String actionField) {
        // This toast is shown before parsing, so on malformed data the user sees it followed by
        // the failure toast below.
        Toast.makeText(activity, "正在生成分享图片……", Toast.LENGTH_SHORT).show();
        try {
            Medal mMedal = new Medal();
            JSONObject json_data = new JSONObject(actionField);
            mMedal.setMedalId(json_data.optString("medalId"));
            mMedal.setMedalName(json_data.optString("name"));
            // Missing numeric fields default to 0 through optLong and optInt, so a medal without
            // createTime or rank is still rendered.
            mMedal.setCreateTime(json_data.optLong("createTime"));
            mMedal.setMedalIcon(json_data.optString("icon"));
            mMedal.setRank(json_data.optInt("rank"));
            mMedal.setMedalIntro(json_data.optString("intro"));
            mMedal.setMedalText(json_data.optString("text"));
            MedalUtils.createMedalSharePic(activity, mMedal);
        } catch (JSONException e) {
            Toast.makeText(activity, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("MedalRnHandler", "shareMedalHall " + e.getMessage());
        }
    }

}
