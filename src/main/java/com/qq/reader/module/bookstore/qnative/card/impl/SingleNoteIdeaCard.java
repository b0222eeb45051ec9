/*
 * Renders one note in a list card. parseData turns the JSON object into a NoteIdea via Gson, uses
 * its id as the card id, and preprocesses both content strings. attachView later binds that model
 * to the remarklistitem views, or fills placeholder texts when nothing was parsed. Reply and
 * original texts are built by ReplyTextHelper from user-name specs and capped at line counts that
 * setReplyAndOriginMaxLines can change before binding. A tap logs a stat event by page type and
 * opens the note detail.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.model.NoteIdea;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookCommentPage;
import com.qq.reader.module.bookstore.qnative.page.impl.BookNotesPage;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class SingleNoteIdeaCard extends BaseCard {
    private NoteIdea singleNoteIdea;

    private int mReplyMaxLines = 5;
    private int mOriginMaxLines = 2;

    public SingleNoteIdeaCard(NativePage page, String name) {
        super(page, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.remarklistitem;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Gson maps the JSON fields onto NoteIdea through a string round trip; a parse error
        // propagates as the declared Exception, and otherwise the method always reports success.
        singleNoteIdea = new Gson().fromJson(jsonObject.toString(), NoteIdea.class);
        // The card id comes from the note id, which is also the id a tap later opens.
        setCardId(singleNoteIdea.getId());
        // Both contents are processed once here, so every later attachView works on the processed
        // text.
        singleNoteIdea.setOriginalContent(ReplyTextHelper.processContent(singleNoteIdea.getOriginalContent()));
        singleNoteIdea.setReplyContent(ReplyTextHelper.processContent(singleNoteIdea.getReplyContent()));
        return true;
    }

    @Override
    public void attachView() {
        View mainView = getRootView();
        UserCircleImageView noteAuthorAvatar = (UserCircleImageView)ViewUtils.findView(mainView, R.id.iv_note_author_avatar);
        TextView noteAuthorName = (TextView)ViewUtils.findView(mainView, R.id.tv_note_author_name);
        LinearLayout noteTagPrivate = (LinearLayout)ViewUtils.findView(mainView, R.id.ll_note_private);
        TextView tvNoteCreateTime = (TextView)ViewUtils.findView(mainView, R.id.tv_note_create_time);
        TextView tvNoteReplyContent = (TextView)ViewUtils.findView(mainView, R.id.tv_note_reply_content);
        TextView tvNoteOriginalContent = (TextView)ViewUtils.findView(mainView, R.id.tv_note_original_content);
        TextView tvNoteChapterName = (TextView)ViewUtils.findView(mainView, R.id.tv_note_chapter_name);
        LinearLayout layoutReplyAndLike = (LinearLayout)ViewUtils.findView(mainView, R.id.ll_reply_and_like);
        TextView tvNoteReplyNum = (TextView)ViewUtils.findView(mainView, R.id.tv_note_reply_num);
        TextView tvNoteLikeNum = (TextView)ViewUtils.findView(mainView, R.id.tv_note_like_num);

        // singleNoteIdea stays null until parseData succeeds; that case falls through to the
        // placeholder texts in the else branch.
        if (singleNoteIdea != null) {
            // 头像
            String authorUrl = singleNoteIdea.getAvatarUrl();
            // The avatar is loaded with the event listener's activity as context, so the listener
            // must be set before attachView runs.
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(authorUrl, noteAuthorAvatar, ImageOptions.getInstance().getAvatarOptions());
            // 作者名称
            noteAuthorName.setText(singleNoteIdea.getAuthorName());
            // 私密笔记
            noteTagPrivate.setVisibility(singleNoteIdea.isPrivate() ? View.VISIBLE : View.GONE);
            // 章节名
            tvNoteChapterName.setText(singleNoteIdea.getChapterName());
            // 回复和点赞只在非私密笔记上显示；时间
            layoutReplyAndLike.setVisibility(noteTagPrivate.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            tvNoteCreateTime.setText(singleNoteIdea.getCreateTime());

            ImageView img_avatar = (ImageView)ViewUtils.findView(mainView, R.id.avatar_text);
            // The author badge needs both conditions: an author note shown on a BookCommentPage.
            // On any other page the badge stays hidden, even for the author.
            if (singleNoteIdea.isAuthor() && getBindPage() instanceof BookCommentPage) {
                img_avatar.setVisibility(View.VISIBLE);
                img_avatar.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else {
                img_avatar.setVisibility(View.GONE);
            }

            ReplyTextHelper.ReplyContentSpec replyContentSpec = null;
            // A reply spec exists only when a reply user name is present. It uses the alternate
            // link when one exists, otherwise the normal user link, and passes that choice as its
            // flag.
            if (singleNoteIdea != null && !TextUtils.isEmpty(singleNoteIdea.getReplyUserName())) {
                replyContentSpec = new ReplyTextHelper.ReplyContentSpec(singleNoteIdea.getReplyUserName(), singleNoteIdea.hasReplyUserAltLink() ?
                        singleNoteIdea.getReplyUserAltLink() : singleNoteIdea.getReplyUserLink(), singleNoteIdea.hasReplyUserAltLink());
            }

            ReplyTextHelper.ReplyContentSpec originContentSpec = null;
            // The origin spec follows the same rule with the origin user's name and links; either
            // spec may stay null and is passed to ReplyTextHelper that way.
            if (singleNoteIdea != null && !TextUtils.isEmpty(singleNoteIdea.getOriginUserName())) {
                originContentSpec = new ReplyTextHelper.ReplyContentSpec(singleNoteIdea.getOriginUserName(), singleNoteIdea
                        .hasOriginUserAltLink() ? singleNoteIdea.getOriginUserAltLink() : singleNoteIdea.getOriginUserLink(), singleNoteIdea.hasOriginUserAltLink());
            }

            String replySpannableStrings = singleNoteIdea.getReplyContent();
            if (replySpannableStrings != null && !TextUtils.isEmpty(replySpannableStrings)) {
                // The line limit is set before the text, so the reply is cut at mReplyMaxLines,
                // five by default.
                tvNoteReplyContent.setMaxLines(mReplyMaxLines);
                CharSequence result = ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(), false,
                        replySpannableStrings, replyContentSpec, tvNoteReplyContent.getTextSize());
                tvNoteReplyContent.setText(result);
                tvNoteReplyContent.setVisibility(View.VISIBLE);
                // The ReplyTextHelper touch listener is attached only where built span text was
                // set.
                tvNoteReplyContent.setOnTouchListener(ReplyTextHelper.getFixClickSpanListener());
            } else {
                tvNoteReplyContent.setVisibility(View.GONE);
            }

            tvNoteOriginalContent.setMaxLines(mOriginMaxLines);
            // Plain-text originals are set as they are, with no touch listener; otherwise the text
            // is built by ReplyTextHelper from both the reply and the origin spec.
            if (singleNoteIdea.isOriginalPlainText()) {
                tvNoteOriginalContent.setText(singleNoteIdea.getOriginalContent());
            } else {
                CharSequence resultOrig = ReplyTextHelper.buildText(getEvnetListener().getFromActivity(),
                        singleNoteIdea.getOriginalContent(), replyContentSpec, originContentSpec, tvNoteOriginalContent.getTextSize());
                tvNoteOriginalContent.setText(resultOrig);
                tvNoteOriginalContent.setOnTouchListener(ReplyTextHelper.getFixClickSpanListener());
            }
            // 设置回复数和点赞数
            tvNoteReplyNum.setText("回复" + NumberFormatUtils.formatCount(singleNoteIdea.getReplyCount()));
            tvNoteLikeNum.setText("赞" + NumberFormatUtils.formatCount(singleNoteIdea.getLikeCount()));
        } else {
            // These are placeholder texts for a card without data; the avatar, name, chapter and
            // visibilities keep whatever the layout defines.
            tvNoteCreateTime.setText("1天前");
            tvNoteReplyContent.setText("默认回复内容");
            tvNoteOriginalContent.setText("默认原文内容");
            tvNoteReplyNum.setText("回复0");
            tvNoteLikeNum.setText("赞0");
        }


        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromType stays -1 on pages other than BookNotesPage (1) and BookCommentPage (3).
                // The stat event fires before the null check, so taps on placeholder cards are
                // counted too.
                // (BookCommentPage is a BookNotesPage: it is asked first)
                int fromType = -1;
                if (getBindPage() instanceof BookCommentPage) {
                    fromType = 3;
                    RDM.stat("event_Z80", null, ReaderApplication.getApplicationImp());
                } else if (getBindPage() instanceof BookNotesPage) {
                    fromType = 1;
                    RDM.stat("event_Z75", null, ReaderApplication.getApplicationImp());
                }
                // 无数据的占位卡片没有可打开的笔记
                if (singleNoteIdea == null) {
                    return;
                }
                // singleNoteIdea is read at tap time, so a later parseData changes which note
                // opens; fromType carries the page kind chosen above.
                JumpUtil.openNoteDetail(getEvnetListener().getFromActivity(),
                        singleNoteIdea.getId(), fromType, null);
            }
        });
    }

    /**
     * Overrides the defaults of 5 reply lines and 2 original lines; the new values take effect
     * only on the next attachView, since that is where they are read.
     */
    public void setReplyAndOriginMaxLines(int replyMaxLines, int originMaxLines) {
        mReplyMaxLines = replyMaxLines;
        mOriginMaxLines = originMaxLines;
    }
}
