/*
 * Holds three strings set once through the constructor; SignaturePresenter shows the date at once
 * and loads each of the two others as a file path or, when it contains "://", as a URL, and any of
 * them may be null.
 */
package com.qq.reader.module.readpage.business.signature.model.entity;

/** An author's signature for a book: where its picture and stamp are, and its date. */
public class SignatureData {
    private final String signatureUrl;
    private final String stamperUrl;
    private final String date;

    public SignatureData(String signatureUrl, String stamperUrl, String date) {
        this.signatureUrl = signatureUrl;
        this.stamperUrl = stamperUrl;
        this.date = date;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public String getStamperUrl() {
        return stamperUrl;
    }

    public String getDate() {
        return date;
    }
}
