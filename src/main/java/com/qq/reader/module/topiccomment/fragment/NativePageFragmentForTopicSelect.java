/*
 * Intercepts the list's actions. A bundle that carries aggtopicName is a pick: the name and the id
 * go back to the opener as an OK result, and the activity finishes. Every other action goes to the
 * parent fragment's handling.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/** The topic picker's list: a picked topic (aggtopicName, id) goes back to the opener, and the screen closes. */
public class NativePageFragmentForTopicSelect extends NativePageFragmentforOther {
    @Override
    public void doFunction(Bundle bundle) {
        Activity activity = getActivity();
        if (bundle != null && bundle.containsKey("aggtopicName") && activity != null) {
            Intent data = new Intent();
            data.putExtra("aggtopicName", bundle.getString("aggtopicName"));
            // getLong gives 0 when the bundle carries no id.
            data.putExtra("id", bundle.getLong("id"));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        super.doFunction(bundle);
    }
}
