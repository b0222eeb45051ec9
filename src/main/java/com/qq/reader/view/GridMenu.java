/*
 * Binds a MenuTabAdapter to a GridView and forwards item, selection, listener and refresh calls to
 * it, skipping most of them when the adapter is null.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

public class GridMenu{
    
    private GridView grid;
    
    private MenuTabAdapter adapter;
    
    private Context context;
    
    public GridMenu(Activity context, GridView grid, MenuTabAdapter adapter){
        this.context = context;
        this.grid = grid;
        this.adapter = adapter;
        this.grid.setAdapter(this.adapter);
    }
    public void setItemListener(ItemSelectListener listener){
        if(this.adapter != null){
            this.adapter.setItemListener(listener);
        }
    }

    public void setColumns(int columns){
    	grid.setNumColumns(columns);
    }
    
    public void addItem(int id ,String name){
        if(this.adapter != null){
            this.adapter.add(id, name , null, false);
        }
    }

    /**
     * id must hold at least as many entries as name, because id[index] is read for each name, and
     * the adapter is not null-checked here. Columns are then set to id.length, so all items share
     * one row: three ids give three columns.
     */
    public boolean addItems(int[] id ,String[] name){
    	int index = 0;
    	for(String n : name){
    		this.adapter.add(id[index], n , null, false);
    		index++;
    	}
    	grid.setNumColumns(id.length);
    	return true;
    }
    
    public void clear(){
        if(this.adapter != null){
            this.adapter.clear();
        }
    }
    
    public void setVisible(boolean visible){
        grid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setSelectedIndex(int index){
        if(this.adapter != null){
            this.adapter.setSelectedIndex(index);
        }
    }
    
    public int getSelectedIndex(){
        // Reports 0 when there is no adapter, the same value a fresh or cleared adapter starts
        // with.
        return this.adapter != null ? this.adapter.getSelectedIndex() : 0;
    }
    
    public void refresh(){
        if(this.adapter != null){
            this.adapter.notifyDataSetInvalidated();
        }
    }
    
    
    public interface ItemSelectListener {
        void select(int id);
    }
}
