/*
 * Rebuilds the card list of a book-list page after each load and handles the "delete_booklist"
 * function. handleNewData lets the parent finish its own handling, then discards the cards the
 * parent built and rebuilds them from the page's MyBookListModel. Every card gets this fragment as
 * its event listener, so a card's function bundle comes back to doFunction here. A delete is
 * confirmed in a dialog and then either drops the local draft and reloads at once, or sends a
 * server request and reloads once an answer arrives; either way tryObtainDataWithNet(false, true)
 * runs and handleNewData builds the list again.
 */
package com.qq.reader.module.booklist.mybooklist.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListEditManager;
import com.qq.reader.module.booklist.mybooklist.card.MyBookListCard;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.booklist.mybooklist.page.MyBookListPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.view.AlertDialog;

import java.util.List;

/**
 * The user's own book lists: a top card (quota, rights) and one card per list, the local draft
 * first, made from the page's model. A long press on a list asks to delete it ("delete_booklist").
 * Another user's or an author's lists show their list cards alone.
 */
public class NativePageFragmentForMyBookList extends NativePageFragmentforOther {

    @Override
    protected void handleNewData(NativePageBase page, boolean isFromNet) {
        super.handleNewData(page, isFromNet);
        // Pages of any other kind keep the cards the parent built.
        if (!(mHoldPage instanceof MyBookListPage)) {
            return;
        }
        MyBookListModel model = ((MyBookListPage) mHoldPage).getModel();
        List<BaseCard> cards = mHoldPage.getCardList();
        // The page's own list is cleared in place so the rebuilt cards replace the parent's. With
        // a null model the page is left with no cards at all.
        cards.clear();
        if (model == null) {
            return;
        }
        // Only the owner's view gets the top card and the draft card; for other users the list
        // cards stand alone.
        if (!((MyBookListPage) mHoldPage).isOthers()) {
            MyBookListCard top = new MyBookListCard("my_book_list_top");
            top.setIsTop(true);
            top.setMyBookListModel(model);
            cards.add(top);
            BookList draft = BookListEditManager.getInstance().loadDraft();
            // A draft with a positive id is skipped. The one that is shown is marked with status
            // 101 before its card is added, so it sits right after the top card and before the
            // server lists.
            if (draft != null && draft.getId() <= 0) {
                draft.setStatus(101);
                cards.add(listCard(draft, model));
            }
        }
        for (BookList list : model.getBookLists()) {
            cards.add(listCard(list, model));
        }
        // Listeners are set only after every card is added, so the top, draft and list cards all
        // report to this fragment.
        for (BaseCard card : cards) {
            card.setEventListener(this);
        }
    }

    /**
     * Each list card shares the same model instance as the top card rather than a copy.
     */
    private static MyBookListCard listCard(BookList list, MyBookListModel model) {
        MyBookListCard card = new MyBookListCard("my_book_list");
        card.setBookList(list);
        card.setMyBookListModel(model);
        return card;
    }

    @Override
    public void doFunction(Bundle bundle) {
        // A null bundle or any other function goes to the parent unchanged.
        if (bundle == null || !"delete_booklist".equals(bundle.getString("function"))) {
            super.doFunction(bundle);
            return;
        }
        final boolean draft = bundle.getBoolean("delete_booklist_is_draft");
        // Reads -1 when the bundle carries no id, and that value is passed on as it is.
        final long id = bundle.getLong("delete_booklist_id", -1);
        // Without an attached activity there is nothing to host the dialog, so the request ends
        // with no prompt.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.AlertDialogBuilder(getActivity())
                .setTitle("删除书单")
                .setMessage("删除后不可恢复，确定删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting the draft is local only; the reload that follows rebuilds the
                        // cards, and loadDraft no longer yields that draft for a card.
                        if (draft) {
                            BookListEditManager.getInstance().deleteDraft();
                            tryObtainDataWithNet(false, true);
                        } else {
                            deleteFromServer(id);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * The URL is the base followed by the list id, so id 42 gives BOOK_LIST_DELETE_URL + "42". Any
     * answer that arrives, whatever its content, triggers a reload, which is posted to mHandler so
     * it runs on that handler's thread rather than in the network callback.
     */
    private void deleteFromServer(long id) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tryObtainDataWithNet(false, true);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
            }
        });
        task.setUrl(AppConfig2.BOOK_LIST_DELETE_URL + id);
        TaskScheduler.getInstance().addTask(task);
    }
}
