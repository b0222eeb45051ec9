/*
 * Builds a list dialog of report reasons and turns a chosen reason into a background report
 * request. The constructor runs setup, which adds the header, installs the reason adapter and then
 * calls initMenu, where a subclass adds the reasons through loadReasons and the selection handler
 * is bound. When a reason is picked, the menu closes and the reason text and id are written into
 * the shared args bundle. For a few type and reason pairs a ReportInputDialog collects extra
 * detail first; the subclass's createTask then builds the request and TaskScheduler queues it.
 * Toast helpers post to the UI thread so task callbacks can call them.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

/**
 * 举报Menu
 */
public abstract class BaseReportMenu extends ListMenuDialog {

	protected Activity activity;
	/**
	 * Report parameters passed in by the caller, created lazily by getReportArgs and written to on
	 * every selection, so values persist between selections.
	 */
	protected Bundle args;
    protected Handler handler;

	private TextView headerText;
	private View headerView;

	/**
	 * setup runs inside this constructor, so a subclass's loadReasons override executes before the
	 * subclass constructor body and must not rely on subclass fields being initialised.
	 */
	public BaseReportMenu(Activity activity, Handler handler, Bundle preArgs, int type) {
		super(activity);

        this.activity = activity;
		args = preArgs;
        this.handler = handler;


		setup(type);
	}

	/**
	 * The header is added before initList sets the adapter, since older ListView versions reject
	 * addHeaderView after setAdapter.
	 */
	private void setup(int type) {
		initHeader();
		initList();
		initMenu(type);
	}

	public void initHeader() {
		headerView = LayoutInflater.from(context).inflate(R.layout.report_linearmenu_header, null);
		headerText = (TextView) headerView.findViewById(R.id.report_header_tv);
		// The header takes the first list row, ahead of every reason row.
		listView.addHeaderView(headerView);
	}

	/**
	 * Clearing first means a second call with another type replaces the reasons instead of
	 * appending to the old list.
	 */
	public void initMenu(final int type) {
		clearItems();
		bindCancel();
		loadReasons(type);
		bindReasonClick(type);
	}

	protected void bindReasonClick(final int type) {
		this.setOnReasonSelectListener(new OnReasonSelectListener() {

            @Override
            public boolean onSelect(int reason, Bundle args) {
                // The menu is closed before any dialog opens or any task is queued; cancel also
                // fires the listener from bindCancel.
                cancel();

                Bundle bundle = getReportArgs();
                // The same bundle is reused across selections, so a detail typed for an earlier
                // report is dropped here; ReportMenu also reads desc to decide whether to show its
                // success toast.
                bundle.remove("desc");
                bundle.putString("reason", getItemText(reason));
                // The label goes under "reason" and the numeric id under "reason_type".
                bundle.putInt("reason_type", reason);

                // 这几类理由需要用户补充举报详情
                boolean hasText = false;
                // Example: type 101 with reason 9, or type 100 or 102 with reason 5, opens the
                // input dialog; every reason of type 103 goes straight to the task.
                if ((type == 100 && reason == 5)
                        || (type == 101 && reason == 9)
                        || (type == 102 && reason == 5)) {
                    hasText = true;
                }

                if (hasText) {
                    String title = getItemText(reason);
                    // The task runs only from onSubmit, so cancelling the input dialog sends no
                    // report.
                    new ReportInputDialog(activity, title, new OnTextSubmitListener() {
                        @Override
                        public void onSubmit(String content) {
                            bundle.putString("desc", content);
                            executeTask(type, bundle);
                        }
                    }).show();
                } else {
                    executeTask(type, bundle);
                }

                return false;
            }
        });
	}

	protected abstract void loadReasons(int type);

	private void executeTask(int type, Bundle args) {
        ReaderProtocolJSONTask task = createTask(type, args);
        TaskScheduler.getInstance().addTask(task);
	}

	protected abstract ReaderProtocolJSONTask createTask(int type, Bundle args);

	/**
	 * Never returns null, and whatever the caller writes stays in args for the next selection.
	 */
	protected Bundle getReportArgs() {
		if (null == args) {
			args = new Bundle();
		}
		return args;
	}

	protected void bindCancel() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null) {
                    activity.getWindow().closeAllPanels();
                }
            }
        });
	}

	/**
	 * Each row is a button; a button click reports the id stored at the same position in itemIds,
	 * with a null bundle.
	 */
	private class ReasonAdapter extends TextListAdapter {

		public ReasonAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BaseReportMenu.this.getContext(), R.layout.report_listview_item_ui, null);
			}
			// Positions past the text list keep whatever a recycled row showed before and get no
			// click handler.
			if (null != itemTexts && position < itemTexts.size()) {
				Button btn = (Button) convertView.findViewById(R.id.btn_report);
				// The handler is re-created on every bind so a recycled row reports its current
				// position, not the one it was first built for.
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (null != onReasonSelectListener && null != itemIds && position < itemIds.size()) {
                            onReasonSelectListener.onSelect(itemIds.get(position), null);
                        }
                    }
				});
				btn.setText(itemTexts.get(position));
			}
			return convertView;
		}
	}

	@Override
    public void initList() {
		listAdapter = new ReasonAdapter(context);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row reports a negative id, so taps on it are ignored.
				if (id >= 0) {
					if (null != onReasonSelectListener) {
                        // Here the row id is taken as the reason and the row view's tag as the
                        // extra bundle.
                        onReasonSelectListener.onSelect((int) id, (Bundle) view.getTag());
					}
					cancel();
				}
			}
		});
	}

	/**
	 * Posting through runOnUiThread lets task callbacks on worker threads show toasts.
	 */
	protected void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReaderToast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showNetworkError() {
		showToast("网络异常，请稍后重试");
	}

	protected void showError() {
		showToast("出错啦，请稍后重试");
	}

	public interface OnTextSubmitListener {
        void onSubmit(String text);
    }

	/**
	 * Text entry dialog for report details, capped at maxLength characters; submitting checks the
	 * network, toasts, hands the trimmed text to the listener and closes.
	 */
	private class ReportInputDialog extends BaseDialog {

		EditText inputField;
		TextView cancelButton, commitButton, countText, descriptionText, titleText;
		/**
		 * Latest trimmed text, refreshed on each edit and again on submit.
		 */
		String inputText;

        Activity activity;
        OnTextSubmitListener listener;

        private final int maxLength;

		@Override
		public void dismiss() {
			super.dismiss();
		}

		public ReportInputDialog(Activity context, String preContent, OnTextSubmitListener listener) {
            activity = context;
            this.listener = listener;

            maxLength = 50;
            // The layout is inflated only if BaseDialog has not already built a dialog.
            if (null == dialog) {
                initDialog(activity, null, R.layout.user_center_sign_dialog_layout, 1, true);
            }

            dialog.setCanceledOnTouchOutside(false);
            // Cancelling removes the night-mode mask added at the end of this constructor.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (getNightModeUtil() != null) {
                        getNightModeUtil().removeMask(false);
                    }
                }
            });


            inputField = (EditText) dialog.findViewById(R.id.user_center_sign_et);
            commitButton = (TextView) dialog.findViewById(R.id.user_center_sign_commit);
            cancelButton = (TextView) dialog.findViewById(R.id.user_center_sign_cancel);


            countText = (TextView) dialog.findViewById(R.id.word_limit);
            // preContent is the reason label, so the counter starts from its length: "抄袭侵权" gives
            // "4/50".
            countText.setText(String.format("%d/%d", String.valueOf(preContent).length(), maxLength));
            descriptionText = (TextView) dialog.findViewById(R.id.title_description);
            titleText = (TextView) dialog.findViewById(R.id.title);

            titleText.setText("举报详情");

            inputField.setText(preContent);



            inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(5);
                    }
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter and limit use the trimmed text, so surrounding spaces do not
                    // count.
                    String text = inputField.getText().toString().trim();
                    inputText = text;
                    countText.setText(String.format("%d/%d", text.length(), maxLength));
                    if (!TextUtils.isEmpty(text)) {
                        commitButton.setEnabled(true);
                        // Example: pasting text whose trimmed length is 53 shows a toast and cuts
                        // the editable to its first 50 characters; setText fires this watcher
                        // again, now at 50 or fewer, so it does not cut twice.
                        if (maxLength > 0 && text.length() > maxLength) {
                            BaseReportMenu.this.showToast(activity.getApplicationContext().getString(
                                    R.string.word_count_on_max));
                            inputField.setText(s.subSequence(0, maxLength));
                            // Moves the cursor to the end after truncation, since setText would
                            // otherwise leave it at the start.
                            inputField.setSelection(inputField.getText().length());
                        }
                    }
                }
            };


            inputField.addTextChangedListener(textWatcher);

            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning here leaves the dialog open with the text intact so the user can
                    // try again.
                    if (!NetworkChecker.isNetworkAvailable(activity.getApplicationContext())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseReportMenu.this.showToast(activity.getApplicationContext().getString(R.string.net_error_toast));
                            }
                        });
                        return;
                    }
                    inputText = inputField.getText().toString().trim();
                    if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                        BaseReportMenu.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                        return;
                    }
                    // This toast is the only confirmation for a report with details; ReportMenu
                    // skips its own success toast when desc is set.
                    BaseReportMenu.this.showToast("已提交");
                    // For menus built by bindReasonClick, this stores desc and queues the task.
                    listener.onSubmit(inputText);
                    dismissDialog();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            if (getNightModeUtil() != null) {
                getNightModeUtil().updateMask(true);
            }
        }

        /**
         * The keyboard is hidden before dismissing so it does not stay over the activity; both
         * steps run on the UI thread and share one try block, so an exception from either is
         * printed and the rest is skipped.
         */
        private void dismissDialog() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 隐藏键盘
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
