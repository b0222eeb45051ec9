/*
 * Base class for an overlay drawn on the reading page, whose view is shown only when the current
 * page list holds a page it accepts and neither hiding flag is set. onPageChanged finds the first
 * accepted item, records hasContent and calls onPageItemReady, then refreshes visibility unless
 * paused. drawLayer draws the view and drawExtra only when the active page is accepted. Subclasses
 * decide acceptance through isPageVisible, which returns false here, so the base class never draws
 * or shows its view.
 */
package com.qq.reader.module.readpage.readerui.layer.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.readengine.kernel.PageContext;
import com.qq.reader.readengine.kernel.PageEvents;
import com.qq.reader.readengine.kernel.ReadEngine;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.turnpage.TurnPageController;

public class PageLayer implements ReadPageLifecycle, PageEvents.PageEventListener, TurnPageController.TurnPageListener {
    protected LayerCallback callback;
    protected View view;
    protected boolean hasContent=false;
    protected boolean  keepHidden=false;
    protected boolean  pinnedHidden=false;
    /**
     * Set by onPause and cleared by onResume, and read in onPageChanged; volatile so a write on
     * one thread is seen on another.
     */
    private volatile boolean  paused =false;

    private Handler  handler;


    public PageLayer() {
    }

    /**
     * Setting true hides the view at once, but setting false does not show it again; it reappears
     * only at the next updateVisibility, such as on resume or a page change.
     */
    public void setKeepHidden(boolean keepHidden){
        this.keepHidden = keepHidden;
        if(this.keepHidden){
            setViewVisibility(View.INVISIBLE);
        }
    }

    public void setPinnedHidden(boolean pinnedHidden) {
        this.pinnedHidden = pinnedHidden;
        if (this.pinnedHidden){
            setViewVisibility(View.INVISIBLE);
        }
        else{
            updateVisibility();
        }
    }


    private Activity  activity;

    public View getView(){
        return view;
    }


    /**
     * 绘制本页
     * @param canvas
     * @param pageContext
     * @return 是否绘制成功
     */
    public boolean drawLayer(Canvas canvas, PageContext pageContext){
        // Returns false only when there is no view; an active page that isPageVisible rejects
        // draws nothing yet still returns true.
        if(view==null) {
            return false;
        }

        int activePageIndex = pageContext.getPagePosition();

        //如果本页有内容才画
        if(isPageVisible(activePageIndex)){
            drawView(canvas);
            drawExtra(canvas);
        }
        return true;
    }

    /**
     * 用于绘制默认View
     * @param canvas
     */
    protected void drawView(Canvas canvas) {
        view.draw(canvas);
    }

    /**
     * 用于在默认View之上再绘图
     * @param canvas
     */
    protected void drawExtra(Canvas canvas) {

    }

    private void setViewVisibility(int visibility){
        if(view!=null){
            view.setVisibility(visibility);
        }
    }

    @Override public void onPause() {
        setViewVisibility(View.INVISIBLE);
        paused = true;
    }

    @Override public void onResume() {
        updateVisibility();
        paused = false;
    }

    public void updateVisibility() {
        // Visible only when hasContent is true and both flags are false; for example hasContent
        // true with keepHidden true gives INVISIBLE.
        if(!hasContent|| keepHidden || pinnedHidden){
            setViewVisibility(View.INVISIBLE);
        }
        else{
            setViewVisibility(View.VISIBLE);
        }
    }

    @Override public void onModeChanged(boolean isNightMode) {

    }

    @Override public void setTextColor(int textColor) {

    }

    @Override public void setBackgroundColor(int backgroundColor) {

    }

    @Override public void setBackgroundDrawable(Drawable backgroundDrawable) {

    }

    @Override public void setTitleColor(int titleColor) {

    }

    @Override public void setPageHeaderColor(int pageHeaderColor) {

    }

    @Override public void onPageChanged(PageList currentPageList) {
        // Reset first so an empty page list leaves hasContent false. The scan stops at the first
        // accepted item: with items at positions 0, 1, 2 and only 1 accepted, item 0 leaves false,
        // item 1 sets true and gets onPageItemReady.
        hasContent= false;
        for (int i = 0; i < currentPageList.getItemCount(); i++) {
            PageItem pageItem = currentPageList.getItem(i);
            if (isPageVisible(pageItem.getPageInfo().getPagePosition())) {
                hasContent= true;
                onPageItemReady(currentPageList, pageItem);
                break;
            }
            else {
                hasContent= false;
            }
        }
        if(!paused)updateVisibility();
    }

    protected void onPageItemReady(ReadEngine readEngine, PageItem pageItem) {
    }

    protected boolean isPageVisible(int position) {
        return false;
    }


    public void setCallback(LayerCallback callback) {
        this.callback = callback;
    }


    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean handleLayerMessage(Message msg) {
        return false;
    }

    public interface LayerCallback{

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
