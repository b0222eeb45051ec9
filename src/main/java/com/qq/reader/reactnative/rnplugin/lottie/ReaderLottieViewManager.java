/*
 * Each view is an ImageView holding its own LottieDrawable, which both props read back with a
 * cast: sourceName loads a composition into it and starts playing, loop sets its repeat.
 */
package com.qq.reader.reactnative.rnplugin.lottie;

import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The "ReaderLottieView" view for JS: an image view that plays the Lottie animation file named by
 * sourceName from the assets, looping when loop is set.
 */
@ReactModule(name = ReaderLottieViewManager.REACT_CLASS)
public class ReaderLottieViewManager extends SimpleViewManager<ImageView> {

    protected static final String REACT_CLASS = "ReaderLottieView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        ImageView view = new ImageView(reactContext);
        // Both props cast getDrawable to LottieDrawable, so this drawable must stay the view's
        // image.
        view.setImageDrawable(new LottieDrawable());
        return view;
    }

    @ReactProp(name = "sourceName")
    public void setSourceName(ImageView view, String name) {
        final LottieDrawable drawable = (LottieDrawable) view.getDrawable();
        // Loading is asynchronous; the drawable captured here is the one that receives the
        // composition.
        LottieComposition.Factory.fromAssetFileName(view.getContext(), name, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // A null composition leaves the drawable as it was, with no error reported to JS.
                if (composition != null) {
                    drawable.setComposition(composition);
                    drawable.playAnimation();
                }
            }
        });
    }

    /**
     * Acts on the drawable, not the composition, so it holds whether it arrives before or after
     * sourceName.
     */
    @ReactProp(name = "loop")
    public void setLoop(ImageView view, boolean loop) {
        ((LottieDrawable) view.getDrawable()).loop(loop);
    }
}
