/*
 * Holds the settings the container reads on every frame. Builder fills one instance field by
 * field, and build() hands back that same instance.
 */
package com.qq.reader.module.danmaku.core;

import android.content.Context;
import android.os.Handler;

/** Settings of one danmaku view: context, frame handler, callback, filter and frame interval (ms). */
public class DanmakuConfig {
    private Context context;
    /**
     * The container posts every frame to this handler, so it must be set before start() runs;
     * there is no default.
     */
    private Handler handler;
    private DanmakuCallback callback;
    private DanmakuFilter filter;
    /**
     * Delay in ms between frames; the default of 16 gives about 60 frames a second.
     */
    private int frameInterval = 16;

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public DanmakuCallback getCallback() {
        return callback;
    }

    public DanmakuFilter getFilter() {
        return filter;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public static class Builder {
        /**
         * build() returns this very object, so setters called on the Builder after build() still
         * change the config that was already handed out.
         */
        private final DanmakuConfig config = new DanmakuConfig();

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setHandler(Handler handler) {
            config.handler = handler;
            return this;
        }

        public Builder setCallback(DanmakuCallback callback) {
            config.callback = callback;
            return this;
        }

        public Builder setFilter(DanmakuFilter filter) {
            config.filter = filter;
            return this;
        }

        public Builder setFrameInterval(int frameInterval) {
            config.frameInterval = frameInterval;
            return this;
        }

        public DanmakuConfig build() {
            return config;
        }
    }
}
