package com.qq.reader.share.platform;

import android.app.Activity;

import com.qq.reader.share.ShareParams;

/**
 * Plain text share: nothing to load, so share reports ready at once.
 */
public class TextShare
        extends ShareParams {
    @Override
    public boolean share(Activity activity, ShareParams.ShareCallback callback) {
        return true;
    }

    public TextShare() {
        index = 1;
    }

    /**
     * The share of a saved image: its path goes in siteUrl, where the platforms read a local image.
     */
    public ShareParams buildShareContent(String imagePath) {
        return setSiteUrl(imagePath);
    }
}
