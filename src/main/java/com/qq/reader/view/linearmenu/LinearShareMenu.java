/*
 * Builds a BookShare from the arguments and hands it to a ShareDialog; isShowing and show pass
 * straight through to that dialog.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.qq.reader.share.platform.BookShare;
import com.qq.reader.view.share.ShareDialog;

/**
 * The reader's share menu for a book: the share sheet ({@link ShareDialog}) for the book whose id
 * the arguments hold ("bid"; "cid" the chapter it was shared from).
 */
public class LinearShareMenu {
    private final ShareDialog shareDialog;

    public LinearShareMenu(Activity activity, Handler handler, Bundle args, int requestCode) {
        BookShare share = new BookShare();
        // Bundle.getLong gives 0 for a missing key, so absent ids become "0". The book id goes in
        // as the title and the chapter id as the extra data.
        share.setTitle(String.valueOf(args.getLong("bid")));
        share.setExtraData(String.valueOf(args.getLong("cid")));
        shareDialog = new ShareDialog(activity, share);
    }

    public boolean isShowing() {
        return shareDialog.isShowing();
    }

    public void show() {
        shareDialog.show();
    }
}
