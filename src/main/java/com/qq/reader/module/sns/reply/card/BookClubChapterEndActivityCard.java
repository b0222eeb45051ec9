/*
 * Shows a chapter-end card for a book-club activity. parseData reads the book id and an "activity"
 * JSON object into an ActivityInfo, and accepts the card only when that activity's status is
 * non-zero. attachView then fills the layout from that ActivityInfo: the initiator's avatar, level
 * badge and name, then the status tag and description, and for statuses 1 and 2 the time range,
 * award, conditions and join button. One debounced listener, shared by several views, sends taps
 * to the author or user page, to the vote dialog (through login when needed), or to the activity
 * info URL. attachView relies on parseData having set mActivityInfo and draws nothing while it is
 * null.
 */
package com.qq.reader.module.sns.reply.card;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.JustifyTextView;
import com.qq.reader.view.BookNameClickSpan;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BookClubChapterEndActivityCard extends BaseCommentCard
{
  /**
   * Book id read from the card JSON; the join button passes it as the book id for the vote dialog.
   */
  private long bid;
  /**
   * Stays null until parseData finds an "activity" object; attachView and the click handlers read
   * it.
   */
  private ActivityInfo mActivityInfo;
  /**
   * Handles taps on the avatar mask, the name, the join button and both more-info views, and tells
   * them apart by view id.
   */
  private DebouncedClickListener mINoDoubleOnClickListener = new DebouncedClickListener()
  {
    @Override
    public void onDebouncedClick(View v)
    {
      switch (v.getId())
      {
      case R.id.avatar_img_mask:
      case R.id.initiator_name:
        // An isManito value of 1 opens the author page keyed by centerAuthorId, and any other
        // value opens the user center keyed by userId.
        if (BookClubChapterEndActivityCard.this.mActivityInfo.isManito == 1)
        {
          JumpUtil.openAuthorPage(BookClubChapterEndActivityCard.this.getEvnetListener().getFromActivity(), String.valueOf(BookClubChapterEndActivityCard.this.mActivityInfo.centerAuthorId), BookClubChapterEndActivityCard.this.mActivityInfo.nickname, BookClubChapterEndActivityCard.this.mActivityInfo.iconUrl, null);
          return;
        }
        JumpUtil.openUserCenter(BookClubChapterEndActivityCard.this.getEvnetListener().getFromActivity(), String.valueOf(BookClubChapterEndActivityCard.this.mActivityInfo.userId), BookClubChapterEndActivityCard.this.mActivityInfo.nickname, BookClubChapterEndActivityCard.this.mActivityInfo.iconUrl, null);
        return;
      case R.id.join_btn:
        // The statistic is recorded before the login check, so taps from logged-out users are
        // counted too.
        RDM.stat("event_Z156", null, ReaderApplication.getApplicationImp());
        if (LoginManager.isLoggedIn())
        {
          BookClubChapterEndActivityCard.this.showVoteDialogFragment(0, BookClubChapterEndActivityCard.this.bid);
          return;
        }
        // Open the vote dialog once the user has logged in
        LoginCallback loginCallback = new LoginCallback()
        {
          @Override
          public void onLoginResult(int result)
          {
            switch (result)
            {
            // Only result code 1 opens the dialog, and any other result returns without action.
            case 1:
              BookClubChapterEndActivityCard.this.showVoteDialogFragment(0, BookClubChapterEndActivityCard.this.bid);
              return;
            default:
              return;
            }
          }
        };
        // The cast assumes the hosting activity is a ReaderBaseActivity. The callback is
        // registered before startLogin so that it is already in place when login reports its
        // result.
        ReaderBaseActivity activity = (ReaderBaseActivity)BookClubChapterEndActivityCard.this.getEvnetListener().getFromActivity();
        activity.setLoginNextTask(loginCallback);
        activity.startLogin();
        return;
      case R.id.more_info_icon:
      case R.id.more_info:
        try
        {
          // Any exception from opening the fixed info URL is printed and swallowed, so a failed
          // link does not end the click handling.
          URLCenter.excuteURL(BookClubChapterEndActivityCard.this.getEvnetListener().getFromActivity(), AppConfig2.ACTIVITY_INFO_URL, null);
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
      default:
        return;
      }
    }
  };
  
  public BookClubChapterEndActivityCard(NativePage nativePage, String cardId, int ctype)
  {
    super(nativePage, cardId, ctype);
  }
  
  @Override
  public int getResLayoutId()
  {
    return R.layout.bookclub_chapterend_activity;
  }
  
  @Override
  protected boolean parseData(JSONObject json)
  {
    // The result stays false unless json is non-null, holds an "activity" object, and that
    // object's status is non-zero. For example, {"bid":5,"activity":{"status":0}} sets bid to 5
    // and builds mActivityInfo but still returns false.
    boolean bool2 = false;
    boolean parsed = bool2;
    if (json != null)
    {
      this.bid = json.optLong("bid");
      json = json.optJSONObject("activity");
      parsed = bool2;
      if (json != null)
      {
        this.mActivityInfo = new ActivityInfo();
        this.mActivityInfo.parseData(json);
        parsed = bool2;
        if (this.mActivityInfo.status != 0) {
          parsed = true;
        }
      }
    }
    return parsed;
  }
  
  @Override
  public void attachView()
  {
    if (this.mActivityInfo == null) {
      return;
    }
    // These locals are declared as Object and cast at each use, and the same variables are reused
    // for different views further down.
    Object conditionContent = (LinearLayout)ViewUtils.findView(getRootView(), R.id.condition_content);
    Object view = (UserCircleImageView)ViewUtils.findView(getRootView(), R.id.iv_initiator);
    Object localObject2 = ImageLoader.getInstance(getEvnetListener().getFromActivity());
    ((ImageLoader)localObject2).displayImage(this.mActivityInfo.iconUrl, (UserCircleImageView)view, ImageOptions.getInstance().getAvatarOptions(String.valueOf(this.mActivityInfo.userId)));
    view = (ImageView)ViewUtils.findView(getRootView(), R.id.initiator_attr);
    ((ImageView)view).setImageResource(getAuthorLevelResId(this.mActivityInfo.levelType));
    localObject2 = (TextView)ViewUtils.findView(getRootView(), R.id.initiator_name);
    ((TextView)localObject2).setText(this.mActivityInfo.nickname);
    ((TextView)localObject2).setOnClickListener(this.mINoDoubleOnClickListener);
    localObject2 = (ImageView)ViewUtils.findView(getRootView(), R.id.author_icon);
    // INVISIBLE rather than GONE keeps the icon's space, so the name row keeps the same layout
    // whether or not the icon shows.
    if (this.mActivityInfo.isAuthor == 1) {
      ((ImageView)localObject2).setVisibility(View.VISIBLE);
    } else {
      ((ImageView)localObject2).setVisibility(View.INVISIBLE);
    }
    ((ImageView)ViewUtils.findView(getRootView(), R.id.avatar_img_mask)).setOnClickListener(this.mINoDoubleOnClickListener);
    localObject2 = (ImageView)ViewUtils.findView(getRootView(), R.id.activity_state_tag);
    // Status 1 gets the in-process tag, and every other status, including 2 and 3, gets the
    // finished tag.
    if (this.mActivityInfo.status == 1) {
      ((ImageView)localObject2).setBackgroundResource(R.drawable.activity_status_inprocess);
    } else {
      ((ImageView)localObject2).setBackgroundResource(R.drawable.activity_status_finished);
    }
    ((TextView)ViewUtils.findView(getRootView(), R.id.activity_content)).setText(this.mActivityInfo.desc);
    // Only statuses 1 and 2 fill in and show the condition block, and 3 hides it. Any
    // other non-zero status leaves that block's visibility as the layout set it.
    if ((this.mActivityInfo.status == 1) || (this.mActivityInfo.status == 2))
    {
      ((LinearLayout)conditionContent).setVisibility(View.VISIBLE);
      // Both times arrive in seconds. The end time is formatted against the start time, so within
      // one year the text reads as a full start date, then "—", then the end date without its
      // year.
      view = (JustifyTextView)ViewUtils.findView(getRootView(), R.id.activity_time);
      ((JustifyTextView)view).setText(formatStartTime(this.mActivityInfo.startTime) + "—" + formatEndTime(this.mActivityInfo.startTime, this.mActivityInfo.endTime));
      view = (TextView)ViewUtils.findView(getRootView(), R.id.activity_award);
      ((TextView)view).setText(this.mActivityInfo.award);
      // The winners link is appended only for status 2 with a non-empty url. The award text set
      // just above comes first.
      if ((this.mActivityInfo.status == 2) && (!TextUtils.isEmpty(this.mActivityInfo.url)))
      {
        // The leading space separates the link from the award text it is appended to.
        localObject2 = new SpannableString(" 获奖名单>");
        ((SpannableString)localObject2).setSpan(new BookNameClickSpan()
        {
          @Override
          public void onClick(View v)
          {
            try
            {
              // A failed jump is printed and swallowed, so the span's click does not throw.
              URLCenter.excuteURL(BookClubChapterEndActivityCard.this.getEvnetListener().getFromActivity(), BookClubChapterEndActivityCard.this.mActivityInfo.url, null);
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          
          @Override
          public void updateDrawState(TextPaint ds)
          {
            // Only the color is set on the paint here, giving the link a fixed blue.
            ds.setColor(Color.parseColor("#3399ff"));
          }
        }, 0, ((SpannableString)localObject2).length(), 33);
        ((TextView)view).append((CharSequence)localObject2);
        ((TextView)view).setMovementMethod(LinkMovementMethod.getInstance());
      }
      view = (JustifyTextView)ViewUtils.findView(getRootView(), R.id.activity_factor);
      ((JustifyTextView)view).setText(this.mActivityInfo.condition);
      // The button is hidden first and shown only when showJoin is 1, so a rebound card does not
      // keep an earlier visible state.
      localObject2 = (TextView)ViewUtils.findView(getRootView(), R.id.join_btn);
      ((TextView)localObject2).setOnClickListener(this.mINoDoubleOnClickListener);
      ((TextView)localObject2).setVisibility(View.INVISIBLE);
      if (this.mActivityInfo.showJoin == 1) {
        ((TextView)localObject2).setVisibility(View.VISIBLE);
      }
      ((TextView)ViewUtils.findView(getRootView(), R.id.more_info)).setOnClickListener(this.mINoDoubleOnClickListener);
      ((ImageView)ViewUtils.findView(getRootView(), R.id.more_info_icon)).setOnClickListener(this.mINoDoubleOnClickListener);
    }
    else if (this.mActivityInfo.status == 3)
    {
      ((LinearLayout)conditionContent).setVisibility(View.GONE);
    }
  }
  
  public void showVoteDialogFragment(int type, long bookId)
  {
    JumpUtil.openVoteDialog(getEvnetListener().getFromActivity(), bookId, type, 0, 0, null);
  }
  
  private String formatStartTime(long startTime)
  {
    // Seconds are scaled to milliseconds. A SimpleDateFormat built without a locale or zone uses
    // the device defaults, so the text depends on the device time zone.
    return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1000L * startTime));
  }
  
  // The end time leaves out the year when it falls in the same year as the start time
  private String formatEndTime(long startTime, long endTime)
  {
    long l = 1000L * endTime;
    // The same milliseconds value serves both the year check and the final format, and the shorter
    // pattern drops only the year.
    return (isSameYear(startTime * 1000L, l) ? new SimpleDateFormat("MM月dd日 HH:mm") : new SimpleDateFormat("yyyy年MM月dd日 HH:mm")).format(new Date(l));
  }
  
  private boolean isSameYear(long millis1, long millis2)
  {
    // Both instants are formatted in the same default time zone and their year strings are
    // compared. DateFormat.format accepts a Number and treats it as milliseconds.
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");
    return yearFormat.format(Long.valueOf(millis1)).equals(yearFormat.format(Long.valueOf(millis2)));
  }
  
  private int getAuthorLevelResId(int levelType)
  {
    int i;
    // Only levels 4, 5, 6 and 7 have a badge drawable, and every other value returns 0.
    switch (levelType)
    {
    case 4:
      i = R.drawable.card_platinum;
      break;
    case 5:
      i = R.drawable.card_god;
      break;
    case 6:
      i = R.drawable.card_star;
      break;
    case 7:
      i = R.drawable.card_auther;
      break;
    default:
      i = 0;
      break;
    }
    return i;
  }
  
  /**
   * Holds the activity fields read from JSON. Its constructor is private, so only the enclosing
   * card creates it.
   */
  private class ActivityInfo
    extends BaseItem
  {
    private long centerAuthorId;
    private int isAuthor;
    private int isManito;
    private String nickname;
    
    private ActivityInfo() {}
    
    private long endTime;
    private int levelType;
    private String iconUrl;
    private long startTime;
    private int showJoin;
    private String award;
    private long userId;
    private int status;
    private String url;
    private String desc;
    private String condition;
    
    @Override
    public void parseData(JSONObject json)
    {
      // Without a "user" object the user fields keep their defaults, 0 for numbers and null for
      // strings.
      if (json.has("user"))
      {
        JSONObject user = json.optJSONObject("user");
        this.userId = user.optLong("uid");
        this.nickname = user.optString("nickname");
        this.iconUrl = user.optString("icon");
        this.isAuthor = user.optInt("isauthor");
        this.isManito = user.optInt("isManito");
        this.levelType = user.optInt("levelType");
      }
      // A missing status reads as 0 through optInt, which makes the card's parseData reject the
      // data.
      this.status = json.optInt("status");
      this.desc = json.optString("desc");
      this.startTime = json.optLong("startTime");
      this.endTime = json.optLong("endTime");
      this.award = json.optString("award");
      this.condition = json.optString("condition");
      // When the flag is on, "<br/>" tags become "\n\r" before the HTML conversion below runs.
      if (AppConstants.CONVERT_BR_TO_NEWLINE) {
        this.condition = this.condition.replace("<br/>", "\n\r");
      }
      try
      {
        // If either step throws, condition keeps the last value assigned to it, which is the raw
        // text or the fromHtml result.
        this.condition = Html.fromHtml(this.condition).toString();
        this.condition = DensityUtil.normalizeText(this.condition);
      }
      catch (Exception e) {}
      this.centerAuthorId = json.optLong("centerAuthorId");
      this.url = json.optString("url");
      // The key is lowercase "showjoin", and attachView shows the join button only when this is 1.
      this.showJoin = json.optInt("showjoin");
    }
  }
}
