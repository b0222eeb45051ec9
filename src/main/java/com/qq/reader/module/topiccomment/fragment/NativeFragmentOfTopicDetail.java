/*
 * A topic detail screen built on a refreshable list: it reads the topic id and name from the entry
 * bundle, shows the topic's comments from a TopicPage, and reacts to scrolling by fading the title
 * bar in once the header has scrolled away. A floating submit button and doFunction type 5 both
 * open the comment editor, after a login round trip if needed. The editor's result comes back
 * through onActivityResult, where a CommentSender posts the comment. The sender's success, failure
 * and removal messages arrive in handleMessageImp, which swaps the pending entry for the server's
 * comment in the TopicPage and refreshes. mTopicId and mTopicName are shared by the editor launch,
 * the sender and the stats events.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.emotion.CommentSender;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.page.TopicPage;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.qq.reader.share.platform.ImageDownloadShare;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every TopicPage-specific call first checks that mHoldPage is a TopicPage, so another page type
 * simply skips those steps instead of failing a cast.
 */
public class NativeFragmentOfTopicDetail extends NativeGeneralRefreshListFragment
{
    /**
     * Floating button that opens the comment editor; it also receives scroll-state changes so it
     * can react to list movement.
     */
    private AlphaAnimView mTopicSubmit;
    /**
     * Background colours the title bar animates between: start when the title is hidden, end when
     * it is shown.
     */
    private int          mTitleBarStartColor;
    private int          mTitleBarEndColor;
    private View         mTitleGroup;
    private ImageView    rightCollectImage;

    /**
     * Despite the name, true means the title text is showing. showTitleGroup acts only when this
     * is false, and hideTitleGroup only when it is true. Because it starts true, the first scroll
     * near the top hides the title before any show can run.
     */
    private boolean mIsTitleBarInvisible = true;
    /**
     * Stays 0 when the bundle has no id or the id does not parse, and 0 is then what the editor,
     * sender and stats receive.
     */
    private long    mTopicId             = 0;
    private String  mTopicName;
    private int     mLastTopHeight;
    /**
     * Header-top distance past which the title bar appears. It remains 0 until doFunction type 1
     * reports a header height, and while it is 0 the top-of-list branch keeps the title hidden.
     */
    private int     mScrollHeight;

    private int mFromOrigin;

    @Override
    protected void initViews( View view )
    {
        super.initViews( view );
        mTitleGroup = view.findViewById( R.id.common_titler );

        mTopicSubmit = (AlphaAnimView) view.findViewById( R.id.topic_submit );

        // Opens the editor right away when logged in. Otherwise it registers a callback on the
        // host ReaderBaseActivity and starts login, so the editor opens only if the login result
        // is 1. The cast assumes the host activity is a ReaderBaseActivity.
        mTopicSubmit.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                final Activity activity = getFromActivity();
                if( activity != null )
                {
                    if( LoginManager.isLoggedIn() )
                    {
                        goCommitCommentAct( activity );
                    }
                    else
                    {
                        LoginCallback nextTask = new LoginCallback()
                        {
                            @Override
                            public void onLoginResult(int loginResult)
                            {
                                switch (loginResult)
                                {
                                case 1:
                                    goCommitCommentAct( activity );
                                    break;
                                default:
                                    break;
                                }
                            }
                        };

                        ( (ReaderBaseActivity) activity ).setLoginNextTask( nextTask );
                        ( (ReaderBaseActivity) activity ).startLogin();
                    }
                }
            }
        } );

        rightCollectImage = (ImageView) view.findViewById( R.id.profile_header_right_collect );
        rightCollectImage.setImageResource( R.drawable.titlebar_icon_share );
        // The collect icon is reused as a share button: its image is replaced and it opens a share
        // dialog for the current topic.
        rightCollectImage.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Activity activity = getActivity();
                // Sharing needs the loaded TopicPage for the name, image, content and id, so a
                // click before the page exists, or on another page type, does nothing.
                if( activity != null && null != mHoldPage && mHoldPage instanceof TopicPage )
                {
                    TopicPage page = (TopicPage) mHoldPage;
                    String title = getString( R.string.comment_topic_detail_share,
                            TopicTextHelper.formatTopicTag( page.getTopicName() ) );

                    String extractUrl = page.getImageUrl();
                    // Topics without an image fall back to a fixed icon URL, so the share always
                    // has a picture.
                    if( TextUtils.isEmpty( extractUrl ) )
                    {
                        extractUrl = "http://cdn.example/cover/100icon.png";
                    }

                    String description = DensityUtil.toPlainText( (CharSequence) page.getContent() );

                    // The plain-text summary is capped at 300 characters, e.g. a 450-character
                    // topic body shares only its first 300.
                    if( ! TextUtils.isEmpty( description ) && description.length() > 300 )
                    {
                        description = description.substring( 0, 300 );
                    }

                    // The link carries the topic id and the same ctype 14 that getCtype gives the
                    // comment sender.
                    String target = AppConfig2.ServerUrls.TOPIC_SHARE_URL + "?topicId=" + page.getTopicId() + "&ctype=14";
                    // ImageDownloadShare downloads the image url (the picture) and passes the target
                    // (the topic's page) on as the link.
                    ShareDialog shareDialog = new ShareDialog( activity, new ImageDownloadShare()
                            .setTargetUrl( target ).setImageUrl( extractUrl ).setContent( title )
                            .setSummary( description ).setTitle( (String) null ) );
                    shareDialog.show();
                }
            }
        } );

        // Both colours are read once here, so the title bar keeps them until the views are created
        // again.
        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources()
                .getColor( R.color.skin_set_bookshelf_scroll_title_bar_start_color );
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources()
                .getColor( R.color.skin_set_bookshelf_scroll_title_bar_end_color );
    }

    @Override
    protected void setViewsData()
    {
        super.setViewsData();

        // All entry parameters are optional. Without a bundle the id stays 0, the title is not set
        // and no open event is recorded.
        if( null != mEnterBundle )
        {
            String topicId = mEnterBundle.getString( "topic_comment_id" );
            if( !TextUtils.isEmpty( topicId ) )
            {
                // A non-numeric id such as "abc" throws NumberFormatException and is stored as 0,
                // not passed on.
                try
                {
                    mTopicId = Long.parseLong( topicId );

                }
                catch( NumberFormatException nfe )
                {
                    mTopicId = 0;
                }
            }

            mTopicName = mEnterBundle.getString( "LOCAL_STORE_IN_TITLE" );

            if( !TextUtils.isEmpty( mTopicName ) )
            {
                mTitleView.setText( TopicTextHelper.formatTopicTag( mTopicName ) );
            }

            mFromOrigin = mEnterBundle.getInt( "topic_comment_origin_from" );

            Map<String, String> bidPair = new HashMap<String, String>();
            bidPair.put( "topic_id", String.valueOf( mTopicId ) );
            bidPair.put( "origin", String.valueOf( mFromOrigin ) );

            // Records the screen opening with the parsed topic id and origin; with no origin in
            // the bundle, getInt yields 0.
            RDM.stat( "event_C334", bidPair, ReaderApplication.getApplicationImp() );

        }
    }

    @Override
    protected GeneralXListFooter.FooterConfig createFooterParams()
    {
        // The empty text appears when there are no replies; the unavailable text pairs with
        // handleUnAvailableData treating a negative topic status as unavailable.
        return new GeneralXListFooter.FooterConfig( supportPagination() ).setEmptyTitle( getString( R.string.bookclub_none_reply ) )
                .setUnavailableTitle(
                        getString( R.string.comment_topic_detail_noneavailable ) );
    }

    @Override
    protected boolean handleUnAvailableData(NativePageBase page )
    {
        // A negative status from the TopicPage is reported as unavailable without asking the
        // superclass; any other status or page type defers to it.
        if( page instanceof TopicPage )
        {
            int status= ( (TopicPage) page ).getStatus();
            if(status<0)
                return true;
        }
        return super.handleUnAvailableData( page );
    }

    @Override
    public void doFunction(Bundle bundle)
    {
        if( bundle == null )
        {
            return;
        }

        // Type 1 reports the header height and topic name; type 5 requests the editor prefilled
        // from the bundle. Other types are ignored.
        switch (bundle.getInt( "function_type" ))
        {
        // The name from the bundle replaces mTopicName even when it is null, while the visible
        // title changes only for a non-empty, different name.
        case 1:
            int topheight = bundle.getInt( "topic_header_top_height" );
            mTopicName = bundle.getString( "aggtopicName" );

            refreshTitleAndHeaderHeight( mTopicName, topheight );
            break;

        // Same login gate as the submit button, but the editor is prefilled with the content and
        // image key carried in the bundle.
        case 5:
            final Activity activity = getFromActivity();
            if( activity != null )
            {
                if( LoginManager.isLoggedIn() )
                {
                    goCommitCommentAct( activity, bundle );
                }
                else
                {
                    LoginCallback nextTask = new LoginCallback()
                    {
                        @Override
                        public void onLoginResult(int loginResult)
                        {
                            switch (loginResult)
                            {
                            case 1:

                                goCommitCommentAct( activity, bundle );
                                break;
                            default:
                                break;
                            }
                        }
                    };
                    ( (ReaderBaseActivity) activity ).setLoginNextTask( nextTask );
                    ( (ReaderBaseActivity) activity ).startLogin();
                }
            }

            break;

        }
    }



    @Override
    public void onUpdateEnd()
    {
        super.onUpdateEnd();
        // The submit button shows only while the failure layout is hidden and the footer state is
        // not 6; in every other case it is removed from layout.
        int visible = ( mFailedLayout.getVisibility() != View.VISIBLE )
                && ( mXListView.getXListFooter().getState() != 6 ) ? 1 : 0;

        mTopicSubmit.setVisibility( visible == 1 ? View.VISIBLE : View.GONE );

        // The share button shows only when the failure layout is hidden.
        rightCollectImage.setVisibility( mFailedLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE );
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {
            // False only for the first hide, so the initial hide sets the start colour directly
            // and later hides animate.
            boolean titleHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
                mTopicSubmit.onScrollStateChanged( absListView, i );
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

                int childCount = view.getChildCount();
                // Near the top of the list the header position decides the title state; once the
                // first item has scrolled off, the title is always shown.
                if( ( firstVisibleItem == 0 ) && ( childCount > 1 ) )
                {
                    View firstItem = view.getChildAt( 0 );
                    // Example: header top height 400 and title group height 120 give mScrollHeight
                    // 280, so a first item at top -300 shows the title and one at -200 hides it.
                    if( mScrollHeight > 0 && Math.abs( firstItem.getTop() ) > mScrollHeight )
                    {
                        showTitleGroup( true );
                    }
                    else
                    {
                        hideTitleGroup( titleHidden );
                        titleHidden = true;
                    }
                }
                else
                {
                    showTitleGroup( true );
                }

            }
        };
    }

    private void refreshTitleAndHeaderHeight(String name, int topHeight)
    {
        // Reformats the title only when the name is new, which avoids resetting the same text on
        // every report.
        if( !TextUtils.isEmpty( name ) && !TextUtils.equals( name, mTitleView.getText() ) )
        {
            mTitleView.setText( TopicTextHelper.formatTopicTag( name ) );
        }
        // Zero or unchanged heights are ignored, so the threshold is recomputed only when the
        // header height really changes.
        if( topHeight > 0 && mLastTopHeight != topHeight )
        {
            mLastTopHeight = topHeight;
            // Subtracts the title group's current height so the bar appears as the header's bottom
            // reaches it; if the group is not measured yet its height is 0 and the full header
            // height is used.
            mScrollHeight = mLastTopHeight - mTitleGroup.getHeight();
        }
    }



    private void showTitleGroup(boolean anim)
    {
        // The flag guard makes repeated onScroll calls cheap: the animation runs only on an actual
        // hidden-to-shown change.
        if( !mIsTitleBarInvisible )
        {
            mIsTitleBarInvisible = true;
            mTitleView.setVisibility( View.VISIBLE );

            // Animated calls fade start to end over 200 ms; otherwise the end colour is applied at
            // once.
            if( anim )
            {
                ObjectAnimator colorAnim = ObjectAnimator.ofObject( mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(), mTitleBarStartColor, mTitleBarEndColor );
                colorAnim.setDuration( 200 );
                colorAnim.start();
            }
            else
            {
                mTitleGroup.setBackgroundColor( mTitleBarEndColor );
            }
        }
    }

    private void hideTitleGroup(boolean anim)
    {
        if( mIsTitleBarInvisible )
        {
            mIsTitleBarInvisible = false;
            mTitleView.setVisibility( View.GONE );

            // Reverse fade end to start over 200 ms, matching showTitleGroup.
            if( anim )
            {
                ObjectAnimator colorAnim = ObjectAnimator.ofObject( mTitleGroup, "backgroundColor",
                        new ArgbEvaluator(), mTitleBarEndColor, mTitleBarStartColor );
                colorAnim.setDuration( 200 );
                colorAnim.start();
            }
            else
            {
                mTitleGroup.setBackgroundColor( mTitleBarStartColor );
            }
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.nativebookstore_topic_detail_fragment;
    }


    /**
     * Content type passed to CommentSender; it matches the ctype in the share link.
     */
    private int getCtype()
    {
        return 14;
    }

    /**
     * Records the editor-open event with the topic id, then opens an empty editor for the current
     * topic.
     */
    private void goCommitCommentAct(Activity activity)
    {
        Map<String, String> bidPair = new HashMap<String, String>();
        bidPair.put( "topic_id", String.valueOf( mTopicId ) );
        RDM.stat( "event_C340", bidPair, ReaderApplication.getApplicationImp() );

        JumpUtil.goTopicCommentEdit(
                activity,
                new TopicCommentBean( mTopicName, mTopicId ),
                null, null, null );
    }

    /**
     * Opens the editor with content and an image key taken from the caller's bundle; no event is
     * recorded on this path.
     */
    private void goCommitCommentAct(Activity activity, Bundle bundle)
    {
        String content = bundle.getString( "PARA_TYPE_TOPIC_CONTENT" );
        String imageKey = bundle.getString( "KEY_TASK_KEY" );

        JumpUtil.goTopicCommentEdit(
                activity,
                new TopicCommentBean( mTopicName, mTopicId ),
                content, imageKey, null );
    }

    @Override
    public void notifyData()
    {
        // Comments are reloaded into the TopicPage before the superclass runs, so its notification
        // sees the new list.
        if( null != mHoldPage && mHoldPage instanceof TopicPage )
        {
            ( (TopicPage) mHoldPage ).reloadComments();
        }
        super.notifyData();
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {
        // Send succeeded. It toasts, then replaces the pending entry keyed by the "signal" value
        // with the server's comment object. The message is consumed here and never reaches the
        // superclass.
        case 6000014:
        {
            try
            {
                // Once the fragment is detached there is no list to update, so the message is
                // dropped and reported handled.
                if( isDetached() )
                {
                    return true;
                }
                ReaderToast.makeText( getApplicationContext(), R.string.comment_send_success, 0 )
                        .show();

                JSONObject json = (JSONObject) msg.obj;
                // removeComment returns the removed entry's position or -1. On -1 the insert
                // position becomes Integer.MAX_VALUE instead of a real index.
                if( null != mHoldPage && mHoldPage instanceof TopicPage )
                {
                    // put the comment returned by the server where the pending one was
                    int index = ( (TopicPage) mHoldPage ).removeComment( json.optString( "signal" ) );
                    ( (TopicPage) mHoldPage ).insertComment(
                            ( index == -1 ? Integer.MAX_VALUE : index ),
                            json.optJSONObject( "comment" ) );
                    refresh();
                }

            }
            catch( Exception e )
            {
                Logger.e( TAG, e.getMessage() );
            }

            return true;
        }
        // Removes the comment keyed by the message's string. The list refreshes only if one was
        // found (index not -1); the message then goes on to the superclass.
        case 6000015:
        {
            if( isDetached() )
            {
                break;
            }
            if( null != mHoldPage && mHoldPage instanceof TopicPage && null != msg.obj
                    && msg.obj instanceof String )
            {
                String body = (String) msg.obj;
                int index = ( (TopicPage) mHoldPage ).removeComment( body );
                if( index != -1 )
                {
                    refresh();
                }
            }
            break;
        }
        // Only refreshes the list when a TopicPage is held; like 6000015, it then falls through to
        // the superclass.
        case 6000021:
        {
            if( isDetached() )
            {
                break;
            }
            if( null != mHoldPage && mHoldPage instanceof TopicPage )
            {
                refresh();
            }
            break;
        }
        default:
            break;
        }
        return super.handleMessageImp(msg );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data );
        // 1002 is the comment editor's result and 20100 is the result of an opened comment. Other
        // request codes are left to the superclass call above.
        switch (requestCode)
        {
        case 1002:
            handleSendComment( resultCode, data );
            break;
        case 20100:
            handleOpenTopic( resultCode, data );
            break;
        }

    }

    /**
     * Cancelled edits and deletions just refresh the list. An OK result without the delete flag
     * hands the editor data to a CommentSender, which drives the pending comment and the later
     * handler messages.
     */
    private void handleSendComment(int resultCode, Intent data)
    {
        if( resultCode != Activity.RESULT_OK )
        {
            refresh();
        }
        else if( data.getBooleanExtra( "DELETE_COMMENT", false ) )
        {
            refresh();
        }
        else
        {
            // The sender gets mHandler, so its results arrive as the 6000014/6000015 messages
            // handled above.
            CommentSender sender = new CommentSender( mHandler, mTopicId,
                    mTopicName, getCtype() )
            {
                @Override
                public void onFakeComment(String userSignal, String body)
                {
                    handleFakeComment( userSignal, body );
                }

                @Override
                public void onSendFailed(Context context, byte errorCode,
                        long timestamp, String title, int emotionCount)
                {

                    // Tapping the failure notification reopens this topic's detail screen.
                    Intent intent = JumpUtil.getTopicDetailIntent(
                            ReaderApplication.getApplicationImp(),
                            mTopicName,
                            String.valueOf( mTopicId ),
                            0 );
                    NotificationManager msgMan = (NotificationManager) context
                            .getSystemService( Context.NOTIFICATION_SERVICE );

                    if( msgMan != null )
                    {
                        // Cancels the notification posted under the same timestamp id before the
                        // failure notice, whose id is also that timestamp, replaces it.
                        msgMan.cancel( (int) timestamp );
                    }

                    // Prefixes the title with a fixed label.
                    title = "话题:" + title;
                    String text = null;

                    switch (errorCode)
                    {
                    // Error 30 ends the method with no notification at all.
                    case 30:
                        break;
                    // Error 31 builds a text from the failed count and falls through to post it;
                    // any other code posts a notification with null text.
                    case 31:
                        String extInfo = CommentSender.getFailedCount(
                                String.valueOf( mTopicId ), emotionCount );
                        text = extInfo + "条话题发送失败";
                        // falls through to post the notification
                    default:
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP );

                        // Request code 25 with FLAG_UPDATE_CURRENT means a later failure reuses
                        // this PendingIntent and overwrites its extras.
                        PendingIntent contentIntent = PendingIntent
                                .getActivity(
                                        context,
                                        25,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT );
                        NotificationCompat.Builder notificationBuilder = DensityUtil
                                .createNotificationBuilder( context );
                        notificationBuilder.setTicker( text );
                        notificationBuilder.setContentTitle( title );
                        notificationBuilder.setContentText( text );
                        notificationBuilder.setContentIntent( contentIntent );

                        Notification notification = notificationBuilder
                                .build();
                        // Auto-cancel removes the notification once it is tapped.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        msgMan.notify( (int) timestamp, notification );
                        break;
                    }
                }
            };
            sender.send( data );
        }
    }

    /**
     * Adds a local comment tagged with the user signal so it shows before the server replies. The
     * 6000014 handler later finds it by that signal and replaces it.
     */
    private void handleFakeComment(String userSignal, String body)
    {
        if( null != mHoldPage && mHoldPage instanceof TopicPage )
        {
            TopicCommentBean comment = new TopicCommentBean(
                    mTopicName, mTopicId );
            ( (TopicPage) mHoldPage )
                    .addFakeComment( body, userSignal, comment );
            refresh();
        }
    }


    /**
     * Acts only on an OK result whose action is the delete action, compared ignoring case. It then
     * removes that comment id from the page and refreshes.
     */
    private void handleOpenTopic(int resultCode, Intent data)
    {
        if( null != mHoldPage && mHoldPage instanceof TopicPage )
        {
            if( resultCode == Activity.RESULT_OK && data != null )
            {
                String action = data
                        .getStringExtra( "operation_comment_action" );
                if( "operation_comment_action_del"
                        .equalsIgnoreCase( action ) )
                {
                    String commentId = data
                            .getStringExtra( "operation_comment_id" );
                    ( (TopicPage) mHoldPage ).removeComment(commentId );
                    refresh();
                }
            }
        }
    }
}
