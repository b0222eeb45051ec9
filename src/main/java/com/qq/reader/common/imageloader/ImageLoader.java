/*
 * Wraps one Glide RequestManager, taken from an activity, a fragment or the application, and turns
 * a url plus ImageOptions into a Glide request. The display methods and the option-taking
 * loadImage build their request through request(), which applies the options' placeholder and
 * error images. The bitmap methods instead block on a Glide future and return null on any failure.
 */
package com.qq.reader.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Loads images from URLs into views and targets, through Glide. */
public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** A loader bound to the context's life (an activity's, when it is one that still runs). */
    public static ImageLoader getInstance(Context context) {
        // A destroyed activity is replaced by the application context, so requests then follow the
        // app's life rather than the finished screen's.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            context = context.getApplicationContext();
        }
        return new ImageLoader(Glide.with(context));
    }

    public static ImageLoader getInstance(android.support.v4.app.Fragment fragment) {
        // A fragment with no activity has no screen life to follow, so the application is used
        // instead.
        if (fragment.getActivity() == null) {
            return new ImageLoader(Glide.with(com.qq.reader.ReaderApplication.getApplicationImp()));
        }
        return new ImageLoader(Glide.with(fragment));
    }

    public static ImageLoader getInstance(android.app.Fragment fragment) {
        if (fragment.getActivity() == null) {
            return new ImageLoader(Glide.with(com.qq.reader.ReaderApplication.getApplicationImp()));
        }
        return new ImageLoader(Glide.with(fragment));
    }

    /** The Glide requests of this loader, e.g. to pause them while a list scrolls. */
    public RequestManager getLoader() {
        return requestManager;
    }

    private DrawableRequestBuilder<String> request(String url, ImageOptions options) {
        DrawableRequestBuilder<String> builder = requestManager.load(url);
        if (options != null) {
            // A resource id wins over a colour, and 0 means unset for both. Example:
            // placeholderRes 0 with placeholderColor set gives a ColorDrawable of that colour,
            // while both at 0 add no placeholder.
            if (options.placeholderRes != 0) {
                builder = builder.placeholder(options.placeholderRes);
            } else if (options.placeholderColor != 0) {
                builder = builder.placeholder(new ColorDrawable(options.placeholderColor));
            }
            if (options.errorRes != 0) {
                builder = builder.error(options.errorRes);
            } else if (options.errorColor != 0) {
                builder = builder.error(new ColorDrawable(options.errorColor));
            }
        }
        return builder;
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, ImageOptions.getInstance().getDefaultOptions(), null);
    }

    public void displayImage(String url, ImageView view, ImageOptions options) {
        displayImage(url, view, options, null);
    }

    public void displayImage(String url, ImageView view, RequestListener<String, GlideDrawable> listener) {
        displayImage(url, view, ImageOptions.getInstance().getDefaultOptions(), listener);
    }

    public void displayImage(String url, ImageView view, ImageOptions options,
                             RequestListener<String, GlideDrawable> listener) {
        // A null view is ignored silently: no request starts and the listener never hears of it.
        if (view == null) {
            return;
        }
        DrawableRequestBuilder<String> builder = request(url, options);
        if (listener != null) {
            builder = builder.listener(listener);
        }
        builder.into(view);
    }

    /** Loads the image into a target of the caller's (which gets a GlideDrawable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadImage(String url, SimpleTarget target) {
        // Uses no options, so no placeholder or error drawable reaches the target.
        requestManager.load(url).into(target);
    }

    /** Loads the image, with the options' placeholder and error images, into a target of the caller's. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadImage(String url, SimpleTarget target, ImageOptions options) {
        request(url, options).into(target);
    }

    /** Downloads the image to Glide's disk cache and hands the file to the target. */
    public void loadFile(String url, SimpleTarget<File> target) {
        // downloadOnly keeps the original bytes rather than a decoded image, so the target gets a
        // file it can read, copy or share.
        requestManager.load(url).downloadOnly(target);
    }

    /** Loads a bitmap and waits for it (off the main thread only); null on failure or timeout. */
    public Bitmap loadBitmapSync(String url, long timeout, TimeUnit unit, DiskCacheStrategy strategy,
                                 BitmapTransformation... transformations) {
        try {
            // The given strategy decides what Glide's disk cache keeps for this bitmap; asBitmap
            // makes the result a Bitmap rather than a drawable.
            com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> builder = requestManager.load(url).asBitmap().diskCacheStrategy(strategy);
            // Transformations apply only when at least one is passed; a null or empty array leaves
            // the bitmap as decoded.
            if (transformations != null && transformations.length > 0) {
                builder = builder.transform(transformations);
            }
            // SIZE_ORIGINAL asks for the full source size, and get waits at most the given time. A
            // timeout, an interruption or a load failure all land in the catch and give null.
            return builder.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get(timeout, unit);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads a bitmap and waits for it (off the main thread only); null on failure. */
    public Bitmap loadBitmap(String url) {
        try {
            // Same as loadBitmapSync at full size, but with the default disk cache strategy and no
            // time limit, so get waits as long as the load takes.
            return requestManager.load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            return null;
        }
    }
}
