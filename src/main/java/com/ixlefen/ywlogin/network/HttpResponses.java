/*
 * Turns OkHttp outcomes into HttpResult values for both request tasks. fromException maps
 * IOException subclasses to negative codes. fromResponse reads the body, closes it, and sorts the
 * response as cache-only or from the network. For network responses, saveServerTime passes the
 * difference between the server's Date header and the local clock to the sign callback.
 */
package com.ixlefen.ywlogin.network;

import android.os.Looper;
import android.text.TextUtils;

import com.ixlefen.ywlogin.Logger2;
import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.ParamsSignCallback;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.Response;

public class HttpResponses {
    /**
     * Subtypes are tested before their supertypes. ConnectException, BindException,
     * NoRouteToHostException and PortUnreachableException extend SocketException, so a refused
     * connection gives -20056 instead of -20060. Anything not listed falls through to -20051.
     */
    public static HttpResult fromException(IOException e) {
        if(e instanceof SSLHandshakeException) {
            return new HttpResult(false, -20052);
        } else if(e instanceof SSLKeyException) {
            return new HttpResult(false, -20053);
        } else if(e instanceof SSLPeerUnverifiedException) {
            return new HttpResult(false, -20054);
        } else if(e instanceof  SSLProtocolException) {
            return new HttpResult(false, -20055);
        } else if (e instanceof SocketTimeoutException) {
            return new HttpResult(false, -20000);
        } else if (e instanceof UnknownHostException) {
            return new HttpResult(false, -20008);
        } else if(e instanceof ConnectException) {
            return new HttpResult(false, -20056);
        } else if(e instanceof BindException) {
            return new HttpResult(false, -20057);
        } else if(e instanceof NoRouteToHostException) {
            return new HttpResult(false, -20058);
        } else if(e instanceof PortUnreachableException) {
            return new HttpResult(false, -20059);
        } else if(e instanceof SocketException) {
            return new HttpResult(false, -20060);
        } else if(e instanceof HttpRetryException) {
            return new HttpResult(false, -20061);
        } else if(e instanceof ProtocolException) {
            return new HttpResult(false, -20062);
        } else {
            return new HttpResult(false, -20051);
        }
    }

    public static HttpResult fromResponse(Response response) {
        // Both tasks catch this as a plain Exception, so a call on the main thread ends up as
        // -20001.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not get http body in main thread");
        }

        // This stays null for non-2xx statuses or a failed read, and the HttpResult still carries
        // the real status code.
        String result = null;
        try {
            if (response.isSuccessful()) {
                result = response.body().string();
                Logger2.log("responseJson=" + result);
            } else {
                Logger2.log("请求失败 error=" + response.code());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally frees the connection whether or not the body was read. Errors
                // here are swallowed so that classifying the source still runs.
                response.body().close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // 0: unknown, 1: served from cache only, 2: came from the network
        int responseSource = 0;
        if (response.cacheResponse() != null && response.networkResponse() == null) {
            responseSource = 1;
        }
        // This overrides the cache check, so a conditional revalidation that has both a cache and
        // a network response counts as 2.
        if (response.networkResponse() != null) {
            responseSource = 2;
        }

        if (responseSource == 2) {
            // Only a fresh network response has a current Date header. A cached one would skew the
            // offset.
            saveServerTime(response);
        }

        return new HttpResult(response.isSuccessful(), response.code(), responseSource, result, 0L);
    }

    /**
     * Parses the HTTP date format in GMT with Locale.US, so English day and month names parse
     * whatever the device locale. The offset is server time minus local time: a server at 12:00:05
     * against a local 12:00:00 saves +5000 ms.
     */
    private static void saveServerTime(Response response) {
        ParamsSignCallback callback = LoginApi.getInstance().getParamsSignCallback();
        if (response == null || callback == null) {
            return;
        }
        // The "" default sends a missing header into the isEmpty early return.
        String serverTime = response.header("Date", "");
        if (TextUtils.isEmpty(serverTime)) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long timeOffset = format.parse(serverTime).getTime() - System.currentTimeMillis();
            callback.saveServerTimeOffset(timeOffset);
        } catch (ParseException e) {
            // An unparseable Date is only logged, and no offset is saved.
            e.printStackTrace();
        }
    }
}
