/*
 * Shares a remote image by downloading it into the share image directory, then handing back its
 * local path and a reduced bitmap. share() starts the download and returns false. The listener
 * then fills siteUrl and the image and calls onSuccess.
 */
package com.qq.reader.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadListener;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.share.ShareBitmapUtil;
import com.qq.reader.share.ShareParams;

import java.io.File;

public class ImageDownloadShare
        extends ShareParams {
    /**
     * Listener of the latest download started by share(); each call replaces it.
     */
    private ReaderDownloadListener listener;

    public ImageDownloadShare() {
        index = 2;
    }

    @Override
    public boolean share(Activity activity, final ShareParams.ShareCallback callback) {
        // The local file name comes from the image URL, so the listener can rebuild the same path
        // afterwards.
        ReaderDownloadTask task = new ReaderDownloadTask(activity, AppConstants.SHARE_IMAGE_DIR + DensityUtil.getUrlFileName(getImageUrl()), getImageUrl());
        listener = new ReaderDownloadListener() {
            @Override
            public void onDownloadFinished(boolean success) {
                if (success) {
                    String fileName = DensityUtil.getUrlFileName(ImageDownloadShare.this.getImageUrl());
                    File file = new File(AppConstants.SHARE_IMAGE_DIR + fileName);
                    ImageDownloadShare.this.setSiteUrl(file.getPath());
                    // Decoded with the arguments 300, 300 before conversion; the decoded bitmap is
                    // recycled only when createShareBitmap returns a different one.
                    Bitmap bitmap = DensityUtil.decodeBitmap(ImageDownloadShare.this.getSiteUrl(), 300, 300, false);
                    if (bitmap != null) {
                        ImageDownloadShare.this.setImage(ShareBitmapUtil.createShareBitmap(bitmap));
                        if (ImageDownloadShare.this.getImage() != bitmap) {
                            bitmap.recycle();
                        }
                    }
                }
                // Called even when the download failed, in which case siteUrl and the image keep
                // their earlier values.
                callback.onSuccess(ImageDownloadShare.this);
            }
        };
        task.setListener(listener);
        TaskScheduler.getInstance().addTask(task);
        return false;
    }
}
