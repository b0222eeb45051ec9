/*
 * Plays a one-shot Lottie animation in a popup laid over an ImageView anchor. showNormal and
 * showBig fill an AnimConfig with size, pixel offsets and asset paths; createAndShow builds the
 * window, posts to the anchor to place it through computeLocation, then posts again to start
 * playback. At start the anchor is hidden, made unclickable and given the target image, and the
 * owner is made unclickable. restoreAndDismiss undoes this and closes the popup after the
 * animation ends, after finish(), or after a fade that starts once the anchor's screen y drifts
 * more than 10 px. Anchor and owner are held weakly.
 */
package com.qq.reader.view.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.utils.DensityUtil;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;

public class AgreePopupWindow extends PopupWindow {

    /**
     * 动画参数
     */
    private static class AnimConfig {
        /**
         * Popup size in pixels; it is given to the PopupWindow constructor and also used by
         * computeLocation, so placement and window size agree.
         */
        int width;
        int height;
        /**
         * Pixel nudges added after the popup is centred horizontally and bottom-aligned vertically
         * on the anchor.
         */
        int offsetX;
        int offsetY;
        String imagesFolder;
        String animationPath;
        /**
         * When true on API levels above 21, createAndShow uses the status bar height as the top
         * limit and scrolls the content if the popup starts above it.
         */
        boolean compensateStatusBar = true;

        public AnimConfig(int width, int height, int offsetX, int offsetY, String folder, String path) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.imagesFolder = folder;
            this.animationPath = path;
        }
    }

    /**
     * 点赞动画view
     */
    private LottieAnimationView animationView;

    /**
     * 动画关联的view
     */
    private WeakReference<ImageView> anchorView;

    /**
     * 添加动画的所有者view
     */
    private WeakReference<View> ownerView;

    /**
     * 上一次动画移动到的y值
     */
    private int lastY;

    /**
     * 关联的动画的目标图片
     */
    private int targetImageRes;

    /**
     * 是否跟随移动
     */
    private boolean followAnchor = true;

    /**
     * 动画参数
     */
    private AnimConfig config;

    /**
     * config must be non-null, since its width and height are read before anything else.
     */
    public AgreePopupWindow(Context context, ImageView anchor, View owner, AnimConfig config, int targetImage) {
        super(config.width, config.height);
        this.anchorView = new WeakReference<>(anchor);
        this.ownerView = new WeakReference<>(owner);
        this.config = config;
        this.targetImageRes = targetImage;
        init(context, config);
    }

    private void init(Context context, AnimConfig config) {
        // Inflated with no parent, so the window size comes from config rather than the layout
        // root.
        View animView = LayoutInflater.from(context).inflate(R.layout.popup_agree_anim_layout, null);
        setContentView(animView);
        animationView = (LottieAnimationView) animView.findViewById(R.id.lottie_view);
        animationView.setImageAssetsFolder(config.imagesFolder);
        animationView.setAnimation(config.animationPath);
        // Hiding happens in the start callback, so the anchor changes only when playback really
        // begins, which createAndShow defers with two posts.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ImageView anchor = anchorView.get();
                if (anchor != null) {
                    //动画执行期间，禁用点击，隐藏点赞项，换图片
                    anchor.setClickable(false);
                    anchor.setVisibility(View.INVISIBLE);
                    if (targetImageRes != 0) {
                        anchor.setImageResource(targetImageRes);
                    }
                }
                View owner = ownerView.get();
                if (owner != null) {
                    //禁用所有者的点击事件
                    owner.setClickable(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreAndDismiss();
            }
        });
        // Runs on every animation frame; once followAnchor is false the drift check stops, so the
        // fade starts at most once per window.
        animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (followAnchor) {
                    updatePosition();
                }
            }
        });
        // Plays once, so onAnimationEnd fires and leads to restoreAndDismiss.
        animationView.loop(false);
        setOutsideTouchable(false);
    }

    /**
     * Baseline for the drift check; createAndShow sets it to the popup's first y.
     */
    public void setLastY(int y) {
        lastY = y;
    }

    /**
     * 更新动画移动的位置
     */
    private void updatePosition() {
        // The popup itself is never moved here; this only detects that the anchor has scrolled.
        // Example: lastY 396 and a new y of 380 differ by 16, so the anchor is shown and the popup
        // fades out over 500 ms, while a change of 10 px or less does nothing.
        ImageView anchor = anchorView.get();
        if (getContentView() != null && isShowing() && anchor != null) {
            int[] loc = computeLocation(anchor, config);
            if (Math.abs(lastY - loc[1]) > 10) {
                //如果滚动了超过10的距离
                //显示点赞项
                anchor.setVisibility(View.VISIBLE);
                lastY = loc[1];
                //不再跟随锚点进行平移
                followAnchor = false;
                //使用透明度动画隐藏动画view
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getContentView(), "alpha", 1, 0);
                alphaAnim.setDuration(500);
                alphaAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restoreAndDismiss();
                    }
                });
                alphaAnim.start();

            }
        }
    }


    /**
     * Exposed so createAndShow can start playback after the popup has been laid out.
     */
    public LottieAnimationView getAnimationView() {
        return this.animationView;
    }

    /**
     * A still-playing animation is cancelled before the window closes.
     */
    @Override
    public void dismiss() {
        if (isShowing() && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        super.dismiss();
    }

    /**
     * 结束动画并进行还原
     */
    public void finish() {
        // Does nothing once the window is no longer showing, so it can be called after the
        // animation has already ended.
        if (isShowing()) {
            restoreAndDismiss();
        }
    }


    /**
     * The isShowing check makes a call on a closed window do nothing.
     */
    private void restoreAndDismiss() {
        if (isShowing()) {
            View owner = ownerView.get();
            if (owner != null) {
                //将所有者的点击事件给重新启用
                owner.setClickable(true);
            }
            ImageView anchor = anchorView.get();
            if (anchor != null) {
                // 还原过程中出现异常时直接关闭弹窗
                try {
                    //点赞项启用点击，显示
                    anchor.setVisibility(View.VISIBLE);
                    anchor.setClickable(true);
                    //最后恢复动画的点赞项才隐藏该动画view
                    if (anchor.getHandler() != null) {
                        anchor.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    /**
     * 计算点赞动画移动的坐标
     *
     * @param anchorView 点赞项
     * @param config     点赞动画参数
     * @return 动画在屏幕上的x、y坐标
     */
    public static int[] computeLocation(ImageView anchorView, AnimConfig config) {
        int[] loc = new int[2];
        // If either argument is null the result stays {0, 0}.
        if (anchorView != null && config != null) {
            //获取点赞项在屏幕上的x、y
            anchorView.getLocationOnScreen(loc);
            //让动画的正中间与锚点的正中间重合，所以要将动画的x左移
            //要将动画的y向下偏移，让动画的底与锚点的底对齐，所以要减去动画的高度，再加上我们设置的偏移offsetY
            loc[0] = loc[0] - (config.width - anchorView.getMeasuredWidth()) / 2 + config.offsetX;
            loc[1] = loc[1] - (config.height - anchorView.getMeasuredHeight()) + config.offsetY;
        }
        return loc;
    }


    /**
     * 在屏幕中显示普通尺寸的点赞动画
     *
     * @param activity  当前页面的activity
     * @param anchor    动画关联的view
     * @param owner     动画的所有者view
     * @param toImgRes  点赞后切换成的图片
     * @param offsetTop 是否补偿状态栏高度
     */
    public static AgreePopupWindow showNormal(Activity activity, ImageView anchor, View owner, int toImgRes, boolean offsetTop) {
        // Offsets are converted from dp so the nudge keeps its size across densities; the popup
        // size comes from the application's resources, not the activity's.
        int offsetX = -DensityUtil.dp2px(1.7F);
        int offsetY = DensityUtil.dp2px(2F);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        AnimConfig config = new AnimConfig(
                (int) resources.getDimension(R.dimen.comment_agree_anim_width),
                (int) resources.getDimension(R.dimen.comment_agree_anim_height),
                offsetX,
                offsetY,
                "lottie/agree/normal/images",
                "lottie/agree/normal/data.json"
        );
        // Only this entry point lets callers turn status bar compensation off.
        config.compensateStatusBar = offsetTop;
        return createAndShow(activity, anchor, owner, toImgRes, config);
    }

    /**
     * 在屏幕中显示大尺寸的点赞动画
     *
     * @param activity 当前页面activity
     * @param anchor   动画关联的view
     * @param owner    动画的所有者view
     * @param toImgRes 点赞后切换成的图片
     */
    public static AgreePopupWindow showBig(Activity activity, ImageView anchor, View owner, int toImgRes) {
        int offsetX = -DensityUtil.dp2px(4.7F);
        int offsetY = DensityUtil.dp2px(1.4F);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        AnimConfig config = new AnimConfig(
                (int) resources.getDimension(R.dimen.comment_agree_anim_big_width),
                (int) resources.getDimension(R.dimen.comment_agree_anim_big_height),
                offsetX,
                offsetY,
                "lottie/agree/big/images",
                "lottie/agree/big/data.json"
        );
        // compensateStatusBar keeps its default of true here.
        return createAndShow(activity, anchor, owner, toImgRes, config);
    }

    /**
     * 创建点赞动画弹窗，并在锚点view的位置显示、播放动画
     *
     */
    private static AgreePopupWindow createAndShow(final Activity activity, final ImageView anchor, final View owner, int targetImage, final AnimConfig config) {

        // Without a decor view there is nothing to attach the popup to, so nothing is created.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return null;
        }
        final AgreePopupWindow agreePopupWindow = new AgreePopupWindow(activity, anchor, owner, config, targetImage);
        // With a null anchor the window is built and returned but never shown.
        if (anchor != null) {
            try {
                // Posting waits for the anchor's layout pass, so getLocationOnScreen and the
                // measured size hold real values.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] loc = AgreePopupWindow.computeLocation(anchor, config);
                        agreePopupWindow.setLastY(loc[1]);
                        agreePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                                loc[0], loc[1]);
                        int offset = 0;
                        //如果关联的点赞项在列表顶部时，y坐标为负数，将动画的内容滚动到如下位置：
                        if (config.compensateStatusBar && Build.VERSION.SDK_INT > 21) {
                            //补偿动画view的状态栏高度
                            offset = AppConstants.statusBarHeight;
                        }
                        // With offset 60 and y -20 the content is scrolled by 80 px; with y 100 no
                        // scroll is applied.
                        if (loc[1] < offset) {
                            agreePopupWindow.getContentView().setScrollY(offset + (-loc[1]));
                        }
                        //等待界面绘制完毕后，点赞动画开始
                        agreePopupWindow.getAnimationView().post(new Runnable() {
                            @Override
                            public void run() {
                                agreePopupWindow.getAnimationView().playAnimation();
                            }
                        });
                    }
                });
                return agreePopupWindow;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return agreePopupWindow;
    }

}
