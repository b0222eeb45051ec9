/*
 * Lets the user pick a reading-page background from a server-provided decoration list and apply
 * it. After the view is created, initUI binds the grid and tip views and pullDecoList queues a
 * DecoListTask. The network callbacks only post message codes through getHandler(), and
 * handleMessage reacts to them by building the adapter, showing toasts or showing the failure
 * layout. Pressing a card's confirm button runs the item's prepare step, and submitConfirm then
 * sends a DressOnDecoTask. On success, saveResult stores the choice, marks the matching item as in
 * use and the rest as not, sets read background type 8 and broadcasts a local update.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ConfirmListener;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.module.feed.mypreference.StickyHeadersAdapter;
import com.qq.reader.plugin.deco.BaseDecoItem;
import com.qq.reader.plugin.deco.DecoItem;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读背景礼物选择
 */
public class ReadPageBGGiftSelectFragment extends RankDecoBaseFragment {

    /**
     * Inflated once in onCreateView. initUI looks up the grid and tip views inside it, so it must
     * be set before onViewCreated runs.
     */
    private View rootView;
    private StickyGridHeadersGridView gridview;
    private View more_tip_view;
    /**
     * Null until the first list arrives with message 10000602, which is why the toast branches and
     * saveResult check it before use.
     */
    private DecoAdapter adapter;
    /**
     * Holds the list from the last successful load. saveResult rewrites the status of its items in
     * place and hands the same list back to the adapter.
     */
    private ArrayList<DecoItem> decoList;
    /**
     * When the list has this many items or fewer, the no-more tip is shown below the grid. For
     * example, 2 items shows the tip and 3 hides it.
     */
    private final int COUNT_OF_FULL_SCREEN = 2;

    /**
     * Returning true marks the message as handled here. Unknown codes fall through to
     * RankDecoBaseFragment, which turns 10000609 (a connection error while loading the list) into
     * the failure layout.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 10004 comes from a failed prepare step or a DressOnDecoTask connection error.
            // onStart may have left a confirm button disabled with the setting text, and
            // refreshing the adapter redraws that button from the item's status.
            case 10004:                
                ReaderToast.makeText(
                        ReaderApplication
                                .getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources()
                                .getString(R.string.net_not_available),
                        0).show();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;

            // 10000602 carries the parsed list. This branch replaces the field, rebuilds the
            // adapter and hides any failure layout left from an earlier attempt.
            case 10000602:
                decoList = (ArrayList<DecoItem>) msg.obj;
                updateDecoList(decoList);         
                showFailedLayout(false);
                break;

            // 10000608 covers a non-zero list code, an empty dressList, unparseable JSON and a
            // rejected dress-on reply. The toast is generic, and the redraw resets any button
            // stuck in the setting state.
            case 10000608:
                ReaderToast.makeText(
                        ReaderApplication
                                .getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources()
                                .getString(R.string.common_net_error),
                        0).show();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;

            // 10000605 follows an accepted dress-on reply and carries the DecoItem that
            // submitConfirm was given.
            case 10000605:                
                saveResult((DecoItem) msg.obj);
                ReaderToast.makeText(
                        ReaderApplication
                                .getApplicationImp(),
                        ReaderApplication.getApplicationImp().getResources()
                                .getString(R.string.usercenter_bg_set_success_tip),
                        0).show();
                break;

            default:
                return super.handleMessage(msg);
        }
        return true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the application context and no parent, so layout params from the container
        // are not applied.
        rootView = View.inflate(ReaderApplication.getApplicationImp(),
                R.layout.user_center_bg_select_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before the request is queued because the reply path through
        // updateDecoList dereferences gridview and more_tip_view.
        initUI();
        pullDecoList();
    }

    private void initUI() {
        gridview = (StickyGridHeadersGridView) rootView
                .findViewById(R.id.gridview_bg_list);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        TextView tv_more_tip = (TextView) more_tip_view
                .findViewById(R.id.tv_more_tip);

        // The text comes from getMoreTipText, which this class overrides with its own string
        // resource.
        tv_more_tip.setText(getMoreTipText());

    }

    @Override
    public void pullDecoList() {
        // The listener only posts handler messages: 10000602 with a list, 10000608 for bad data
        // and 10000609 for a connection failure.
        DecoListTask task = new DecoListTask(
                202,
                new ProtocolTaskListener() {
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerTask,
                            String strData, long timeCost) {
                        try {
                            // An empty reply falls through without posting any message, so the
                            // screen keeps its current state.
                            if (!TextUtils.isEmpty(strData)) {
                                JSONObject json = new JSONObject(strData);
                                if (json != null) {
                                    // optInt returns -1 when code is missing, so a missing field
                                    // counts as a failure.
                                    if (0 == json.optInt("code", -1)) {
                                        JSONArray jsonArray = json
                                                .optJSONArray("dressList");
                                        // An absent or empty dressList is reported as an error
                                        // rather than shown as an empty grid.
                                        if (jsonArray != null
                                                && jsonArray.length() > 0) {
                                            ArrayList<DecoItem> decoList = new ArrayList<DecoItem>();

                                            for (int i = 0; i < jsonArray
                                                    .length(); i++) {
                                                JSONObject object = jsonArray
                                                        .optJSONObject(i);
                                                // One DecoItem is added per array entry, in server
                                                // order, so grid position equals the array index.
                                                DecoItem deco = new DecoItem();
                                                deco.parseData(object);
                                                decoList.add(deco);
                                            }

                                            // This local list shadows the field. The field is
                                            // assigned only later, in handleMessage.
                                            Message msg = getHandler().obtainMessage(
                                                    10000602);
                                            msg.obj = decoList;
                                            getHandler().sendMessage(msg);
                                        } else {
                                            getHandler()
                                                    .sendEmptyMessage(
                                                            10000608);
                                        }

                                    } else {
                                        getHandler()
                                                .sendEmptyMessage(
                                                        10000608);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures and any other exception in this callback are reported
                            // as 10000608, the same code as a bad server code.
                            Logger.e("Error", e.getMessage());
                            getHandler()
                                    .sendEmptyMessage(
                                            10000608);
                        }
                    }

                    @Override
                    public void onConnectionError(
                            ReaderProtocolTask readerTask, Exception exp) {
                        Logger.e("Error", exp.getMessage());
                        // 10000609 is not handled in this class, so the base class shows the
                        // failure layout.
                        getHandler()
                                .sendEmptyMessage(
                                        10000609);
                    }
                });

        TaskScheduler.getInstance().addTask(task);
    }

    private void updateDecoList(ArrayList<DecoItem> list) {
        // A fresh adapter is built on every load. Headers are made non-sticky because the adapter
        // reports zero sections.
        gridview.setAreHeadersSticky(false);
        adapter = new DecoAdapter(list);
        gridview.setAdapter(adapter);

        // A null list hides the tip, just as a long list does.
        if (list != null && list.size() <= COUNT_OF_FULL_SCREEN) {
            more_tip_view.setVisibility(View.VISIBLE);
        } else {
            more_tip_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * Feeds the grid one card per DecoItem. Its StickyHeadersAdapter methods report no sections
     * and no header views.
     */
    private class DecoAdapter extends BaseAdapter implements StickyHeadersAdapter{
        private ArrayList<DecoItem> items;

        public DecoAdapter(ArrayList<DecoItem> list) {
            items = list;
        }

        /**
         * saveResult uses this to re-point the adapter at decoList after statuses change.
         */
        public void setItems(ArrayList<DecoItem> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();

        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing, and getView then returns
            // the view without binding it.
            return items != null && position < items.size() ? items
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so each bind resets the fields below. tv_source is hidden first
            // and shown again only when a source text exists.
            if (convertView == null) {
                convertView = View.inflate(ReaderApplication.getApplicationImp(),
                        R.layout.user_center_bg_select_item, null);
            }
            ImageView img_bg = (ImageView) convertView
                    .findViewById(R.id.img_bg);
            final TextView tv_source = (TextView) convertView
                    .findViewById(R.id.tv_source);
            TextView tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            final TextView tv_confirm = (TextView) convertView
                    .findViewById(R.id.tv_confirm);

            final DecoItem decoItem = (DecoItem)getItem(position);
            if (decoItem != null) {
                ImageLoader.getInstance(ReadPageBGGiftSelectFragment.this).displayImage(
                        decoItem.imageUrl,
                        img_bg,
                        ImageOptions.getInstance()
                                .getBackgroundOptions());
                tv_source.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(decoItem.source)) {
                    tv_source.setText(decoItem.source);
                    tv_source.setVisibility(View.VISIBLE);
                }

                // sourceType 1 and 2 pick distinct background colours. Any other value leaves the
                // recycled view's background unchanged.
                if (decoItem.sourceType == 1) {
                    tv_source.setBackgroundColor(ReaderApplication.getApplicationImp()
                            .getResources()
                            .getColor(R.color.rank_icon_source_type_upgrade));
                } else if (decoItem.sourceType == 2) {
                    tv_source.setBackgroundColor(ReaderApplication.getApplicationImp()
                            .getResources()
                            .getColor(R.color.rank_icon_source_type_bonus));
                }

                tv_name.setText(decoItem.name);
                // An item reads as in use only when its status is 1 and the saved read background
                // type is 8, the type that saveResult stores. For example, status 1 while another
                // background type is saved still offers the use button.
                if (decoItem.status == 1
                        && AppConfig.NightModeConfig.getReadBackgroundType(ReaderApplication
                                .getApplicationImp()) == 8) {
                    tv_confirm.setText(ReaderApplication.getApplicationImp()
                            .getResources()
                            .getString(R.string.rank_gift_confirm_using));
                    tv_confirm.setEnabled(false);
                } else {
                    tv_confirm
                            .setText(ReaderApplication.getApplicationImp()
                                    .getResources()
                                    .getString(
                                            R.string.rank_gift_confirm_ready_to_use));
                    tv_confirm.setEnabled(true);
                }
                // A new listener is set on each bind so that it captures this position's decoItem
                // and tv_confirm.
                tv_confirm.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        if (decoItem != null) {
                            // prepare runs first with a ConfirmListener. onStart shows the setting
                            // text and disables the button, and onFinish either submits the choice
                            // with type 1 or posts 10004.
                            decoItem.prepare(ReaderApplication
                                    .getApplicationImp(), new ConfirmListener() {

                                @Override
                                public void onStart() {
                                    tv_confirm
                                            .setText(ReaderApplication.getApplicationImp()
                                                    .getResources()
                                                    .getString(
                                                            R.string.rank_gift_confirm_setting));
                                    tv_confirm.setEnabled(false);
                                }

                                @Override
                                public void onFinish(boolean flag) {
                                    // A failed prepare never reaches the server. The 10004 message
                                    // redraws the grid and restores the button.
                                    if (flag) {
                                        submitConfirm(
                                                decoItem,
                                                1);
                                    } else {                                     
                                        getHandler().sendEmptyMessage(
                                                10004);
                                    }
                                }

                            });
                        }
                    }

                });
            }
            return convertView;
        }

        @Override
        public int getCountForHeader(int header) {
            return 0;
        }

        @Override
        public int getNumberOfSections() {
            return 0;
        }

        @Override
        public View getHeaderView(int section, View convertView,
                ViewGroup parent) {
            return null;
        }

    }

    /**
     * Sends the dress-on request with the item's type and id plus the given type.
     */
    private void submitConfirm(final BaseDecoItem item, int type) {
        DressOnDecoTask task = new DressOnDecoTask(
                new ProtocolTaskListener() {

                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerTask,
                            String strData, long timeCost) {
                        try {
                            JSONObject json = new JSONObject(strData);
                            if (json != null) {
                                int code = json.optInt("code", -1);
                                // Codes 0 and -4 both count as success and post 10000605 with the
                                // item. Any other code posts 10000608, and a missing code reads as
                                // -1.
                                if (0 == code || -4 == code) {
                                    Message msg = getHandler()
                                            .obtainMessage(
                                                    10000605);
                                    msg.obj = item;
                                    getHandler().sendMessage(msg);
                                } else {
                                    getHandler()
                                            .sendEmptyMessage(
                                                    10000608);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e("Error", e.getMessage());
                            getHandler()
                                    .sendEmptyMessage(
                                            10000608);

                        }
                    }

                    @Override
                    public void onConnectionError(
                            ReaderProtocolTask readerTask, Exception exp) {
                        // Connection errors post 10004 rather than 10000609, so the grid stays
                        // visible and only a toast appears.
                        Logger.e("Error", exp.getMessage());
                        getHandler().sendEmptyMessage(
                                10004);
                    }
                }, item.type, item.id, type);

        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Persists the chosen item for the logged-in user, then walks decoList. Items whose id matches
     * get status 1 and every other item gets 0, and each match logs a stat event with the id as
     * origin.
     */
    private void saveResult(final DecoItem item) {
        AppConfig.AvatarDecoStore.saveDeco(LoginManager.getLoginUser(), item);
        for (int i = 0; decoList != null && i < decoList.size(); i++) {
            DecoItem curr = decoList.get(i);

            // Items are matched by id, not by reference. The message's item may be a different
            // object from the list entry, for example after a reload.
            if (item != null && curr != null && item.id == curr.id) {
                curr.status = 1;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("origin", String.valueOf(curr.id)); // 礼物ID
                RDM.stat("event_Z144", param, ReaderApplication
                        .getApplicationImp());
            } else if (curr != null) {
                curr.status = 0;
            }
        }
        // getView checks type 8 together with status 1, so without this call the chosen card would
        // not show the in-use label.
        AppConfig.NightModeConfig.setReadBackgroundType(ReaderApplication
                .getApplicationImp(), 8);        
        
        if (adapter != null) {
            // The adapter is pointed back at decoList and refreshed so the new status values
            // appear at once.
            adapter.setItems(decoList);
            adapter.notifyDataSetChanged();
        }

        // 更新阅读页的皮肤
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(
                new Intent("BROADCAST_DECO_READING_BG_UPDATE"));    

    }
    
    /**
     * Supplies the no-more tip text that initUI places under the grid.
     */
    @Override
    public String getMoreTipText(){
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.rank_readpage_bg_deco_no_more_tip);
    }

}
