/*
 * Handles the author page's calls into native code. handleAction maps each numeric action code to
 * one of four navigation methods. Each method parses the action's JSON data and opens the matching
 * native screen from the handler's activity. onActivityResult sends a result back to RN through
 * the supplied RNCallback. In every navigation method, a JSON parse failure shows a toast and is
 * logged rather than thrown.
 */
package com.qq.reader.module.rn.authorsay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.rn.RNCallback;
import com.qq.reader.module.rn.RNHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追作者页面
 */

public class AuthorSayRnHandler extends RNHandler {

    public AuthorSayRnHandler(Activity activity, String nativeManager) {
        super(activity, nativeManager);
    }

    @Override
    public void registerActions(List<String> actionNames) {
        // The same four codes are the only ones handleAction acts on.
        actionNames.add("1003");
        actionNames.add("1001");
        actionNames.add("1002");
        actionNames.add("1000");
    }

    @Override
    public void handleAction(String actionName, String actionField) {
        // Any other action name falls through every branch and is ignored.
        if ("1003".equals(actionName)) {
            goCreateQuestionPage(actionField);
        } else if ("1001".equals(actionName)) {
            goQuestionPage(actionField);
        } else if ("1002".equals(actionName)) {
            goAuthorAllBooks(actionField);
        } else if ("1000".equals(actionName)) {
            goUserOrAuthorCenter(actionField);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
    }

    @Override
    public boolean interceptBack() {
        return false;
    }

    @Override
    public void onActivityResult(int maskId, int resultCode, Intent data, RNCallback rnCallback) {
        // Only request code 1006 is handled, and resultCode plays no part in the decision; nothing
        // is sent when data, its extras or the callback is null.
        if (maskId == 1006) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && rnCallback != null) {
                    String format = extras.getString("AUDIO_DATA_FILED");
                    // The AUDIO_DATA_FILED extra is passed to RN unchanged under the
                    // refreshAudioData action name, and is null if the extra is absent.
                    rnCallback.invoke("refreshAudioData", format);
                }
            }
        }
    }

    /**
     * 进入追作者答疑详情页
     */
    public void goQuestionPage(String actionField) {
        try {
            Logger.i("AuthorSayRnHandler", "goQuestionPage ");
            JSONObject json_data = new JSONObject(actionField);
            // optString and optBoolean return "" and false for missing keys, so absent fields
            // still lead to navigation; only malformed JSON reaches the catch.
            String qid = json_data.optString("qid");
            boolean autoPlay = json_data.optBoolean("autoPlay");
            JumpUtil.goQuestionPage(activity, qid, autoPlay);
        } catch (JSONException e) {
            Toast.makeText(activity, "解析分享数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("AuthorSayRnHandler", "shareMedalHall " + e.getMessage());
        }
    }

    /**
     * 进入追作者创建提问页
     */
    public void goCreateQuestionPage(String actionField) {
        try {
            Logger.i("AuthorSayRnHandler", "goCreateQuestionPage ");
            JSONObject json_data = new JSONObject(actionField);
            // A missing or non-numeric authorId becomes 0 through optLong and is still passed to
            // the jump.
            long authorId = json_data.optLong("authorId");
            JumpUtil.goCreateQuestionPage(activity, authorId);
        } catch (JSONException e) {
            Toast.makeText(activity, "解析分享数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("AuthorSayRnHandler", "shareMedalHall " + e.getMessage());
        }
    }

    /**
     * 进入作者或读者主页
     *
     * @param actionField uid-用户id、icon-头像、name-用户昵称、isAuthor-true or false
     */
    public void goUserOrAuthorCenter(String actionField) {
        try {
            Logger.i("AuthorSayRnHandler", "goUserOrAuthorCenter ");
            JSONObject json_data = new JSONObject(actionField);
            String uid = json_data.optString("uid");
            String icon = json_data.optString("icon");
            String name = json_data.optString("name");
            boolean isAuthor = json_data.optBoolean("isAuthor");
            // Missing keys arrive as empty strings and false, and are passed through unchanged.
            JumpUtil.goUserOrAuthorCenter(activity, isAuthor, uid, icon, name);
        } catch (JSONException e) {
            Toast.makeText(activity, "解析分享数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("AuthorSayRnHandler", "shareMedalHall " + e.getMessage());
        }
    }

    /**
     * 作者全部作品跳转
     * data格式：{authorName：xxx, authorId：xxx}
     */
    public void goAuthorAllBooks(String actionField) {
        try {
            Logger.i("AuthorSayRnHandler", "goAuthorAllBooks ");
            JSONObject json_data = new JSONObject(actionField);
            final String authorName = json_data.optString("authorName");
            final String authorId = json_data.optString("authorId");
            // An author id is used only when it is non-empty and is not the literal "0" or
            // "undefined". For example, {authorId:"0", authorName:"A B"} skips the author page and
            // takes the name-based branch instead.
            if (!TextUtils.isEmpty(authorId) && !"0".equals(authorId) && !"undefined".equals(authorId)) {
                String qurl = "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s";
                // Fills authorId and authorName into the first two placeholders without URL
                // encoding.
                qurl = String.format(qurl, authorId, authorName, null);
                URLCenter.excuteURL(activity, qurl, null);
            } else if (!TextUtils.isEmpty(authorName)) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACTION", "authorbooks");
                try {
                    // URLEncoder uses form encoding, so "A B" is stored as "A+B"; if encoding
                    // fails, the key is left unset and the page still opens.
                    bundle.putString("KEY_ACTIONID", URLEncoder.encode(authorName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                bundle.putString("LOCAL_STORE_IN_TITLE", "全部作品");
                Intent intent = new Intent();
                intent.setClass(activity, NativeBookStoreTwoLevelActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            Toast.makeText(activity, "解析分享数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.i("AuthorSayRnHandler", "shareMedalHall " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
