/*
 * Shows an audio book as a single-book search result, reusing the base card's layout. After the
 * base view is attached, it swaps the normal cover for the audio cover frame, loads the cover
 * image into it and cuts the description to one line. The cover URL is filled in lazily and kept
 * in mCoverUrl. Exposure and click each run the base behaviour first, then report one event id to
 * both RDM and StatisticsManager with the shared mLogMap.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

public class SearchAudioSingleBookCard extends SearchSingleBookBaseCard
{

    public SearchAudioSingleBookCard(NativePage nativePage, String key,String styleType)
    {
        super(nativePage, key,styleType);
    }
    

	@Override
	public void attachView()
	{
		super.attachView();
		        
        // The audio cover frame replaces the regular cover view, so only one cover is visible.
        ViewUtils.findView(getRootView(), R.id.concept_cover_img_audio).setVisibility(View.VISIBLE);
        ViewUtils.findView(getRootView(), R.id.cover_iv).setVisibility(View.GONE);
		ImageView coverAudioImg=(ImageView)ViewUtils.findView(getRootView(), R.id.cover_audio_img);
		// getCoverUrl may build and store a fallback URL before the image is requested.
		setImage(coverAudioImg, getCoverUrl(), null);
		
		TextView descriptionText=((TextView)ViewUtils.findView(getRootView(), R.id.concept_content));
		
		descriptionText.setMaxLines(1);
	}


    /**
     * The literal text "null", a null reference and blank text all count as missing, and the built
     * URL is written back so later calls reuse it.
     */
    @Override
    public String getCoverUrl()
    {
        // fall back to a cover URL built from the book id when none was given
        if ("null".equals(mCoverUrl) || mCoverUrl == null || mCoverUrl.trim().equalsIgnoreCase("")) {
			mCoverUrl = DensityUtil.getAudioCoverUrl(mBookid, true, 180);
		}
        return mCoverUrl;
    }

    @Override
    protected void expose()
    {
        super.expose();
        // The same event id goes to both reporting channels so their counts match.
        RDM.stat("event_z416", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z416", mLogMap);
    }

    @Override
    public void doClickedCard()
    {
        super.doClickedCard();
        RDM.stat("event_z417", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z417", mLogMap);
    }

   
}
