package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's image object (outside SDK, not served by a registry): the
 * path of a local image.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public WXImageObject() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
