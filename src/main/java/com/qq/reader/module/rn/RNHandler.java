/*
 * Base class for native handlers that RN pages call into. Each instance registers itself in
 * RNNativeUtils under its nativeManager key when it is constructed, collects its action names, and
 * receives dispatched actions through handleAction. Its activity reference lets RNNativeUtils
 * finish that activity, open URLs from it, or toggle swipe-back on it.
 */
package com.qq.reader.module.rn;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过RNNativeUtils中注册、移除方法定义RN调用原生的封装基类
 */
public abstract class RNHandler {

    /**
     * 用于open该界面的容器
     */
    protected Activity activity;

    /**
     * 用于在RNNativeUtils中注册对象使用的key
     */
    protected String nativeManager;
    /**
     * 是否启用，由RNNativeUtils.isBackToInitPage设置
     */
    private boolean enabled = true;

    /**
     * 添加一条或多条action用来接收并处理
     */
    private List<String> actionNames = new ArrayList<>();

    /**
     * Registration happens first, using the constructor argument. registerActions runs last from
     * this base constructor, so subclass overrides run before the subclass constructor body and
     * must not rely on subclass fields.
     */
    public RNHandler(Activity activity, String nativeManager) {
        RNNativeUtils.add(nativeManager, this);
        this.activity = activity;
        this.nativeManager = nativeManager;
        registerActions(actionNames);
    }

    @Deprecated
    public void configureFilter(final IntentFilter filter) {
    }

    @Deprecated
    public void handleIntent(final Intent intent) {

    }

    /**
     * 注册actionNames
     */
    public abstract void registerActions(List<String> actionNames);

    /**
     * 注销handler
     */
    public void unregister() {
        // Removes whatever handler is currently stored under this key in RNNativeUtils.
        RNNativeUtils.remove(nativeManager);
    }

    /**
     * 重写可拦截返回操作
     *
     * @return true:拦截该事件，false:不拦截
     */
    public boolean interceptBack() {
        return false;
    }

    /**
     * 进行onActivityResult回调调用RN相关方法
     */
    public void onActivityResult(int maskId, int resultCode, Intent data, RNCallback rnCallback) {
    }

    /**
     * 处理RN调用的action
     */
    public abstract void handleAction(String action, String data);

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enbale) {
        this.enabled = enbale;
    }

    public Activity getActivity() {
        return activity;
    }

}
