/*
 * Starts the app: keeps its instance in a static, resets the start-up timing log, then sets up
 * data, screen values, night mode, push and the login starter in a fixed order.
 */
package com.qq.reader;

import android.app.Application;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.helper.YwLoginHelper;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.utils.ConditionalTimingLogger;
import com.qq.reader.common.utils.DataMigrator;

/**
 * The application: holds the instance that the rest of the app reaches through
 * {@link #getApplicationImp()}, and the start-up timing log.
 */
public class ReaderApplication extends Application {
    public static final ConditionalTimingLogger timeLog = new ConditionalTimingLogger("ReaderTiming", "start");

    /** True when this start is the first one after the app was installed. */
    public static boolean isFirstInstall = false;

    private static ReaderApplication applicationImp;

    /**
     * Null until onCreate has run.
     */
    public static ReaderApplication getApplicationImp() {
        return applicationImp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step, so the steps below and later callers can reach the
        // application.
        applicationImp = this;
        timeLog.reset();
        timeLog.addSplit("ReaderApplication onCreate");
        // before anything reads the settings: an upgrade moves them and the user's files first
        DataMigrator.runUpgradeMigrations();
        AppConstants.initScreen(this);
        AppConfig.NightModeConfig.applyNightMode(this);
        // Set up here, before MainActivity calls PushManager.connect.
        PushManager.getInstance().init(this);
        // Last step: gives LoginManager the YwLoginHelper instance to start logins with.
        LoginManager.setLoginStarter(YwLoginHelper.getInstance());
    }
}
