/*
 * Fixed, shared option sets for each image kind, plus a Builder for options built on drawables;
 * ImageLoader reads the four public fields when it builds a request. The kind getters are instance
 * methods that return static objects, so callers reach them through getInstance() and can share
 * the results freely.
 */
package com.qq.reader.common.imageloader;

/**
 * How an image shows while it loads and when it fails: the colour that stands in its place. The
 * kinds of image (covers, avatars, icons, ...) each have their own options.
 */
public class ImageOptions {
    private static final int COVER_COLOR = 0xFFE8E4DC;
    private static final int AVATAR_COLOR = 0xFFD8D8D8;
    private static final int NONE = 0;

    /**
     * instance and cover hold the same colours but are separate objects, so the default and cover
     * options are never the same reference.
     */
    private static final ImageOptions instance = new ImageOptions(COVER_COLOR, COVER_COLOR);
    private static final ImageOptions cover = new ImageOptions(COVER_COLOR, COVER_COLOR);
    private static final ImageOptions avatar = new ImageOptions(AVATAR_COLOR, AVATAR_COLOR);
    private static final ImageOptions icon = new ImageOptions(NONE, NONE);
    /**
     * Backgrounds show nothing while loading but show the cover colour if the load fails.
     */
    private static final ImageOptions background = new ImageOptions(NONE, COVER_COLOR);

    /** The colour shown while loading, 0 for none. */
    public final int placeholderColor;
    /** The colour shown when the load fails, 0 for none. */
    public final int errorColor;
    /** The drawable shown while loading, 0 for none (it wins over placeholderColor). */
    public final int placeholderRes;
    /** The drawable shown when the load fails, 0 for none (it wins over errorColor). */
    public final int errorRes;

    /**
     * Colour-only options: both drawable ids are 0, so the colours take effect.
     */
    private ImageOptions(int placeholderColor, int errorColor) {
        this(placeholderColor, errorColor, 0, 0);
    }

    private ImageOptions(int placeholderColor, int errorColor, int placeholderRes, int errorRes) {
        this.placeholderColor = placeholderColor;
        this.errorColor = errorColor;
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
    }

    /** Options with a drawable of the app's own for loading and for failure. */
    public static class Builder {
        private int placeholderRes;
        private int errorRes;

        public Builder placeholder(int drawableRes) {
            this.placeholderRes = drawableRes;
            return this;
        }

        public Builder error(int drawableRes) {
            this.errorRes = drawableRes;
            return this;
        }

        public ImageOptions build() {
            // Builder options carry no colours, so a Builder with nothing set gives options that
            // show nothing while loading or on failure.
            return new ImageOptions(NONE, NONE, placeholderRes, errorRes);
        }
    }

    public static ImageOptions getInstance() {
        return instance;
    }

    /** Options for images of no particular kind. */
    public ImageOptions getDefaultOptions() {
        return instance;
    }

    public ImageOptions getCoverOptions() {
        return cover;
    }

    public ImageOptions getAvatarOptions() {
        return avatar;
    }

    /** The avatar options for a given user (all users share one placeholder). */
    public ImageOptions getAvatarOptions(String userId) {
        return avatar;
    }

    /** Icons, medals, stickers and gifts: nothing shows in their place. */
    public ImageOptions getIconOptions() {
        return icon;
    }

    /** Avatar decorations lie over the avatar, so nothing shows in their place. */
    public ImageOptions getAvatarDecoOptions() {
        return icon;
    }

    /**
     * The same shared object as icons and avatar decorations.
     */
    public ImageOptions getGiftImageOptions() {
        return icon;
    }

    public ImageOptions getBackgroundOptions() {
        return background;
    }
}
