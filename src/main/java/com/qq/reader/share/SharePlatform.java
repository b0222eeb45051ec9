/*
 * Maps a platform type number from 0 to 5 to a display name and an icon drawable id. Both are
 * resolved once in the constructor, with the name read from the application's string resources, so
 * the application instance must be available then. Any other type keeps its number but leaves the
 * name null and the icon 0.
 */
package com.qq.reader.share;

import com.qq.reader.ReaderApplication;
import com.ixlefen.fangtang.R;

/**
 * 封装分享到不同平台的信息，名字和图标
 */
public class SharePlatform {

    /**
     * Kept exactly as given, even when no case matches it.
     */
    private int type;

    private String name;

    private int icon;

    public SharePlatform(int type) {
        this.type = type;
        // Each case sets the name and icon together, so the two always belong to the same
        // platform.
        switch (this.type) {
            case 0:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.wxcircle);
                this.icon = R.drawable.pengyouquan;
                break;
            case 1:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.wxfriend);
                this.icon = R.drawable.weixin;
                break;
            case 2:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.qq);
                this.icon = R.drawable.qq;
                break;
            case 3:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.qzone);
                this.icon = R.drawable.qzone;
                break;
            case 4:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.sina_weibo);
                this.icon = R.drawable.sina_weibo;
                break;
            case 5:
                this.name = ReaderApplication.getApplicationImp().getString(R.string.more);
                this.icon = R.drawable.more;
                break;
            default:
                break;
        }
    }

    public int getType(){
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
