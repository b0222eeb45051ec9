/*
 * Shows one fans-club task row and runs the task when the row or its button is tapped. parseData
 * flattens the taskIntro and extInfo objects into fields, and for sign-in tasks it also pushes the
 * server's sign-in state into FansSignInManager. attachView fills the views, draws progress and
 * decides whether the task counts as finished, then passes that decision to setTaskStatus, which
 * wires the click listeners. doTaskAction hands the work to FansTaskManager. Through its callback,
 * it updates the button, finishCount and canFinish in place and asks the event listener to run
 * function type 4.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.module.sns.fansclub.task.FansTaskManager;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.adv.MedalPopup;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class FansTaskItemCard extends BaseCard implements View.OnClickListener {


    private int mCtype;
    private String taskIcon;
    private String taskName;
    private String taskIntro;
    private String taskActionName;
    private String taskActionType;
    private int finishCount;
    private int totalCount;
    private int fansNumber;
    private String taskQurl;
    /**
     * Starts at 1 so that a task without extInfo, or without a canFinish key, stays actionable; a
     * value of 0 blocks the button.
     */
    private int canFinish = 1;
    private long taskId;

    /**
     * Kept from attachView so that setTaskStatus and the task callback can change the button after
     * binding. It is null until attachView has run, and until then setTaskStatus does nothing.
     */
    TextView taskBtnView;

    public FansTaskItemCard(NativePage nativePage, String s, int ctype) {
        super(nativePage, s);
        mCtype = ctype;
    }

    public int getResLayoutId() {
        return R.layout.fansclub_task_item_card_layout;
    }

    protected boolean parseData(JSONObject jSONObject) throws Exception {
        taskId = jSONObject.optLong("taskId");
        finishCount = jSONObject.optInt("finishCount");
        totalCount = jSONObject.optInt("totalCount");
        fansNumber = jSONObject.optInt("fansNumber");
        JSONObject introObject = jSONObject.optJSONObject("taskIntro");
        if (introObject != null) {
            taskIcon = introObject.optString("imageUrl");
            taskName = introObject.optString("taskName");
            taskIntro = introObject.optString("taskIntro");
            taskActionName = introObject.optString("buttonName");
            taskActionType = introObject.optString("actionType");
            taskQurl = introObject.optString("qurl");
        }
        // extInfo is read after taskIntro because parseExtInfo checks taskActionType, which only
        // taskIntro sets.
        JSONObject extObject = jSONObject.optJSONObject("extInfo");
        if(extObject != null) {
            parseExtInfo(extObject);
        }
        return true;
    }

    private void parseExtInfo(JSONObject jo){
        // Only sign-in tasks carry a sign-in state. A numeric action string is stored globally in
        // FansSignInManager and an empty one is skipped. A non-numeric one throws, the exception
        // is printed, and the stored state stays as it was.
        if ("signIn".equals(taskActionType)) {
            String action = jo.optString("action");
            if (!TextUtils.isEmpty(action)) {
                try {
                    FansSignInManager.setSignInState(Integer.parseInt(action));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        canFinish = jo.optInt("canFinish",1);
    }

    public void attachView() {
        View rootView = getRootView();
        ImageView taskImage = ViewUtils.findView(rootView, R.id.task_icon);
        TextView taskName = ViewUtils.findView(rootView, R.id.task_name);
        TextView taskIntro = ViewUtils.findView(rootView, R.id.task_intro);
        final TextView taskBtn = ViewUtils.findView(rootView, R.id.task_action);
        taskBtnView = taskBtn;
        ProgressBar progressBar = ViewUtils.findView(rootView, R.id.task_progress);
        TextView fansValue = ViewUtils.findView(rootView, R.id.task_value);

        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(taskIcon, taskImage, ImageOptions.getInstance().getIconOptions());
        if (!TextUtils.isEmpty(this.taskName)) {
            taskName.setText(this.taskName);
        }
        if (!TextUtils.isEmpty(this.taskIntro)) {
            taskIntro.setText(this.taskIntro);
        }

        if (!TextUtils.isEmpty(this.taskActionName)) {
            taskBtn.setText(this.taskActionName);
        }
        if (fansNumber > 0) {
            fansValue.setVisibility(View.VISIBLE);
            // Recommend-ticket and month-ticket tasks use a separate per-ticket wording; every
            // other type uses the generic per-completion text.
            if ("recommendTicket".equals(taskActionType) || "monthTicket".equals(taskActionType)) {
                fansValue.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once_ticket, fansNumber));
            } else {
                fansValue.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once, fansNumber));
            }
        } else {
            fansValue.setVisibility(View.GONE);
        }
        // The progress bar shows only when more than one completion is required; a totalCount of
        // 1, 0 or -1 hides it.
        if (totalCount > 1) {
            progressBar.setVisibility(View.VISIBLE);
            // Float division keeps the ratio from truncating to zero. Example: 2 of 5 gives 0.4 *
            // 100 = 40, and 7 of 5 gives 140, which the check below clamps to 100.
            int progress = (int) (((float)this.finishCount/this.totalCount) * 100);
            if (progress <= 100) {
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(100);
            }

            // Posted so that it runs after layout, when the intro text has a measured width. The
            // bar is then stretched to that width; if the width is still 0, the existing layout
            // params are reapplied unchanged.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                    if (taskIntro.getWidth() > 0) {
                        layoutParams.width = taskIntro.getWidth();
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
        boolean canClickBtn = true;
        boolean isTaskFinished = false;
        // A positive totalCount is finished once finishCount reaches it, and a totalCount of -1 is
        // finished after a single completion. A totalCount of 0 or any other negative value never
        // counts as finished. Example: 3 of 3 is finished, while 0 completions with totalCount -1
        // is not.
        if (totalCount > 0) {
            if (finishCount >= totalCount) {
                isTaskFinished = true;
            }
        } else if (totalCount == -1) {
            if (finishCount >= 1) {
                isTaskFinished = true;
            }
        }

        // Medal tasks ignore the finished flag and are blocked only by canFinish 0; every other
        // task is blocked by either condition.
        if ("obtainBookMedal".equals(taskActionType)) {
            if (canFinish == 0) {
                canClickBtn = false;
            }
        } else {
            if (canFinish == 0 || isTaskFinished) {
                canClickBtn = false;
            }
        }
        setTaskStatus(canClickBtn);
    }

    /**
     * The parameter shadows the canFinish field, which is read here as this.canFinish. The button
     * follows the parameter, but the row stays clickable, so doTaskAction still runs from a row
     * tap and needs its own guards. Only a full-attendance task with canFinish 0 and no
     * completions disables the row.
     */
    private void setTaskStatus(boolean canFinish) {
        View rootView = getRootView();
        if (rootView != null && taskBtnView!=null) {
            if (canFinish) {
                taskBtnView.setOnClickListener(this);
                taskBtnView.setEnabled(true);
            }else{
                taskBtnView.setOnClickListener(null);
                taskBtnView.setEnabled(false);
            }
            if ("fullattendence".equals(taskActionType) && this.canFinish == 0 && finishCount == 0) {
                rootView.setEnabled(false);
                rootView.setOnClickListener(null);
            }else{
                rootView.setEnabled(true);
                rootView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Taps on the task_action button and on a view with id root_view both go to doTaskAction;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.task_action:
            case R.id.root_view:
                doTaskAction();
                break;
        }
    }

    /**
     * Routes the tap by action type. Full-attendance and blocked medal tasks are handled locally;
     * everything else goes to FansTaskManager.
     */
    private void doTaskAction() {
        // Finished as attachView counts it: with totalCount -1, one completion.
        if ("fullattendence".equals(taskActionType)
                && (totalCount == -1 ? finishCount >= 1 : finishCount >= totalCount)) {
            // Repeating a finished full-attendance task only shows a toast and never reaches
            // FansTaskManager.
            Context ctx = ReaderApplication.getApplicationImp();
            ReaderToast.makeText(ctx, ctx.getString(R.string.fans_full_repeat_default), Toast.LENGTH_SHORT).show();
        }else if ("obtainBookMedal".equals(taskActionType) && canFinish == 0){
            // medal task that can no longer be finished: nothing to do
        }else {
            // The callback receives the action type back and branches on it; any type other than
            // the three handled here leaves the card unchanged.
            FansTaskManager.doTask(mFromBid, mCtype, taskActionType, taskQurl, getEvnetListener(), new FansTaskManager.TaskCallback() {
                @Override
                public void onTaskFinished(String actionType) {
                    if ("signIn".equals(actionType)) {
                        // After a sign-in, the global state decides the button. State 1 re-enables
                        // it with the sign-in-now text. State 0 disables it and sets finishCount
                        // to totalCount so the task reads as finished. Any other state leaves the
                        // button alone, and the function-type-4 request below is sent in every
                        // case.
                        if (FansSignInManager.getSignInState() == 1) {
                            setTaskStatus(true);
                            taskBtnView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_sign_in_now));
                        } else if (FansSignInManager.getSignInState() == 0) {
                            setTaskStatus(false);
                            finishCount = totalCount;
                            taskBtnView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_finish));
                        }
                        Bundle params = new Bundle();
                        params.putInt("function_type", 4);
                        getEvnetListener().doFunction(params);
                    }else if ("fullattendence".equals(actionType)) {
                        setTaskStatus(false);
                        taskBtnView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_finish));
                        // Raising finishCount to totalCount means that, for a non-negative
                        // totalCount, a later row tap hits the repeat toast in doTaskAction.
                        finishCount = totalCount;
                        Bundle params = new Bundle();
                        params.putInt("function_type", 4);
                        getEvnetListener().doFunction(params);
                    }else if ("obtainBookMedal".equals(actionType)) {
                        RDM.stat("event_z343", null, ReaderApplication.getApplicationImp());
                        if (taskBtnView !=null) {
                            // The update is posted to the button's message queue, so it runs on
                            // the UI thread. Setting canFinish to 0 makes doTaskAction skip any
                            // later tap on this medal task.
                            taskBtnView.post(new Runnable() {
                                @Override
                                public void run() {
                                    setTaskStatus(false);
                                    taskBtnView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_finish));
                                    canFinish = 0;
                                    Activity activity = getEvnetListener().getFromActivity();
                                    // The popup needs an activity, so it is skipped when the
                                    // listener returns none.
                                    if (activity != null) {
                                        MedalPopup popup = new MedalPopup(activity, 1, 1);
                                        popup.show();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

}
