/*
 * Callbacks a reader screen exposes to its host: progress, timing, cache, reload and refresh,
 * adverts, splash, finishing and back handling.
 */
package com.qq.reader.activity;

import com.qq.reader.cservice.adv.AdvItem;

public interface ReaderHost {
    void setProgress(int progress);

    long getStartTime();

    int getProgress();

    void finishActivity();

    void clearCache();

    void onStartReading();

    void reload();

    void refresh();

    void showAdvert(AdvItem itm);

    void attachSplash(SplashActivity splash);

    boolean isGoBackNeeded();
}
