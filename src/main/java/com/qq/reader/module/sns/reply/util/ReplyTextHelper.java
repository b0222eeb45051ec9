/*
 * Static helpers that build the reply cards' texts as SpannableStringBuilders. Every name goes
 * through appendName, which colours it NAME_COLOR. appendLink also lays a ClickableSpan over the
 * name that hands its uid to a ReplyLinkClickListener, and buildReplyContent does the same for
 * each web address Patterns.WEB_URL finds. A TextView inside a clickable card needs
 * getFixClickSpanListener to route touches. It maps the touch to a character offset and runs the
 * span only on ACTION_UP, and all other touches pass on to the card. Several public methods are
 * aliases that forward to the same builders.
 */
package com.qq.reader.module.sns.reply.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;

import java.util.regex.Matcher;

/**
 * Builds the texts of replies: the reply itself ("回复 name：text", best replies marked) and the
 * quoted reply under it, with names in the name colour.
 */
public class ReplyTextHelper {
    /**
     * Parsed once as an ARGB colour.
     */
    private static final int NAME_COLOR = Color.parseColor("#FF5A7AA8");

    /** A name a text refers to, with the text shown for it (its preview when it has one). */
    public static class ReplyContentSpec {
        public final String nickName;
        public final String content;
        public final boolean hasPreview;

        public ReplyContentSpec(String nickName, String content, boolean hasPreview) {
            this.nickName = nickName;
            this.content = content;
            this.hasPreview = hasPreview;
        }
    }

    public static int getNameColor() {
        return NAME_COLOR;
    }

    /** The reply's text: "[精] " for a best reply, then "回复 name：" when it answers someone. */
    public static CharSequence buildReplyText(Context context, boolean isBest, String content,
                                              ReplyContentSpec repliedNick, float textSize) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (isBest) {
            // The mark comes before the reply prefix. A best reply to Ann reading hi gives "[精] 回复
            // Ann：hi", with only "Ann" coloured.
            sb.append("[精] ");
        }
        if (repliedNick != null) {
            sb.append("回复 ");
            // A null nickName appends an empty name, giving "回复 ：".
            appendName(sb, repliedNick.nickName);
            sb.append("：");
        }
        sb.append(content == null ? "" : content);
        return sb;
    }

    /**
     * The quoted reply: "name：text", or "name 回复 other：text" when the quoted reply answered
     * someone itself.
     */
    public static CharSequence buildText(Context context, String content, ReplyContentSpec repliedNick,
                                         ReplyContentSpec replyNick, float textSize) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Without replyNick nothing is prefixed, even when repliedNick is given. Bob answering Ann
        // with ok gives "Bob 回复 Ann：ok", both names coloured.
        if (replyNick != null) {
            appendName(sb, replyNick.nickName);
            if (repliedNick != null) {
                sb.append(" 回复 ");
                appendName(sb, repliedNick.nickName);
            }
            sb.append("：");
        }
        sb.append(content == null ? "" : content);
        return sb;
    }

    /** A reply's text, "回复 name：text" when it answers someone; a tap on the name hands its uid on. */
    public static CharSequence buildReplyText(CommentItem item, ReplyLinkClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The prefix appears only when isReply is 1 and an origin reply exists. It shows
        // repliedNick but links to the origin reply's user uid.
        if (item.isReply == 1 && item.originReply != null) {
            sb.append("回复 ");
            appendLink(sb, item.repliedNick, item.originReply.getUser().uid, listener);
            sb.append("：");
        }
        return sb.append(item.content);
    }

    /** A quoted reply, "name：text" ("name 回复 other：text"); a tap on the name hands its uid on. */
    public static CharSequence buildReplyText(ReplyItem item, ReplyLinkClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLink(sb, item.getNickName(), item.getUser().uid, listener);
        // The answered name is plain text here, neither coloured nor clickable, and
        // getRepliedNick() must not be null.
        if (item.getRepliedNick().length() > 0) {
            sb.append(" 回复 ").append(item.getRepliedNick());
        }
        // The colon is always added: "Bob：ok" or "Bob 回复 Ann：ok".
        return sb.append("：").append(item.getContent());
    }

    /** A reply's text with each web address in it as a link handed to the listener. */
    public static CharSequence buildReplyContent(CommentItem item, final ReplyLinkClickListener listener) {
        // Spans go on a builder over the same string the matcher scans, so the match offsets line
        // up.
        SpannableStringBuilder sb = new SpannableStringBuilder(item.content);
        Matcher m = Patterns.WEB_URL.matcher(item.content);
        while (m.find()) {
            final String url = m.group();
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The matched text is passed as written, which may lack a scheme.
                    listener.onLinkClick(url);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private static void appendLink(SpannableStringBuilder sb, String name, final String target,
                                   final ReplyLinkClickListener listener) {
        // The span covers exactly the name just appended.
        int start = sb.length();
        appendName(sb, name);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onLinkClick(target);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void appendName(SpannableStringBuilder sb, String name) {
        int start = sb.length();
        sb.append(name == null ? "" : name);
        // The exclusive flags keep text appended after the name from taking its colour.
        sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A touch listener for a text inside a clickable card: a tap on a clickable span runs the
     * span and is consumed; any other touch goes on to the card.
     */
    public static View.OnTouchListener getFixClickSpanListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on a non-TextView or plain text aren't consumed.
                if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spannable)) {
                    return false;
                }
                TextView view = (TextView) v;
                Layout layout = view.getLayout();
                // The layout is null until the view has been laid out.
                if (layout == null) {
                    return false;
                }
                // The touch is moved into text coordinates by taking off the padding and adding
                // the scroll.
                int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
                int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] spans = ((Spannable) view.getText()).getSpans(offset, offset, ClickableSpan.class);
                // With no span under the touch it returns false, so the card gets the touch and
                // its own click.
                if (spans.length == 0) {
                    return false;
                }
                // Every action over a span is consumed, so the card never sees it; the first span
                // runs only on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    spans[0].onClick(view);
                }
                return true;
            }
        };
    }

    /** The same as {@link #getFixClickSpanListener()}. */
    public static View.OnTouchListener getFixClickSpanTouchListener() {
        return getFixClickSpanListener();
    }

    /** The server's text as shown: its line breaks ("<br/>") as new lines, without outer blanks. */
    public static String processContent(String content) {
        if (content == null) {
            return null;
        }
        // " a<br/>b " becomes "a\nb". trim() also drops a break at either end, so "a<br/>" gives
        // "a".
        return content.replace("<br/>", "\n").replace("<br>", "\n").trim();
    }

    /** Hears a tap on a user's name or avatar (an author id opens the author page). */
    public interface ReplyUserClickListener {
        void onUserClick(String userId, boolean isAuthor);
    }

    /** Hears a tap on a link inside a text. */
    public interface ReplyLinkClickListener {
        void onLinkClick(String url);
    }

    /** A comment's or reply's own text: "回复 name：text" when it answers someone. */
    public static CharSequence buildContentText(Context context, boolean isBest, String content,
                                                ReplyContentSpec repliedNick, float textSize) {
        // Forwards to the Context form of buildReplyText.
        return buildReplyText(context, isBest, content, repliedNick, textSize);
    }

    /** The quoted original: "name：text", or "name 回复 other：text". */
    public static CharSequence buildOriginalText(Context context, String content, ReplyContentSpec replyNick,
                                                 ReplyContentSpec replyReplyNick, float textSize) {
        // The names are passed in swapped order: replyNick is written first and replyReplyNick is
        // the answered name. Bob and Ann with text ok give "Bob 回复 Ann：ok".
        return buildText(context, content, replyReplyNick, replyNick, textSize);
    }

    /** The same as {@link #getFixClickSpanListener()}. */
    public static View.OnTouchListener linkTouchListener() {
        return getFixClickSpanListener();
    }
}
