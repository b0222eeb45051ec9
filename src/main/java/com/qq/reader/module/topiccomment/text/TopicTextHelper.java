/*
 * Helpers for topic text and for a small local history of viewed topics. loadTopicHistory and
 * saveTopicHistory read and write a JSON array of name and id objects through AppConfig, keeping
 * at most five entries, newest first, with no repeated names. formatTopicTag wraps a name in #
 * marks. buildClickableTopic uses formatTopicTag to build a span that shows a press effect and
 * calls back on click, unless an interceptor stops the click. appendFromOrigin adds a fromorigin
 * parameter to a URL that already has a query.
 */
package com.qq.reader.module.topiccomment.text;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.view.TopicClickSpan;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTextHelper {


    /**
     * 获取本地存储的 话题阅读历史
     */
    public static JSONArray loadTopicHistory() {
        // Returns null when nothing is stored or the stored string is not valid JSON, so callers
        // must check for null.
        JSONArray result = null;
        String historyListStr = AppConfig.BizKeys.getTopicHistory();
        if (!TextUtils.isEmpty(historyListStr)) {
            try {
                result = new JSONArray(historyListStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存本地的话题阅读历史
     * 注意：本地存储的历史记录最多不超过 5 条
     *
     */
    public static void saveTopicHistory(String topicName, long topicId) {
        // Empty names are never stored.
        if (TextUtils.isEmpty(topicName)) {
            return;
        }

        JSONArray history = loadTopicHistory();

        List<TopicCommentBean> saveData = new ArrayList<>();
        if (history != null && history.length() > 0) {
            // Only the first five stored entries are read.
            final int size = Math.min(history.length(), 5);
            for (int index = 0; index < size; index++) {
                JSONObject obj = history.optJSONObject(index);
                if (obj != null) {
                    String storedName = obj.optString("aggtopicName");
                    long storedId = obj.optLong("id");
                    // 列表中不能出现重复的项
                    if (!TextUtils.isEmpty(storedName) &&
                            !storedName.equals(topicName)) {
                        // Entries with empty names are also dropped; saving "A" over [B, A, C]
                        // yields [A, B, C].
                        saveData.add(new TopicCommentBean(storedName, storedId));
                    }
                }
            }
            // 新历史项置在队首
            saveData.add(0, new TopicCommentBean(topicName, topicId));
        } else {
            TopicCommentBean currentInfo = new TopicCommentBean(topicName, topicId);
            saveData.add(currentInfo);
        }

        // 构造 JSONArray 形式
        JSONArray array = new JSONArray();
        // 注意：本地存储的历史记录最多不超过 5 条
        final int finalSize = Math.min(saveData.size(), 5);
        // Five old entries plus the new one make six, so the oldest is cut: saving F over [A, B,
        // C, D, E] stores [F, A, B, C, D].
        for (int i = 0; i < finalSize; i++) {
            TopicCommentBean item = saveData.get(i);
            JSONObject j = topicHistoryToJson(item);
            // An entry whose JSON conversion failed is skipped rather than stored as null.
            if (j != null) {
                array.put(j);
            }
        }

        try {
            // The write replaces the whole stored history string.
            AppConfig.BizKeys.putTopicHistory(array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输出为合法的 topic 格式
     * 如 "&" -> "#&#"
     */
    public static String formatTopicTag(String topicName) {
        // Trims first, then adds only the missing marks: " x " gives "#x#", "#x" gives "#x#",
        // "#x#" stays unchanged, and a lone "#" both starts and ends with # and stays "#".
        String newTag = "";
        if (TextUtils.isEmpty(topicName)) {
            return newTag;
        } else {
            newTag = topicName.trim();
        }
        if (!(newTag.startsWith("#") && newTag.endsWith("#"))) {
            StringBuilder builder = new StringBuilder(newTag);
            if (!newTag.startsWith("#")) {
                builder.insert(0, "#");
            }
            if (!newTag.endsWith("#")) {
                builder.append("#");
            }
            newTag = builder.toString();
        }
        return newTag;
    }

    private static JSONObject topicHistoryToJson(TopicCommentBean bean) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("aggtopicName", bean.getAggTopicName());
            obj.put("id", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null on failure, and saveTopicHistory skips such entries.
            obj = null;
        }
        return obj;
    }


    public static ForegroundColorSpan getTopicNameColorSpan() {
        // Builds a new span on each call, using the blue topic name color.
        return new ForegroundColorSpan(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.topic_comment_name_blue_color));
    }

    public static CharSequence buildClickableTopic(final String name, final String url, final CommentTextParser.TopicClickCallback callback, final CommentTextParser.LinkInterceptor interceptor) {
        // An empty name yields an empty string, so no clickable span is added.
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String topicName = formatTopicTag(name);
        SpannableStringBuilder builder = new SpannableStringBuilder(topicName);

        TopicClickSpan clickableSpan = new TopicClickSpan(ReplyTextHelper.getNameColor()) {
            @Override
            public void onClick(final View widget) {
                // The interceptor receives the raw name, not the #-wrapped text; when it returns
                // true, neither the press effect nor the callback runs.
                if (interceptor != null && interceptor.shouldIntercept(name)) {
                    return;
                }
                //为超链接文字添加按压效果
                setPressed(true);
                // The press state is drawn, the callback runs, and the state is reset after 100 ms
                // with another invalidate.
                widget.postInvalidate();
                if (callback != null) {
                    callback.onTopicClick(name, url);
                }
                widget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPressed(false);
                        widget.postInvalidate();
                    }
                }, 100);

            }
        };
        // The span covers only the tag, and the trailing space is appended unstyled, so text that
        // follows is not part of the click target.
        builder.setSpan(clickableSpan, 0, topicName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        return builder;
    }

    public static String appendFromOrigin(String url, int origin) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String finalUrl = url;
        // The parameter is added only when the URL has a query and no fromorigin yet: "a?b=1" with
        // origin 3 gives "a?b=1&fromorigin=3", while "a" is returned unchanged.
        if (!finalUrl.contains("fromorigin") && finalUrl.contains("?")) {
            finalUrl += "&fromorigin=" + origin;
        }

        return finalUrl;
    }

}
