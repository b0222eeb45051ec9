/*
 * Shows a plugin screen with a name picked from the PLUGIN_TYPE extra and one button that closes
 * it.
 */
package com.qq.reader.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;

/**
 * The install screen of a plugin (extra "PLUGIN_TYPE"; "7" reading aloud). The plugins this app
 * offers are built in (reading aloud speaks through the host's speech engine), so the screen says
 * so and returns RESULT_OK.
 */
public class PlugInDefaultActivity extends ReaderBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_default_activity);
        // A missing extra, or any value other than "7", shows the generic plugin name.
        String type = getIntent().getStringExtra("PLUGIN_TYPE");
        ((TextView) findViewById(R.id.plugin_name)).setText(
                "7".equals(type) ? R.string.plugin_name_tts : R.string.plugin_name_other);
        findViewById(R.id.plugin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set during onCreate, so leaving by the button or by Back both return RESULT_OK.
        setResult(RESULT_OK);
    }
}
