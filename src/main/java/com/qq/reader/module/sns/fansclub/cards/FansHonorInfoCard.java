/*
 * Shows the fan's honor card. parseData reads the title, rank, help link and a progress object
 * holding the current score plus min and max level bounds, all stored in fields. attachView hides
 * the top divider for the first card and builds FansCardTitleView data with a help listener and a
 * rank listener. It then passes the progress data to FansActiveProgressBar. The card counts as
 * valid only when both level bounds were present.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.fansclub.views.FansActiveProgressBar;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 粉丝荣誉卡，显示标题、排名和活跃度进度
 */
public class FansHonorInfoCard extends BaseCard
{

    /**
     * Built only when the JSON has a progress object. When it is null, parseData has already
     * returned false.
     */
    private FansActiveProgressBar.ActiveData mFansActiveBean;
    /**
     * Set from the constructor. A value of 9 changes the fromType used when the rank label is
     * clicked.
     */
    private int mCtype = 0;
    private String title;
    private int rank;
    private String helpqurl;


    public FansHonorInfoCard(NativePage nativePage, String evnetCode, int ctype)
    {
        super(nativePage, evnetCode);
        this.mCtype = ctype;
    }


    @Override
    public int getResLayoutId()
    {
        return R.layout.fansclub_fans_honor_card_layout;
    }


    @Override
    protected boolean parseData(JSONObject mJson) throws Exception
    {
        // mJson is dereferenced without a null check, so callers must pass a non-null object.
        // Missing keys become "" or 0 through the opt methods. The title, rank and help link are
        // stored even when the method returns false, which happens whenever progress, min or max
        // is absent.
        boolean ret = false;
        title = mJson.optString("title");
        rank = mJson.optInt("rank");
        helpqurl = mJson.optString("helpqurl");
        JSONObject progressJson = mJson.optJSONObject("progress");
        if (progressJson != null)
        {
            mFansActiveBean = new FansActiveProgressBar.ActiveData();
            mFansActiveBean.score = progressJson.optInt("score");
            JSONObject minJson = progressJson.optJSONObject("min");
            if (minJson != null)
            {
                mFansActiveBean.min = new FansActiveProgressBar.LevelData();
                mFansActiveBean.min.score = minJson.optInt("score");
                mFansActiveBean.min.activeLevel = minJson
                        .optInt("activeLevel");
            }
            JSONObject maxJson = progressJson.optJSONObject("max");
            if (maxJson != null)
            {
                mFansActiveBean.max = new FansActiveProgressBar.LevelData();
                mFansActiveBean.max.score = maxJson.optInt("score");
                mFansActiveBean.max.activeLevel = maxJson
                        .optInt("activeLevel");
            }
            // Both bounds are needed for the card to be valid; the score alone is not enough.
            if (mFansActiveBean.min != null && mFansActiveBean.max != null)
            {
                ret = true;
            }
        }
        return ret;
    }


    @Override
    public void attachView()
    {
        View root = getRootView();
        FansCardTitleView titleView = ViewUtils.findView(
                root, R.id.fans_title);
        FansActiveProgressBar fansPb = ViewUtils.findView(root,
                R.id.fans_pb);

        // 非第一个本位始终显示分割线
        ViewUtils
                .findView(root, R.id.localstore_adv_divider)
                .setVisibility(
                        getPosition() == 0 ? View.GONE : View.VISIBLE);

        fillTitleData(titleView);

        // The progress bar receives the ActiveData object stored by parseData.
        fansPb.setData(mFansActiveBean);

    }


    private void fillTitleData(FansCardTitleView titleView)
    {

        Context context = ReaderApplication.getApplicationImp();
        FansCardTitleView.TitleData data = new FansCardTitleView.TitleData();
        data.title = title;
        data.showHelp = true;
        View.OnClickListener helpClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Exceptions from running the help link are caught and printed, so a bad or empty
                // helpqurl does not crash the tap.
                try
                {
                    URLCenter.excuteURL(
                            getEvnetListener().getFromActivity(),
                            helpqurl);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        data.helpClickListener = helpClickListener;
        View.OnClickListener rankClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // fromType is 0 by default and 4 when mCtype is 9. It is passed to openRankPage
                // together with the fixed 2 and null, and the click also logs event_Z265.
                int fromType = 0;
                if(mCtype == 9)
                {
                    fromType = 4 ;
                }
                JumpUtil.openRankPage(getEvnetListener()
                        .getFromActivity(), fromType, 2, null);

                RDM.stat("event_Z265", null, ReaderApplication.getApplicationImp());
            }
        };
        data.rankClickListener = rankClickListener;
        data.rankLabel = context
                .getString(R.string.fans_rank_total);
        // A rank from 1 to 10000 is shown as its number, so 523 shows "523". A rank of 0
        // (including a missing key), a negative rank or 10001 shows "1万+".
        data.rankValue = rank <= 10000 && rank > 0 ? String
                .valueOf(rank) : "1万+";
        titleView.setData(data);
    }

}
