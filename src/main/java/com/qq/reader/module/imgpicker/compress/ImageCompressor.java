/*
 * Shrinks a picture file into a JPEG in a cache folder. It is configured through the chained
 * setters after with(context), and each instance keeps those settings across calls. compress(path)
 * first reads only the size, then decodes the picture, down-sampling it when the type is 1. It
 * re-encodes at falling quality until the bytes fit maxSizeKb, writes them under a fresh name and
 * returns a CompressedImage.
 */
package com.qq.reader.module.imgpicker.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a picture small enough to upload: with compress type 1 it is first scaled down so that
 * its longer side is at most {@link #MAX_SIDE} pixels; then it is written as JPEG into the cache
 * folder, lowering the quality until the file is at most the maximum size (in KB).
 */
public class ImageCompressor {
    static final int MAX_SIDE = 1280;

    private final Context context;
    /**
     * Null means the context's own cache folder is used.
     */
    private String cacheDir;
    private int compressType;
    private int maxSizeKb = 400;
    private int quality = 100;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public ImageCompressor setCompressType(int compressType) {
        this.compressType = compressType;
        return this;
    }

    public ImageCompressor setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public CompressedImage compress(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and allocates no pixels; a file that is not
        // a readable picture leaves them at zero or below, so it is refused before any real
        // decode.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (compressType == 1) {
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            // The sample doubles while the sampled side is still too long; for a 4000-pixel side:
            // 4000 > 1280, then 2000 > 1280, then 1000 ≤ 1280, so the sample is 4 and the bitmap
            // is about 1000 pixels.
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = quality;
        // With the default quality of 100 the passes go 100, 90, … 10 and stop at the first one
        // whose bytes fit maxSizeKb * 1024; after the quality-10 pass q reaches 0 and the loop
        // stops whatever the size. reset() drops the previous pass's bytes.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
            q -= 10;
        } while (out.size() > maxSizeKb * 1024 && q > 0);
        File dir = new File(cacheDir != null ? cacheDir : context.getCacheDir().getPath());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // The path's hash plus nanoTime gives each call a new file name, even for the same source.
        File file = new File(dir, Integer.toHexString(path.hashCode()) + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        // The size is read before recycle(), which frees the pixels.
        CompressedImage image = new CompressedImage(path, file, bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        return image;
    }
}
