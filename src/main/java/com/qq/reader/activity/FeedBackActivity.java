/*
 * Shows a list of feedback categories from FeedBackAdapter and opens SuggestActivity for the
 * tapped entry. Each adapter item is read as a JSONObject, and its "type" value is forwarded as
 * the Intent extra "type".
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.module.feedback.FeedBackAdapter;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class FeedBackActivity extends ReaderBaseActivity implements AdapterView.OnItemClickListener {

	private ListView feedBackList = null;

	private Context context;

	private FeedBackAdapter feedBackAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not the activity, is handed to the adapter and used as the
		// Intent's source context.
		context = this.getApplicationContext();
		setContentView(R.layout.feedbackactivity);
		feedBackList = (ListView) this.findViewById(R.id.feed_back_list);
		feedBackAdapter = new FeedBackAdapter(context);
		feedBackList.setAdapter(feedBackAdapter);
		feedBackList.setOnItemClickListener(this);
		ImageView backButton = (ImageView) findViewById(R.id.profile_header_left_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView topbarTitleText = (TextView) this.findViewById(R.id.profile_header_title);
		topbarTitleText.setText("意见反馈");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void openSuggestActivity(String suggestType) {
		Intent intent = new Intent();
		intent.setClass(context, SuggestActivity.class);
		intent.putExtra("type", suggestType);
		// The slide transition is set before startActivity is called.
		AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping position 2 reads getItem(2) as a JSONObject and passes its "type" value, or an
		// empty string if absent, to openSuggestActivity.
		if (position >= 0 && position <= feedBackAdapter.getCount()) {
			openSuggestActivity(((JSONObject) feedBackAdapter.getItem(position)).optString("type"));
		}
	}
}
