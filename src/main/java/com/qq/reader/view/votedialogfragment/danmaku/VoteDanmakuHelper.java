/*
 * Supports vote danmaku: it picks a background by rank or gift count, matches a gift count to a
 * vote option, fills a VoteDanmaku from a JSON object, and loads item images off the main thread
 * before passing ready items to a callback. voteOptions is a shared, mutable static list filled
 * once in the static initializer with twelve entries. findOptionByPrice reads that list at call
 * time, so entries added or removed elsewhere change its results.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.danmaku.model.BaseDanmaku;
import com.qq.reader.view.votedialogfragment.VoteItemBean;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VoteDanmakuHelper
{
  /**
   * Five background ids, indexed 0 to 4 by the tier getBackgroundRes chooses.
   */
  private static int[] bgResIds = { R.drawable.danmaku_bg_gray, R.drawable.danmaku_bg_blue, R.drawable.danmaku_bg_yellow, R.drawable.danmaku_bg_pink, R.drawable.danmaku_bg_purple };

  public static List<VoteItemBean> voteOptions = new ArrayList();

  // Picks the background by rank or by gift count.
  public static int getBackgroundRes(VoteDanmaku danmaku)
  {
    int i = danmaku.getMonthRank();
    int j = danmaku.getGiftCount();
    int k = danmaku.getRecommendRank();

    // Tiers are tested from lowest to highest and the first match wins, so a month rank of 3 with
    // a gift count of 500 still gets bgResIds[0]. A gift count of 0 with both ranks 0 matches no
    // tier and falls through to bgResIds[0].
    if ((i == 1) || (k == 1) || ((j > 0) && (j < 1000)))
      return bgResIds[0];
    if ((i == 2) || (k == 2) || ((j >= 1000) && (j < 10000)))
      return bgResIds[1];
    if ((i == 3) || (k == 3) || ((j >= 10000) && (j < 500000)))
      return bgResIds[2];
    if ((i == 4) || (k == 4) || ((j >= 500000)))
      return bgResIds[3];
    // A rank of 5 or more reaches this tier only when no earlier test matched.
    if ((i >= 5) || (k >= 5))
      return bgResIds[4];
    return bgResIds[0];
  }

  public static VoteItemBean findOptionByPrice(VoteDanmaku danmaku)
  {
    // Scans in list order and returns the first option whose money equals giftCount, or null.
    // Integer.parseInt throws NumberFormatException for a non-numeric money, so every entry must
    // hold a plain integer string.
    for (int i = 0; i < voteOptions.size(); i++)
    {
      // Example: a gift count of 588 matches the second entry, while 250 matches none and the
      // method returns null.
      if (danmaku.getGiftCount() != Integer.parseInt(voteOptions.get(i).money))
        continue;
      return voteOptions.get(i);
    }
    return null;
  }

  public static void parseFromJson(VoteDanmaku danmaku, JSONObject json, int index)
  {
    // optInt yields 0 and optString an empty string for missing keys, so a missing field never
    // throws; a missing id becomes "0".
    danmaku.setIndex(index);
    int i = json.optInt("type");
    danmaku.setType(i);

    // Only content and giftUrl pass through decodeString; userName, userIcon and qurl are stored
    // as read.
    String text = DensityUtil.decodeString(json.optString("content"));

    danmaku.setDisplayName(json.optString("userName"));

    danmaku.setText(text);

    danmaku.setNumber(json.optInt("count"), i);

    danmaku.setGiftUrl(DensityUtil.decodeString(json.optString("giftUrl")));

    danmaku.setAvatarUrl(json.optString("userIcon"));

    danmaku.setContent(json.optString("qurl"));

    danmaku.setId(String.valueOf(json.optInt("id")));
  }

  // Loads item images on the executor and hands ready items to the callback on the main thread.
  public static List<Subscription> subscribeDanmaku(final Context context, List<BaseDanmaku> danmakus, final VoteDanmakuCallback callback, Executor executor)
  {
    // The list holds the one subscription, or is empty if building the chain threw; callers can
    // unsubscribe through it to stop delivery.
    ArrayList subscriptions = new ArrayList();
    try
    {
      // map, and with it loadImages, runs on the given executor, while onNext and dispatchItem run
      // on the Android main thread.
      Subscription subscription = Observable.from(danmakus).map(new Func1<BaseDanmaku, Object>()
      {
        @Override
        public Object call(BaseDanmaku item)
        {
          return bindContext(item);
        }

        public BaseDanmaku bindContext(BaseDanmaku danmaku)
        {
          // callback is used here without a null check, so it must be non-null; a null throws
          // inside map and ends the stream through the empty onError. shouldSkip is called here on
          // the executor thread and again in dispatchItem on the main thread, so it must work from
          // both.
          if ((callback.shouldSkip(danmaku)) || (!(danmaku instanceof VoteDanmaku)))
            return danmaku;
          ((VoteDanmaku)danmaku).loadImages(context);
          return danmaku;
        }
      }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>()
      {
        @Override
        public void onCompleted()
        {
        }

        @Override
        public void onError(Throwable e)
        {
        }

        @Override
        public void onNext(Object item)
        {
          dispatchItem((BaseDanmaku)item);
        }

        public void dispatchItem(BaseDanmaku danmaku)
        {
          if ((callback == null) || (callback.shouldSkip(danmaku)) || (!(danmaku instanceof VoteDanmaku)))
            return;

          // Items for which isMissing returns true are dropped, so onItemReady only sees
          // non-skipped VoteDanmaku that pass this check.
          if (((VoteDanmaku)danmaku).isMissing())
            return;

          callback.onItemReady(danmaku);
        }
      });
      subscriptions.add(subscription);
    }
    catch (Exception e)
    {
    }
    return subscriptions;
  }

  /**
   * Entries are not sorted by money; order matters to findOptionByPrice only if two entries shared
   * a money value. count receives a drawable id and extraCount a string id, and money must stay a
   * plain integer string for parseInt.
   */
  static
  {
    VoteItemBean item = new VoteItemBean();
    item.count = R.drawable.btn_100yuedian_vote;
    item.name = "鲜花";
    item.money = "100";
    item.extraCount = R.string.danmaku_def_content_100;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_588yuedian_vote;
    item.name = "催更符";
    item.money = "588";
    item.extraCount = R.string.danmaku_def_content_588;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_999yuedian_vote;
    item.name = "递刀片";
    item.money = "999";
    item.extraCount = R.string.danmaku_def_content_999;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_1888yuedian_vote;
    item.name = "灵感药丸";
    item.money = "1888";
    item.extraCount = R.string.danmaku_def_content_1888;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_1wyuedian_vote;
    item.name = "填坑铲";
    item.money = "10000";
    item.extraCount = R.string.danmaku_def_content_10000;
    item.ticket = "赠投1月票";
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_50wyuedian_vote;
    item.name = "榜上有名";
    item.money = "500000";
    item.extraCount = R.string.danmaku_def_content_500000;
    item.ticket = "赠投50月票";
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_200yuedian_vote;
    item.name = "能量饮料";
    item.money = "200";
    item.extraCount = R.string.danmaku_def_content_200;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_1108yuedian_vote;
    item.name = "汤圆";
    item.money = "1108";
    item.extraCount = R.string.danmaku_def_content_1108;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_6666yuedian_vote;
    item.name = "打电话";
    item.money = "6666";
    item.extraCount = R.string.danmaku_def_content_6666;
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_5wyuedian_vote;
    item.name = "码字神器";
    item.money = "50000";
    item.extraCount = R.string.danmaku_def_content_50000;
    item.ticket = "赠投5月票";
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_10wyuedian_vote;
    item.name = "按摩椅";
    item.money = "100000";
    item.extraCount = R.string.danmaku_def_content_100000;
    item.ticket = "赠投10月票";
    voteOptions.add(item);

    item = new VoteItemBean();
    item.count = R.drawable.btn_100wyuedian_vote;
    item.name = "奖杯";
    item.money = "1000000";
    item.extraCount = R.string.danmaku_def_content_1000000;
    item.ticket = "赠投100月票";
    voteOptions.add(item);
  }

  /**
   * The constructor sets text only; label stays null until assigned.
   */
  public static class DanmakuTextPair
  {
    public String text;
    public String label;

    public DanmakuTextPair(String text)
    {
      this.text = text;
    }
  }

  /**
   * onItemReady is called on the main thread, while shouldSkip is called on both the executor
   * thread and the main thread.
   */
  public static abstract interface VoteDanmakuCallback
  {
    public abstract void onItemReady(BaseDanmaku danmaku);

    public abstract boolean shouldSkip(BaseDanmaku danmaku);
  }
}
