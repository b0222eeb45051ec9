/*
 * Feeds end-page cards to a RecyclerView and turns a tap on a card into navigation plus a stat
 * event. Each EndPageItem picks its own view type through the shared holder factory, the factory
 * builds the holder with the adapter's click listener, and the holder binds the item at its
 * position. On a click the listener stores a target URL in jumpUrl, then openTarget either runs
 * the jump at once or leaves it to the hosting ReaderPageActivity. The item list belongs to the
 * adapter, and setItems fills it without notifying, so callers redraw with refreshItems.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.readpage.business.endpage.view.item.AdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.BookItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageBookAdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.NextBookItem;
import com.qq.reader.module.readpage.business.endpage.view.holder.BaseEndpageViewHolder;
import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;
import com.qq.reader.readengine.model.IBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndPageAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private EndpageViewHolderFactory holderFactory = new EndpageViewHolderFactory();
    private List<EndPageItem> items = new ArrayList<>();
    private Boolean loading = false;
    private OnItemClickListener clickListener;
    /**
     * Written by the click listener just before openTarget; the navigation callback reads the
     * field when it runs, not when it is built, so a deferred callback uses whatever value the
     * field holds at that moment.
     */
    String jumpUrl;
    private IBook book;
    String bookId;

    public EndPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // One listener instance is handed to every holder; it dispatches on the item's type code,
        // casts to the matching subclass, and does nothing for codes other than 1 to 4.
        clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position, EndPageItem item) {
                int itemType = item.getItemType();
                Map<String,String> map = new HashMap<>();
                switch (itemType) {
                    case 1:
                        // Ad cards carry a ready URL; the other three cases build a detail-page
                        // URL from the book id, e.g. bookId 123 gives
                        // ...detail?bid=123&stat_params= followed by the item's stat params.
                        jumpUrl = ((AdItem)item).getJumpUrl();
                        openTarget();
                        map.clear();
                        map.put("aid",((AdItem)item).getAid());
                        map.put("origin",String.valueOf(((AdItem)item).getOrigin()));
                        RDM.stat("event_Z580",map, ReaderApplication.getApplicationImp());
                        break;
                    case 2:  //下一本
                        bookId = ((NextBookItem)item).getBookIdValue();
                        jumpUrl = "uniteqqreader://nativepage/book/detail?bid=" + bookId + "&stat_params=" + ((NextBookItem)item).getStatParams();
                        openTarget();
                        map.clear();
                        map.put("bid",((NextBookItem)item).getBookIdValue());
                        map.put("origin2",String.valueOf(((NextBookItem)item).getOrigin()));
                        RDM.stat("event_Z584",map, ReaderApplication.getApplicationImp());
                        break;
                    case 3:
                        bookId = ((BookItem)item).getBookId();
                        jumpUrl = "uniteqqreader://nativepage/book/detail?bid=" + bookId + "&stat_params=" + ((BookItem)item).getStatParams();
                        openTarget();
                        map.clear();
                        map.put("bid",((BookItem)item).getBookId());
                        map.put("origin2",String.valueOf(((BookItem)item).getOrigin()));
                        RDM.stat("event_Z586",map, ReaderApplication.getApplicationImp());
                        break;
                    case 4:
                        bookId = ((EndPageBookAdItem)item).getBookId();
                        // Unlike cases 2 and 3, this URL carries no stat_params.
                        jumpUrl = "uniteqqreader://nativepage/book/detail?bid=" + bookId;
                        openTarget();
                        map.clear();
                        map.put("bid",((EndPageBookAdItem)item).getBookId());
                        map.put("origin",String.valueOf(((EndPageBookAdItem)item).getOrigin()));
                        RDM.stat("event_Z582",map, ReaderApplication.getApplicationImp());
                        break;
                }
            }
        };
    }

    /**
     * Copies the entries into the adapter's own list, and null or empty input leaves it empty. No
     * notify is sent here, so the caller must trigger a redraw.
     */
    public void setItems(List<EndPageItem> data) {
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    public List<EndPageItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseEndpageViewHolder) holder, position);
    }

    /**
     * The factory receives the click listener so each holder can report taps back through it.
     */
    public BaseEndpageViewHolder createHolder(ViewGroup parent, int viewType) {
        return holderFactory.createViewHolder(context, viewType, inflater, parent,clickListener);
    }

    public void bindHolder(BaseEndpageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item asks the factory for its type, and createHolder later passes that type back to
        // the same factory, so both sides agree on the mapping.
        return items.get(position).getViewType(holderFactory);
    }

    /**
     * Pushes one state value into every item, then redraws all cards because any of them may look
     * different.
     */
    public void setItemState(int state){
        for (int i=0;i<items.size();i++)
        {
            items.get(i).setState(state);
        }
        notifyDataSetChanged();
    }

    /** Redraws every card (after the items or their colour changed). */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public IBook getBook() {
        return book;
    }

    public void setBook(IBook book) {
        this.book = book;
    }

    /**
     * The context must be a ReaderPageActivity and setBook must have been called, or this throws
     * before anything opens. If the activity shows its dialog, navigation waits for the activity to run the callback.
     * Otherwise it runs at once.
     */
    private void openTarget(){
        ReaderCallbacks.ActionCallback callback = new ReaderCallbacks.ActionCallback() {
            @Override
            public void onAction() {
                try {
                    // An empty URL skips navigation; any exception from the jump is printed and
                    // swallowed, so it does not propagate out of the callback.
                    if(!TextUtils.isEmpty(jumpUrl)){
                        URLCenter.excuteURL((Activity) context,  jumpUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("name", getBook().getBookName());
        if( ((ReaderPageActivity)context).showTtsDialogWithArgs(bundle)) {
            ((ReaderPageActivity)context).setResultCallback(callback);
        } else {
            callback.onAction();
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position,EndPageItem item);
    }
}
