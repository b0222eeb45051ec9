/*
 * Draws a semi-transparent black overlay over an activity or dialog window while the app's night
 * mode is on, and tints single images the same way. Each instance is bound to one host by its
 * constructor. addMask builds a full-size ImageView and adds it to the parent chosen by
 * maskParent, and removeMask detaches it again. maskView is the shared state that says whether a
 * mask is shown. updateMask, also reached through refreshMask, reconciles that state with
 * AppConfig.NightModeConfig.nightMode and the useNightMask flag.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qq.reader.appconfig.AppConfig;
import com.ixlefen.fangtang.R;

public class NightModeMask {
    private Activity activity = null;
    private Dialog dialog = null;

    private boolean useNightMask = false;
    /**
     * Non-null exactly while a mask is attached; addMask and removeMask return early on it, so
     * repeated calls do nothing.
     */
    private ImageView maskView = null;
    /**
     * 10001 marks an Activity host and 10002 a Dialog host; add and remove read the window from
     * the matching field.
     */
    private int hostType = -1;
    /**
     * -1 means none, so the mask covers the decor view. Keep it unchanged between add and remove,
     * since removal looks the parent up again.
     */
    private int containerId = -1;

    public NightModeMask(Activity a, boolean useMask) {
        activity = a;
        useNightMask = useMask;
        hostType = 10001;
    }

    public NightModeMask(Dialog d, boolean useMask) {
        dialog = d;
        useNightMask = useMask;
        hostType = 10002;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setUseNightMask(boolean useMask) {
        useNightMask = useMask;
    }

    public void hideMask() {
        removeMask(false);
    }

    public void removeMask(boolean anim) {
        if (maskView == null)
            return;
        Window window = null;
        if (hostType == 10001) {
            window = activity.getWindow();
        } else if (hostType == 10002) {
            window = dialog.getWindow();
        } else
            return;
        if (maskView == null)
            return;

        ViewGroup vg = maskParent(window);
        if (anim) {
            Animation a = AnimationUtils.loadAnimation(vg.getContext(), R.anim.alpha_out);
            maskView.startAnimation(a);
        }
        vg.removeView(maskView);
        // Clearing it lets a later addMask build a fresh view.
        maskView = null;
    }

    public void addMask(boolean anim) {
        if (maskView != null)
            return;

        Context context = null;
        Window window = null;
        if (hostType == 10001) {
            context = activity;
            window = activity.getWindow();
        } else if (hostType == 10002) {
            context = dialog.getContext();
            window = dialog.getWindow();
        } else
            return;

        try {
            if (maskView != null)
                return;
            maskView = new ImageView(context);
            maskView.setId(R.id.nightmodemask);
            // #77000000 is black at alpha 0x77, roughly 47% opacity, stretched to the parent's
            // size by FIT_XY and the fill-parent params.
            maskView.setImageDrawable(new ColorDrawable(Color.parseColor("#77000000")));
            maskView.setPadding(0, 0, 0, 0);
            maskView.setScaleType(ImageView.ScaleType.FIT_XY);

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            maskView.setLayoutParams(param);

            ViewGroup vg = maskParent(window);

            if (anim) {
                Animation a = AnimationUtils.loadAnimation(vg.getContext(), R.anim.alpha_in);
                maskView.startAnimation(a);
            }
            vg.addView(maskView, maskView.getLayoutParams());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /** Where the mask goes: the window's container of containerId when it has one, else its decor view. */
    private ViewGroup maskParent(Window window) {
        ViewGroup vg = (ViewGroup) window.getDecorView();
        ViewGroup c = containerId == -1 ? null : (ViewGroup) vg.findViewById(containerId);
        return c != null ? c : vg;
    }

    public void refreshMask() {
        updateMask(false);
    }

    /**
     * A shown mask is removed only when night mode is off. A missing one is added only when night
     * mode is on and useNightMask is set, so clearing useNightMask alone leaves a shown mask in
     * place.
     */
    public void updateMask(boolean anim) {
        if (maskView != null) {
            if (!AppConfig.NightModeConfig.nightMode) {
                removeMask(anim);
            }
        } else {
            if (AppConfig.NightModeConfig.nightMode && useNightMask) {
                addMask(anim);
            }
        }
    }

    /**
     * SRC_ATOP paints the same 0x77 black only over the image's non-transparent pixels; a null
     * filter restores the plain image in day mode.
     */
    public static void applyNightFilter(ImageView img) {
        if (img == null)
            return;
        try {
            if (AppConfig.NightModeConfig.nightMode) {
                img.setColorFilter(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP));
            } else {
                img.setColorFilter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
