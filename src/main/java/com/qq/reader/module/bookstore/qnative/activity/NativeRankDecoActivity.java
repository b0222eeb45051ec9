package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qnative.fragment.AvatarDecoFragment;
import com.qq.reader.module.bookstore.qnative.fragment.RankDecoBaseFragment;
import com.qq.reader.module.bookstore.qnative.fragment.ReadPageBGGiftSelectFragment;
import com.qq.reader.module.bookstore.qnative.fragment.UserCenterBGSelectFragment;
import com.ixlefen.fangtang.R;

/**
 * The decoration picker: the avatar pendants (201), reading backgrounds (202) or user-centre
 * backgrounds (203), as the intent's KEY_DECO_TYPE asks; a failed list load shows the failed view,
 * whose tap loads again.
 */
public class NativeRankDecoActivity extends ReaderBaseActivity {
    public static final String KEY_DECO_TYPE = "KEY_DECO_TYPE";
    public static final int DECO_AVATAR = 201;
    public static final int DECO_READ_PAGE_BG = 202;
    public static final int DECO_USER_CENTER_BG = 203;

    private View mFailedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_rank_deco_activity);
        int type = getIntent().getIntExtra(KEY_DECO_TYPE, DECO_AVATAR);
        ((TextView) findViewById(R.id.profile_header_title)).setText(titleOf(type));
        findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFailedLayout = findViewById(R.id.loading_failed_layout);
        mFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailedLayout(false);
                RankDecoBaseFragment fragment = getDecoFragment();
                if (fragment != null) {
                    fragment.pullDecoList();
                }
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rank_deco_container, fragmentOf(type)).commit();
        }
    }

    private static int titleOf(int type) {
        switch (type) {
            case DECO_READ_PAGE_BG:
                return R.string.rank_deco_title_read_page_bg;
            case DECO_USER_CENTER_BG:
                return R.string.rank_deco_title_user_center_bg;
            default:
                return R.string.rank_deco_title_avatar;
        }
    }

    private static Fragment fragmentOf(int type) {
        switch (type) {
            case DECO_READ_PAGE_BG:
                return new ReadPageBGGiftSelectFragment();
            case DECO_USER_CENTER_BG:
                return new UserCenterBGSelectFragment();
            default:
                return new AvatarDecoFragment();
        }
    }

    /** The picker on screen. */
    public RankDecoBaseFragment getDecoFragment() {
        return (RankDecoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.rank_deco_container);
    }

    /** Shows (true) or hides the failed view over the picker. */
    public void showFailedLayout(boolean show) {
        mFailedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
