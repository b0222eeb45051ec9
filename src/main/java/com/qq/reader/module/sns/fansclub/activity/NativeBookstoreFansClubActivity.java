/*
 * Hosts a fans-club page in the bookstore's two-level screen, keeping all of the parent's page
 * handling and changing only the layout it inflates.
 */
package com.qq.reader.module.sns.fansclub.activity;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.ixlefen.fangtang.R;

/**
 * The fans club's screen: shows the fans-club page its extras name (KEY_JUMP_PAGENAME, such as the
 * fans tasks), whose fragment draws its own title bar.
 */
public class NativeBookstoreFansClubActivity extends NativeBookStoreTwoLevelActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_activity;
    }
}
