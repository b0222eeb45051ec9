/*
 * Lets the user pick a user-center background decoration from a grid and applies the choice
 * through network tasks. When the view is created, it finds its views, seeds decoList with a local
 * default entry (id -1001) and queues a list request. The network callbacks report back by posting
 * messages to the fragment's handler, and handleMessage does all list and view updates. A
 * successful list reply rebuilds decoList as the default entry followed by the server items,
 * corrects which entry is marked in use, and binds a fresh BgAdapter. Tapping a cell's button
 * queues a reset or a dress-on request, and a success reply goes through saveResult, which marks
 * that entry as in use, refreshes the grid and sends a local broadcast.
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
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.module.feed.mypreference.StickyHeadersAdapter;
import com.qq.reader.plugin.deco.DecoItem3;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the base fragment's hooks: getMoreTipText, pullDecoList, the three load callbacks and
 * handleMessage. Message codes without a case here fall through to the base class handler.
 */
public class UserCenterBGSelectFragment extends RankDecoBaseFragment
{
    
    /**
     * Largest list size at which the no-more tip is shown, so the default entry plus at most one
     * server item counts as not filling the screen.
     */
    private final int COUNT_OF_FULL_SCREEN = 2;
    
    /**
     * Backing list shared by handleMessage, fixUsingState and saveResult, and held by the adapter
     * as the same reference. Index 0 is the default entry, because every rebuild starts from
     * initDefaultData before server items are appended.
     */
    private ArrayList<DecoItem3> decoList;
    
    private View rootView;
    
    private StickyGridHeadersGridView gridview;
    
    private BgAdapter adapter;
    
    /**
     * Container of the no-more tip text; only its visibility changes after initUI, in
     * updateDecoList.
     */
    private View more_tip_view;
    
    @Override
    public boolean handleMessage(Message msg)
    {
        // Each case is posted by a listener in pullDecoList, submitReset or submitConfirm.
        // Returning true consumes the message so the base class does not see it.
        switch (msg.what)
        {
            // Posted when a reply fails to parse, carries a nonzero code, or has an empty
            // dressList. Only a toast is shown; decoList and the grid stay as they were.
            case 10000608 :
                ReaderToast
                        .makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp()
                                        .getString(
                                                R.string.common_net_error),
                                Toast.LENGTH_SHORT).show();
                return true;
            case 10000602 :
                // Starting from a fresh default-only list means a repeated pull replaces the
                // earlier server items instead of appending to them. fixUsingState runs after
                // addAll so it sees which server item is already in use, and before updateDecoList
                // so the adapter binds the corrected states.
                initDefaultData();
                decoList.addAll((ArrayList<DecoItem3>) msg.obj);
                fixUsingState();
                updateDecoList(decoList);
                showFailedLayout(false);
                return true;
            // Success of submitReset: msg.obj is the default entry, so saveResult marks the
            // default as in use and clears every other entry.
            case 10000607 :
                saveResult((DecoItem3) msg.obj);
                ReaderToast
                        .makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.usercenter_bg_set_success_tip),
                                Toast.LENGTH_SHORT).show();
                return true;
            // Success of submitConfirm, handled exactly like a reset, with msg.obj being the
            // chosen server item.
            case 10000605 :
                saveResult((DecoItem3) msg.obj);
                ReaderToast
                        .makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.usercenter_bg_set_success_tip),
                                Toast.LENGTH_SHORT).show();
                return true;
            // Posted by both submit tasks when the request itself fails rather than returning a
            // bad reply.
            case 10004 :
                ReaderToast
                        .makeText(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp()
                                        .getString(
                                                R.string.net_not_available),
                                Toast.LENGTH_SHORT).show();
                return true;
            default :
                break;
        }
        return super.handleMessage(msg);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view built by super is not used; this fragment returns its own layout, inflated with
        // the application context and no parent.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = View.inflate(ReaderApplication.getApplicationImp(),
                R.layout.user_center_bg_select_layout, null);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI finds gridview and more_tip_view, which updateDecoList later
        // dereferences, and initDefaultData makes decoList non-null before any reply is handled.
        initUI();
        initDefaultData();
        pullDecoList();
    }
    
    private void initUI()
    {
        gridview = (StickyGridHeadersGridView) rootView
                .findViewById(R.id.gridview_bg_list);
        more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);
        TextView tv_moreTip = (TextView) more_tip_view
                .findViewById(R.id.tv_more_tip);
        // Set once here; later code only toggles the tip container's visibility.
        tv_moreTip.setText(getMoreTipText());
    }
    
    private void initDefaultData()
    {
        // Built locally with no server data, this entry is recognised in getView, fixUsingState
        // and saveResult only by the id -1001.
        DecoItem3 decoItem3 = new DecoItem3();
        decoItem3.id = -1001;//表示为系统默认样式
        
        // A new list object is created rather than the old one cleared, so an adapter bound to the
        // previous list keeps its items until updateDecoList binds a new adapter.
        decoList = new ArrayList<>();
        decoList.add(decoItem3);
    }
    
    @Override
    public String getMoreTipText()
    {
        String moreTipText = ReaderApplication
                .getApplicationImp()
                .getResources()
                .getString(R.string.rank_usercenter_bg_deco_no_more_tip);
        return moreTipText;
    }
    
    /**
     * The three loading hooks are left empty, so nothing extra is shown while the list request
     * runs.
     */
    @Override
    public void onPreLoad()
    {
        
    }
    
    @Override
    public void onLoading()
    {
    }
    
    @Override
    public void onLoadFinished()
    {
    }
    
    @Override
    public void pullDecoList()
    {
        // The reply is parsed inside the listener, and the result is handed to handleMessage via
        // the handler, so no view is touched inside the callback.
        DecoListTask task = new DecoListTask(203,
                new ProtocolTaskListener()
                {
                    
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task,
                            String result, long taskId)
                    {
                        
                        try
                        {
                            // An empty reply posts nothing, leaving the grid as it was.
                            if (!TextUtils.isEmpty(result))
                            {
                                JSONObject bgJo = new JSONObject(result);
                                if (bgJo != null)
                                {
                                    // A missing code is read as -1 and treated like any other
                                    // nonzero code.
                                    int code = bgJo.optInt("code", -1);
                                    if (code == 0)
                                    {
                                        JSONArray jsonArr = bgJo
                                                .optJSONArray("dressList");
                                        if (jsonArr != null && jsonArr.length() > 0)
                                        {
                                            // Each array element becomes one DecoItem3, kept in
                                            // server order. For example, a dressList of three
                                            // items gives a bgList of three, and a decoList of
                                            // four once handleMessage prepends the default entry.
                                            ArrayList<DecoItem3> bgList = new ArrayList<>();
                                            int maxLen = jsonArr.length();
                                            for (int k = 0; k < maxLen; k++)
                                            {
                                                JSONObject itemJo = jsonArr
                                                        .optJSONObject(k);
                                                DecoItem3 item = new DecoItem3();
                                                item.parseData(itemJo);
                                                bgList.add(item);
                                            }
                                            Message msg = getHandler()
                                                    .obtainMessage(
                                                            10000602);
                                            msg.obj = bgList;
                                            getHandler().sendMessage(msg);
                                        }
                                        else
                                        {
                                            getHandler().sendEmptyMessage(
                                                    10000608);
                                        }
                                        
                                    }
                                    else
                                    {
                                        getHandler().sendEmptyMessage(
                                                10000608);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A parsing exception is logged and reported with the same code as a
                            // bad reply.
                            Logger.e("Error", e.getMessage());
                            getHandler().sendEmptyMessage(
                                    10000608);
                        }
                        
                    }
                    
                    @Override
                    public void onConnectionError(ReaderProtocolTask task,
                            Exception exception)
                    {
                        Logger.e("Error", exception.getMessage());
                        // A transport failure posts 10000609, which has no case in handleMessage
                        // and so is passed to the base class handler.
                        getHandler().sendEmptyMessage(
                                10000609);
                    }
                    
                });
        TaskScheduler.getInstance().addTask(task);
    }
    
    private void updateDecoList(ArrayList<DecoItem3> decoList)
    {
        // Sticky headers are turned off, matching BgAdapter, which reports no headers.
        gridview.setAreHeadersSticky(false);
        // A new adapter is created on every successful pull; saveResult later reuses it through
        // setItems and notifyDataSetChanged.
        adapter = new BgAdapter(decoList);
        gridview.setAdapter(adapter);
        // Example: the default entry plus one server item gives size 2, which is at most
        // COUNT_OF_FULL_SCREEN, so the tip shows. With two server items the size is 3 and the tip
        // is hidden.
        if (decoList != null && decoList.size() <= COUNT_OF_FULL_SCREEN)
        {
            more_tip_view.setVisibility(View.VISIBLE);
        }
        else
        {
            more_tip_view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Binds DecoItem3 entries to grid cells and reports no headers, so the sticky-header grid
     * shows only cells.
     */
    private class BgAdapter extends BaseAdapter implements StickyHeadersAdapter
    {
        
        private ArrayList<DecoItem3> items;
        
        public BgAdapter(ArrayList<DecoItem3> items)
        {
            this.items = items;
        }
        
        /**
         * Used by saveResult to point the adapter at the current decoList before redrawing.
         */
        public void setItems(ArrayList<DecoItem3> items)
        {
            this.items = items;
        }
        
        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            
            // Out-of-range positions yield null instead of throwing, and getView then returns the
            // cell without binding it.
            return (items != null && position < items.size()) ? items
                    .get(position) : null;
        }
        
        @Override
        public long getItemId(int position)
        {
            
            // Positions serve as ids, so an id names a slot, not a particular decoration, across
            // rebuilds.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Cells are recycled, so every view below is re-set on each bind, including the click
            // listener, which must capture this position's item.
            if (convertView == null)
            {
                convertView = View.inflate(
                        ReaderApplication.getApplicationImp(),
                        R.layout.user_center_bg_select_item, null);
            }
            ImageView img_bg = (ImageView) convertView
                    .findViewById(R.id.img_bg);
            TextView tv_source = (TextView) convertView
                    .findViewById(R.id.tv_source);
            TextView tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            TextView tv_confirm = (TextView) convertView
                    .findViewById(R.id.tv_confirm);
            
            final DecoItem3 item = (DecoItem3) getItem(position);
            if (null != item)
            {
                // The default entry has no image URL. It shows a bundled drawable and a fixed
                // name, and its button label depends only on usingState.
                if (item.id == -1001)
                {//表示为系统默认样式
                    img_bg.setImageResource(R.drawable.rank_bg_select_default);
                    tv_source.setVisibility(View.GONE);
                    tv_name.setText(ReaderApplication
                            .getApplicationImp()
                            .getResources()
                            .getString(
                                    R.string.rank_gift_user_center_bg_name_default));
                    if (item.usingState == 1)
                    {//正在使用
                        tv_confirm
                                .setText(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.rank_gift_confirm_using));
                        // Disabling the button keeps the entry already in use from being applied
                        // again.
                        tv_confirm.setEnabled(false);
                    }
                    else
                    {//恢复默认
                        tv_confirm
                                .setText(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.rank_gift_confirm_back_to_default));
                        tv_confirm.setEnabled(true);
                    }
                    // The listener is replaced even when the button is disabled, so a recycled
                    // cell never keeps another item's action.
                    tv_confirm.setOnClickListener(new DebouncedClickListener()
                    {
                        
                        @Override
                        public void onDebouncedClick(View v)
                        {
                            // The reset request carries no item id; item only travels back through
                            // the handler to saveResult.
                            submitReset(item);
                        }
                    });
                }
                else
                {
                    ImageLoader.getInstance(UserCenterBGSelectFragment.this).displayImage(item.imageUrl,
                            img_bg, ImageOptions.getInstance().getDefaultOptions());
                    // Hidden first because a recycled cell may still show the previous item's
                    // source label; it is shown again only for a non-empty sourceText.
                    tv_source.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(item.sourceText))
                    {
                        tv_source.setText(item.sourceText);
                        tv_source.setVisibility(View.VISIBLE);
                    }
                    // sourceType 1 and 2 each pick a background color; any other value leaves the
                    // background as the layout or the previously bound item left it.
                    if (item.sourceType == 1)
                    {
                        tv_source
                                .setBackgroundColor(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getColor(
                                                R.color.rank_icon_source_type_upgrade));
                    }
                    else if (item.sourceType == 2)
                    {
                        tv_source
                                .setBackgroundColor(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getColor(
                                                R.color.rank_icon_source_type_bonus));
                    }
                    tv_name.setText(item.name);
                    if (item.usingState == 1)
                    {//正在使用
                        tv_confirm
                                .setText(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.rank_gift_confirm_using));
                        tv_confirm.setEnabled(false);
                    }
                    else
                    {
                        tv_confirm
                                .setText(ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(
                                                R.string.rank_gift_confirm_ready_to_use));
                        tv_confirm.setEnabled(true);
                    }
                    tv_confirm.setOnClickListener(new DebouncedClickListener()
                    {
                        
                        @Override
                        public void onDebouncedClick(View v)
                        {
                            // typeId 1 is passed on to DressOnDecoTask together with the item's
                            // decoType and id.
                            submitConfirm(item, 1);
                        }
                    });
                }
            }
            return convertView;
        }
        
        @Override
        public int getHeaderId(int position)
        {
            // Headers are not used: every position shares header id 0, the header count is 0, and
            // no header view is built.
            return 0;
        }
        
        @Override
        public View getHeaderView(int position, View convertView,
                ViewGroup parent)
        {
            return null;
        }
        
        @Override
        public int getNumberOfHeaders()
        {
            return 0;
        }
        
    }
    
    /**
     * Restores the default background. The passed deco is the default entry and is used only to
     * report success back through message 10000607.
     */
    private void submitReset(final DecoItem3 deco)
    {
        DressOnDecoTask task = new DressOnDecoTask(
                new ProtocolTaskListener()
                {
                    
                    @Override
                    public void onConnectionError(ReaderProtocolTask task,
                            Exception exception)
                    {
                        // Unlike submitConfirm, this path posts the error message without logging
                        // the exception.
                        getHandler().sendEmptyMessage(10004);
                    }
                    
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask task, String result, long taskId)
                    {
                        try
                        {
                            // Any parse error falls into the catch below and posts the generic
                            // failure code.
                            JSONObject jo = new JSONObject(result);
                            if (jo != null)
                            {
                                int code = jo.optInt("code", -1);
                                if (code == 0)
                                {
                                    Message msg = getHandler().obtainMessage(
                                            10000607);
                                    msg.obj = deco;
                                    getHandler().sendMessage(msg);
                                }
                                else
                                {
                                    getHandler().sendEmptyMessage(
                                            10000608);
                                }
                            }
                            
                        }
                        catch (Exception e)
                        {
                            Logger.e("Error", e.getMessage());
                            getHandler().sendEmptyMessage(
                                    10000608);
                        }
                        
                    }
                    
                }, 203);
        TaskScheduler.getInstance().addTask(task);
    }
    
    /**
     * Applies a server item by sending its decoType, its id and the given typeId. On code 0 the
     * same item is posted back with 10000605 so saveResult can mark it.
     */
    private void submitConfirm(final DecoItem3 deco, int typeId)
    {
        DressOnDecoTask task = new DressOnDecoTask(
                new ProtocolTaskListener()
                {
                    
                    @Override
                    public void onConnectionError(ReaderProtocolTask task,
                            Exception exception)
                    {
                        Logger.e("Error", exception.getMessage());
                        getHandler().sendEmptyMessage(10004);
                    }
                    
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask task, String result, long taskId)
                    {
                        try
                        {
                            JSONObject jo = new JSONObject(result);
                            if (jo != null)
                            {
                                int code = jo.optInt("code", -1);
                                if (code == 0)
                                {
                                    Message msg = getHandler().obtainMessage(
                                            10000605);
                                    msg.obj = deco;
                                    getHandler().sendMessage(msg);
                                }
                                else
                                {
                                    getHandler().sendEmptyMessage(
                                            10000608);
                                }
                            }
                            
                        }
                        catch (Exception e)
                        {
                            Logger.e("Error", e.getMessage());
                            getHandler().sendEmptyMessage(
                                    10000608);
                        }
                        
                    }
                }, deco.decoType, deco.id, typeId);
        TaskScheduler.getInstance().addTask(task);
    }
    
    private void saveResult(DecoItem3 targetDecoItem3)
    {
        // Marks every entry whose id matches the target as in use and clears all others, skipping
        // null entries. A null target clears every entry.
        for (int i = 0; decoList != null && i < decoList.size(); i++)
        {
            DecoItem3 temp = decoList.get(i);
            if (targetDecoItem3 != null && temp != null
                    && targetDecoItem3.id == temp.id)
            {
                temp.usingState = 1;
                //埋点上报,Z143
                HashMap<String, String> dataMap = new HashMap<String, String>();
                // The statistics event records which id was applied, including -1001 when the
                // default entry is restored.
                dataMap.put("origin", String.valueOf(temp.id));
                RDM.stat("event_Z143", dataMap, ReaderApplication
                        .getApplicationImp());
            }
            else if (temp != null)
            {
                temp.usingState = 0;
            }
        }
        // Points the adapter at decoList and redraws so button labels and enabled states reflect
        // the new usingState values.
        if (adapter != null)
        {
            adapter.setItems(decoList);
            adapter.notifyDataSetChanged();
        }
        //发送广播更新背景
        Intent intent = new Intent("BROADCAST_USER_CENTER_BG_UPDATE");
        // The broadcast carries only its action string, with no extras attached.
        LocalBroadcastManager.getInstance(
                ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }
    
    /**
     * 默认样式置为使用中；若其他背景正在使用，则取消默认样式的使用状态
     * 
     */
    private void fixUsingState()
    {
        // The default entry sits at index 0 after initDefaultData, so defaultItem is already set
        // when a later in-use server item clears it. Example: [default, A with usingState 0, B
        // with usingState 1] ends with default 0, A 0 and B 1. If no server item is in use, the
        // default stays at 1.
        DecoItem3 defaultItem = null;
        int index = 0;
        while (decoList != null && index < decoList.size())
        {
            DecoItem3 temp = decoList.get(index);
            if (temp != null && temp.id == -1001)
            {
                temp.usingState = 1;
                defaultItem = temp;
            }
            else if (temp != null && temp.id != -1001 && temp.usingState > 0)
            {
                defaultItem.usingState = 0;
            }
            index++;
        }
    }
}
