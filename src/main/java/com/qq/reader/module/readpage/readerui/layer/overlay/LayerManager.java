/*
 * Holds an ordered list of PageLayer overlays and forwards visibility flags, drawing and handler
 * messages to each in list order. handleMessage gives every message to all layers, ignores their
 * results and returns false.
 */
package com.qq.reader.module.readpage.readerui.layer.overlay;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.readengine.kernel.PageContext;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

public class LayerManager  implements Handler.Callback {
    /**
     * Returned as is by getLayers, so callers fill this same list; drawAll follows its order, so
     * later layers paint over earlier ones.
     */
    protected List<PageLayer> layers=new ArrayList<>();
    private Handler handler = new WeakReferenceHandler( this );


    public Handler getHandler() {
        return handler;
    }


    public List<PageLayer> getLayers(){
        return layers;
    }

    public void setAllKeepHidden(Boolean hidden) {
        for (PageLayer layer : layers){
            layer.setKeepHidden( hidden );
        }
    }

    public void setAllPinnedHidden(boolean hidden) {
        for (PageLayer layer : layers){
            layer.setPinnedHidden( hidden );
        }
    }

    public void drawAll(Canvas canvas, PageContext pageContext){
        Logger2.log("TAG", "drawLayer");
        for (PageLayer layer : layers){
            layer.drawLayer( canvas,pageContext );
        }
    }

    @Override public boolean handleMessage(Message msg) {
        for (PageLayer layer : layers) {
            layer.handleLayerMessage( msg );
        }
        return false;
    }
}
