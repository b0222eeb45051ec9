package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's web page object (outside SDK, not served by a registry).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
