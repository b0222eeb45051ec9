package com.qq.reader.activity;

import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.view.View;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.utils.AudioFloatingManager;
import com.qq.reader.common.utils.PreferenceUtil;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.purchase.PurchaseCallback;
import com.qq.reader.cservice.download.book.BookDownloadCallback;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.strategy.DelayedShowStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.view.BookSwitchView;
import com.qq.reader.view.ConfirmDialogView;
import com.qq.reader.view.DialogView;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PricePopup;
import com.qq.reader.view.TtsSettingsPanel;
import com.qq.reader.view.share.ShareDialogManager;
import com.qq.reader.view.web.WebBridge;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements
        ServiceConnection, SensorEventListener, DrmHelper.DrmListener,
        AudioFloatingManager.AudioFloatingListener, PurchaseCallback, BookDownloadCallback,
		PayPageManager.PayPageListener, ReaderPageSwither.TurnPageListener,
		WorldNewsCallback,BookSwitchView.ScrollListener,
		ConfirmDialogView.ViewLayerListener,PricePopup.ViewEventListener,DialogView.ViewCallback,ShareDialogManager.ShareDialogListener,WebBridge {

	//根据章节设置恢复想法的显示状态
    private void restoreIdeaState(){
        // Nothing is changed until a loader exists and has a chapter result, so the previous idea
        // state stays.
        if(chapterBuyManager == null){
        	return;
        }
    	OnlineChapterResult chapter = chapterBuyManager.getResult();
    	if(chapter == null){
    		return;
    	}
    	// Switch 0 turns notes off whatever the user saved. Any value other than 0 or 1 changes
    	// nothing.
    	if(chapter.getBookInfo().getIdeaSwitch() == 0){
    		ideaState = 0;
    		setNoteEnabled(false);
    	} else if( chapter.getBookInfo().getIdeaSwitch() == 1){
    		// The user's last choice is used, defaulting to 1 (shown). A saved value other than 1
    		// or 2 leaves visibility as it was.
    		ideaState = PreferenceUtil.getInstance(this, "readerpage").getInt("ideaState", 1);
    		setNoteEnabled(true);
			if(ideaState==1){
				refreshNoteVisibility(true);
			}else if(ideaState==2){
				refreshNoteVisibility(false);
			}
    	}
    }
    
    /**
     * Notes are both disabled and hidden, unlike switch 0, which only disables them.
     */
    private void resetIdeaState(){
    	setNoteEnabled(false);
    	refreshNoteVisibility(false);        	
    }
    //页脚布局
    public PageFooter pageFooter;
    private DialogView bookChoiceView;
    private LoadingDialog adView;

    private ChapterLoaderTask chapterBuyManager;
    private int readMode;    
    private IntentFilter receiverFilter;

	private Timer refreshTimer;

    private int ideaState;
    public final int modeBook;
    public final int modeOnline;

    private TtsSettingsPanel ideaPanel;
    /**
     * @return 页脚视图
     */
    public View getFooterView() {
        return pageFooter;
    }

    private Mark[] bookMarks;

    //取出第一条广告显示，15秒后再隐藏
    private class AdvRefreshTask extends TimerTask{

		@Override
		public void run() {
			// This runs on the timer thread, so the view is reached only through mHandler. A null
			// or empty list does nothing.
			List<AdvItem> list = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
			if(list != null && list.size() > 0 ){
				// Only the first item is used.
				AdvItem item = list.get(0);
				if(item != null){
					item.setState(0);
					AdvManager.getInstance(getApplicationContext()).updateAdv(item);
					Message msg = mHandler.obtainMessage();
					msg.obj = item;
					msg.what = 1208;
	                mHandler.sendMessage(msg);
					// The hide is queued on the same timer, 15000 ms (15 s) after the show message
					// is posted.
					refreshTimer.schedule(new AdvHideTask(), 15000);
				}
			}
		}
    }
    
    private class AdvHideTask extends TimerTask{
		@Override
		public void run() {
			// This is posted through the handler as well, since it also runs off the UI thread.
			Message msg = mHandler.obtainMessage();
			msg.what = 1209;
            mHandler.sendMessage(msg);
		}
    }
    
	@Override
	public WorldNewsStrategy getShowWorldNewsStrategy() {
		// Each call returns a new strategy instance.
		return new DelayedShowStrategy();
	}
	
	private class PageFlags{
		boolean adShown;
		boolean adDismissed;
	}
	
	private boolean finishOnResume;
	
	public void setPendingRefresh(boolean refresh){
		// This stores the value in finishOnResume.
		finishOnResume = refresh;
	}
}
