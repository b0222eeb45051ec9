/*
 * Turns comment text into a styled SpannableStringBuilder. ContentParser splits the text into
 * parts: type 0 parts are either aggtopic links, rendered by TopicTextHelper as clickable topic
 * tags, or HTML converted with Html.fromHtml, and type 1 parts are picture URLs. Picture URLs are
 * collected into the caller's list only when a list is given. The two shorter entry points pass
 * null for the picture list and the interceptor. Further helpers test whether a URL is an aggtopic
 * link and read its tid.
 */
package com.qq.reader.module.topiccomment.text;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ContentParser;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;

import java.util.List;
import java.util.Map;

/**
 * 评论文本里关于自定义话题的解析
 */
public class CommentTextParser {

    public static SpannableStringBuilder parseComment(String comment, final TopicClickCallback callback) {
        return parseCommentWithPics(comment, callback, null);
    }

    /**
     * Html 转化,支持自定义链接的点击回调 和 话题链接点击拦截
     */
    public static SpannableStringBuilder parseCommentWithPics(String comment, final TopicClickCallback callback, List<CommentPicsView.CommentPic> outPics) {
        return parseCommentWithPicsAndInterceptor(comment, callback, outPics, null);
    }


    // 这里返回值为SpannableStringBuilder类型
    public static SpannableStringBuilder parseCommentWithPicsAndInterceptor(String comment, final TopicClickCallback callback, List<CommentPicsView.CommentPic> outPics, final LinkInterceptor interceptor) {
        // Empty or null input returns an empty builder without parsing.
        if (TextUtils.isEmpty(comment)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder builder = null;
        // A null outPics means picture parts are dropped, not collected.
        boolean needParsePic = (outPics != null);
        List<ContentParser.ContentPart> contentParts = ContentParser.parse(comment);

        builder = new SpannableStringBuilder();

        for (ContentParser.ContentPart part : contentParts) {
            // Part types other than 0 and 1 add nothing to the result.
            switch (part.type) {
                case 0:
                    // Only a URL starting with the aggtopic prefix becomes a clickable topic; a
                    // null or empty part.url falls to the HTML branch.
                    if (isAggTopicUrl(part.url)) {
                        // 自定义 话题 链接 处理
                        builder.append(TopicTextHelper.buildClickableTopic(part.text, part.url, callback, interceptor));
                    } else {
                        // html 字符串
                        builder.append(Html.fromHtml(part.text));
                    }
                    break;
                case 1:
                    if (needParsePic) {
                        CommentPicsView.CommentPic pic = new CommentPicsView.CommentPic();
                        pic.setUrl(part.text);
                        outPics.add(pic);
                    }
                    break;
            }
        }
        return builder;
    }

    public static boolean isAggTopicUrl(String url) {
        // A plain prefix match on the full scheme and path, which is case-sensitive.
        return !TextUtils.isEmpty(url) && url.startsWith("uniteqqreader://nativepage/aggtopic");
    }

    public static long getTopicIdFromUrl(String url) {
        long topicId = 0;
        if (isAggTopicUrl(url)) {
            String params = url.replace("uniteqqreader://nativepage/aggtopic?","");
            Map<String, String> kvs = URLCenter.getQueryStringMap(params);
            if (kvs != null) {
                try {
                    // A missing or non-numeric tid leaves 0, since Long.parseLong throws
                    // NumberFormatException for null or bad input and that exception is caught.
                    topicId = Long.parseLong(kvs.get("tid"));
                } catch (NumberFormatException e) {}
            }
        }
        return topicId;
    }


    public interface TopicClickCallback {
        void onTopicClick(String topicName, String jumpUrl);
    }

    public interface SpanFactory {
        CharSequence render(String text, List<CommentPicsView.CommentPic> outPics);
    }

    /**
     * 拦截器
     */
    public static abstract class LinkInterceptor {

        /**
         * Returning true stops the click in buildClickableTopic before the press effect and the
         * callback run.
         */
        public abstract boolean shouldIntercept(String topicName);
    }

}
