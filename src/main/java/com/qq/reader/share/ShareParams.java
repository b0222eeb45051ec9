/*
 * Abstract holder for the data of one share action. Its setters return this, so several values can
 * be set in one chained expression. Subclasses implement share to send the data from an Activity
 * and report the outcome through ShareCallback. Setting a share type also marks the params as
 * configured; otherwise the type stays NONE. buildShareText fills a string-resource template with
 * the content, a shortened summary and the app name.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixlefen.fangtang.R;
import com.ixlefen.fangtang.wxapi.WXAppShareConfig;

public abstract class ShareParams {

    public abstract boolean share(Activity activity, ShareCallback callback);

    protected int index = 0;
    private int flags = 0;
    private String extraData = null;
    private String content;
    private String title;
    private String summary;
    private Bitmap image;
    private String targetUrl;
    private String imageUrl;
    private String siteUrl;

    /**
     * Only setShareType sets this to true, and nothing here sets it back to false.
     */
    private boolean configured = false;// 是否已设置

    private WXAppShareConfig.WXAppShareEnum shareType = WXAppShareConfig.WXAppShareEnum.NONE;

    /**
     * 设置分享类型
     * @param wxAppShareEnum 分享类型
     */
    public ShareParams setShareType(WXAppShareConfig.WXAppShareEnum wxAppShareEnum){
        this.configured = true;
        this.shareType = wxAppShareEnum;
        return this;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public WXAppShareConfig.WXAppShareEnum getShareType(){
        return this.shareType;
    }
    
    /**
     * Stays -1 until setRequestCode is called.
     */
    protected int requestCode = -1;

    /**
     * 设置code
     * @param code code
     */
    public ShareParams setRequestCode(int code){
        this.requestCode = code;
        return this;
    }

    public int getRequestCode(){
        return this.requestCode;
    }

    public String getTitle() {
        return title;
    }

    public ShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareParams setContent(String content) {
        this.content = content;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public ShareParams setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public Bitmap getImage() {
        return image;
    }

    public ShareParams setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public ShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public ShareParams setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public ShareParams setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public String getExtraData() {
        return extraData;
    }

    public ShareParams setExtraData(String extra) {
        this.extraData = extra;
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The default is false. Subclasses override it to report whether sharing is possible.
     */
    public boolean canShare(Activity activity) {
        return false;
    }

    public void onPrepare() {
    }

    public String buildShareText(Activity activity) {
        String summary = this.getSummary();
        // The summary must be set before this call, because a null summary makes length() throw a
        // NullPointerException. Example: a 50-character summary keeps its first 39 characters plus
        // "...", 42 in all, while one of exactly 40 is left unchanged.
        if (summary.length() > 40) {
            summary = summary.substring(0, 39) + "...";
        }
        // The template receives, in order, the content, the possibly trimmed summary and the
        // application name.
        return String.format(
                activity.getString(R.string.weibo_share_default_text_template),
                this.getContent(),
                summary,
                activity.getString(R.string.app_name));
    }

    /**
     * Both share and ShareDataLoadTask report their outcome through this interface.
     */
    public interface ShareCallback {
        void onSuccess(ShareParams params);

        void onFailure();
    }
}
