package com.qq.reader.common.rn;

/**
 * rn插件与宿主交互的回调
 */
public interface RnPluginCallback
{
    /**
     * The page's bundle is loaded and the page can be opened.
     */
    void onLoadSuccess(RnRouteParams routeParams);

    /**
     * The page can't be opened: its bundle is missing or failed to load.
     */
    void onLoadFailed(RnRouteParams routeParams, String reason);
}
