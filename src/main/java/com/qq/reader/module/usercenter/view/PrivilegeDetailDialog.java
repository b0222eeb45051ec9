/*
 * A dialog built in code from two stacked TextViews. setPrivilege copies an item's texts into them
 * and can be called again to reuse the dialog for another item.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.usercenter.model.PrivilegeItem;

/** A privilege's name and what it gives. */
public class PrivilegeDetailDialog extends Dialog {
    private final TextView mName;
    private final TextView mIntro;

    public PrivilegeDetailDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density-scaled.
        root.setPadding(48, 48, 48, 48);
        mName = new TextView(activity);
        mIntro = new TextView(activity);
        root.addView(mName);
        root.addView(mIntro);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    public void setPrivilege(PrivilegeItem item) {
        // item must be non-null because it is read without a check.
        mName.setText(item.name);
        mIntro.setText(item.intro);
    }
}
