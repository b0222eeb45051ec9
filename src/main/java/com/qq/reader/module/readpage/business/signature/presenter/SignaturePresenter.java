/*
 * Fetches the signature and stamp pictures on a new thread, then posts the results back to the
 * main looper, where they are kept and handed to the view. The view and the current data are the
 * shared state: setData replaces data, release clears everything, and a posted result is dropped
 * when either happened in the meantime. onViewRefreshed can be called again later, for example
 * after the view is remade, to send the kept pictures once more.
 */
package com.qq.reader.module.readpage.business.signature.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.module.readpage.business.signature.contract.SignatureContract;
import com.qq.reader.module.readpage.business.signature.model.entity.SignatureData;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the pictures of a signature (a file path or a URL) off the main thread and hands them to
 * the view; a signature that can't be loaded closes the view.
 */
public class SignaturePresenter {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SignatureContract.View view;
    private SignatureData data;
    private Bitmap signature;
    private Bitmap stamper;

    public SignaturePresenter(SignatureContract.View view) {
        this.view = view;
    }

    public void setData(final SignatureData data) {
        this.data = data;
        if (data == null || view == null) {
            return;
        }
        view.setDate(data.getDate());
        // Both pictures load one after the other on the same worker thread, so the view gets them
        // together in a single post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap sign = load(data.getSignatureUrl());
                final Bitmap stamp = load(data.getStamperUrl());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inner data is this call's argument; if setData ran again or release
                        // cleared the field, they no longer match and the result is thrown away.
                        if (view == null || data != SignaturePresenter.this.data) {
                            return;
                        }
                        signature = sign;
                        stamper = stamp;
                        // Only a missing signature closes the view; a missing stamp still lets the
                        // signature show alone.
                        if (sign == null) {
                            view.dismiss();
                            return;
                        }
                        onViewRefreshed();
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        try {
            // Without a scheme separator the string is taken as a file path; any failure to open
            // or decode yields null.
            if (!source.contains("://")) {
                return BitmapFactory.decodeFile(source);
            }
            try (InputStream in = new URL(source).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Gives the (re-made) views the pictures already loaded. */
    public void onViewRefreshed() {
        if (view == null) {
            return;
        }
        if (signature != null) {
            view.setSignatureBitmap(signature);
        }
        if (stamper != null) {
            view.setStamperBitmap(stamper);
        }
    }

    public void release() {
        view = null;
        data = null;
        signature = null;
        stamper = null;
    }
}
