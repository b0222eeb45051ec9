/*
 * Base fragment for decoration-list screens. It turns message 10000609 into a failure layout on
 * the host activity and passes other messages to its parent handler. The loading hooks,
 * pullDecoList and getMoreTipText are empty defaults for subclasses to override.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.qq.reader.module.bookstore.qnative.activity.NativeRankDecoActivity;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

public class RankDecoBaseFragment extends BaseFragment{
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 10000609:          
            showFailedLayout(true);            
            break;

        default:
            return super.handleMessage(msg);
        }
        return true;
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
    
    public void pullDecoList(){
           
    }
    
    /**
     * Forwards only when the fragment is attached to a NativeRankDecoActivity. When getActivity
     * returns null or another activity hosts the fragment, the call does nothing.
     */
    public void showFailedLayout(boolean flag){
        FragmentActivity fragmentActivity = this.getActivity();
        if(fragmentActivity != null){
            if(fragmentActivity instanceof NativeRankDecoActivity){
                ((NativeRankDecoActivity)fragmentActivity).showFailedLayout(flag);
            }
            
        }         
    }
    
    public String getMoreTipText(){
        return "";
    }
}
