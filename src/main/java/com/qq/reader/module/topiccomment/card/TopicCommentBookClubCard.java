/*
 * Specializes the book-club topic card for a topic comment list by supplying its own layout,
 * turning off the book info padding and providing the click handling for a comment. attachView
 * hooks the base card's content listener onto the reply area as well, so both the content and the
 * reply area lead into the same handler. The handler opens the comment detail screen, with hasMore
 * set only for reply-area taps on comments that have replies. When the comment id is still empty,
 * it shows a sending toast instead.
 */
package com.qq.reader.module.topiccomment.card;

import android.view.View;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有书籍卡片的书圈话题评论Card
 */
public class TopicCommentBookClubCard extends BookClubTopicCard {

    public TopicCommentBookClubCard(NativePage bindPage, String statParam, int position) {
        // Passes the fixed value 1005 to the superclass along with the page, stat parameter and
        // position.
        super(bindPage, statParam, 1005, position);
    }

    @Override
    public void attachView() {
        super.attachView();
        // The lookup runs after super.attachView has bound the card; if the layout lacks the reply
        // area, no listener is attached.
        View replyLayout = ViewUtils.findView(getRootView(), R.id.reply_clicklayout);
        if (null != replyLayout) {
            replyLayout.setOnClickListener(mContentListener);
        }
    }

    @Override
    protected boolean isShowBookInfoPadding() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_bookclubitem;
    }

    @Override
    protected View.OnClickListener createContentListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty mId skips the jump and shows the comment_sending string as a
                // short toast.
                if (null != mId && mId.length() > 0) {
                    int area = getCtype();
                    // hasMore is true only for a tap on the reply area of a comment with at least
                    // one reply; a tap on the content with 3 replies still gives false.
                    boolean hasMore = v.getId() == R.id.reply_clicklayout && mReplycount > 0;
                    Map<String, String> map = new HashMap<>();
                    // Topic and comment ids go into the stat map only when a topic bean exists;
                    // otherwise the event is recorded with an empty map.
                    if (mForceTopicBean != null) {
                        map.put("topic_id", String.valueOf(mForceTopicBean.getId()));
                        map.put("commit_id", mId);
                    }
                    RDM.stat("event_C337", map,ReaderApplication.getApplicationImp());
                    // Long.valueOf throws NumberFormatException if mBookid is not numeric; the
                    // request code lets the calling activity match the returned result.
                    JumpUtil.goToCommentDetail(getEvnetListener().getFromActivity(), Long.valueOf(mBookid),
                            mId, area, contentUserNode.uid, 2, 20, hasMore, 0,
                            new JumpActivityParameter().setRequestCode(20100));
                } else {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending),
                            Toast.LENGTH_SHORT).show();
                }
            }

        };
    }


}
