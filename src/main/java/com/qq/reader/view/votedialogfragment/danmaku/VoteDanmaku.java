/*
 * Holds the data for one vote-type danmaku and loads the bitmaps and default text needed to draw
 * it. setNumber stores a count in one of three fields chosen by type code, and these match the
 * types DanmakuFactory maps to VoteDanmakuDrawer. loadImages does its work only once. It puts an
 * avatar (remote, or a default image on failure), a background chosen by VoteDanmakuHelper and,
 * for type 2, a gift icon into the shared bitmap map under fixed keys. For types 3 and 4 with
 * empty text, it sets a default string chosen by rank. If a type 2 item falls back to
 * configuration and no matching option exists, it is flagged as missing.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.view.votedialogfragment.VoteItemBean;
import com.ixlefen.fangtang.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoteDanmaku extends DanmakuModel {

    /**
     * Map key for the avatar bitmap. "BG" and "GIFT" are the other keys this class writes.
     */
    private static final String AVATAR = "AVATAR";

    private int recommendRank;
    private int giftCount;
    private int monthRank;

    /**
     * Used as the name whenever setDisplayName is never called.
     */
    private String displayName = "某某";
    private String avatarUrl;
    private String content;
    /**
     * Ensures the body of loadImages runs at most once, even with concurrent callers.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set to true only by loadGiftFromConfig when no configured option matches, and never reset.
     */
    private boolean missing = false;

    /**
     * Only type codes 2, 3 and 4 store anything, and other types are ignored. Each type writes a
     * different field, so one object can hold several counts.
     */
    public void setNumber(int number, int type) {
        switch (type) {
            case 2: //刀数
                giftCount = number;
                break;
            case 3: //推荐票数
                recommendRank = number;
                break;
            case 4: //月票数
                monthRank = number;
                break;
        }
    }

    public int getRecommendRank() {
        return recommendRank;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getMonthRank() {
        return monthRank;
    }

    /**
     * The avatar load is synchronous with a 5-second limit, so the caller waits for it. Later
     * calls do nothing, even if an earlier call fell back to defaults.
     */
    public void loadImages(final Context context) {
        if (!initialized.getAndSet(true)) {
            Resources resources = context.getResources();
            if (TextUtils.isEmpty(avatarUrl)) {
                getBitmaps().put(AVATAR, BitmapFactory.decodeResource(resources, R.drawable.default_avatar));
            } else {
                Bitmap bmp = ImageLoader.getInstance(context).loadBitmapSync(
                        avatarUrl
                        , 5, TimeUnit.SECONDS, DiskCacheStrategy.SOURCE,
                        new jp.wasabeef.glide.transformations.a_2(ReaderApplication.getApplicationImp())
                );

                // A null result or a zero-sized image falls back to the default avatar, so AVATAR
                // is always filled.
                if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
                    bmp = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
                }

                getBitmaps().put(AVATAR, bmp);
            }
            // The background resource is chosen by VoteDanmakuHelper from this model's own data.
            getBitmaps().put("BG", BitmapFactory.decodeResource(resources, VoteDanmakuHelper.getBackgroundRes(this)));
            if (getType() == 2) {
                // A type 2 item with an empty gift URL or empty text takes both its icon and its
                // text from configuration. Otherwise the icon is loaded from the URL, and a null
                // or empty bitmap also falls back to configuration.
                if (TextUtils.isEmpty(getGiftUrl()) || TextUtils.isEmpty(getText())) {
                    loadGiftFromConfig(resources);
                } else {
                    Bitmap giftIcon = ImageLoader.getInstance(context).loadBitmap(getGiftUrl());
                    if (giftIcon == null || giftIcon.getHeight() <= 0 || giftIcon.getWidth() <= 0) {
                        loadGiftFromConfig(resources);
                    } else {
                        getBitmaps().put("GIFT", giftIcon);
                    }

                }
            } else if (getType() == 3) { //推荐票
                if (TextUtils.isEmpty(getText())) {
                    // Default text is set only when none is present. Ranks 1 to 4 each have their
                    // own string, and any other rank, including 0, uses the fifth string.
                    switch (getRecommendRank()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_4));
                            break;
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_recommend_ticket_5));
                            break;
                    }
                }
            } else if (getType() == 4) {//月票
                if (TextUtils.isEmpty(getText())) {
                    // Same rule as for recommend tickets, keyed on the month rank instead.
                    switch (getMonthRank()) {
                        case 1:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_1));
                            break;
                        case 2:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_2));
                            break;
                        case 3:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_3));
                            break;
                        case 4:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_4));
                            break;
                        default:
                            setText(ReaderApplication.getApplicationImp().getString(R.string.danmaku_def_month_ticket_5));
                            break;
                    }
                }

            }
        }

    }

    /**
     * The matched option's count is used as a drawable resource for the icon, and its extraCount
     * as a string resource that overwrites the text. With no match, nothing is added and missing
     * is set.
     */
    private void loadGiftFromConfig(Resources resources) {
        // 没有对应配置时标记为缺失
        VoteItemBean item = VoteDanmakuHelper.findOptionByPrice(this);
        if (item != null) {
            getBitmaps().put("GIFT", BitmapFactory.decodeResource(resources, item.count));
            setText(ReaderApplication.getApplicationImp().getResources().getString(item.extraCount));
        } else {
            missing = true;
        }
    }

    @Override
    public String toString() {
        // Returns the danmaku text, which can be null if it was never set.
        return getText();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMissing() {
        return missing;
    }
}
