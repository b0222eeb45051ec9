/*
 * Feedback form for one category, taken from the intent extra "type". On submit it checks that the
 * text is not blank and disables the button. It then posts a JSON body with the type, content and
 * contact to the feedback URL through the task scheduler. The network callbacks only send MSG_SENT
 * or MSG_FAILED through mHandler, and handleMessageImp shows the toast, then finishes or
 * re-enables the button.
 */
package com.qq.reader.activity;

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
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * The feedback page of one category (extra "type" from FeedBackActivity): the user writes the
 * suggestion and an optional contact, and it is posted to the backend.
 */
public class SuggestActivity extends ReaderBaseActivity {
    /**
     * Message codes for the submit result; they need to stay apart from other codes that the base
     * class's handler may get.
     */
    private static final int MSG_SENT = 30100001;
    private static final int MSG_FAILED = 30100002;

    private String type;
    private EditText contentEdit;
    private EditText contactEdit;
    private TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_activity);
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.profile_header_title)).setText(R.string.feedback_title);
        ((ImageView) findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.suggest_content);
        contactEdit = (EditText) findViewById(R.id.suggest_contact);
        submitView = (TextView) findViewById(R.id.suggest_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String content = contentEdit.getText().toString().trim();
        // Blank or whitespace-only text is refused before any request is made, and the button
        // stays enabled.
        if (TextUtils.isEmpty(content)) {
            ReaderToast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot send the same feedback twice; only MSG_FAILED enables it
        // again.
        submitView.setEnabled(false);
        final JSONObject body = new JSONObject();
        try {
            // The contact may be empty; it is sent as "" after trimming.
            body.put("type", type).put("content", content).put("contact", contactEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is captured in a final variable, so the request sends the text as it was at the
        // time of the tap.
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                boolean ok = false;
                try {
                    // A reply counts as sent only if its "code" is 0. A missing code reads as -1,
                    // and a reply that is not JSON throws, so both count as failure.
                    ok = new JSONObject(str).optInt("code", -1) == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result goes through the handler, so the toast and finish() happen in
                // handleMessageImp, not in the network callback.
                mHandler.sendEmptyMessage(ok ? MSG_SENT : MSG_FAILED);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                mHandler.sendEmptyMessage(MSG_FAILED);
            }
        }) {
            // The anonymous subclass turns the task into a POST whose request content is the JSON
            // body.
            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            protected String getRequestContent() {
                return body.toString();
            }
        };
        task.setUrl(AppConfig2.FEEDBACK_URL);
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case MSG_SENT:
                ReaderToast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                // The screen closes only after a confirmed send.
                finish();
                return true;
            case MSG_FAILED:
                // Any failure, whether a bad reply or a connection error, gives the same network
                // toast and lets the user retry.
                submitView.setEnabled(true);
                ReaderToast.makeText(this, R.string.net_not_available, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }
}
