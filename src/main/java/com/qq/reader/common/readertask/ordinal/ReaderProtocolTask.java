/*
 * Runs one backend request on a worker thread with retries. run checks the network, then calls
 * request until it returns or the allowed tries run out. It passes the in-memory reply to
 * onFinish, or the last exception to onError. Subclasses shape the request by overriding the URL,
 * method, body, content type and header hooks, and they watch outcomes through the three report
 * hooks. Cancelling stops the listener from hearing anything, but it does not abort a try already
 * under way.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.appconfig.UrlParams;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

/**
 * A request to the app's backend: GET {@link #getUrl()}, or POST {@link #getRequestContent()}
 * (gzipped when {@link #isRequestGzip()}), with the common headers and parameters, through
 * {@link HttpHelper}. The reply goes to the listener on the worker thread: a
 * {@link ReaderTaskListener} gets the stream, a {@link ProtocolTaskListener} the text; a failure
 * (no network, a connection error, a status other than 200) goes to onConnectionError after the
 * tries that {@link #setFailedType(int, int)} allows.
 */
public class ReaderProtocolTask extends ReaderNetTask {
    protected String mUrl;
    /** The request body; {@link #getRequestContent()} sends it unless a subclass builds its own. */
    protected String mRequest;
    /**
     * Receives the outcome; with null the reply is dropped and a failure is only logged.
     */
    protected ConnectionListener mListener;
    /**
     * Extra request headers. request adds the common parameters into this same map before every
     * try, so they stay in it afterwards.
     */
    protected HashMap<String, String> mHeaders = new HashMap<>();

    public ReaderProtocolTask() {
    }

    public ReaderProtocolTask(ConnectionListener listener) {
        mListener = listener;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void registerNetTaskListener(ConnectionListener listener) {
        mListener = listener;
    }

    public ConnectionListener getListener() {
        return mListener;
    }

    /**
     * Only the exact text "POST" sends a body; any other method sends none.
     */
    public String getRequestMethod() {
        return "GET";
    }

    protected String getRequestContent() {
        return mRequest;
    }

    protected String getContentType() {
        return "application/json";
    }

    /** True when the POST body goes gzipped. */
    public boolean isRequestGzip() {
        return false;
    }

    /** True for requests that act for the logged-in user. */
    public boolean isNeedLogin() {
        return false;
    }

    /** True when the task should fail at once without a network. */
    protected boolean interuptNoConn() {
        return true;
    }

    /** Puts the common headers (device, version, login) into the map. */
    protected void refreshHeader(Map<String, String> headers) {
        // Runs before every try and for getBasicHeader; subclasses may override it to add or
        // change headers.
        headers.putAll(UrlParams.getCommonParamMap());
    }

    /** The headers a request of this task carries. */
    public HashMap<String, String> getBasicHeader() {
        // Copies mHeaders, so a caller that changes the returned map leaves the task's own headers
        // alone.
        HashMap<String, String> headers = new HashMap<>(mHeaders);
        refreshHeader(headers);
        return headers;
    }

    @Override
    public void run() {
        super.run();
        // Without a network the listener hears an error at once; no try is made and no report hook
        // is called.
        if (interuptNoConn() && !NetworkChecker.isNetworkAvailable(mContext)) {
            onError(new Exception("net is unAvaiable!"));
            return;
        }
        byte[] reply;
        boolean retried = false;
        // Example with getRetryTimes() 1: the first failure sees 1 > 0 and retries with triesLeft
        // 0, and a second failure sees 0 > 0 false and ends in onError. With the default 0 there
        // is a single try.
        int triesLeft = getRetryTimes();
        while (true) {
            try {
                reply = request();
                break;
            } catch (Exception e) {
                // Only the very first failure reaches this hook; failures of later tries don't.
                if (!retried) {
                    reportFirstTimeErrorToRDM(e);
                }
                // A cancel between tries stops retrying; onError then stays silent because the
                // task is cancelled.
                if (triesLeft-- > 0 && !isCancelled()) {
                    retried = true;
                    continue;
                }
                reportFinallyErrorToRDM(false, e);
                onError(e);
                return;
            }
        }
        // Neither the listener nor the report hooks hear of an interrupted run.
        if (reply == null) {
            return; // interrupted before the request went out
        }
        // retried is true when at least one earlier try failed.
        reportSuccessToRDM(retried);
        try {
            // An exception thrown while delivering, including one from the listener itself, is
            // routed to onError, so a listener may hear the data and then an error.
            onFinish(new ByteArrayInputStream(reply));
        } catch (Exception e) {
            onError(e);
        }
    }

    /** One try: the whole reply body, or null when the thread was interrupted first. */
    private byte[] request() throws Exception {
        // Runs before every try, so a retry sends the common parameters as they are at that
        // moment.
        refreshHeader(mHeaders);
        if (isRequestGzip()) {
            // Asks the server for a gzipped reply; the reply is unpacked below only when the
            // server marks it as gzip.
            mHeaders.put("Accept-Encoding", "gzip");
        }
        // Thread.interrupted also clears the thread's interrupt flag.
        if (Thread.interrupted()) {
            Logger2.log("thread interrupted", "before request");
            return null;
        }
        String method = getRequestMethod();
        byte[] data = null;
        if ("POST".equals(method)) {
            String content = getRequestContent();
            // The text is encoded as UTF-8; a POST with null content sends no body bytes.
            data = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
        }
        // try-with-resources closes the Response, which is why the body is read fully into memory
        // before returning.
        try (Response response = HttpHelper.getResponse(getUrl(), data, method, mHeaders, getContentType())) {
            InputStream in = response.body().byteStream();
            // The header value is matched without regard to case.
            if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            return DensityUtil.Streams.readFully(-1, in);
        }
    }

    /** Hands the reply to the listener: the stream, or the text. */
    protected void onFinish(InputStream in) throws Exception {
        // A cancelled task drops the reply without telling the listener.
        if (isCancelled()) {
            return;
        }
        // ReaderTaskListener is checked first, so a listener of both kinds gets the stream. For
        // this in-memory stream, available() is the whole reply length. A listener of neither kind
        // hears nothing.
        if (mListener instanceof ReaderTaskListener) {
            ((ReaderTaskListener) mListener).onConnectionReceiveData(this, in, in.available());
        } else if (mListener instanceof ProtocolTaskListener) {
            // Decodes the whole reply as UTF-8 and passes along the milliseconds since run began.
            String text = new String(DensityUtil.Streams.readFully(-1, in), StandardCharsets.UTF_8);
            ((ProtocolTaskListener) mListener).onConnectionRecieveData(this, text, getTaskExecTime());
        }
    }

    protected void onError(Exception e) {
        // Logs every failure, even when the listener is null or the task is cancelled.
        Logger2.error(getTaskName(), "request failed: " + getUrl() + " " + e);
        if (mListener != null && !isCancelled()) {
            mListener.onConnectionError(this, e);
        }
    }

    /** Called once a try succeeded; shouldRetry tells whether an earlier try had failed. */
    protected void reportSuccessToRDM(boolean shouldRetry) {
    }

    /** Called when the first try fails. */
    protected void reportFirstTimeErrorToRDM(Exception exception) {
    }

    /** Called when the last allowed try fails, before the listener hears of it. */
    protected void reportFinallyErrorToRDM(boolean isFreeReReqSuccess, Exception exception) {
    }
}
