package com.qq.reader.module.qmessage.data.impl;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.listener.NativeCardCallback;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.qmessage.data.MessageDataManager;
import com.qq.reader.module.worldnews.controller.WorldNewsDatabase;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.ixlefen.fangtang.R;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import com.qq.reader.common.utils.TimeFormatUtils;

/**
 * Message card for a reward ("打赏") notice built from a WorldNewsModel. mFrom decides whether it
 * sits in the user's message list or on the world news page.
 */
public class WorldMessageCard extends MessageBaseCard implements NativeCardCallback {
    public static final int FROM_MY_MESSAGE = 0;
    public static final int FROM_WORLD_MESSAGE_PAGE = 1;
    private boolean isShowRedDot = false;
    private int mFrom;
    private WorldNewsModel mWorldNewsModel;

    public WorldMessageCard(NativePage nativePage, int from) {
        super(nativePage);
        mFrom = from;
    }


    @Override
    public int getResLayoutId() {
        return R.layout.message_world_msg_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // Only the message-list card works out its red dot. The task runs in the background and
        // may set isShowRedDot after the view is attached.
        if (mFrom == FROM_MY_MESSAGE) {
            TaskScheduler.getInstance().addTask(new SelectMessageIdTask());
        }
        mWorldNewsModel = new WorldNewsModel();
        long mid = json.optLong("mid");
        // The card id is always the message mid as text, the same value getCardId returns.
        setCardId(mid + "");
        mWorldNewsModel.setMid(mid);
        mWorldNewsModel.setCtime(json.optLong("ctime"));
        JSONObject dataObj = json.optJSONObject("data");
        // Expects "data.ext" to be present. Every model field comes from it except mid and ctime.
        JSONObject extObj = dataObj.optJSONObject("ext");
        mWorldNewsModel.setBname(extObj.optString("btitle"));
        mWorldNewsModel.setBid(extObj.optLong("bid"));
        mWorldNewsModel.setCid(extObj.optString("cid"));
        mWorldNewsModel.setBillno(extObj.optString("billno"));
        mWorldNewsModel.setNum(extObj.optLong("num"));
        mWorldNewsModel.setNick(extObj.optString("nick"));

        // Only cards from the message list store their model in the world news database.
        if (mFrom == FROM_MY_MESSAGE) {
            TaskScheduler.getInstance().addTask(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    WorldNewsDatabase.getInstance().saveModel(mWorldNewsModel);
                }
            });
        }

        return true;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        if (rootView != null && mWorldNewsModel != null) {
            showRedDot();
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the message list, a tap opens the world news page at this message's
                    // ctime. From the world news page, it opens the tipped book chapter.
                    if (mFrom == FROM_MY_MESSAGE) {
                        JumpUtil.goToWorldNews(getEvnetListener().getFromActivity(), mWorldNewsModel.getCtime(), null);
                    } else if (mFrom == FROM_WORLD_MESSAGE_PAGE) {
                        JumpUtil.goToBookChapter(getEvnetListener().getFromActivity(), mWorldNewsModel.getBid(), mWorldNewsModel.getBname(), mWorldNewsModel.getCid(), null);
                        RDM.stat("event_Z642", null, getEvnetListener().getFromActivity());
                    }
                }
            });
            // Returning false leaves the long press unconsumed, and nothing is sent to the event
            // listener.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            TextView content = ViewUtils.findView(getRootView(), R.id.content);
            TextView time = ViewUtils.findView(getRootView(), R.id.time);
            if (time != null) {
                time.setText(TimeFormatUtils.formatTime(mWorldNewsModel.getCtime()));
            }
            StringBuilder contentStr = new StringBuilder();
            // Example: nick "A", book "B" and num 100 give "A打赏《B》100书币>>".
            contentStr.append(mWorldNewsModel.getNick())
                    .append("打赏《")
                    .append(mWorldNewsModel.getBname())
                    .append("》")
                    .append(mWorldNewsModel.getNum())
                    .append("书币>>");

            if (content != null) {
                content.setText(contentStr.toString());
            }
        }

    }

    private void showRedDot() {
        // runOnUiThread needs an activity, and the flag may be set off the UI thread, so the view
        // update is posted back to the UI thread.
        if (getRootView() == null || getEvnetListener() == null || getEvnetListener().getFromActivity() == null) {
            return;
        }
        getEvnetListener().getFromActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView ivIconRedDot = ViewUtils.findView(getRootView(), R.id.icon_red_dot);
                if (isShowRedDot) {
                    ivIconRedDot.setVisibility(View.VISIBLE);
                } else {
                    ivIconRedDot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Restores a card from a stored model without parsing JSON. A null model leaves the card
     * unchanged.
     */
    public void setData(WorldNewsModel data) {
        if (data != null) {
            mWorldNewsModel = data;
            setCardId(mWorldNewsModel.getMid() + "");
            mDataState = 1001;
        }
    }

    @Override
    public Object getOrginCardJsonOjb() {
        // Rebuilds the JSON from the model only when there is no cached copy. The keys match
        // parseData, so parsing it again gives the same model. type, subtype and uitype are fixed.
        if (mWorldNewsModel != null && mOrginCardJsonOjb == null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mid", mWorldNewsModel.getMid());
                jsonObject.put("ctime", mWorldNewsModel.getCtime());
                jsonObject.put("type", 1);
                jsonObject.put("subtype", 272);
                jsonObject.put("uitype", 5);
                JSONObject dataObject = new JSONObject();
                JSONObject extObject = new JSONObject();
                extObject.put("nick", mWorldNewsModel.getNick());
                extObject.put("num", mWorldNewsModel.getNum());
                extObject.put("btitle", mWorldNewsModel.getBname());
                extObject.put("bid", mWorldNewsModel.getBid());
                extObject.put("billno", mWorldNewsModel.getBillno());
                extObject.put("cid", mWorldNewsModel.getCid());
                dataObject.put("ext", extObject);
                jsonObject.put("data", dataObject);
                mOrginCardJsonOjb = jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mOrginCardJsonOjb;
    }

    /**
     * Never returns null. A blank model is created on first access.
     */
    public WorldNewsModel getData() {
        if (mWorldNewsModel == null) {
            mWorldNewsModel = new WorldNewsModel();
        }
        return mWorldNewsModel;
    }

    @Override
    public long getMessageTime() {
        if (mWorldNewsModel == null) {
            return super.getMessageTime();
        }
        return mWorldNewsModel.getCtime();
    }

    @Override
    public long getMessageId() {
        if (mWorldNewsModel != null) {
            return mWorldNewsModel.getMid();
        }
        return super.getMessageId();
    }

    @Override
    public String getCardId() {
        if (mWorldNewsModel != null) {
            return mWorldNewsModel.getMid() + "";
        }
        return super.getCardId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result clears the red dot. SelectMessageIdTask only ever sets it, never
        // clears it.
        isShowRedDot = false;
        ImageView ivIconRedDot = ViewUtils.findView(getRootView(), R.id.icon_red_dot);
        if (ivIconRedDot != null) {
            ivIconRedDot.setVisibility(View.GONE);
        }
        // Result 1019 carries an updated model under "para_world_news". The old mid is kept first,
        // so the database removes the old entry before the card is stored again.
        if (resultCode == 1019 && mFrom == FROM_MY_MESSAGE) {

            WorldNewsModel model = data.getParcelableExtra("para_world_news");
            if (model != null && mWorldNewsModel != null) {
                final long id = mWorldNewsModel.getMid();
                mWorldNewsModel = model;
                TaskScheduler.getInstance().addTask(new ReaderDBTask(){
                    @Override
                    public void run() {
                        super.run();
                        MessageDataManager.getInstance().deleteMessage(id);
                        // Clearing the cache makes getOrginCardJsonOjb rebuild from the new model
                        // before the card is added back.
                        mOrginCardJsonOjb = null;
                        MessageDataManager.getInstance().addMessage(WorldMessageCard.this);
                    }
                });
                // This redraws at once with the new model, while the database update runs later on
                // the task scheduler.
                attachView();
            }

        }
    }

    /**
     * Shows the red dot when any chapter id returned for the last stored message id has not been
     * read yet.
     */
    class SelectMessageIdTask extends ReaderDBTask {
        @Override
        public void run() {
            super.run();
            final long id = AppConfig.WorldNewsSetting.getLastMessageId();
            List<String> cids =  WorldNewsDatabase.getInstance().queryCids(id);
            Set<String> rusCids = WorldNewsManager.getInstance().getReadCids();
            if (cids != null && cids.size() > 0) {
                if (rusCids != null && rusCids.size() > 0) {
                    for (String readId : rusCids) {
                        if (cids.contains(readId)) {
                            cids.remove(readId);
                        }
                    }
                }
                if (cids.size() > 0) {
                    isShowRedDot = true;
                }
            }
        }
    }
}
