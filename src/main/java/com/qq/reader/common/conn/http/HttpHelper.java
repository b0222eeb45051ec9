/*
 * Sends HTTP requests for the reader through two paths. The OkHttp path (getStream, getResponse,
 * their interceptor variants and execute2) goes through buildRequest to make the request and
 * executeCall to run it synchronously, returning only status-200 responses; enqueueCall builds the
 * same request but runs it asynchronously. Clients come from OkHttpClientFactory, so each call
 * gets the shared base configuration plus any interceptors passed in. The HttpURLConnection path
 * (openConnection, readBytes) opens connections through openProxyConnection, which routes through
 * the network's HTTP proxy when one is reported.
 */
package com.qq.reader.common.conn.http;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.conn.http.callback.HttpCallback;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * 返回Http的InputStream。不包含拦截器
     *
     * @param url         连接的地址
     * @param data        用在Http Body里，如果是GET请求将会用在URL后，可以为null
     * @param method      请求类型：POST，GET..
     * @param header      请求头
     * @param contentType POST请求类型:text/xml...
     * @return 输出的字节流
     */
    public static InputStream getStream(String url, byte[] data,
                                        final String method, HashMap<String, String> header,
                                        final String contentType) throws Exception {

        // Null interceptor lists give a client with only the factory's base setup plus its
        // switch-controlled interceptors; the caller owns the returned stream and must close it to
        // free the underlying connection.
        OkHttpClient okHttpClient = OkHttpClientFactory.createClient(null, null);

        final Response response = executeRequest(okHttpClient, url, data, method, header, contentType);

        return response.body().byteStream();
    }

    /**
     * 返回Http的InputStream。该方法需要传递拦截器
     *
     * @param url               连接的地址
     * @param data              用在Http Body里，如果是GET请求将会用在URL后，可以为null
     * @param method            请求类型：POST，GET..
     * @param header            请求头
     * @param contentType       POST请求类型:text/xml...
     * @param interceptors 自定义的应用拦截器
     * @return
     * @throws Exception
     */
    public static InputStream getStreamWithInterceptors(String url, byte[] data, final String method,
                                                        HashMap<String, String> header, final String contentType,
                                                        List<Interceptor> interceptors,
                                                        List<Interceptor> networkInterceptors) throws Exception {
        // Either list may be null; the request path matches getStream and only the client differs.
        OkHttpClient client = OkHttpClientFactory.createClient(interceptors, networkInterceptors);
        final Response response = executeRequest(client, url, data, method, header, contentType);
        return response.body().byteStream();
    }

    /**
     * @param url
     * @param data
     * @param method
     * @param header
     * @param contentType
     * @return 返回okhttp3.Response, 有兴趣的可以查看Response的实现细节
     * @throws Exception
     */
    public static Response getResponse(String url, byte[] data,
                                       final String method, HashMap<String, String> header,
                                       final String contentType) throws Exception {
        // The open Response is handed back as is, so the caller has to close it or its body.
        OkHttpClient client = OkHttpClientFactory.createClient(null, null);
        final Response response = executeRequest(client, url, data, method, header, contentType);
        return response;
    }

    /**
     * @param url
     * @param data
     * @param method
     * @param header
     * @param contentType
     * @param interceptors 自定义的应用拦截器
     * @return
     * @throws Exception
     */

    public static Response getResponseWithInterceptors(String url, byte[] data, final String method,
                                                       HashMap<String, String> header, final String contentType,
                                                       List<Interceptor> interceptors,
                                                       List<Interceptor> networkInterceptors) throws Exception {
        OkHttpClient client = OkHttpClientFactory.createClient(interceptors, networkInterceptors);
        final Response response = executeRequest(client, url, data, method, header, contentType);
        return response;
    }

    /**
     * The build-then-run pair shared by the four public synchronous methods; any non-200 status
     * surfaces as HttpResponseException from executeCall.
     */
    private static Response executeRequest(OkHttpClient client, String url, byte[] data,
                                           final String method, HashMap<String, String> headerMap,
                                           final String contentType) throws Exception {
        Request request = buildRequest(url, data, method, headerMap, contentType);

        final Response response = executeCall(client, request);
        return response;
    }

    /**
     * 执行okhttp的请求，返回response，状态码不是200时抛出HttpResponseException
     *
     * @param request
     */
    public static Response execute2(Request request) throws Exception {
        // Built straight from newClientBuilder, this client has only the base timeouts and
        // HeaderInterceptor; the FeatureInterceptor and TraceInterceptor that createClient may add
        // are left out.
        OkHttpClient client = OkHttpClientFactory.newClientBuilder().build();
        return executeCall(client, request);
    }


    /**
     * Only GET and POST are treated specially: GET with non-empty data moves it into the query
     * string, POST puts it in the body, and for any other method the data is dropped and, with no
     * body set, the builder's default GET method is used.
     */
    private static Request buildRequest(String url, byte[] data, String method, HashMap<String, String> header,
                                        String contentType) throws Exception {
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method) && data != null && data.length > 0) {
            builder.url(appendQuery(url, data));
        } else {
            builder.url(url);
        }

        builder.tag(url);// 原始的url，便于在拦截器里面获取

        if (header != null && header.size() > 0) {
            // Headers.of replaces every header on the builder with the map's entries; a null or
            // empty map leaves the request with none.
            builder.headers(Headers.of(header));
        }

        if ("POST".equals(method)) {
            // Accept-Encoding为gzip时对请求体做gzip压缩
            boolean needGzip = header != null && "gzip".equals(header.get("Accept-Encoding"));
            // Null data becomes an empty array because OkHttp refuses a POST without a request
            // body, so a POST always carries at least an empty body.
            byte[] sendData = data == null ? new byte[0] : data;
            RequestBody body = buildBody(contentType, sendData, needGzip);
            builder.post(body);
        }

        Request request = builder.build();
        return request;
    }

    private static Response executeCall(OkHttpClient client, Request request) throws Exception {
        final Response response = client.newCall(request).execute();

        // Only code 200 counts as success; any other code, including 204 or 206, closes the
        // response first so its connection is released, then throws HttpResponseException carrying
        // the code.
        int responseCode = response.code();

        switch (responseCode) {
            case 200: {

                return response;
            }
            default: {
                response.close();
                throw new HttpResponseException(responseCode);
            }
        }
    }

    private static String appendQuery(String url, byte[] data) {
        StringBuffer sb = new StringBuffer(url);
        if (data != null) {
            sb.append("?");
            String tmp = new String(data);
            sb.append(tmp);
        }

        return sb.toString();
    }

    /**
     * Appends a UTF-8 charset to the content type, e.g. text/xml becomes text/xml; charset=utf-8,
     * while a null or empty type leaves the media type null. With gzip the bytes pass through
     * DensityUtil.gzip first. Null data yields a null body, which buildRequest avoids by passing
     * an empty array.
     */
    private static RequestBody buildBody(String contentType, byte[] data, boolean isNeedGzip) throws Exception {
        RequestBody body = null;
        MediaType type = null;
        if (!TextUtils.isEmpty(contentType)) {
            type = MediaType.parse(contentType + "; charset=utf-8");
        }

        if (data != null) {
            if (isNeedGzip) {

                body = RequestBody.create(type, DensityUtil.gzip(data));
            } else {
                body = RequestBody.create(type, data);
            }
        }
        return body;
    }

    public static int requestCount = 0;
    public static long lastRequestTime = System.currentTimeMillis();

    /**
     * 使用OkHttp发送请求，并将回调放到队列中。有兴趣的可以了解下enqueue方法，具体okhttp内部是如何处理的。
     *
     * @param callback    回调
     * @param url         请求的url
     * @param data        请求的数据
     * @param method      请求方式
     * @param headerMap   请求的header
     * @param contentType 请求的contentType
     * @param interceptors
     * @param networkInterceptors
     * @throws Throwable
     */
    public static void enqueueCall(HttpCallback callback, String url,  byte[] data,
                                   final String method, HashMap<String, String> headerMap,
                                   final String contentType,
                                   List<Interceptor> interceptors,
                                   List<Interceptor> networkInterceptors) throws Throwable {
        // Null callback, url or method fail at once with a bare NullPointerException. Unlike the
        // synchronous methods there is no status check: every response that arrives, whatever its
        // code, is passed to the callback on OkHttp's dispatcher thread, which must check the code
        // and close the response itself.
        if (callback == null || url == null || method == null) {
            throw new NullPointerException();
        }
        OkHttpClient client = OkHttpClientFactory.createClient(interceptors, networkInterceptors);
        Request request = buildRequest(url, data, method, headerMap, contentType);
         client.newCall(request).enqueue(callback);
    }


    /**
     * 打开连接，遇到wap页面或重定向时重新请求一次
     */
    public static HttpURLConnection openConnection(String url, HashMap<String, String> header, Context context) throws IOException {
        // true allows exactly one re-request after a WAP page or redirect.
        return openConnectionWithRetry(url, header, context, true);
    }

    /**
     * @see {@link #openConnection(String, HashMap, Context)}
     */
    private static HttpURLConnection openConnectionWithRetry(String url, HashMap<String, String> header, Context context, boolean retry) throws IOException {
        // Each attempt opens a new connection to the same URL; a retry ignores any Location header
        // and passes retry=false, so at most two attempts are made and a second WAP page or
        // redirect throws 1003 or 1004.
        HttpURLConnection connection = openProxyConnection(new URL(url), context);
        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(25 * 1000);
        // When the app-wide forceCloseConnection flag is set, the server is asked not to keep the
        // connection alive.
        if (AppConstants.forceCloseConnection) {
            connection.setRequestProperty("Connection", "Close");
        }
        if (header != null && (header.size() > 0)) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // getResponseCode sends the request, so timeouts and headers must all be set before this
        // point to take effect.
        int responseCode = connection.getResponseCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                // A 200 or 206 whose content type names WML or WMLC is taken as a WAP gateway page
                // rather than the real content; the connection is closed and the request repeated
                // once.
                String wapCotentType = connection.getContentType();
                if (wapCotentType != null
                        && ((wapCotentType.indexOf("text/vnd.wap.wml") != -1) || (wapCotentType
                        .indexOf("application/vnd.wap.wmlc") != -1))) {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (!retry) {
                        throw new HttpErrorException(1003,
                                "HTTP Response Code: " + responseCode + " wapCotentType : "
                                        + wapCotentType);
                    }
                    connection = openConnectionWithRetry(url, header, context, false);
                }
                break;
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_MOVED_PERM:
            // Since HttpURLConnection follows redirects itself by default, these codes reach here
            // for redirects it did not follow, such as a switch between http and https.
            case 307:
                if (connection != null) {
                    connection.disconnect();
                }

                if (!retry) {
                    throw new HttpErrorException(1004,
                            "HTTP Response Code: " + responseCode);
                }
                connection = openConnectionWithRetry(url, header, context, false);
                break;
            // Errors map to fixed results: 400 gives HttpErrorException 1000, 404 gives 404, 416
            // gives RangeException, and anything else, e.g. 500, a plain IOException.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new HttpErrorException(1000, "HTTP Response Code: "
                        + responseCode);
            case HttpURLConnection.HTTP_NOT_FOUND:

                throw new HttpErrorException(404,
                        "HTTP Response Code: " + responseCode);
            case 416:
                throw new RangeException();
            default:
                throw new IOException("HTTP Response Code: " + responseCode);
        }
        // Reached only for a usable 200 or 206, or after a successful retry, with the connection
        // still open for the caller to read and disconnect.
        Logger2.log("Http", "prepareConnection.Finish to prepare connection");
        return connection;
    }

    /**
     * 获取代理连接
     *
     * @param url
     *         目标连接
     *
     * @return 返回网络连接对象
     *
     * @throws IOException
     */
    public static HttpURLConnection openProxyConnection(URL url, Context context) throws IOException {
        HttpURLConnection connection = null;

        // A null address from NetworkChecker means no proxy, so the connection goes direct;
        // otherwise it goes through an HTTP proxy at that address. Timeouts and headers are left
        // to the caller.
        InetSocketAddress mInetSocketAddress = NetworkChecker.getProxyAddress(context);
        if (mInetSocketAddress == null) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, mInetSocketAddress);
            connection = (HttpURLConnection) url.openConnection(proxy);
        }

        return connection;
    }

    /**
     * 读取url的内容
     *
     *
     * @param url     请求url
     * @param context 上下文
     *
     * @return 返回字节数组
     *
     * @throws IOException
     */
    public static byte[] readBytes(String url, Context context) throws IOException {
        // No status check is made here; getInputStream throws IOException for error responses. The
        // reported content length, which is -1 when the server sends none, is passed to readFully
        // with the stream, and the finally block closes the stream on success and failure alike.
        HttpURLConnection connection = openProxyConnection(new URL(url), context);
        connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(25 * 1000);
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            byte[] bys = DensityUtil.Streams.readFully(connection.getContentLength(), inputStream);
            return bys;
        } catch (IOException e) {
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
