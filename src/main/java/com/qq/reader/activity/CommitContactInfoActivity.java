/*
 * Collects a user's name, phone, address and QQ number for an event named by the "actId" extra: it
 * first fetches any saved values from the server, then posts the edited values back. Both network
 * calls go through TaskScheduler and report only by posting Message codes to mHandler.
 * handleMessageImp then switches between the loading, failed, overdue, form and success views.
 * Text watchers on the four fields keep the submit button and the per-field clear buttons in step
 * with the text, so any programmatic setText refreshes them too. finish hides the soft keyboard
 * and defers the real close through the same handler.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.CommitContactInfoTask;
import com.qq.reader.common.readertask.protocol.ContactInfoValidationTask;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class CommitContactInfoActivity extends ReaderBaseActivity implements View.OnClickListener{
	/**
	 * Handler codes: the task listeners post the network results, and this activity posts the
	 * keyboard and finish codes itself with a delay.
	 */
	private static final int COMMIT_CONTACT_INFO_FINISH = 500009;
	private static final int REQUEST_COMMIT_CONTACTINFO_NET_SUCC = 30000001;
	private static final int REQUEST_COMMIT_CONTACTINFO_NET_ERROR = 30000002;
	private static final int REQUEST_FILL_CONTACTINFO_NET_SUCC = 30000003;
	private static final int COMMIT_CONTACTINFO_NET_SUCC = 30000004;
	private static final int REQUEST_FILL_CONTACTINFO_OVERDUE = 30000005;
	private static final int REQUEST_FILL_CONTACTINFO_NET_ERROR = 30000006;
	private static final int COMMIT_CONTACTINFO_SHOW_KEYBOARD = 30000007;
	
	private View rootView; // 当前页面视图根元素
	
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText qqEdit;
	
	private ImageButton clearNameButton;
	private ImageButton clearPhoneButton;
	private ImageButton clearAddressButton;
	private ImageButton clearQqButton;
	
	private TextView submitView; // 提交按钮
	
	private LoadingDialog loadingDialog; // 数据提交过程Dialog
	private View loadingFailedView;
	private View loadingView;
	private LinearLayout commitView; // 填写信息有效时显示
	private LinearLayout successView; // 填写信息成功时显示
	private LinearLayout overdueView; // 活动已过期时显示

	private InputMethodManager inputMethodManager; // 软键盘管理器，用于隐藏，显示软键盘
	
	// Extra stuff
	private String activityId = null; // 活动ID
	/**
	 * Both values come from the launching Intent ("actId" and "from") and stay null if it lacks
	 * them. They are passed unchanged to both server tasks.
	 */
	private String source = null; //Intent传过来的参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_commitcontactinfo_layout, null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(rootView);
		rootView.setFocusableInTouchMode(true);
		
		Intent intent = getIntent();
		if(intent != null){
			activityId = intent.getStringExtra("actId");
			source = intent.getStringExtra("from");
		}
		
		// initViews must run first, because loadContactInfo immediately uses loadingView and its
		// reply is rendered into the views looked up there.
		initViews();
		loadContactInfo();
	}
	
	// 加载预填数据
	private void loadContactInfo(){
		// 显示读取数据进度动画
		loadingView.setVisibility(View.VISIBLE);
		
		// Response code 0 fills the form, -1 means the event is over, and any other code or
		// unparsable JSON shows the retry view. optInt without a default reads a missing code as
		// 0, so such a reply counts as success. A missing userAddress object still sends the
		// success message, but with no data bundle.
		ContactInfoValidationTask task = new ContactInfoValidationTask(activityId, source,
				new ProtocolTaskListener() {
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task, String responseString, long status) {
						try{
							JSONObject jo = new JSONObject(responseString);
							int responseCode = jo.optInt("code");
							if(responseCode == 0){
								Message msg = mHandler.obtainMessage(REQUEST_FILL_CONTACTINFO_NET_SUCC);
								JSONObject joParam = jo.optJSONObject("userAddress");
								if(joParam != null){
									Bundle dataBundle = new Bundle();
									dataBundle.putString("username", joParam.optString("username"));
									dataBundle.putString("tel", joParam.optString("tel"));
									dataBundle.putString("address", joParam.optString("address"));
									dataBundle.putString("userqq", joParam.optString("userqq"));
									msg.setData(dataBundle);
								}
								mHandler.sendMessage(msg);
							} else if(responseCode == -1){
								// 活动已过期
								mHandler.sendEmptyMessage(REQUEST_FILL_CONTACTINFO_OVERDUE);
							} else {
								// 其他错误信息
								mHandler.sendEmptyMessage(REQUEST_FILL_CONTACTINFO_NET_ERROR);
							}
						}catch(Exception e){
							mHandler.sendEmptyMessage(REQUEST_FILL_CONTACTINFO_NET_ERROR);
							Logger.e("Error", e.getMessage());
						}
					}
	
					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception exp) {
						mHandler.sendEmptyMessage(REQUEST_FILL_CONTACTINFO_NET_ERROR);
					}
				});
		
		TaskScheduler.getInstance().addTask(task);
	}
	
	// 提交数据
	private void submitContactInfo(){
		// Without all four fields there is nothing to send, so the dialog is not shown and no task
		// is queued.
		if (nameEdit == null || phoneEdit == null ||addressEdit == null||qqEdit == null)
			return;
		if(loadingDialog != null){
			loadingDialog.show();
		}
		
		// Sends the raw, untrimmed field text, so leading or trailing spaces reach the server. The
		// dialog shown above stays up until the handler receives a success or error code.
		CommitContactInfoTask task = new CommitContactInfoTask(activityId, source,
				nameEdit.getText().toString(),
				phoneEdit.getText().toString(),
				addressEdit.getText().toString(),
				qqEdit.getText().toString(),
				new ProtocolTaskListener() {
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task, String responseString, long status) {
						try{
							JSONObject jo = new JSONObject(responseString);
							// Unlike the load request, a missing code defaults to -1 here and is
							// treated as a failure.
							int responseCode = jo.optInt("code", -1);
							if(responseCode == 0){
								mHandler.sendEmptyMessage(REQUEST_COMMIT_CONTACTINFO_NET_SUCC);
							} else {
								// 向服务器提交的过程中出现了错误
								Message msg = mHandler.obtainMessage(REQUEST_COMMIT_CONTACTINFO_NET_ERROR);
								// The error text travels in msg.obj. handleMessageImp shows it as
								// a toast and falls back to the network-unavailable string when
								// obj is not a String.
								msg.obj = ReaderApplication.getApplicationImp().getResources().getString(
										R.string.author_edit_fenda_server_error);
								mHandler.sendMessage(msg);
							}
						}catch(Exception e){
							Message msg = mHandler.obtainMessage(REQUEST_COMMIT_CONTACTINFO_NET_ERROR);
							msg.obj = ReaderApplication.getApplicationImp().getResources().getString(
									R.string.author_edit_fenda_server_error);
							mHandler.sendMessage(msg);
							Logger.e("Error", e.getMessage());
						}
					}
	
					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception exp) {
						// A connection failure uses the network-unavailable text instead of the
						// server-error text.
						Message msg = mHandler.obtainMessage(REQUEST_COMMIT_CONTACTINFO_NET_ERROR);
						msg.obj = ReaderApplication.getApplicationImp().getResources().getString(
								R.string.net_not_available);
						mHandler.sendMessage(msg);
					}
				});
		
		TaskScheduler.getInstance().addTask(task);
	}
	
	private void initViews(){
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// HEADER部分的设置
		TextView topbarTitleText = (TextView) this.findViewById(R.id.profile_header_title);
		topbarTitleText.setText("填写联系方式");
		ImageView backButton = (ImageView) findViewById(R.id.profile_header_left_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commitView = (LinearLayout) findViewById(R.id.commit_view);
		overdueView = (LinearLayout) findViewById(R.id.overdue_view);
		loadingFailedView = findViewById(R.id.loading_failed_view);
		loadingView = findViewById(R.id.loading_view);
		successView = (LinearLayout) findViewById(R.id.success_view);
		
		phoneEdit = (EditText)findViewById(R.id.phone);
		qqEdit = (EditText)findViewById(R.id.qq);
		nameEdit = (EditText)findViewById(R.id.name_et);
		addressEdit = (EditText)findViewById(R.id.address);
		submitView = (TextView)findViewById(R.id.submit);
		
		clearNameButton = (ImageButton)findViewById(R.id.clearTextBtn_name);
		clearPhoneButton = (ImageButton)findViewById(R.id.clearTextBtn_phone);
		clearAddressButton = (ImageButton)findViewById(R.id.clearTextBtn_address);
		clearQqButton = (ImageButton)findViewById(R.id.clearTextBtn_qq);
		
		clearNameButton.setOnClickListener(this);
		clearPhoneButton.setOnClickListener(this);
		clearAddressButton.setOnClickListener(this);
		clearQqButton.setOnClickListener(this);
		
		submitView.setOnClickListener(this);
		// Stays disabled until updateSubmitEnabled, run from the watchers below, finds name, phone
		// and address non-blank.
		submitView.setEnabled(false); // 一开始是不可提交的
		loadingFailedView.setOnClickListener(this);
		// The toast fires only when a change leaves exactly 12 characters, for example typing the
		// 12th or deleting from 13 to 12. A paste that jumps from 5 to 15 shows nothing, and the
		// watcher itself never cuts the text.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入字符为12位时，弹出toast提示，最多输入12位
				if(s.length() == 12)
					ReaderToast.makeText(ReaderApplication.getApplicationImp(), "姓名最多12字", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitEnabled(); // 点击提交按钮是否可点击
				// 每一个编辑框都有对应的清空按钮，如果输入框的内容为空，就不显示清空按钮
				toggleClearButton(clearNameButton, nameEdit);
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入字符为30位时，弹出toast提示，最多输入30位
				if(s.length() == 30)
					ReaderToast.makeText(ReaderApplication.getApplicationImp(), "电话最多30位数字", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitEnabled(); // 点击提交按钮是否可点击
				
				// 输入框清除按钮，与编辑框内容相对应
				toggleClearButton(clearPhoneButton, phoneEdit);
			}
		});
		addressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same exact-length check as the name field, at 50 characters instead of 12.
				if(s.length() == 50)
					ReaderToast.makeText(ReaderApplication.getApplicationImp(), "地址最多50字", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitEnabled(); // 点击提交按钮是否可点击
				toggleClearButton(clearAddressButton, addressEdit);
			}
		});
		// QQ is optional, so this watcher only toggles its clear button and never re-evaluates the
		// submit button.
		qqEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				toggleClearButton(clearQqButton, qqEdit);
			}
		});
		// Created last; submitContactInfo and the commit result cases all check it for null before
		// use.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadingText("正在提交...");
	}

	@Override
	protected boolean handleMessageImp(Message msg) {
		switch(msg.what){
			// 加载成功
			case REQUEST_FILL_CONTACTINFO_NET_SUCC:
				loadingView.setVisibility(View.GONE);
				commitView.setVisibility(View.VISIBLE);
				Bundle dataBundle = msg.getData();
				// Setting the text fires the field watchers, so submit enablement and clear-button
				// visibility update without extra calls.
				fillContactFields(dataBundle);
				// Focus and the keyboard are requested 200 ms later through
				// COMMIT_CONTACTINFO_SHOW_KEYBOARD, not in the same step that makes the form
				// visible.
				mHandler.sendEmptyMessageDelayed(COMMIT_CONTACTINFO_SHOW_KEYBOARD, 200);
				break;
			case REQUEST_FILL_CONTACTINFO_NET_ERROR:
				loadingView.setVisibility(View.GONE);
				loadingFailedView.setVisibility(View.VISIBLE);
				break;
			case REQUEST_FILL_CONTACTINFO_OVERDUE:
				loadingView.setVisibility(View.GONE);
				overdueView.setVisibility(View.VISIBLE);
				break;
			case COMMIT_CONTACTINFO_NET_SUCC:
				loadingView.setVisibility(View.GONE);
				successView.setVisibility(View.VISIBLE);
				break;
			// The form stays visible, so the user can correct the fields and tap submit again.
			case REQUEST_COMMIT_CONTACTINFO_NET_ERROR:
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				if(msg.obj != null && (msg.obj instanceof String))
					ReaderToast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				else
					ReaderToast.makeText(this, R.string.net_not_available, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_COMMIT_CONTACTINFO_NET_SUCC:
				if(loadingDialog != null)
					loadingDialog.dismiss();
				// 数据提交成功，显示成功页面
				commitView.setVisibility(View.GONE);
				successView.setVisibility(View.VISIBLE);
				break;
			case COMMIT_CONTACT_INFO_FINISH:
				// Calls super.finish directly, because the overridden finish would hide the
				// keyboard and post this message again while a view still has focus.
				super.finish();
				break;
			case COMMIT_CONTACTINFO_SHOW_KEYBOARD:
				if(nameEdit != null){
					nameEdit.requestFocus();
					showKeyboard(nameEdit);
				}
				break;
			default:
				break;
		}
		// Every code, handled here or not, is still passed on to the base class.
		return super.handleMessageImp(msg);
	}
	
	@Override
	public void finish(){
		//隐藏软键盘
		if(inputMethodManager != null && getCurrentFocus() != null){
			// With a focused view, the close waits 200 ms after the request to hide the keyboard,
			// and COMMIT_CONTACT_INFO_FINISH then does the real finish. Without focus or an input
			// manager, the activity closes at once.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mHandler.sendEmptyMessageDelayed(COMMIT_CONTACT_INFO_FINISH, 200);
		} else {
			super.finish();
		}
	}
	
	/**
	 * 根据响应结果填充联系方式
	 */
	private void fillContactFields(Bundle dataBundle) {
		// A null bundle, sent when the reply had no userAddress, leaves the fields untouched.
		// Missing keys become empty strings.
		if(dataBundle != null){
			nameEdit.setText(dataBundle.getString("username", ""));
			phoneEdit.setText(dataBundle.getString("tel", ""));
			addressEdit.setText(dataBundle.getString("address", ""));
			qqEdit.setText(dataBundle.getString("userqq", ""));
			// Moves the cursor to the end of the name (after "Li", position 2), ready for the
			// keyboard shown later.
			nameEdit.setSelection(nameEdit.getText().toString().length());
		}
	}
	
	/**
	 * 当姓名、电话、地址输入框都有内容时，提交按钮才可点击，否则滞灰，不可点击
	 * 
	 */
	private void updateSubmitEnabled(){
		
		if(submitView == null || qqEdit == null || phoneEdit == null)
			return;
		// Trimming makes a field of only spaces count as empty: name "  ", phone "123" and address
		// "x" keep submit disabled. The QQ field is never consulted.
		if(nameEdit.getText().toString().trim().length() > 0
				&& phoneEdit.getText().toString().trim().length() > 0
				&& addressEdit.getText().toString().trim().length() > 0){
			submitView.setEnabled(true);
		} else {
			submitView.setEnabled(false);
		}
	}
	
	/*
	 * 当编辑框内容长度大于0的情况下，显示清空按钮
	 * 编辑框内容为空，即编辑框里没有输入内容，则隐藏清空按钮
	 * 
	 * 传入两个参数：
	 * 清空按钮，和编辑框
	 */
	private void toggleClearButton(ImageButton clearBtn, EditText textView){
		if(clearBtn == null || textView == null)
			return;
		// Uses the untrimmed length, so a single space shows the button. INVISIBLE keeps the
		// button's layout space, so the field does not shift.
		if(textView.getText().toString().length() > 0){
			clearBtn.setVisibility(View.VISIBLE);
		} else{
			clearBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 编辑框清空功能
	 * 传入参数为一个编辑框
	 */
	private void clearText(EditText textView){
		if(textView == null)
			return;
		String textContent = textView.getText().toString();
		if(!textContent.equals("")){
			// setText fires the field's watcher, which hides this clear button and, for every
			// field but QQ, re-checks the submit button.
			textView.setText("");
		}
		// Focus and the keyboard are given to the field even when it was already empty.
		textView.requestFocus();
		showKeyboard(textView);
	}
	
	/*
	 * 显示软键盘
	 * 传入一个参数，View
	 */
	private void showKeyboard(View v){
		if(inputMethodManager == null || v == null)
			return;
		inputMethodManager.showSoftInput(v, 0);
	}
	
	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.clearTextBtn_name:
				clearText(nameEdit);
				break;
			case R.id.clearTextBtn_phone:
				clearText(phoneEdit);
				break;
			case R.id.clearTextBtn_address:
				clearText(addressEdit);
				break;
			case R.id.clearTextBtn_qq:
				clearText(qqEdit);
				break;
			case R.id.submit:
				submitContactInfo();
				break;
			case R.id.loading_failed_view:
				// Retry: loadContactInfo shows the loading view again, and its reply decides which
				// view replaces it.
				loadingFailedView.setVisibility(View.GONE);
				loadContactInfo();
				break;
			default:
				break;
		}
	}
	
	
}
