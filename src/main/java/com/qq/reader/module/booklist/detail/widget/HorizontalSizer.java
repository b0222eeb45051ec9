/*
 * Shows a horizontally scrolling row of check boxes, one per CategoryCountItem, each labelled with
 * the item's name and count, with at most one box (the one at selectPosition) checked. setData
 * copies the items into the view's own list and has the adapter rebind. Checking a different box
 * stores its position, rebinds every row so the old box unchecks, and reports the item to the
 * listener. getFirstItemPosition and getFirstItemOffset read the current scroll state, and
 * scrollToPositionWithOffset takes the same two values, so a caller can save the scroll state and
 * restore it later. The RecyclerView and its manager are built in the constructor, so every method
 * can be called right after construction.
 */
package com.qq.reader.module.booklist.detail.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.booklist.detail.model.CategoryCountItem;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSizer extends FrameLayout {
    private RecyclerView recyclerView;
    private SizerAdapter adapter;
    /**
     * The view owns this list. setData copies into it rather than keeping the caller's list, so
     * later changes to that list do not show until setData runs again.
     */
    private List<CategoryCountItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private OnItemSelectedListener itemSelectedListener;
    /**
     * Index of the checked item. It starts at 0, so the first item is checked on the first bind.
     * setData does not reset it, so after new data with fewer items it can point past the end, and
     * then no box is checked.
     */
    private int selectPosition = 0;

    public HorizontalSizer(Context context) {
        this(context, null);
    }

    public HorizontalSizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        adapter = new SizerAdapter();
        recyclerView = new RecyclerView(getContext(), null);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    /**
     * A null list keeps the current items but still triggers a rebind.
     */
    public void setData(List<CategoryCountItem> newItems){
        if(newItems != null){
            items.clear();
            items.addAll(newItems);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToPositionWithOffset(int position, int offset){
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public int getFirstItemPosition(){
        if(layoutManager == null)
            return 0;
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Left edge in pixels of the first visible item's view. Returns 0 when the manager or
     * that view is missing.
     */
    public int getFirstItemOffset(){
        if(layoutManager == null)
            return 0;
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstItem = layoutManager.findViewByPosition(firstItemPosition);
        if (firstItem != null) {
            return firstItem.getLeft();
        }
        return 0;
    }

    class SizerViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        int position;

        SizerViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.tv_name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Only checking a box other than the selected one counts here. Rebinding the
                    // box at selectPosition in bindItem also fires this listener, but there
                    // position equals selectPosition, so that case goes to the else branch. The
                    // rebind requested here runs on a later layout pass, after selectPosition has
                    // been updated, so the old box unchecks and the new one stays checked.
                    if(checked && position != selectPosition){
                        adapter.notifyDataSetChanged();
                        selectPosition = position;
                        // Making the checked box unclickable stops the user from unchecking it, so
                        // a selection always remains.
                        checkBox.setClickable(false);
                        if(itemSelectedListener != null){
                            // The item's id is passed as the first argument and its adapter
                            // position as the second.
                            itemSelectedListener.onItemSelected(items.get(position).getId(), position);
                        }
                    }else{
                        checkBox.setClickable(true);
                    }
                }
            });
        }
    }

    class SizerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SizerViewHolder) holder, position);
        }

        public SizerViewHolder createHolder(ViewGroup parent, int viewType) {
            return new SizerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.booklist_detail_sizer_item,
                    parent, false));
        }

        public void bindItem(SizerViewHolder holder, int position) {
            // This must be set before setChecked, because setChecked can fire the holder's
            // listener, which reads this position.
            holder.position = position;
            CheckBox checkBox = holder.checkBox;
            CategoryCountItem countItem = items.get(position);
            checkBox.setText(countItem.getName() + "(" + countItem.getCount() + ")");
            checkBox.setChecked(position == selectPosition);
            // This runs after setChecked so it overrides any clickable flag the listener set. For
            // example, binding the selected row fires the else branch, which sets clickable to
            // true, and this line sets it back to false.
            checkBox.setClickable(position != selectPosition);
            // The last item gets 16dp of right padding; every other item gets a 6dp gap.
            if(position == getItemCount() - 1){
                holder.itemView.setPadding(0, 0, DensityUtil.dp2px(16.0F), 0);
            }else{
                holder.itemView.setPadding(0, 0, DensityUtil.dp2px(6.0F), 0);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * This only moves the check and rebinds the rows; the listener is not called.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, int oldPositoin);
    }
}
