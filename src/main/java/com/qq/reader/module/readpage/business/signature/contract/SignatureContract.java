/*
 * Callbacks a signature view implements: a name, a date, the signature and stamp pictures, and
 * dismiss, which SignaturePresenter calls when the signature picture can't be loaded.
 */
package com.qq.reader.module.readpage.business.signature.contract;

import android.graphics.Bitmap;

/** The author's signature page: what the presenter hands the view. */
public interface SignatureContract {

    interface View {
        void setName(String name);

        void setDate(String date);

        void setSignatureBitmap(Bitmap bitmap);

        void setStamperBitmap(Bitmap bitmap);

        void dismiss();
    }
}
