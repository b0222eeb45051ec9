/*
 * Adjusts activity and dialog windows for status bar styling, full-screen and immersive modes, and
 * notched or bezel-less screens. Public calls set Window flags and the decor view's system UI
 * visibility, branching on API level 21, 19 or lower; on API 19+ the activity full-screen paths
 * end in setFullScreenExtra, which may instead force the status bar visible. Vendor probes go
 * through reflection, catch their failures and fall back to a default answer. getMargins turns the
 * brand probe into left, top, right and bottom margins, which initReaderPageBezelLess writes into
 * static padding setters on the page layout classes, where they stay until the next call. The
 * title-bar helpers read AppConstants.statusBarHeight, so it must be filled in before they run.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.readengine.layout.PageLayoutConfig;
import com.qq.reader.readengine.kernel.layer.render.PageRenderConfig;
import com.qq.reader.view.PageDecoration;
import com.qq.reader.view.PageHeader;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds only static members; results live in the windows, views and shared static settings its
 * methods write, not in fields of this class.
 */
public class ScreenModeUtils {

    /**
     * Feature id handed to FtFeature.isFeatureSupport in isVivoBezelLessDevice; it is not final,
     * but nothing in this class reassigns it.
     */
    private static int isHaveGroove = 32;

    /**
     * OPPO全面屏
     */
    private static final int DEVICE_BRAND_OPPO_BEZEL_LESS = 1;

    /**
     * VIVO全面屏
     */
    private static final int DEVICE_BRAND_VIVO_BEZEL_LESS = 2;

    /**
     * Huawei全面屏
     */
    private static final int DEVICE_BRAND_HUAWEI_BEZEL_LESS = 3;

    private static int isHaveCorner = 8;
    
    /**
     * Raw pixel margin, not scaled by density, that getMargins puts on the left, top and right
     * edges for brand type 1 when the notch is filled and the reader runs full screen.
     */
    private static final int OPPO_MARGIN = 80;//px
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_IMMERSIVE_STICKY} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

    /**
     * 与 {@link View#SYSTEM_UI_FLAG_IMMERSIVE} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;

    /**
     * 与 {@link View#SYSTEM_UI_FLAG_VISIBLE} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_VISIBLE = 0;
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;
    
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_FULLSCREEN} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = 4;
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_LAYOUT_STABLE} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 256;
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 512;
    /**
     * 与 {@link View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN} 取值相同
     */
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 1024;

    /**
     * 为H5游戏设置透明状态栏
     */
    public static void setTranslucentStatusBarForH5Game(Activity activity,
            boolean isFullScreen) {
        // The two flags are handled as exclusive: DRAWS_SYSTEM_BAR_BACKGROUNDS is cleared before
        // TRANSLUCENT_STATUS is added. Leaving full screen only clears translucency, and the
        // system-bar-background flag stays cleared.
        if (isFullScreen) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * H5页面全屏设置
     */
    public static void setH5FullScreen(Activity activity, boolean isFullScreen) {
        // On API 19+, full screen hides the status bar with IMMERSIVE_STICKY, so a swipe brings
        // the bar back only briefly. Both branches keep LAYOUT_STABLE and LAYOUT_FULLSCREEN, so
        // content stays laid out under the status bar and does not shift when toggling.
        // setSystemUiVisibility replaces the whole flag set, so earlier visibility bits are
        // dropped. Below 19 only window flags are used.
        if (Build.VERSION.SDK_INT >= 19) {
            if (isFullScreen) {
                activity.getWindow().getDecorView()
                    .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Runs after the visibility flags, so its window flags, or its forced status bar
                // on a notched device that the system adjusts non-immersively, have the final say.
                setFullScreenExtra(activity, true);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                setFullScreenExtra(activity, false);
            }
        } else {
            setH5FullScreenOld(activity, isFullScreen);
        }
    }

    /**
     * 低版本系统的H5页面全屏设置
     */
    private static void setH5FullScreenOld(Activity activity,
            boolean isFullScreen) {
        // FORCE_NOT_FULLSCREEN overrides FULLSCREEN, so it is cleared before FULLSCREEN is added
        // and added back only after FULLSCREEN is cleared. NO_LIMITS lets the window extend past
        // the screen decorations; unlike setFullScreenOld, this H5 variant also clears it when
        // leaving full screen.
        if (isFullScreen) {
            activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void addImmersiveStatusBarFlag(Activity activity) {
        // On 21+ the window draws its own bar background, which setStatusBarColor needs, and
        // LAYOUT_FULLSCREEN lets content sit under the status bar while the navigation bar stays
        // outside. When isSpecificRomVersion21 is true, or on API 19–20, the translucent-status
        // flag is used instead. Below 19 no window flag changes, and the trailing colour call does
        // nothing there either.
        if (Build.VERSION.SDK_INT >= 21 && !isSpecificRomVersion21()) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置沉浸式状态栏，不可浸入到导航栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // 状态栏颜色设为透明
        setStatusBarWithColor(activity, 0x00000000);
    }

    /**
     * 判断是否为EMUI 3.1系统
     * 
     * @return EMUI版本为EmotionUI_3.1时返回true
     */
    public static boolean isSpecificRomVersion21() {
        // The system property is read once per process and cached in AppConstants;
        // isEmuiVersionRead is set first, so a read that yields null is not retried.
        if (!AppConstants.isEmuiVersionRead) {
            AppConstants.isEmuiVersionRead = true;
            AppConstants.emuiVersion = DensityUtil.getSystemProperty("ro.build.version.emui");
        }
        // Calling equals on the literal means a null or missing property simply returns false.
        if ("EmotionUI_3.1".equals(AppConstants.emuiVersion)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置系统状态栏的色彩,这里分为系统5.0以上和5.0以下的区分
     */
    public static void setStatusBarWithColor(Activity activity, int color) {
        // On 21+, setStatusBarColor is invoked through reflection; if the lookup or the call
        // throws, the stack trace is printed and the window falls back to a translucent status
        // bar. On 19–20, where Window has no setStatusBarColor, a coloured view is laid over the
        // bar area instead. Below 19 nothing happens.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            try {
                Method setStatusBarColor = Class.forName("android.view.Window")
                        .getDeclaredMethod("setStatusBarColor", int.class);
                setStatusBarColor.invoke(window, color);
            } catch (Exception e) {
                e.printStackTrace();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }else if (Build.VERSION.SDK_INT >= 19) {
            // A fully transparent colour (0) adds no view; for example, addImmersiveStatusBarFlag
            // passes 0, so on API 19–20 it relies only on TRANSLUCENT_STATUS.
            if(color!=0x00000000){
                createStatusBar(activity,color);
            }
        } 
    }
    
    /**
     * Each call adds one more view to the decor view, and nothing here removes it, so repeated
     * calls stack overlays. Its height is AppConstants.statusBarHeight, so a value still at 0
     * yields an invisible bar; FrameLayout params with TOP gravity pin it to the top edge of the
     * decor.
     */
    private static void createStatusBar(Activity activity,int color){
        View statusBarView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.statusBarHeight);
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setBackgroundColor(color);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(statusBarView);
    }
    
    /**
     * 清除沉浸式状态栏
     */
    public static void clearImmersiveStatusBarFlag(Activity activity) {
        // Undoes both variants of addImmersiveStatusBarFlag. On 21+, resetting visibility to
        // VISIBLE also drops LAYOUT_FULLSCREEN, so content moves back below the status bar; any
        // status bar colour set earlier is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow()
                    .clearFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow()
                    .clearFlags(
                            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 适配活动页因修改系统状态栏而改变的标题栏高度
     */
    public static void changeTitleBarHeight(Fragment fragment) {
        // Runs only on API 19+ once the fragment's view exists; otherwise it does nothing. The
        // title bar gets top padding equal to the status bar height and grows by the same amount,
        // so its content keeps its original height: with statusBarHeight 24 px and a 48 px
        // titlebar dimen, the bar becomes 72 px tall with 24 px top padding. Found views are cast
        // to RelativeLayout or TextView, so another view type under these ids throws
        // ClassCastException.
        if (Build.VERSION.SDK_INT >= 19 && null != fragment
                && null != fragment.getView()) {
            RelativeLayout view = (RelativeLayout) fragment.getView()
                    .findViewById(R.id.common_titler);
            if (null != view) {
                view.setPadding(0, AppConstants.statusBarHeight, 0, 0);
                // Dimensions come from the application's resources here, not the fragment's
                // context. The fresh RelativeLayout.LayoutParams replace any rules and margins the
                // title bar had from XML.
                int height = AppConstants.statusBarHeight
                        + (int) ReaderApplication.getApplicationImp()
                                .getResources()
                                .getDimension(R.dimen.bookstore_titlerbar_height);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(lp);

                RelativeLayout webViewLayout = (RelativeLayout) fragment
                        .getView().findViewById(R.id.webview_layout);
                if (null != webViewLayout) {
                    webViewLayout.setPadding(0, AppConstants.statusBarHeight, 0, 0);
                }
                // The toast bar takes the same total height as the title bar; its top padding is
                // the status bar height plus its own toastbar_paddingtop dimen, e.g. 24 + 8 = 32
                // px.
                TextView toastBar = (TextView) fragment.getView().findViewById(
                        R.id.main_toastbar);
                if (null != toastBar) {
                    toastBar.setPadding(0, AppConstants.statusBarHeight
                            + (int) ReaderApplication.getApplicationImp()
                                    .getResources()
                                    .getDimension(R.dimen.toastbar_paddingtop),
                            0, 0);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    toastBar.setLayoutParams(lp1);
                }
            }
        }

    }

    /**
     * 适配活动页因修改系统状态栏而改变的标题栏高度
     */
    public static void changeTitleBarHeight(Activity activity) {
        // Same adjustment as the fragment overload, but views are looked up in the whole activity
        // and dimensions come from the activity's resources; the activity must be non-null.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout view = (RelativeLayout) activity
                    .findViewById(R.id.common_titler);
            if (null != view) {
                view.setPadding(0, AppConstants.statusBarHeight, 0, 0);
                int height = AppConstants.statusBarHeight
                        + (int) activity.getResources().getDimension(
                                R.dimen.bookstore_titlerbar_height);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(lp);

                RelativeLayout webViewLayout = (RelativeLayout) activity
                        .findViewById(R.id.webview_layout);
                if (null != webViewLayout) {
                    webViewLayout.setPadding(0, AppConstants.statusBarHeight, 0, 0);
                }

                TextView toastBar = (TextView) activity
                        .findViewById(R.id.main_toastbar);
                if (null != toastBar) {
                    toastBar.setPadding(0, AppConstants.statusBarHeight
                            + (int) activity.getResources().getDimension(
                                    R.dimen.toastbar_paddingtop), 0, 0);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    toastBar.setLayoutParams(lp1);
                }
            }
        }
    }

    /**
     * 还原标题栏高度
     */
    public static void revertTitleBarHeight(Activity activity) {
        // Returns the title bar to the plain titlebar dimen height with no padding, and gives the
        // toast bar zero padding and that same height. Like the other helpers it installs new
        // LayoutParams, so XML rules on these views are not restored.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout view = (RelativeLayout) activity
                    .findViewById(R.id.common_titler);
            if (null != view) {
                view.setPadding(0, 0, 0, 0);
                int height = (int) activity.getResources().getDimension(
                        R.dimen.bookstore_titlerbar_height);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                view.setLayoutParams(lp);
                RelativeLayout webViewLayout = (RelativeLayout) activity
                        .findViewById(R.id.webview_layout);
                if (null != webViewLayout) {
                    webViewLayout.setPadding(0, AppConstants.statusBarHeight, 0, 0);
                }
                TextView toastBar = (TextView) activity
                        .findViewById(R.id.main_toastbar);
                if (null != toastBar) {
                    int paddingTop = (int) activity.getResources()
                            .getDimension(R.dimen.toastbar_paddingtop);
                    toastBar.setPadding(0, 0, 0, 0);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    toastBar.setLayoutParams(lp1);
                }

            }
        }
    }

    /**
     * On 21+, devices flagged by AppConstants.isMeizuDevice first get the opaque status bar
     * styling from setMeizuStatusBar. On 19+, visibility is set to LAYOUT_STABLE alone, which
     * drops the FULLSCREEN, IMMERSIVE_STICKY and LAYOUT_FULLSCREEN bits left by setFullScreen; the
     * window flags then force the status bar to show. Below 19, NO_LIMITS is cleared too.
     */
    public static void setDefaultScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (AppConstants.isMeizuDevice) {
                setMeizuStatusBar(activity);
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Window-flag fallback for API levels below 19. Leaving full screen restores
     * FORCE_NOT_FULLSCREEN but keeps NO_LIMITS set, unlike setH5FullScreenOld.
     */
    private static void setFullScreenOld(Activity activity, boolean isFullScreen) {
        if (isFullScreen) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * OPPO全面屏且未填充凹口区域时显示状态栏
     */
    public static void setFullScreenExtra(Activity activity,
            boolean isFullScreen) {
        // Decides the final window flags after a full-screen change. When isOppoBezelLessDevice
        // reports the notch feature and isOppoFillNotch is false, meaning the system adjusts this
        // package non-immersively, the status bar is forced visible and isFullScreen is ignored.
        // Otherwise, only when the reader full-screen setting is on and the API is 19+, FULLSCREEN
        // and FORCE_NOT_FULLSCREEN are swapped to match isFullScreen; with the setting off, the
        // window flags are left alone.
        if (isOppoBezelLessDevice(activity)
                && !isOppoFillNotch(activity.getPackageName())) {
            showStatusBar(activity);
        } else if (AppConfig.NightModeConfig.isReaderFullScreen(
                ReaderApplication.getApplicationImp())) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (isFullScreen) {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        }
    }

    /**
     * 设置是否全屏
     * 
     * @param activity 目标页面
     * @param isFullScreen 是否全屏
     */
    public static void setFullScreen(Activity activity, boolean isFullScreen) {
        // Both branches keep LOW_PROFILE, LAYOUT_STABLE and LAYOUT_FULLSCREEN, so only the
        // FULLSCREEN and IMMERSIVE_STICKY bits change and the content does not shift when
        // toggling; setFullScreenExtra then applies the window-flag and notch rules. Below 19 the
        // window-flag fallback is used and setFullScreenExtra is skipped.
        if (Build.VERSION.SDK_INT >= 19) {
            if (isFullScreen) {
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            setFullScreenExtra(activity, isFullScreen);
        } else {
            setFullScreenOld(activity, isFullScreen);
        }
    }

    /**
     * 设置是否全屏，全屏时同时隐藏导航栏
     * 
     * @param activity 目标页面
     * @param isFullScreen 是否全屏
     */
    public static void setFullScreen2(Activity activity, boolean isFullScreen) {
        // Like setFullScreen, but also hides the navigation bar when full. Outside full screen,
        // LAYOUT_HIDE_NAVIGATION stays set, so content is still laid out behind the navigation
        // bar, and no LOW_PROFILE bit is used.
        if (Build.VERSION.SDK_INT >= 19) {
            if (isFullScreen) {
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            setFullScreenExtra(activity, isFullScreen);
        } else {
            setFullScreenOld(activity, isFullScreen);
        }
    }

    /**
     * Uses window flags only, with no API check, so it applies below 19 too; the dialog must be
     * non-null because its context is read first. The notch rule matches setFullScreenExtra, but
     * this method does not look at the reader full-screen setting.
     */
    public static void setFullScreen(Dialog dialog, boolean isFullScreen) {
        if (isOppoBezelLessDevice(dialog.getContext())
                && !isOppoFillNotch(dialog.getContext().getPackageName())) {
            showStatusBar(dialog);
        } else if (isFullScreen) {
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 设置对话框是否全屏，全屏时同时隐藏导航栏
     * 
     * @param dialog 目标对话框
     * @param isFullScreen 是否全屏
     */
    public static void setFullScreen2(Dialog dialog, boolean isFullScreen) {
        // Sets visibility bits on 19+, then always delegates to setFullScreen(Dialog), so its
        // window flags apply on every API level. On a notched device that the system adjusts,
        // showStatusBar there resets the bits just set to VISIBLE.
        if (Build.VERSION.SDK_INT >= 19) {
            if (isFullScreen) {
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        setFullScreen(dialog, isFullScreen);
    }

    /**
     * Clears FULLSCREEN and FORCE_NOT_FULLSCREEN in one call, then resets visibility to VISIBLE,
     * which drops every earlier system UI bit including LAYOUT_FULLSCREEN. It then adds
     * FORCE_NOT_FULLSCREEN back, so the status bar stays shown while that flag remains set.
     */
    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Null-safe dialog variant: a null dialog, or a dialog without a window, is silently ignored.
     */
    public static void showStatusBar(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            dialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 判断是否有虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context acontext) {
        // M460A机型按无导航栏处理
        if (Build.VERSION.SDK_INT < 19 || Build.MODEL.contains("M460A")) {
            // Below API 19, or on the listed model, the answer is false without consulting
            // resources; a null context also returns false.
            return false;
        }
        if (null == acontext) {
            return false;
        }
        // When the framework bool config_showNavigationBar exists, it gives the starting answer,
        // and the qemu.hw.mainkeys property can then override it: "1" means no software keys, "0"
        // means they exist, and anything else or null keeps the resource value. For example,
        // resource true with property "1" returns false. When the resource id is 0, the answer is
        // simply the absence of a permanent menu key.
        boolean hasSoftwareKeys = true;
        Resources resources = acontext.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool",
                "android");
        if (id != 0) {
            hasSoftwareKeys = resources.getBoolean(id);
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride))
                hasSoftwareKeys = false;
            else if ("0".equals(navBarOverride))
                hasSoftwareKeys = true;
        } else {
            ViewConfiguration vc = ViewConfiguration.get(acontext.getApplicationContext());
            hasSoftwareKeys = !vc.hasPermanentMenuKey();
        }
        return hasSoftwareKeys;
    }

    /**
     * Reads the hidden android.os.SystemProperties.get(String) through reflection. Any Throwable
     * is swallowed and null returned, and below API 19 the result is always null;
     * checkDeviceHasNavigationBar treats null as no override.
     */
    private static String getNavBarOverride() {
        String override = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", new Class[] { String.class });
                m.setAccessible(true);
                override = (String) m.invoke(null, new Object[] { "qemu.hw.mainkeys" });
            } catch (Throwable e) {
            }
        }
        return override;
    }

    /**
     * 设置魅族手机的状态栏
     */
    public static void setMeizuStatusBar(Activity activity) {
        // Switches from translucent status to a drawn bar background so the fixed opaque colour
        // passed to setStatusBarWithColor shows, then requests light icons (dark false); the
        // boolean result of the icon call is ignored.
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setStatusBarWithColor(activity, 0xFF444444);
        setMeizuStatusBarDarkIcon(activity, false);   
    }

    /**
     * 设置魅族手机的状态栏图标深色模式
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity,
            boolean dark) {
        // Reads a static bit from a vendor field on WindowManager.LayoutParams, sets or clears it
        // in the instance field meizuFlags, and then reapplies the attributes. On a platform
        // without those fields getDeclaredField throws and false is returned; a null activity also
        // returns false. Example: value 0b0110 with bit 0b0001 becomes 0b0111 for dark and stays
        // 0b0110 for light.
        boolean result = true;
        if (null != activity) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Nested static icon helpers that return false when their vendor reflection fails instead of
     * throwing.
     */
    public static class StatusBarIconHelper {
        /**
         * Same bit toggling as setMeizuStatusBarDarkIcon, but on a bare Window, so a dialog's
         * window can be passed; a null window returns false without changes.
         */
        public static boolean setMeizuDarkIcon(Window window, boolean dark) {
            boolean operateResult = true;
            if (window != null) {
                try {
                    WindowManager.LayoutParams params = window.getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class
                            .getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(params);
                    if (dark) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(params, value);
                    window.setAttributes(params);
                } catch (Exception e) {
                    operateResult = false;
                }
            } else {
                operateResult = false;
            }
            return operateResult;
        }

        /**
         * The activity must be non-null, since getWindow is called before the window null check.
         * The flag value comes from a public static field on the vendor LayoutParams class, and
         * setExtraFlags(value, mask) sets it for dark or writes 0 under the same mask to clear it.
         * Any reflection failure returns false at once and skips the API 23 step; failures in that
         * later step are swallowed and leave the result true.
         */
        public static boolean setMiuiDarkIcon(Activity activity, boolean dark) {
            boolean operateResult = true;
            Window window = activity.getWindow();
            if (window != null) {
                Class<? extends Window> clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (dark) {
                        // 状态栏黑色字体
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                    } else {
                        // 清除黑色字体
                        extraFlagField.invoke(window, 0, darkModeFlag);
                    }
                } catch (Exception e) {
                    return false;
                }
                try {
                    // 状态栏浅色背景模式（黑色字体）
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        if (dark) {
                            // Replaces the whole visibility value: dark sets the raw bit shown
                            // together with LAYOUT_FULLSCREEN, and light resets to VISIBLE, which
                            // drops LAYOUT_FULLSCREEN and any other bit set earlier.
                            activity.getWindow().getDecorView().setSystemUiVisibility(0x00002000 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                } catch (Exception e) {}
            } else {
                operateResult = false;
            }
            return operateResult;
        }
    }

    /**
     * 判断手机是否是Vivo全面屏
     */
    public static boolean isVivoBezelLessDevice() {
        // Probes the vendor class android.util.FtFeature by reflection, creating an instance and
        // calling isFeatureSupport with isHaveGroove; the five listed exceptions are printed and
        // leave the answer false. Nothing is cached, so getMargins on this brand runs the probe
        // three times: once in isBezelLessWithDeviceBrand and once in each of the two spacing
        // helpers.
        Boolean isVivoBezelLess = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            if (method != null) {
                isVivoBezelLess = (Boolean) method.invoke(
                        FtFeature.newInstance(), isHaveGroove);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return isVivoBezelLess;
    }

    /**
     * 判断手机是否是Oppo全面屏
     */
    public static boolean isOppoBezelLessDevice(Context context) {
        // Asks the package manager for a vendor system feature on every call; the context must be
        // non-null, and devices without that feature answer false.
        return context
                .getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 通过ColorDisplayCompatUtils判断是否填充凹口区域
     * 
     * @param packageName 一般取本应用的包名
     * @return 系统对该包名开启非沉浸式适配时返回false，否则返回true
     */
    public static boolean isOppoFillNotch(String packageName) {
        // Returns false only when the ColorDisplayCompatUtils call succeeds and its result, as a
        // string, equals "true" ignoring case; every other outcome yields true. For example, a
        // result of Boolean.TRUE gives false, while a missing class gives true. A null packageName
        // makes packageName.getClass() throw inside the try, so that case is caught and also gives
        // true.
        Object shouldNonImmersiveAdjustForPkg = null;
        try {
            Class<?> clz = Class
                    .forName("com.color.util.ColorDisplayCompatUtils");
            Method getInstance = clz.getMethod("getInstance");
            Object oColorDisplayCompatUtils = getInstance.invoke(null);
            Method shouldNonImmersiveAdjustForPkg2 = clz.getMethod(
                    "shouldNonImmersiveAdjustForPkg", packageName.getClass());
            shouldNonImmersiveAdjustForPkg = shouldNonImmersiveAdjustForPkg2
                    .invoke(oColorDisplayCompatUtils, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(null != shouldNonImmersiveAdjustForPkg && String.valueOf(true)
                .equalsIgnoreCase(shouldNonImmersiveAdjustForPkg.toString()));
    }

    /**
     * 判断是否是华为全面屏手机
     */
    public static boolean isHuaweiBezelLessDevice(Context context) {
        // Calls hasNotchInScreen on a new instance of the HwNotchSizeUtil class found by
        // reflection; the listed exceptions are printed and leave the answer false, and nothing is
        // cached.
        Boolean isHuaweiBezelLess = false;
        try {
            Class HuaweiScreen = Class
                    .forName("com.huawei.android.util.HwNotchSizeUtil");
            Method method = HuaweiScreen.getMethod("hasNotchInScreen");
            if (method != null) {
                isHuaweiBezelLess = (Boolean) method.invoke(HuaweiScreen
                        .newInstance());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return isHuaweiBezelLess;
    }

    /**
     * 获取vivo虚拟导航栏的高度，取状态栏高度的0.75倍
     */
    public static int getVivoNavigationBarHeight(Context context) {
        // Zero unless isVivoBezelLessDevice is true; the cast truncates, so a 75 px status bar
        // gives 56 (from 56.25).
        int verticalSpacing = 0;
        if (isVivoBezelLessDevice()) {
            verticalSpacing = (int) (DensityUtil.getStatusBarHeight(context) * 0.75f);
        }
        return verticalSpacing;
    }

    /**
     * 获取vivo横屏时左右的边距，取状态栏高度的1.5倍
     */
    public static int getVivoLandscapeHorMargin(Context context) {
        // Zero unless isVivoBezelLessDevice is true; the cast truncates, so a 75 px status bar
        // gives 112 (from 112.5).
        int horizontalSpacing = 0;
        if (isVivoBezelLessDevice()) {
            horizontalSpacing = (int) (DensityUtil.getStatusBarHeight(context) * 1.5f);
        }
        return horizontalSpacing;
    }

    /**
     * Lowercases Build.BRAND and tests brand substrings in order, consulting only the first
     * matching brand's probe. That probe picks the brand constant 1, 2 or 3; a failing probe or an
     * unmatched brand gives 0, and an unmatched brand runs no probe at all.
     */
    public static int isBezelLessWithDeviceBrand(Context context) {
        int type = 0;
        String deviceBrand = Build.BRAND.toLowerCase();
        if (deviceBrand.contains("oppo")) {
            type = isOppoBezelLessDevice(context) ? DEVICE_BRAND_OPPO_BEZEL_LESS
                    : type;
        } else if (deviceBrand.contains("vivo")) {
            type = isVivoBezelLessDevice() ? DEVICE_BRAND_VIVO_BEZEL_LESS
                    : type;
        } else if (deviceBrand.contains("huawei")
                || deviceBrand.contains("honor")) {
            type = isHuaweiBezelLessDevice(context) ? DEVICE_BRAND_HUAWEI_BEZEL_LESS
                    : type;
        }
        return type;
    }

    /**
     * 获取margins，非全面屏返回null
     */
    public static int[] getMargins(Context context) {
        // Array order is left, top, right, bottom. Type 1 yields 80, 80, 80, 0 only when the notch
        // is filled and the reader is full screen; otherwise it yields all zeros, but still
        // non-null. Type 2 uses the status bar height on top, 1.5 times it on the sides and 0.75
        // times it at the bottom: an 80 px bar gives 120, 80, 120, 60. Type 3 puts the status bar
        // height on left, top and right, with 0 at the bottom. Any other type returns null.
        int[] margins = new int[4];
        switch (isBezelLessWithDeviceBrand(context)) {
        case DEVICE_BRAND_OPPO_BEZEL_LESS:
            // left top right bottom
            if (isOppoFillNotch(context.getPackageName())
                    && AppConfig.NightModeConfig.isReaderFullScreen(context)) {
                margins[0] = margins[1] = margins[2] = OPPO_MARGIN;
                margins[3] = 0;
            } else {
                margins[0] = margins[1] = margins[2] = margins[3] = 0;
            }
            break;
        case DEVICE_BRAND_VIVO_BEZEL_LESS:
            margins[1] = DensityUtil.getStatusBarHeight(context);
            margins[0] = margins[2] = getVivoLandscapeHorMargin(context);
            margins[3] = getVivoNavigationBarHeight(context);
            break;
        case DEVICE_BRAND_HUAWEI_BEZEL_LESS:
            margins[0] = margins[1] = margins[2] = DensityUtil.getStatusBarHeight(context);
            margins[3] = 0;
            break;
        default:
            margins = null;
            break;
        }
        return margins;
    }

    /**
     * 全面屏阅读页处理
     * 
     * @param context 上下文
     * @param rlReaderContainer 阅读页容器
     */
    public static void initReaderPageBezelLess(Context context,
            View rlReaderContainer) {
        // A null result returns before touching anything, so static paddings from an earlier call
        // stay in place. Otherwise getReadingOrientation decides the axis: value 0 applies the
        // side margins and zeroes the top and bottom extras, and any other value applies top and
        // bottom and zeroes the sides. The container must use RelativeLayout.LayoutParams; its
        // margins are changed in place, keep the existing top margin, and no layout request is
        // made here.
        int[] margins = getMargins(context);
        if (null == margins) {
            return;
        }
        if (AppConfig.NightModeConfig.getReadingOrientation(context.getApplicationContext()) == 0) {
            PageLayoutConfig.setExtraPaddingLeft(margins[0]);
            PageLayoutConfig.setExtraPaddingRight(margins[2]);
            PageDecoration.setExtraPaddingLeft(margins[0]);
            PageHeader.setExtraPaddingLeft(margins[0]);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlReaderContainer
                    .getLayoutParams();
            // Example for type 3 with a 75 px status bar: left and right margins of 75, and a
            // bottom margin of dip2px(8).
            lp.setMargins(margins[0], lp.topMargin, margins[2], DensityUtil.dip2px(8.0f));

            PageLayoutConfig.setExtraPaddingTop(0);
            PageLayoutConfig.setExtraPaddingBottom(0);
            PageDecoration.setExtraPaddingTop(0);
            PageHeader.setExtraPaddingTop(0);
            PageRenderConfig.setExtraPaddingBottom(0);
        } else {
            // The top extra padding is applied only while the reader full-screen setting is on;
            // otherwise it is reset to 0.
            if (AppConfig.NightModeConfig.isReaderFullScreen(context)) {
                PageLayoutConfig.setExtraPaddingTop(margins[1]);
                PageDecoration.setExtraPaddingTop(margins[1]);
                PageHeader.setExtraPaddingTop(margins[1]);
            } else {
                PageLayoutConfig.setExtraPaddingTop(0);
                PageDecoration.setExtraPaddingTop(0);
                PageHeader.setExtraPaddingTop(0);
            }
            PageLayoutConfig.setExtraPaddingBottom(margins[3]);
            PageRenderConfig.setExtraPaddingBottom(margins[3]);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlReaderContainer
                    .getLayoutParams();
            // Example for type 2 with an 80 px bar in reader full screen: top extras of 80, bottom
            // extras of 60, and a container bottom margin of dip2px(8) + 60.
            lp.setMargins(0, lp.topMargin, 0, DensityUtil.dip2px(8.0f) + margins[3]);
            PageLayoutConfig.setExtraPaddingLeft(0);
            PageLayoutConfig.setExtraPaddingRight(0);
            PageDecoration.setExtraPaddingLeft(0);
            PageHeader.setExtraPaddingLeft(0);
        }
    }

    /** The reader's screen: full screen when reader is set and the reader's setting asks for it. */
    public static void applyMode(Activity activity, boolean reader) {
        // Goes full screen only when reader is true and the reader full-screen setting is on;
        // every other case goes through setDefaultScreen, which also leaves any earlier full
        // screen.
        if (reader && com.qq.reader.appconfig.AppConfig.NightModeConfig.isReaderFullScreen(activity)) {
            setFullScreen(activity, true);
        } else {
            setDefaultScreen(activity);
        }
    }

    /** Lays the window out again after its mode changed. */
    public static void refresh(Activity activity) {
        // Only requests a new layout of the decor view; it does not reapply any window or
        // visibility flags.
        activity.getWindow().getDecorView().requestLayout();
    }
}
