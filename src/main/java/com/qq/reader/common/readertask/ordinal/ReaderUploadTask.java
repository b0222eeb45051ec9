/*
 * Sends a list of image files to the server as one multipart form POST and reports the outcome to
 * an upload listener, along with the same list. The constructor puts a forwarding adapter in place
 * of the parent's listener, so parent callbacks for received data and connection errors reach the
 * upload listener. run checks connectivity and prepares headers, then builds the request through
 * bindMethod and getRequestBody. It hands the response stream to onFinish, or any exception to
 * onError.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.utils.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;

public class ReaderUploadTask extends ReaderProtocolTask {

    public static final String TASKNAME = "ReaderUploadTask";

    /**
     * Passes mUploadBeanList back with each outcome so the caller can match results to the files
     * sent; with a null upload listener both outcomes are dropped.
     */
    private ReaderTaskListener mListener = new ReaderTaskListener() {
        @Override
        public void onConnectionReceiveData(ReaderProtocolTask readerProtocolTask, InputStream stream, long contentLength) {
            if (mUploadListener != null) {
                mUploadListener.onSuccess(stream, mUploadBeanList);
            }
        }

        @Override
        public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            if (mUploadListener != null) {
                mUploadListener.onFailure(e, mUploadBeanList);
            }
        }
    };

    protected List<ImageUploadResult> mUploadBeanList = null;
    private CommentPicUploadListener mUploadListener;

    public ReaderUploadTask(List<ImageUploadResult> uploadBeanList,
                            CommentPicUploadListener listener) {
        mUploadListener = listener;
        // Assigns the forwarding adapter as the parent's listener so parent callbacks are routed
        // through it.
        super.mListener = mListener;
        mUploadBeanList = uploadBeanList;
        setPriority(3);
    }

    @Override
    public void run() {
        try {
            // Connectivity is checked only when interuptNoConn() is true; otherwise the request is
            // attempted even with no network.
            if (interuptNoConn()) {
                if (!NetworkChecker.isNetworkAvailable(mContext)) {
                    onError(new Exception("net is unAvaiable!"));
                    return;
                }
            }
            refreshHeader(mHeaders);
            if (isRequestGzip()) {
                mHeaders.put("Accept-Encoding", "gzip");
            }
            // Thread.interrupted() also clears the interrupt flag; this path returns without
            // calling onError, so no callback fires.
            if (Thread.interrupted()) {
                Logger2.log("thread interrupted", "before request");
                return;
            }

            try {
                Request.Builder builder = new Request.Builder().url(getUrl())
                        .headers(Headers.of(mHeaders));
                bindMethod(builder);
                InputStream in = HttpHelper.execute2(builder.build()).body().byteStream();
                onFinish(in);
            } catch (IOException except) {
                onError(except);
            } catch (Exception except) {
                onError(except);
            }
        } catch (Exception except) {
            onError(except);
        }
    }

    protected void bindMethod(Request.Builder builder) {
        builder.post(getRequestBody());
    }

    protected RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Each entry becomes one form part under its form key, file name and media type; two
        // entries yield a two-part body. A null list throws here, and run reports that through
        // onError.
        for (ImageUploadResult uploadBean : mUploadBeanList) {
            RequestBody body = RequestBody.create(MediaType.parse(uploadBean.getMediaType()),
                    new File(uploadBean.getFilePath()));

            builder.addFormDataPart(uploadBean.getFormKey(), uploadBean.getFileName(), body);
        }
        return builder.build();
    }
}
