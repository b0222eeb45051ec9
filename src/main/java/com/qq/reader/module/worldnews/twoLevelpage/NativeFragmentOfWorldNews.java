/*
 * Fragment that shows the world-news list and ties the network fetch, the database loader and user
 * actions together. Each network fetch also queues a WorldNewsDataLoader, which reports back
 * through mHandler. handleMessageImp routes the result codes: it redraws, prepends newer cards,
 * replaces the held page with database results, or shows the failed page. Deleting a message goes
 * through doFunction, which asks for confirmation, queues DelWorldNewsTask and removes the card
 * locally. On destroy the fragment clears the manager's blocked ids and records the visit time.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.List;

public class NativeFragmentOfWorldNews extends NativePageFragmentforOther {

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        // Records one statistics event each time the page preloads.
        RDM.stat("event_Z641", null, this.getApplicationContext());
    }

    @Override
    protected void tryObtainDataWithNet(boolean firstPage, boolean manual) {
        // The superclass runs the network request; the loader queued next runs separately on the
        // task scheduler and posts its results to mHandler as messages.
        super.tryObtainDataWithNet(firstPage, manual);
        WorldNewsDataLoader loader = new WorldNewsDataLoader(mHoldPage.getPageArgs(),mHandler);
        TaskScheduler.getInstance().addTask(loader);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean eventHandled = false;
        switch (msg.what) {
            // Code 111 toasts and then calls doFunction with function_type 3. That bundle has no
            // message_id, so no delete dialog appears.
            case 111: {
                ReaderToast.makeText(this.getApplicationContext(), "登录态失效，请重新登录", Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 3);
                doFunction(bundle);
                eventHandled = true;
                break;
            }
            case 7000002: {
                refresh();
                eventHandled = true;
                break;
            }
            case 500000: {
                hideLoadingPage();
                notifyData();
                // the network's news are saved on the database queue; read back behind that save,
                // the list then holds them with the news kept before
                TaskScheduler.getInstance().addTask(new WorldNewsDataLoader(mHoldPage.getPageArgs(), mHandler));
                eventHandled = true;
                break;
            }
            // Builds the held page only if none exists yet (see loadHeldPage).
            case 500002: {
                loadHeldPage();
                eventHandled = true;
                break;
            }
            case 500005: {
                loadNextPage();
                eventHandled = true;
                break;
            }
            // The instanceof test also rejects null. The list is redrawn only when prependCards
            // reports that cards were added.
            case 500001: {
                if(msg.obj!=null && msg.obj instanceof WorldNewsPage){
                    boolean  hasnew = ((WorldNewsPage)mHoldPage).prependCards((NativePage)msg.obj);
                    if(hasnew){
                        notifyData();
                    }
                }
                eventHandled = true;
                break;
            }
            case 500012: {
                mPullDownView.setRefreshing(false);
                if(msg.obj!=null && msg.obj instanceof WorldNewsPage && ((NativePage)msg.obj).getCardList().size()>0){
                    // The held page is replaced only by a WorldNewsPage with news (an empty
                    // database keeps what the network gave); otherwise it is kept as is, but
                    // loading is still hidden and the list redrawn.
                    mHoldPage.copyFrom((NativePage)msg.obj);
                }
                hideLoadingPage();
                notifyData();
                eventHandled = true;
                break;
            }
            // Failure stops the pull-down spinner before showing the failed page over the held
            // page.
            case 500004: {
                mPullDownView.setRefreshing(false);
                showFailedPage((NativePageBase) mHoldPage);
                eventHandled = true;
                break;
            }
        }
        // Codes not listed here return false, leaving them unhandled by this method.
        return eventHandled;
    }


    /**
     * Does nothing when a page is already held. Otherwise it creates the page from the entry
     * bundle and starts a non-first-page fetch, or, without a bundle, just redraws and hides the
     * loading view.
     */
    private void loadHeldPage(){
        if (mHoldPage!=null) return;

        if (this.enterBundle != null) {
            mHoldPage = NativePageFactory.getInstance().createPage(this.enterBundle, this);
            tryObtainDataWithNet(false, false);
        } else {
            notifyData();
            hideLoadingPage();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown; the stored visit time is the current wall-clock time
        // in milliseconds.
        WorldNewsManager.getInstance().clearBlockedIds();
        AppConfig.WorldNewsSetting.setLastVisitTime(System.currentTimeMillis());
    }

    @Override
    public void doFunction(final Bundle bundle) {
        super.doFunction(bundle);
        // Only a message's delete asks to confirm; other functions (login expired, reload) don't.
        if (bundle == null || !bundle.containsKey("message_id")) {
            return;
        }
        new AlertDialog.AlertDialogBuilder(getActivity())
                .setIcon(R.drawable.alert_dialog_icon).setTitle("删除")
                .setMessage("删除本条消息吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        // A missing id reads as -1, and the mid>0 check then skips both the delete
                        // task and the local removal.
                        long mid = bundle.getLong("message_id",-1);
                        if(mid>0){
                            // The delete task is queued before the card is removed locally. The
                            // list changes without waiting for the task's outcome.
                            TaskScheduler.getInstance().addTask(new DelWorldNewsTask(mid));
                            List<BaseCard> cardList = mHoldPage.getCardList();
                            for(BaseCard card : cardList){
                                String cardId = card.getCardId();
                                // Card ids are matched against the decimal text of mid, so mid 42
                                // matches a card whose id is "42".
                                if(String.valueOf(mid).equals(cardId)){
                                    cardList.remove(card);
                                    mAdapter.updateCardList();
                                    notifyData();
                                    // Leaves the loop right after the removal, so iteration never
                                    // continues over the changed list and only the first matching
                                    // card is removed.
                                    break;
                                }
                            }
                        }


                    }}).setNegativeButton("取消", null).create().show();



    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

}
