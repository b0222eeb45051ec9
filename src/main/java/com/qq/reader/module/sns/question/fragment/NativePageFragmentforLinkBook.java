/*
 * A fragment that passes page position commands to a held SnsQuestionPage, returns that page's
 * result intent when the activity finishes, and turns on pull-up loading.
 */
package com.qq.reader.module.sns.question.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.question.page.SnsQuestionPage;

public class NativePageFragmentforLinkBook extends NativePageFragmentforOther {
    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);
        if (bundle != null) {
            int i = bundle.getInt("function_type");
            int i2 = bundle.getInt("KEY_PAGE_POSTION");
            // Only function type 4 applies the position, and only when the held page is an
            // SnsQuestionPage.
            if (4 == i && (this.mHoldPage instanceof SnsQuestionPage)) {
                ((SnsQuestionPage) this.mHoldPage).applyPagePosition(i2);
            }
        }
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        if (this.mHoldPage != null) {
            Intent intent = this.mHoldPage.getResultIntent();
            if (intent != null) {
                // -1 is Activity.RESULT_OK; nothing is set when the page gives no intent.
                getFromActivity().setResult(-1, intent);
            }
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
}
