/*
 * Supplies BaseReportMenu's reason lists and report request for each menu type. loadReasons adds
 * one of four fixed sets of id and label pairs, and createTask wraps the args bundle in a
 * ReportBaseTask whose listener turns the server reply into a toast. Type 103 also points the task
 * at AppConfig2.REPORT_URL. The bundle read back in the reply handler is the one BaseReportMenu
 * fills with reason, reason_type and desc.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTaskListener;
import com.qq.reader.common.readertask.protocol.ReportBaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type 取 100、101、102、103，各对应一组举报理由；102 与 100 理由相同，103 使用单独的上报地址
 */
public class ReportMenu extends BaseReportMenu {

	/**
	 * Builds the menu with no handler.
	 */
	public ReportMenu(Activity activity, Bundle preArgs, int type) {
		this(activity, null, preArgs, type);
	}

	public ReportMenu(Activity activity, Handler handler, Bundle preArgs, int type) {
		super(activity, handler, preArgs, type);
	}

	@Override
    protected void loadReasons(int type) {
		// Any other type adds no items, leaving only the header.
		switch (type) {
		case 100:
			addPornAndAbuseReasons();
			break;
		case 101:
			addSpamReasons();
			break;
        case 102:
			addGeneralReasons();
			break;
		case 103:
			addMaliciousReasons();
			break;
		}
	}

	@Override
    protected ReaderProtocolJSONTask createTask(int type, Bundle args) {
		ReaderProtocolJSONTask task = null;
		switch (type) {
            case 100:
            case 101:
            case 102:
                // Types 100 to 102 keep the URL that ReportBaseTask sets up.
                task = createReportTask(args);
                break;
            case 103:
                task = createReportTask(args);
                task.setUrl(AppConfig2.REPORT_URL);
                break;
        }
		return task;
	}

	private void addPornAndAbuseReasons() {
        addItem(1, "色情低俗", null);
        addItem(2, "暴力血腥", null);
        addItem(3, "欺诈广告", null);
        addItem(4, "政治敏感", null);
        addItem(5, "抄袭侵权", null);
    }

	/**
	 * Ids 6 to 9 plus 4, shared with type 100; id 9 is the one that opens the detail dialog.
	 */
	private void addSpamReasons() {
		addItem(6, "垃圾营销", null);
        addItem(7, "淫秽色情", null);
        addItem(8, "人身攻击", null);
        addItem(9, "冒充他人", null);
        addItem(4, "政治敏感", null);
	}

	private void addGeneralReasons() {
        addItem(1, "色情低俗", null);
        addItem(2, "暴力血腥", null);
        addItem(3, "欺诈广告", null);
        addItem(4, "政治敏感", null);
        addItem(5, "抄袭侵权", null);
	}

	/**
	 * Ids 1 to 5 map to different labels than in type 100, so reason_type only has meaning
	 * together with the type.
	 */
	private void addMaliciousReasons() {
        addItem(1, "色情低俗", null);
        addItem(2, "欺诈广告", null);
        addItem(3, "人身攻击", null);
        addItem(4, "恶意营销", null);
        addItem(5, "政治敏感", null);
	}

	private ReaderProtocolJSONTask createReportTask(Bundle args) {
		return new ReportBaseTask(args, new ReaderProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data,
                                                long dataTotalLength) {
                boolean feedback = false;
                try {
                    JSONObject obj = new JSONObject(data);
                    // A reply without a code defaults to 1 and is handled as a failure.
                    int code = obj.optInt("code", 1);
                    if (code == 0) {
                        // A non-empty desc means the input dialog already showed "已提交", so a
                        // second toast is skipped.
                        if (args != null && !TextUtils.isEmpty(args.getString("desc", ""))) {
                            feedback = true;
                        }

                        if (!feedback) {
                            showToast("已举报");
                        }
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON gets the same toast as a non-zero code.
                    showError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                showNetworkError();
            }
        });
	}
}
