package com.qq.reader.module.bookstore.qnative.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.card.Buy_Rec3NBookCard;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

/**
 * A screen that shows one native page: the page its intent's extras name (the enter bundle), in
 * the fragment the page asks for, under the title LOCAL_STORE_IN_TITLE.
 */
public class NativeBookStoreTwoLevelActivity extends ReaderBaseActivity {
    private static final String TAG = "NativeTwoLevelActivity";

    protected Bundle enterBundle;
    protected NativePage mHoldPage;
    protected TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView(savedInstanceState);
    }

    protected int getLayoutResId() {
        return R.layout.native_two_level_activity;
    }

    protected void initView(Bundle savedInstanceState) {
        enterBundle = getIntent().getExtras();
        mTitleView = (TextView) findViewById(R.id.profile_header_title);
        View back = findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (enterBundle == null) {
            finish();
            return;
        }
        String title = enterBundle.getString("LOCAL_STORE_IN_TITLE");
        if (mTitleView != null && !TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        if (savedInstanceState != null) {
            // the fragment comes back with its own saved state
            return;
        }
        mHoldPage = NativePageFactory.getInstance().createPage(enterBundle, null);
        if (mHoldPage == null) {
            finish();
            return;
        }
        showPageFragment(mHoldPage);
    }

    private void showPageFragment(NativePage page) {
        try {
            BaseFragment fragment = (BaseFragment) page.getFragmentClass().newInstance();
            HashMap<String, Object> args = new HashMap<>();
            args.put("LOCAL_STORE_HOLD_PAGE", page);
            args.put("key_data", enterBundle);
            fragment.setHashArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.native_page_container, fragment).commit();
        } catch (Exception e) {
            Logger.e(TAG, "cannot show page: " + e);
            finish();
        }
    }

    /** The fragment that shows the page. */
    public Fragment getPageFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.native_page_container);
    }

    /** The same as {@link #getPageFragment()}: the fragment on screen. */
    public Fragment getCurrentFragment() {
        return getPageFragment();
    }

    private Buy_Rec3NBookCard.ChargeListener mChargeListener;

    /** Hears the result of the charge page that a card of the page started (JSPay). */
    public void setChargeListener(Buy_Rec3NBookCard.ChargeListener listener) {
        mChargeListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JSPay.REQUEST_CHARGE && mChargeListener != null) {
            Buy_Rec3NBookCard.ChargeListener listener = mChargeListener;
            mChargeListener = null;
            listener.onChargeResult(resultCode == RESULT_OK ? 1 : 0);
        }
    }
}
