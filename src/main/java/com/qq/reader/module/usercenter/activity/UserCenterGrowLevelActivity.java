/*
 * Sets up the grow-level screen: the layout, its title text, a back button that finishes the
 * activity, and then the fragment in its container.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.usercenter.fragment.UserCenterGrowLevelFragment;
import com.ixlefen.fangtang.R;

/** The screen of the user's grow level: a title bar over {@link UserCenterGrowLevelFragment}. */
public class UserCenterGrowLevelActivity extends ReaderBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_grow_level_activity);
        ((TextView) findViewById(R.id.profile_header_title)).setText(R.string.user_center_grow_level_title);
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy. commitNow attaches the fragment before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.grow_level_container, new UserCenterGrowLevelFragment()).commitNow();
        }
    }

}
