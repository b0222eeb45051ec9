/*
 * Shows the detail card for one fans gift. parseData turns the JSON into a GiftActivityItem, and
 * attachView later reads that item to fill the name, description, price and exchange count.
 * attachView then inflates one of three ViewStubs chosen by item.type: type 1 gets a sticker
 * preview, type 2 a nickname preview, and any other type a coupon image. The sticker and nickname
 * previews first fill a shared user header through fillCommonPart. A gift whose name equals the
 * fans_gift_item_default_name string is handled specially in several places. attachView does
 * nothing until parseData has set item.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.GiftActivityItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * 粉丝礼包详情信息卡，按礼包类型显示贴纸、昵称或券的内容
 */
public class FansGiftDetailInfoCard extends BaseCard
{
    /**
     * Set only by parseData. It stays null until a non-null JSON has been parsed, and attachView
     * and each fill method check it before touching any views.
     */
    private GiftActivityItem item;

    public FansGiftDetailInfoCard(NativePage nativePage, String evnetCode)
    {
        super(nativePage, evnetCode);
    }


    @Override
    public int getResLayoutId()
    {
        return R.layout.fans_gift_detail_info_layout;
    }


    @Override
    protected boolean parseData(JSONObject json) throws Exception
    {
        // Returns true for any non-null json. A null json returns false and leaves a previously
        // parsed item in place. Exceptions thrown by GiftActivityItem.parseData reach the caller.
        boolean ret = false;
        if (null != json)
        {
            item = new GiftActivityItem();
            item.parseData(json);
            ret = true;
        }
        return ret;
    }


    @Override
    public void attachView()
    {
        if (null != item)
        {
            int type = item.type;
            View root = getRootView();
            TextView textviewNickname = ViewUtils
                    .findView(root, R.id.tv_name);
            TextView textTextviewDesc = ViewUtils
                    .findView(root, R.id.tv_desc);
            TextView textviewPrice = ViewUtils.findView(root, R.id.tv_price);
            TextView textviewCountDesc = ViewUtils.findView(root,
                    R.id.tv_count_desc);
            // Name and description are written only when they are non-empty; otherwise the views
            // keep the text from the layout or from an earlier bind.
            if (!TextUtils.isEmpty(item.giftName))
            {
                textviewNickname.setText(item.giftName);
            }
            // 礼包简述
            if (!TextUtils.isEmpty(item.desc))
            {
                textTextviewDesc.setText(item.desc);
            }

            // A negative fansValue leaves the price text untouched. With status 0, a fansValue of
            // 50 shows "50" followed by the fans_gift_unit string, and 0 shows 免费. Any non-zero
            // status shows 已兑换, whatever the value is.
            if (item.fansValue >= 0)
            {

                if (item.status == 0)
                {
                    // 未兑换
                    if (item.fansValue > 0)
                        textviewPrice.setText(item.fansValue
                                + ReaderApplication
                                        .getApplicationImp()
                                        .getResources()
                                        .getString(R.string.fans_gift_unit));
                    else
                    {
                        textviewPrice.setText("免费");
                    }
                }
                else
                {
                    // 已兑换
                    textviewPrice.setText("已兑换");
                }
            }

            // The check is >= 0, so a count of zero still shows "0人兑换", unlike the list card,
            // which clears the text when the count is zero.
            if (item.exchangeNum >= 0)
            {
                textviewCountDesc.setText(item.exchangeNum + "人兑换");
            }
            // 如果是默认的小铺，进行特殊处理
            if (ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName))
            {
                textviewCountDesc.setText("");
                textviewPrice.setText("免费");
            }
            
            // Only the stub for the current type is looked up and made visible. Making a ViewStub
            // visible inflates its layout into the hierarchy, which is where the views used by the
            // matching fill method are expected to come from.
            if (type == 1)
            {
                ViewStub viewStubSticker = ViewUtils.findView(root,
                        R.id.viewstub_sticker);
                // 表情贴纸特殊处理
                fillStickerLayout(viewStubSticker);
            }
            else if(type == 2)
            {
                ViewStub viewStubNickname = ViewUtils.findView(root,
                        R.id.viewstub_nickname);
                // 昵称特殊处理
                fillNicknameLayout(viewStubNickname);
            }
            else {
                ViewStub viewStubNickname = ViewUtils.findView(root,
                        R.id.viewstub_coupon);
                // 通用处理
                fillCouponLayout(viewStubNickname);
            }


        }
    }


    /**
     * The stub is inflated before fillCommonPart runs, so that fillCommonPart finds the user views
     * by id. The username color then depends on the gift: the default gift uses the
     * text_color_c201 color state list, and every other gift uses the
     * fans_gift_colorful_nickname_normal_color color. A null stub is tolerated, and the method
     * then works on whatever views are already present.
     */
    private void fillNicknameLayout(ViewStub viewStub)
    {
        if (null != viewStub)
        {
            viewStub.setVisibility(View.VISIBLE);
        }
        fillCommonPart();
        // 填充内容
        if (null != item)
        {
            View root = getRootView();
            TextView textviewNick = ViewUtils.findView(root,
                    R.id.tv_username);
            // 默认礼包时，使用固定颜色
            if (ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName))
            {
                textviewNick
                        .setTextColor(ReaderApplication
                                .getApplicationImp()
                                .getResources()
                                .getColorStateList(
                                        R.color.text_color_c201));
            }
            else
            {
                // 设置颜色
                textviewNick
                        .setTextColor(ReaderApplication
                                .getApplicationImp()
                                .getResources()
                                .getColor(
                                        R.color.fans_gift_colorful_nickname_normal_color));
            }


        }
    }


    /**
     * Unlike the sticker and nickname paths, this one fills no user header. It only loads
     * item.detailPicUrl into img_coupon with icon options, through the card's event listener
     * activity.
     */
    private void fillCouponLayout(ViewStub viewStub)
    {
        if (null != viewStub)
        {
            viewStub.setVisibility(View.VISIBLE);
        }
        // 填充内容
        if (null != item)
        {
            View root = getRootView();
            ImageView imageCoupon = ViewUtils.findView(root,
                    R.id.img_coupon);
			ImageLoader.getInstance(getEvnetListener().getFromActivity()).
					displayImage(item.detailPicUrl, imageCoupon,
							ImageOptions.getInstance().getIconOptions());

        }
    }


    /**
     * Inflates the sticker stub and fills the shared header. It then sets the visibility of both
     * the image and the divider on every call, so a rebound view never keeps a stale state. For
     * the default gift, the sticker image is hidden and the divider is shown. For any other gift,
     * the divider is hidden and the image is loaded from detailPicUrl.
     */
    private void fillStickerLayout(ViewStub viewStub)
    {
        if (null != viewStub)
        {
            viewStub.setVisibility(View.VISIBLE);
        }
        fillCommonPart();
        // 填充内容
        if (null != item)
        {
            View root = getRootView();
            ImageView imageSticker = ViewUtils.findView(root,
                    R.id.img_fans_sticker);

            // 分割线
            View defaultDivider = ViewUtils.findView(root,
                    R.id.view_default_divider);
            // 出入是表情贴纸的话，需要判断为默认的，如果是，就隐藏，显示分割线；
            if (ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.fans_gift_item_default_name)
                    .equals(item.giftName))
            {
                imageSticker.setVisibility(View.GONE);
                defaultDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                imageSticker.setVisibility(View.VISIBLE);
                defaultDivider.setVisibility(View.GONE);
				ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(item.detailPicUrl, imageSticker,
								ImageOptions.getInstance().getIconOptions());
            }

        }
    }

    // 填充通用部分
    private void fillCommonPart()
    {
        // Fills the header used by the sticker and nickname previews. A logged-out user gets the
        // app_name string as nickname and the default_avatar drawable. A logged-in user gets the
        // login user's nickname and avatar URL, loaded with avatar options. The title is the
        // fans_gift_detail_title_tip string followed directly by giftName. The content is the
        // fixed fans_gift_detail_content_tip string.
        if (null != item)
        {
            View root = getRootView();
            // 昵称
            TextView textviewNick = ViewUtils.findView(root,
                    R.id.tv_username);
            // markTitle
            TextView textviewMarkTitle = ViewUtils.findView(root,
                    R.id.tv_title);
            TextView textviewContent = ViewUtils.findView(root,
                    R.id.tv_content);
            // 头像
            ImageView imageviewAvatar = ViewUtils.findView(root,
                    R.id.img_avatar);
            // 未登录状态
            if (!LoginManager.isLoggedIn())
            {
                textviewNick.setText(ReaderApplication
                        .getApplicationImp()
                        .getResources()
                        .getString(R.string.app_name));
                // 使用默认头像
                imageviewAvatar
                        .setImageResource(R.drawable.default_avatar);
            }
            // 正常登录
            else
            {
                textviewNick.setText(LoginManager.getLoginUser()
                        .getNickName());

                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(LoginManager.getLoginUser().getAvatarUrl(),
                                imageviewAvatar,
								ImageOptions.getInstance().getAvatarOptions());
            }

            textviewMarkTitle.setText(ReaderApplication
                    .getApplicationImp().getResources()
                    .getString(R.string.fans_gift_detail_title_tip)
                    + item.giftName);
            textviewContent.setText(ReaderApplication
                    .getApplicationImp().getResources()
                    .getString(R.string.fans_gift_detail_content_tip));
        }
    }
}
