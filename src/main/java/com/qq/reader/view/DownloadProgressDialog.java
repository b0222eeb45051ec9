/*
 * Shows a cancelable modal with a message line and a numeric progress bar, built once from the
 * app_update_dialog layout through BaseDialog.initDialog. Callers show it and then push values
 * with setProgress; a user cancel goes through cancelAndClose.
 */
package com.qq.reader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

public class DownloadProgressDialog extends BaseDialog {
	@SuppressWarnings("unused")
	private String				tag				        = "QRProgressDialog";
	private final Context		context;
	private NumberProgressBar 	progressBar;
	private TextView			infoText;
	private final int	    	totalBytes              = 10000;
	private final int			percentMax			    = 100;
	@SuppressWarnings("unused")
    private double          	progress		        = -1;
	/**
	 * Set in the constructor to 1% of totalBytes: 0.01 * 10000 = 100.
	 */
	private double				progressTarget		    = 0;

	public DownloadProgressDialog(Activity context, String info) {
		super();
		this.context = context;
		// dialog comes from BaseDialog; the views are looked up only when it is not built yet, so
		// progressBar and infoText are set only on this path, which setProgress relies on.
		if (dialog == null)
		{
			progressTarget = 0.01 * totalBytes;
			initDialog(context, null, R.layout.app_update_dialog, 0, false);
			// A cancel by back key or outside touch runs cancelAndClose, which also closes the
			// window's panels.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelAndClose();
				}
			});

			progressBar = (NumberProgressBar)dialog.findViewById(R.id.numberbar);
			progressBar.setFocusable(false);
			infoText = (TextView)dialog.findViewById(R.id.infotext);
			infoText.setText(info);
		}
	}

	public void setProgress(int progress){
		// The value goes to the bar as given; no scaling to percentMax or totalBytes is done here.
		progressBar.setProgress(progress);
	}

	@Override
	public void show() {
		dialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler				handler				    = new Handler()
							                            {
															@Override
								                            public void handleMessage(Message msg)
															{
									                            switch (msg.what)
									                            {
									                                // 更新进度
									                                case 800:
									                                    // Message 800 resets the outer progress field to 0
									                                    // while holding the bar's lock.
									                                    synchronized (progressBar)
									                                    {
									                                        if (progress != 0)
									                                        {
									                                            progress = 0;
									                                        }
									                                    }
									                                    break;
									                                
							                                    }
							                            }
						                            };

	
	private boolean cancelAndClose()
	{
		// Cancels only while the dialog is showing, but always closes the panels and always
		// returns true.
		if (dialog.isShowing() == true)
			dialog.cancel();
		dialog.getWindow().closeAllPanels();
		return true;
	}
}
