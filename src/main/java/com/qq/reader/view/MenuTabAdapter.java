/*
 * Feeds tab-style menu cells to a grid. Each entry is stored at the same index in parallel lists;
 * getView inflates or reuses a cell and styles it by selection and position; and a touch release
 * records the selection and reports the entry's id to the GridMenu listener. Selection is only
 * recorded here, so cells change their look when they are rebound, for example after
 * GridMenu.refresh.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

public class MenuTabAdapter extends BaseAdapter {

    private Context context;
    
    /**
     * titles, icons, ids, checked and flags are parallel lists: index i in each describes the same
     * entry, and getCount is taken from titles.
     */
    private List<String> titles;
    
    private List<Drawable> icons;
    
    private List<Integer> ids;
    
    private List<Boolean> checked;
    
    private List<Integer> flags;
    
    private int selectedIndex;
    
    private int itemLayoutId;
    
    private GridMenu.ItemSelectListener listener;
    
    @Override
    public Object getItem(int position)
    {
        return getTitle(position);
    }

    

    public MenuTabAdapter(Context context, int layoutId){
        this.context = context;
        this.titles = new ArrayList<String>();
        this.icons = new ArrayList<Drawable>();
        this.ids = new ArrayList<Integer>();
        this.checked = new ArrayList<Boolean>();
        this.flags = new ArrayList<Integer>();
        this.selectedIndex = 0;
        this.itemLayoutId = layoutId;
    }
    
    public void clear(){
        // The lists are replaced rather than emptied, and the selection goes back to 0; callers
        // must notify the grid themselves.
        this.titles = new ArrayList<String>();
        this.icons = new ArrayList<Drawable>();
        this.ids = new ArrayList<Integer>();
        this.checked = new ArrayList<Boolean>();
        this.flags = new ArrayList<Integer>();
        this.selectedIndex = 0;
    }
    
    public boolean add(int id, String title, Drawable icon, boolean checked){
        // ArrayList.add returns true, so the && chain runs all five adds and the lists stay the
        // same length; flags always gets -1.
        return this.titles.add(title) && this.icons.add(icon) && this.ids.add(id) && this.checked.add(checked) && this.flags.add(-1);
    }
    
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }
    
    public int getSelectedIndex(){
        return this.selectedIndex;
    }
    
    @Override
    public int getCount() {
        return this.titles.size();
    }
    
    public String getTitle(int position){
        return this.titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the caller's id, not the position; this id is what the listener receives on
        // selection.
        return this.ids.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflate = LayoutInflater.from(this.context);
            convertView = inflate.inflate(this.itemLayoutId, null);
        }
        // Set on every bind so the captured position matches the cell's current entry, even when
        // convertView is reused for another row.
        convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event. Only ACTION_UP with a listener set
				// selects, and a cancel does nothing.
				switch(event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					if (listener != null) {
	                    setSelectedIndex(position);
	                    listener.select((int) getItemId(position));
	                }
					break;
				}
				return true;
			}
        });

        TabHolder holder = new TabHolder(convertView);
        holder.setTitle(this.titles.get(position));
        holder.setSelectedState(this.selectedIndex == position);
        applyBackground(holder, position);
        return convertView;
    }
    
    
    /**
     * The first cell gets the left shape, the last the right shape and the rest the middle one. A
     * single entry is position 0, so it gets the left shape; with three entries, 0 is left, 1 is
     * mid and 2 is right.
     */
    private void applyBackground(TabHolder tab, int position){
        if(position == 0){
            tab.setBackgroundRes(R.drawable.bookshelf_tab_left_btn);
        }
        else if(position == this.titles.size() - 1){
            tab.setBackgroundRes(R.drawable.bookshelf_tab_right_btn);
        }
        else{
            tab.setBackgroundRes(R.drawable.bookshelf_tab_mid_btn);
        }
    }
    
    public void setItemListener(GridMenu.ItemSelectListener listener){
        this.listener = listener;
    }

    
    private class TabHolder 
    {
        private TextView title; 
        private ImageView badge; 
        
        public TabHolder(View layout){
            this.title = (TextView) layout.findViewById(R.id.menu_name); 
            this.badge = (ImageView) layout.findViewById(R.id.menu_new); 
        }
        
        public void setTitle(String name){
        	title.setText(name);
        	// This colour is overridden by setSelectedState, which getView calls after setTitle.
        	title.setTextColor(context.getResources().getColor(R.color.textcolor_black));
        }
        
        public void setSelectedState(boolean selected){
        	title.setSelected(selected);
        	if (selected) {
        		title.setTextColor(context.getResources().getColor(R.color.textcolor_white));
			}else {
				title.setTextColor(context.getResources().getColor(R.color.textcolor_black));
			}
        }
        
        public void setBackgroundRes(int res){
            title.setBackgroundResource(res);
        }
        
    }
}
