/*
 * Edits and sends one comment. onCreate reads the extras, fills in any draft and picture and, for
 * a rating, sets or fetches the stars; submit then either hands the text back to a topic page or
 * starts a chain for a book: an optional picture upload, then the comment POST, then the score
 * upload when stars were given. Each network answer becomes a message on mHandler, and
 * handleMessageImp alone touches the views: it sets fetched stars, closes on success, or shows the
 * reason and turns sending back on after a failure.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.GetBookUserScoreTask;
import com.qq.reader.common.readertask.protocol.UploadBookUserScoreTask;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.utils.EmojiUtils;
import com.qq.reader.common.widget.RatingBarView;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.view.ReaderToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The comment editor: a title and a text (a blank text is refused), the picture handed in
 * ("imagePath") and, for a rating ("forRating"), the stars: the ones handed in, else the user's
 * score of the book from the server. A post to a topic ("topic_id") goes back to the topic's page
 * as the result (the text under PARA_TYPE_TOPIC_CONTENT, the picture's key under KEY_TASK_KEY),
 * which sends it. A post on a book ("bid") is sent from here: the picture first
 * (UploadCommentPicTask), then the comment, then the rating's score (UploadBookUserScoreTask).
 */
public class CommentEditActivity extends ReaderBaseActivity {
    /**
     * Handler codes for the fetched score, a finished send and any failure.
     */
    private static final int MSG_SCORE = 30200001;
    private static final int MSG_SENT = 30200002;
    private static final int MSG_FAILED = 30200003;

    private long mBookId;
    private long mTopicId;
    private String mImagePath;
    private boolean mForRating;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    private RatingBarView mRatingBar;
    private TextView mSendView;
    /**
     * Snapshot taken by submit, so sendComment and sendScore send what the fields held at the tap,
     * even if the fields change meanwhile.
     */
    private String mTitle;
    private String mContent;
    private float mScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_edit_activity);
        // An intent without extras gets an empty Bundle, so the reads below give 0, null or false;
        // a bid of 0 with a topic of 0 makes a book post.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mBookId = extras.getLong("bid");
        mTopicId = extras.getLong("topic_id");
        // Path of a local picture; null means no picture is shown or uploaded.
        mImagePath = extras.getString("imagePath");
        mForRating = extras.getBoolean("forRating");
        ((TextView) findViewById(R.id.profile_header_title)).setText(mTopicId != 0
                ? "#" + extras.getString("topic_name") + "#" : extras.getString("bookName"));
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleEdit = (EditText) findViewById(R.id.comment_edit_title);
        mContentEdit = (EditText) findViewById(R.id.comment_edit_content);
        mRatingBar = (RatingBarView) findViewById(R.id.comment_edit_rating);
        mSendView = (TextView) findViewById(R.id.comment_edit_send);
        // a draft handed back (a topic post to try again) may come with its emoji escaped
        if (extras.getString("title") != null) {
            mTitleEdit.setText(EmojiUtils.unescapeUnicode(extras.getString("title")));
        }
        if (extras.getString("content") != null) {
            mContentEdit.setText(EmojiUtils.unescapeUnicode(extras.getString("content")));
        }
        // A topic post hands back only the text, so the title field is hidden.
        mTitleEdit.setVisibility(mTopicId != 0 ? View.GONE : View.VISIBLE);
        if (mImagePath != null) {
            ImageView picture = (ImageView) findViewById(R.id.comment_edit_picture);
            // Shown from the local file; it is uploaded only at submit.
            picture.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
            picture.setVisibility(View.VISIBLE);
        }
        if (mForRating) {
            mRatingBar.setStarEmptyDrawable(getResources().getDrawable(R.drawable.ratingbar_big_unselect));
            mRatingBar.setStarFillDrawable(getResources().getDrawable(R.drawable.ratingbar_big_select));
            // A rating handed in wins; only a start at zero stars makes loadScore ask the server.
            mRatingBar.setStar(extras.getFloat("rating"), false);
            mRatingBar.setVisibility(View.VISIBLE);
            if (mRatingBar.getStar() == 0) {
                loadScore();
            }
        }
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The user's earlier score of the book fills the stars. */
    private void loadScore() {
        // The answer's score field, 0 when absent, goes to MSG_SCORE; an unparsable answer or a
        // connection error leaves the stars as they are.
        TaskScheduler.getInstance().addTask(new GetBookUserScoreTask(mBookId, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                try {
                    mHandler.obtainMessage(MSG_SCORE, (float) new JSONObject(str).optDouble("score", 0)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        }));
    }

    private void submit() {
        // Both are trimmed, so content of only spaces counts as empty and is refused.
        mTitle = mTitleEdit.getText().toString().trim();
        mContent = mContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mContent)) {
            ReaderToast.makeText(this, R.string.comment_edit_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mTopicId != 0) {
            // Nothing is sent from here for a topic: the caller gets the text and the KEY_TASK_KEY
            // it passed in, unchanged.
            setResult(RESULT_OK, new Intent().putExtra("PARA_TYPE_TOPIC_CONTENT", mContent)
                    .putExtra("KEY_TASK_KEY", getIntent().getStringExtra("KEY_TASK_KEY")));
            finish();
            return;
        }
        // Off until MSG_FAILED, so one tap sends one chain; on success the screen closes instead.
        mSendView.setEnabled(false);
        // Zero when not rating; with answer(mScore > 0) below, zero stars also means no score
        // upload.
        mScore = mForRating ? mRatingBar.getStar() : 0;
        if (mImagePath == null) {
            sendComment(null);
            return;
        }
        ImageItem picture = new ImageItem();
        picture.path = mImagePath;
        // The comment waits for this upload; the onSuccess string is the picture list handed on to
        // sendComment.
        TaskScheduler.getInstance().addTask(new UploadCommentPicTask(Collections.singletonList(picture),
                String.valueOf(mBookId), new UploadCommentPicTask.UploadCallback() {
            @Override
            public void onFailure(Exception exc) {
                mHandler.sendEmptyMessage(MSG_FAILED);
            }

            @Override
            public void onSuccess(String pictures) {
                sendComment(pictures);
            }
        }));
    }

    /** Posts the comment with the uploaded pictures (their JSON list, or null). */
    private void sendComment(String pictures) {
        // A pictures string that isn't a JSON array throws here and ends in MSG_FAILED before
        // anything is sent.
        final JSONObject body = new JSONObject();
        try {
            // ctype is 0 when the intent has none.
            body.put("bid", mBookId).put("ctype", getIntent().getIntExtra("ctype", 0)).put("title", mTitle)
                    .put("content", mContent).put("score", mScore)
                    .put("imgurls", pictures != null ? new JSONArray(pictures) : new JSONArray());
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_FAILED);
            return;
        }
        // With a positive score, an accepted comment goes on to sendScore; otherwise it closes the
        // editor.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(answer(mScore > 0)) {
            @Override
            public String getRequestMethod() {
                // A POST of the JSON body; isNeedLogin returning true marks it as a request that
                // needs a logged-in user.
                return "POST";
            }

            @Override
            protected String getRequestContent() {
                return body.toString();
            }

            @Override
            public boolean isNeedLogin() {
                return true;
            }
        };
        task.setUrl(AppConfig2.CommentUrls.ADD_COMMENT_URL);
        TaskScheduler.getInstance().addTask(task);
    }

    private void sendScore() {
        // answer(false): an accepted score ends the chain with MSG_SENT.
        TaskScheduler.getInstance().addTask(new UploadBookUserScoreTask(mBookId, mScore, answer(false)));
    }

    /**
     * The server's answer to the comment, then to the score: a refusal shows its message; a taken
     * comment sends the score next (scoreNext), else the editor closes.
     */
    private ProtocolTaskListener answer(final boolean scoreNext) {
        return new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long time) {
                JSONObject ret;
                try {
                    ret = new JSONObject(str);
                } catch (Exception e) {
                    onConnectionError(t, e);
                    return;
                }
                // A missing code reads as -1, so only an explicit 0 counts as accepted: code 0 on
                // a rated comment calls sendScore, while code 1 with msg x shows x.
                if (ret.optInt("code", -1) != 0) {
                    mHandler.obtainMessage(MSG_FAILED, ret.optString("msg")).sendToTarget();
                } else if (scoreNext) {
                    sendScore();
                } else {
                    mHandler.sendEmptyMessage(MSG_SENT);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                mHandler.sendEmptyMessage(MSG_FAILED);
            }
        };
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case MSG_SCORE:
                // Keeps any star the user picked while the request was running.
                if (mRatingBar.getStar() == 0) {
                    mRatingBar.setStar((Float) msg.obj, false);
                }
                return true;
            case MSG_SENT:
                ReaderToast.makeText(this, R.string.comment_send_success, Toast.LENGTH_SHORT).show();
                // RESULT_OK with no data tells the caller that the comment went through.
                setResult(RESULT_OK);
                finish();
                return true;
            case MSG_FAILED:
                mSendView.setEnabled(true);
                // An empty or missing reason falls back to the network message.
                ReaderToast.makeText(this, msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)
                        ? (String) msg.obj : getString(R.string.net_not_available), 0).show();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }
}
