/*
 * Copies the book list creator's profile from the card JSON into the BookList shared through the
 * BookListDetailPage, then draws the avatar, name, VIP label, honor icon and a follow button from
 * that BookList. parseData has to run before attachView, because attachView reads only from
 * bookList. A follow click goes to FollowManager, and its callback passes the new state to
 * updateFocusButton, which stores it in bookList. The callback then calls doReSave, and
 * reSaveDataBuild writes that stored focusedCreator into the JSON it is given. The constructor
 * casts the page, so the card can only be built on a BookListDetailPage.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.usercenter.follow.FollowManager;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfoCard extends BaseCard
{

    /**
     * The page and its bookList are shared with the page's other cards, so values set here are
     * visible to them.
     */
    private BookListDetailPage page;
    private BookList bookList;
    private String kols;

    public AuthorInfoCard(NativePage nativePage, String s)
    {
        super(nativePage, s);
        page = (BookListDetailPage) nativePage;
        bookList = page.bookList;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.booklist_author_info;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
    {

        boolean result = true;

        // A null object returns false and leaves bookList untouched.
        if (jsonObject != null) {

            JSONObject creatorInfo = jsonObject.optJSONObject("creatorInfo");
            // A missing creatorInfo becomes an empty object, so each opt call returns "" or 0.
            // Creator fields are then reset to those defaults instead of throwing.
            if (creatorInfo == null)
            {
                creatorInfo = new JSONObject();
            }
            String icon = creatorInfo.optString("icon");
            String nickName = creatorInfo.optString("nickName");
            int vipLevel = creatorInfo.optInt("vipLevel");
            int haveHonor = creatorInfo.optInt("haveHonor");

            int focusedCreator = jsonObject.optInt("focusedCreator");
            int isManito = creatorInfo.optInt("isManito");// 是否是大神
            int isOwner = jsonObject.optInt("isOwner");// 登陆用户ID和创建人是否匹配
            long uin = creatorInfo.optLong("uin");

            // authorId is only written for manito creators. Otherwise bookList keeps whatever
            // authorId it held before.
            if (isManito == 1)
            {
                long authorId = creatorInfo.optLong("authorId");
                bookList.setAuthorId(authorId);
            }
            bookList.setUin(uin);
            bookList.setCreatorIcon(icon);
            bookList.setCreatorName(nickName);
            bookList.setVipLevel(vipLevel);
            bookList.setFocusedCreator(focusedCreator);
            bookList.setIsManito(isManito);
            bookList.setIsOwner(isOwner);
            bookList.setHaveHonor(haveHonor);

            if(creatorInfo != null)
            {
                kols = creatorInfo.optString("kols");
            }
        }else {
            result = false;
        }
        return result;
    }

    @Override
    public void attachView()
    {
        UserCircleImageView userCircleImageView = ViewUtils.findView(getRootView(), R.id.uicv_author_info);
        TextView tv_name = ViewUtils.findView(getRootView(), R.id.tv_name_authorinfo);
        TextView tv_level = ViewUtils.findView(getRootView(), R.id.tv_level_authorinfo);

        setImage(userCircleImageView, bookList.getCreatorIcon(), null);
        tv_name.setText(bookList.getCreatorName());

        // Only positive levels are shown, e.g. 3 gives "VIP3". A level of 0 or below hides the
        // label.
        if (bookList.getVipLevel() > 0)
        {
            tv_level.setVisibility(View.VISIBLE);
            tv_level.setText("VIP" + bookList.getVipLevel());
        }
        else
        {
            tv_level.setVisibility(View.GONE);
        }

        final LinearLayout dofollow_ll = ViewUtils.findView(getRootView(), R.id.dofollow_ll);
        // Owners never see the follow button, though the click listener below is still attached to
        // the hidden view.
        if (bookList.getIsOwner() == 1)
        {
            dofollow_ll.setVisibility(View.GONE);
        }
        else
        {
            dofollow_ll.setVisibility(View.VISIBLE);
            // Besides styling the button, this writes the same state back into bookList and hides
            // the button again for state 3.
            updateFocusButton(bookList.getFocusedCreator());
        }
        // 关注按钮点击事件处理
        dofollow_ll.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // 状态 1、2 视为已关注
                boolean isFocus = bookList.getFocusedCreator() == 1 || bookList.getFocusedCreator() == 2;
                // 判断大神还是普通用户
                int type_followed = bookList.getIsManito() == 0 ? 1 : 2;
                // 取uin
                long id = bookList.getUin();
                // The creator is identified by uin, passed as a string, with isFocus telling
                // FollowManager the state the click starts from.
                FollowManager.getInstance()
                        .changeFollowState(getEvnetListener().getFromActivity(), type_followed, "" + id, "", isFocus,
                         3, new FollowManager.FollowCallback()
                        {
                            @Override
                            public void onStateChanged(int res)
                            {
                                // res becomes the new focusedCreator in bookList, and doReSave
                                // persists it so a rebuilt card shows the new state. A
                                // JSONException is only printed.
                                updateFocusButton(res);
                                try
                                {
                                    doReSave();
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                Map<String, String> extParams = new HashMap<String, String>();
                // The stat records focusedCreator as read from bookList right after
                // changeFollowState was called.
                extParams.put("type", String.valueOf(bookList.getFocusedCreator()));
                RDM.stat("event_D266", extParams, getEvnetListener().getFromActivity());
            }
        });

        TextView localtvName=tv_name;
        localtvName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 普通用户进入个人中心，大神进入作者主页
                if (bookList.getIsManito() == 0) {
                    JumpUtil.goUserOrAuthorCenter(getEvnetListener().getFromActivity(), false,String.valueOf(bookList.getUin())
                            ,bookList.getCreatorIcon(),bookList.getCreatorName()
                    );
                } else {
                    try
                    {
                        // The authorId, name and icon are formatted into the query string as they
                        // are, without encoding.
                        String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", bookList.getAuthorId(),bookList.getCreatorName(),bookList.getCreatorIcon());
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Both branches log event_D265, the same event the avatar click logs.
                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());
            }
        });
        // The avatar repeats the name's navigation, so both views lead to the same profile page.
        View.OnClickListener avatarClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {



                if(bookList.getIsManito() == 0)
                {
                    JumpUtil.goUserOrAuthorCenter(getEvnetListener().getFromActivity(), false,String.valueOf(bookList.getUin()),bookList.getCreatorIcon(),bookList.getCreatorName());
                }
                else
                {
                    try
                    {
                        String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", bookList.getAuthorId(),bookList.getCreatorName(),bookList.getCreatorIcon());
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());

            }
        };
        userCircleImageView.setOnClickListener(avatarClickListener);

        ImageView iv_honor=ViewUtils.findView(getRootView(), R.id.iv_honor);
        // The honor icon is shown only for haveHonor == 1; any other value hides it.
        iv_honor.setVisibility(bookList.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);

    }


    /**
     * Saves the state into bookList before drawing, so later clicks and reSaveDataBuild see it.
     * State 1 shows the followed text. State 2 keeps the follow text but adds the mutual-follow
     * icon. A value outside 0–3 matches no case: it is stored but the views keep their previous
     * look. Views are looked up again on every call, so this works from the follow callback too.
     */
    private void updateFocusButton(int type_focous)
    {
        bookList.setFocusedCreator(type_focous);

        TextView textView = ViewUtils.findView(getRootView(), R.id.dofollow_tv);
        ImageView imgView = ViewUtils.findView(getRootView(), R.id.img_focus);
        LinearLayout ll = ViewUtils.findView(getRootView(), R.id.dofollow_ll);

        // 按关注状态切换按钮样式，状态 3 时隐藏按钮

        switch (bookList.getFocusedCreator())
        {
            case 0:
                ll.setBackgroundResource(R.drawable.selector_round_blue_button);
                textView.setText(R.string.follow);
                imgView.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
            break;
            case 1:
                ll.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
                textView.setText(R.string.followed);
                imgView.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
            break;
            case 2:
                ll.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
                textView.setText(R.string.follow);
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageResource(R.drawable.mutual_followed);
                ll.setVisibility(View.VISIBLE);
            break;

            case 3:
                ll.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException
    {

        if(jsonObject != null)
        {
            // Only focusedCreator is written back, as this is the one field the card changes after
            // parsing.
            jsonObject.putOpt("focusedCreator",bookList.getFocusedCreator());
        }

        // Returns true even when jsonObject is null.
        return true;
    }
}
