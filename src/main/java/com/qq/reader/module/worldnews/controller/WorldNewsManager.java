/*
 * Decides when a news appears as a toast on registered screens. Screens register a callback
 * carrying a show strategy; news comes in through cacheModel, passes WorldNewsCache, and returns
 * through onModelReceived. Every show decision runs in one Handler on the main Looper, driven by
 * message codes, so showModel and pendingModel are touched only on the main thread. A ten-minute
 * gap since lastShowTime holds between toasts, delayed requests are re-posted until that gap ends,
 * and a news that could not be shown waits in pendingModel for the next request.
 */
package com.qq.reader.module.worldnews.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.module.worldnews.strategy.RepeatShowStrategy;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;
import com.qq.reader.view.ReaderToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WorldNewsManager {
    /**
     * The what codes handleMessage tells apart: firstMsgCode comes from show-now screens,
     * delayedMsgCode from show-later screens, and pendingMsgCode carries a newly received news.
     */
    private final int firstMsgCode = 666,
            delayedMsgCode = 777,
            removeMsgCode = 888,
            pendingMsgCode = 999,
            spareMsgCode = 333,
            resetMsgCode = 222;
    /**
     * Minimum gap between two toasts, checked against lastShowTime in addItem, handleMessage and
     * showModel.
     */
    private final int minIntervalMillis = 10 * 60 * 1000;
    private final int maxIntervalMillis = 10 * 60 * 1000;
    /**
     * How long a show-later request waits when the gap has not passed at registration.
     */
    private final int delayMillis = 5 * 60 * 1000;
    private Handler handler;
    /**
     * Starts at 0, so the first news may show at once; it is set only when a toast is shown.
     */
    public long lastShowTime;
    public long lastUpdateTime;
    /**
     * Registered callbacks in registration order; showModel scans from the end, so the newest
     * screen is asked first.
     */
    private ArrayList<WorldNewsCallback> models = new ArrayList<WorldNewsCallback>();
    //tag : 用来判断是否add过相同类名的callback
    private HashSet<String> registeredClassNames = new HashSet<String>();
    private WorldNewsCache cache = new WorldNewsCache();
    /** A news that came while no screen could show it. */
    private WorldNewsModel pendingModel;
    /**
     * Bill numbers already toasted; a plain set, since only showModel on the main thread touches
     * it.
     */
    private final Set<String> shownOrderIds = new HashSet<String>();
    /**
     * Synchronized because getReadCids hands this live set to other code.
     */
    private final Set<String> readCids = Collections.synchronizedSet(new HashSet<String>());

    private WorldNewsManager() {
        lastShowTime = 0;
        lastUpdateTime = 0;
        //初始化handler
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case firstMsgCode:
                    case delayedMsgCode:
                        // E.g. last show 4 minutes ago gives left = 6 minutes: a delayed request
                        // is re-posted for then, while a first request goes on and showModel
                        // itself returns early.
                        long left = minIntervalMillis - (System.currentTimeMillis() - lastShowTime);
                        if (msg.what == delayedMsgCode && left > 0) {
                            // still within ten minutes of the last show: asked again when they end
                            handler.sendEmptyMessageDelayed(delayedMsgCode, left);
                            break;
                        }
                        // A screen's strategy asks for a show: the newest news of the cache, else
                        // the one that came while no screen could show it.
                        WorldNewsModel next = cache != null ? cache.getNextModel() : null;
                        showModel(next != null ? next : pendingModel);
                        break;
                    case pendingMsgCode:
                        // A newer arrival replaces an older pending one; if the show below fails,
                        // the model stays here for the next first or delayed request.
                        pendingModel = (WorldNewsModel) msg.obj;
                        showModel(pendingModel);
                        break;
                    case removeMsgCode:
                        // The screen that waited for a delayed show has gone.
                        handler.removeMessages(delayedMsgCode);
                        break;
                    case resetMsgCode:
                        // No screen is left to show a queued news.
                        if (models.isEmpty()) {
                            handler.removeMessages(firstMsgCode);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static class ManagerHolder {
        /**
         * Created on first access to ManagerHolder, which also builds its WorldNewsCache and so
         * loads the blocked ids.
         */
        public static WorldNewsManager instance = new WorldNewsManager();
    }

    public static WorldNewsManager getInstance() {
        return ManagerHolder.instance;
    }

    private void addItem(WorldNewsCallback callback) {
        if (callback == null) {
            return;
        }
        // Registration is one per class name: a second instance of an already registered class is
        // ignored entirely.
        String name = callback.getClass().getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (registeredClassNames.contains(name)) {
            return;
        }
        models.add(callback);
        registeredClassNames.add(name);
        WorldNewsStrategy worldNewsStrategy = callback.getShowWorldNewsStrategy();
        if (worldNewsStrategy != null) {
            if (worldNewsStrategy.shouldShowNow()) {
                // This return also skips the show-later step below; none of the strategies shown
                // here answers true to both.
                if (System.currentTimeMillis() - lastShowTime < minIntervalMillis) {//小于10分钟
                    return;
                }
                Message msg = Message.obtain();
                msg.what = firstMsgCode;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
            if (worldNewsStrategy.shouldShowLater()) {
                Message msg = Message.obtain();
                msg.what = delayedMsgCode;
                // E.g. last show 3 minutes ago: the request is handled 5 minutes later, when 8
                // have passed, and handleMessage re-posts it for the remaining 2.
                if (System.currentTimeMillis() - lastShowTime < minIntervalMillis) {//小于10分钟
                    if (handler != null) {
                        handler.sendMessageDelayed(msg, delayMillis);
                    }
                } else {//大于
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * The name check is by class, so an instance of a registered class clears the name.
     * Every instance leaves the list when it unregisters itself.
     */
    private void removeItem(WorldNewsCallback callback) {
        if (callback == null) {
            return;
        }
        String name = callback.getClass().getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        models.remove(callback);
        if (!registeredClassNames.contains(name)) {
            return;
        }
        registeredClassNames.remove(name);
        WorldNewsStrategy worldNewsStrategy = callback.getShowWorldNewsStrategy();
        if (worldNewsStrategy != null) {
            // Only show-later screens cancel queued delayed requests when they leave.
            if (worldNewsStrategy.shouldShowLater()) {
                Message msg = Message.obtain();
                msg.what = removeMsgCode;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void onModelReceived(WorldNewsModel model) {
        if (model == null) {
            return;
        }
        // Posting moves the show onto the main thread, so this may be called from any thread; the
        // cache calls it with its newest passing model.
        lastUpdateTime = System.currentTimeMillis();
        Message msg = Message.obtain();
        msg.what = pendingMsgCode;
        msg.obj = model;
        handler.sendMessage(msg);
    }

    /**
     * Shows the news on the newest registered screen whose strategy shows news at all and that can
     * show it now, ten minutes or more after the last show. A news that was shown already shows
     * again only on a screen that repeats. Otherwise the news waits for the next chance.
     */
    private void showModel(WorldNewsModel model) {
        if (model == null || System.currentTimeMillis() - lastShowTime < minIntervalMillis) {
            return;
        }
        // The first screen passing these checks decides: if it can't repeat an already shown news,
        // the search ends without trying older screens.
        for (int i = models.size() - 1; i >= 0; i--) {
            WorldNewsCallback callback = models.get(i);
            WorldNewsStrategy strategy = callback.getShowWorldNewsStrategy();
            if (strategy == null || !(strategy.shouldShowNow() || strategy.shouldShowLater())
                    || !callback.isWorldNewsCanShow()) {
                continue;
            }
            Context context = callback.getWorldNewsContext();
            if (context == null) {
                continue;
            }
            if (shownOrderIds.contains(model.getBillno()) && !(strategy instanceof RepeatShowStrategy)) {
                return;
            }
            ReaderToast.makeText(context, model.getNick() + "打赏《" + model.getBname() + "》"
                    + model.getNum() + "书币", Toast.LENGTH_LONG).show();
            lastShowTime = System.currentTimeMillis();
            shownOrderIds.add(model.getBillno());
            if (!TextUtils.isEmpty(model.getCid())) {
                readCids.add(model.getCid());
            }
            // Compared by reference, so pendingModel is cleared only when that exact object was
            // the one shown.
            if (model == pendingModel) {
                pendingModel = null;
            }
            return;
        }
    }

    /** The comments of the news that were shown (their red dot is off). */
    public Set<String> getReadCids() {
        return readCids;
    }

    /**
     * Entry point for incoming news: the cache drops repeated bill numbers, saves the new model
     * and forwards its newest passing one through onModelReceived.
     */
    public void cacheModel(WorldNewsModel model) {
        if (cache != null) {
            cache.addModel(model);
        }
    }

    public Set<String> getBlockedIds() {
        if (cache != null) {
            return cache.getBlockedIds();
        }
        return null;
    }

    public void clearBlockedIds() {
        if (cache != null) {
            cache.clearBlockedIds();
        }
    }

    public void registerItem(WorldNewsCallback callback) {
        addItem(callback);
    }

    public void unregisterItem(WorldNewsCallback callback) {
        if (handler != null) {
            // The reset message is posted before removeItem changes the list; handleMessage runs
            // it later, as noted there.
            Message msg = Message.obtain();
            msg.what = resetMsgCode;
            handler.sendMessage(msg);
        }
        removeItem(callback);
    }

}
