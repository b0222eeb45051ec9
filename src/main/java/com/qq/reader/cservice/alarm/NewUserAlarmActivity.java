/*
 * Builds its screen in code: a centered vertical column on white holding the reminder text and a
 * tappable text link. Tapping the link opens MainActivity and finishes this activity, so Back from
 * there doesn't return to the reminder.
 */
package com.qq.reader.cservice.alarm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderBaseActivity;

/**
 * The new-user reminder that NewUserAlarmReceiver opens: a short note and a button to the book
 * shelf.
 */
public class NewUserAlarmActivity extends ReaderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(this);
        text.setText(R.string.new_user_alarm_text);
        // Text sizes are in sp, so they follow the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        TextView go = new TextView(this);
        go.setId(R.id.new_user_alarm_go);
        go.setText(R.string.new_user_alarm_go);
        go.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        go.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        // This padding is in pixels, not dp, so the gap above the link differs with screen
        // density.
        go.setPadding(0, 48, 0, 0);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewUserAlarmActivity.this, MainActivity.class));
                finish();
            }
        });
        root.addView(go);
        setContentView(root);
    }
}
