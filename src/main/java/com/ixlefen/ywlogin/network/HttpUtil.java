/*
 * Static holders shared by every request: one OkHttp client so that connections are pooled, a
 * main-thread handler, and a thread-safe list of tasks.
 */
package com.ixlefen.ywlogin.network;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The library's HTTP client, its common headers and the running asynchronous tasks. */
public class HttpUtil {
    /**
     * Shared because OkHttp's connection pool and dispatcher belong to the client instance;
     * connecting may take 15 seconds and each read 20 seconds.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Built on the main looper, so whatever is posted to it runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so adds and removes from any thread never break an iteration that is already
     * running.
     */
    private static final List<HttpCallback> tasks = new CopyOnWriteArrayList<>();

    /** A running task that can be told to drop its listener. */
    public interface HttpCallback {
        void cancel();
    }

    /**
     * header() replaces any earlier value, so calling this twice still leaves one of each header.
     */
    public static void addCommonHeaders(Request.Builder builder) {
        builder.header("Accept", "application/json");
        builder.header("User-Agent", "ywlogin-android");
    }

    public static void addTask(HttpCallback task) {
        tasks.add(task);
    }

    public static void removeTask(HttpCallback task) {
        tasks.remove(task);
    }
}
