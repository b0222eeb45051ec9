/*
 * Shows a full-screen dialog with a writer's thanks letter to a reader, built from a JSON string
 * passed as the "data" argument. onCreate parses that JSON into plain fields and picks a random
 * background index. onCreateView then picks a layout by award type, fills it in and plays a
 * one-shot Lottie animation; the letter card appears only when the animation ends. The share, save
 * and circle buttons each dismiss the dialog and then call save, which renders a separate
 * off-screen poster layout into a 360×640 dp bitmap and writes it on a background IO task. A
 * callback then shows a toast, opens a share dialog or posts to the circle.
 */
package com.qq.reader.module.qmessage.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.ShareImageUtils;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.share.platform.TextShare;
import com.qq.reader.view.EllipsizeTextView;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for all four buttons, so onClick tells them apart by view id.
 */
public class WriterThanksDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The fields from here to jsonStr are filled only by parceData; any key missing from the JSON
     * leaves the Java default (0, 0L or null).
     */
    private long bid;
    private String bookName;
    private String time;
    private String userName;
    private int rank;
    private String authorName;
    private String reply;
    /**
     * Award type: 0 selects the top-5 layouts, random backgrounds, white animation and reward-rank
     * text; any other value selects the alternate layouts, golden animation and fixed title.
     */
    private int type;
    private String avatar;
    private String jsonStr;

    private TextView tv_time_writerths;
    private TextView tv_title_writerths;
    private TextView tv_reward_writerths;
    private TextView tv_content_writerths;
    private TextView tv_toreader_writerths;
    private TextView tv_writername_writerths;
    private RelativeLayout rl_share_writerths;
    private RelativeLayout rl_save_writerths;
    /**
     * Hidden until the Lottie animation ends, then made visible and scaled in by onAnimationEnd.
     */
    RelativeLayout rl_container_writerths;
    private Button btn_close_writer_ths;
    private Button btn_gocircle_writerths;

    View view;
    View bg_night_writerths;

    // top5感谢信背景
    private int[] dialogBackground = {
            R.drawable.dialog_writerths_top5,
            R.drawable.dialog_writerths_top5_1,
            R.drawable.dialog_writerths_top5_2,
            R.drawable.dialog_writerths_top5_3,
            R.drawable.dialog_writerths_top5_4
    };
    /**
     * Poster backgrounds, index-aligned with dialogBackground so the saved image matches the
     * dialog the user saw.
     */
    private int[] savepicBackground = {
            R.drawable.savepic_writerths_top5,
            R.drawable.savepic_writerths_top5_1,
            R.drawable.savepic_writerths_top5_2,
            R.drawable.savepic_writerths_top5_3,
            R.drawable.savepic_writerths_top5_4
    };

    /**
     * Custom font for the letter body and signature; null when unavailable, in which case the
     * layout font is kept.
     */
    Typeface typeface;
    /**
     * Kept from onCreate so the click handlers and save callbacks can still use a context after
     * dismiss() has run.
     */
    private Activity activity;
    private Resources resources;
    /**
     * Index 0–4 into both background arrays, drawn once per fragment instance.
     */
    int randomNum;
    LottieAnimationView lottieAnimationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Resources are cached here because initSavePicView needs a colour for the QR code.
        resources = activity.getResources();
        Random rand = new Random();
        // nextInt(5) returns 0–4, matching the five entries of each background array; the value is
        // drawn for every type but read only when type is 0.
        randomNum = rand.nextInt(5);// type为0时可获取0-4间的随机值
        typeface = DensityUtil.getTypeface("88");
        Bundle arguments = getArguments();
        // Without arguments nothing is parsed, so type stays 0 and the top-5 layout shows "rank 0"
        // with all optional texts left as laid out.
        if (arguments != null) {
            jsonStr = arguments.getString("data");
            parceData();
        }
    }

    /**
     * Reads the "ext" object nested under "data"; if either object is absent the fields keep their
     * defaults, and a malformed string is only logged.
     */
    private void parceData() {
        try {
            JSONObject Obj = new JSONObject(jsonStr);
            JSONObject dataObj = Obj.optJSONObject("data");
            if (dataObj != null) {
                JSONObject extObj = dataObj.optJSONObject("ext");
                if (extObj != null) {
                    type = extObj.optInt("awardType");
                    rank = extObj.optInt("rank");
                    bid = extObj.optLong("bid");
                    long getDay = extObj.optLong("getDay");
                    // getDay is in seconds, so it is multiplied by 1000 to get milliseconds, e.g.
                    // 86400 becomes 86400000 before formatting.
                    time = TimeFormatUtils.format(TimeFormatUtils.DATE_FORMAT, getDay * 1000);
                    bookName = extObj.optString("bName");
                    userName = extObj.optString("userName");
                    // Turns the literal four-character sequence backslash-r-backslash-n in the
                    // text into a real newline so the letter breaks lines on screen.
                    reply = extObj.optString("reply").replace("\\r\\n", "\n");
                    authorName = extObj.optString("authorName");
                    avatar = extObj.optString("avatar");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen before initView, so every findViewById there resolves against this
        // type's layout.
        if (type == 0) {
            view = inflater.inflate(R.layout.writer_thanks_dialog_top5, null);
        } else {
            view = inflater.inflate(R.layout.writer_thanks_dialog_taifu, null);
        }
        initView();
        Map<String, String> map = new HashMap<>();
        // Reports the display event with the award type as "origin".
        map.put("origin", Integer.toString(type));
        RDM.stat("event_Z631", map, ReaderApplication.getApplicationImp());
        return view;
    }


    private void initView() {
        // Requested here, before the fragment hands its view to the dialog, because window
        // features must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.lottie_view);
        rl_container_writerths = (RelativeLayout) view.findViewById(R.id.rl_container_writerths);
        tv_time_writerths = (TextView) view.findViewById(R.id.tv_time_writerths);
        tv_title_writerths = (TextView) view.findViewById(R.id.tv_title_writerths);
        tv_reward_writerths = (TextView) view.findViewById(R.id.tv_reward_writerths);
        tv_toreader_writerths = (TextView) view.findViewById(R.id.tv_toreader_writerths);
        tv_content_writerths = (TextView) view.findViewById(R.id.tv_content_writerths);
        tv_writername_writerths = (TextView) view.findViewById(R.id.tv_writername_writerths);
        rl_share_writerths = (RelativeLayout) view.findViewById(R.id.rl_share_writerths);
        rl_save_writerths = (RelativeLayout) view.findViewById(R.id.rl_save_writerths);
        btn_gocircle_writerths = (Button) view.findViewById(R.id.btn_gocircle_writerths);
        btn_close_writer_ths = (Button) view.findViewById(R.id.btn_close_writer_ths);
        bg_night_writerths = view.findViewById(R.id.bg_night_writerths);
        if (typeface != null) {
            tv_content_writerths.setTypeface(typeface);
            tv_writername_writerths.setTypeface(typeface);
        }
        setView();
    }

    private void setView() {
        // Empty values are skipped so the layout's own text stays instead of being blanked.
        if (!TextUtils.isEmpty(time)) {
            tv_time_writerths.setText(time);
        }
        if (!TextUtils.isEmpty(bookName)) {
            tv_title_writerths.setText(bookName);
        }
        if (type == 0) {
            // For example, rank 3 gives "打赏第3名"; the alternate type always shows the same fixed
            // title.
            tv_reward_writerths.setText("打赏第" + rank + "名");
        } else {
            tv_reward_writerths.setText("新晋太傅");
        }
        if (!TextUtils.isEmpty(userName)) {
            // For example, userName "Li" gives "致Li：".
            tv_toreader_writerths.setText("致" + userName + "：");
        }
        if (!TextUtils.isEmpty(reply)) {
            tv_content_writerths.setText(reply);
        }
        if (!TextUtils.isEmpty(authorName)) {
            tv_writername_writerths.setText(authorName);
        }

        btn_gocircle_writerths.setOnClickListener(this);
        rl_share_writerths.setOnClickListener(this);
        rl_save_writerths.setOnClickListener(this);
        btn_close_writer_ths.setOnClickListener(this);

        // The asset folder must be set before setAnimation so the animation's image layers can be
        // found.
        if (type == 0) {
            lottieAnimationView.setImageAssetsFolder("lottie/writerths/white/images");
            lottieAnimationView.setAnimation("lottie/writerths/white/data.json");
        } else {
            lottieAnimationView.setImageAssetsFolder("lottie/writerths/golden/images");
            lottieAnimationView.setAnimation("lottie/writerths/golden/data.json");
        }
        // Plays once over the full 0–1 range; the end callback below depends on the animation
        // actually finishing.
        lottieAnimationView.loop(false);
        lottieAnimationView.setMinAndMaxProgress(0f, 1f);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The letter card and close button are revealed only here, then scaled in with the
                // inflated animator.
                rl_container_writerths.setVisibility(View.VISIBLE);
                btn_close_writer_ths.setVisibility(View.VISIBLE);
                Animator scaleAnim = AnimatorInflater.loadAnimator(activity, R.animator.animator_writerths_dialog);
                scaleAnim.setTarget(rl_container_writerths);
                scaleAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        lottieAnimationView.playAnimation();

        // Only the top-5 type replaces the layout background, using the same randomNum that the
        // poster uses later.
        if (type == 0) {
            rl_container_writerths.setBackgroundResource(dialogBackground[randomNum]);
        }
        // The listener returns false, so it consumes no touch events.
        bg_night_writerths.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 夜间模式下的处理
        boolean isNight = AppConfig.NightModeConfig.nightMode;
        // The overlay covers the dialog only while the app-wide night mode flag is set.
        if (isNight) {
            bg_night_writerths.setVisibility(View.VISIBLE);
        } else {
            bg_night_writerths.setVisibility(View.GONE);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; the transparent background
        // lets the layout's own shapes show, and the window is centred.
        Window window = getDialog().getWindow();
        int color = ContextCompat.getColor(activity, android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(color));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means every branch closes the dialog; the close branch's second
        // dismiss() adds nothing. The later work runs on the cached activity.
        dismiss();
        switch (v.getId()) {
            case R.id.rl_share_writerths://分享
                share();
                RDM.stat("event_Z633", null, ReaderApplication.getApplicationImp());
                break;
            case R.id.rl_save_writerths://保存
                // Writes the poster to the album, then reports the result with a toast.
                save(true, new SaveImageCallBack() {
                    @Override
                    public void saveImageSuccess(String result) {
                        if (activity != null) {
                            ReaderToast.makeText(activity.getApplicationContext(), "已保存到相册", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void saveImageFail() {
                        if (activity != null) {
                            ReaderToast.makeText(activity.getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                RDM.stat("event_Z634", null, ReaderApplication.getApplicationImp());
                break;
            // Shares the poster into the book's circle.
            case R.id.btn_gocircle_writerths:
                goCircle();
                RDM.stat("event_Z632", null, ReaderApplication.getApplicationImp());
                break;
            case R.id.btn_close_writer_ths://关闭
                dismiss();
                break;
        }

    }


    /**
     * 跳转圈子
     */
    private void goCircle() {
        // Saves the poster first, then passes its result string to shareToCircle along with the
        // book id, names and a title and text that depend on the award type.
        save(true, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String result) {
                String title = "";
                String content = "";
                if (type == 0) {
                    title = "收到了作家大大发的感谢信";
                    content = "晒出来让你们眼红一下，羡慕不？嫉妒不？";
                } else {
                    title = "我晋级为本圈太傅了";
                    content = "作家大大亲自给我发来了祝贺！";
                }
                JumpUtil.shareToCircle(activity, bid, null, null, 0, 0f, result, title, content,
                        8, bookName, authorName, null);
            }

            @Override
            public void saveImageFail() {
                // activity is checked because the callback may run after the fragment has gone.
                if (activity != null) {
                    ReaderToast.makeText(activity.getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 分享
     */
    private void share() {
        // The saved image's result string becomes the content of a text share shown in
        // ShareDialog.
        save(true, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String result) {
                if (activity != null) {
                    String url = result;
                    new ShareDialog(activity, new TextShare().buildShareContent(url)).show();
                }
            }

            @Override
            public void saveImageFail() {
                if (activity != null) {
                    ReaderToast.makeText(activity.getApplicationContext(), "分享图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds and saves the poster image; save2Album is passed straight to
     * ShareImageUtils.saveImage, and saveImageCallBack receives the outcome.
     */
    private void save(final boolean save2Album, final SaveImageCallBack saveImageCallBack) {
        View savePicView;
        if (type == 0) {
            // Names shorter than 11 characters, or a null name, use the single-line layout; longer
            // names use the "2" variant, which has a second text line. For example, a 12-character
            // name selects writer_thanks_savepic_top52.
            if (bookName == null || bookName.length() < 11) {
                savePicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_top5, null);
            } else {
                savePicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_top52, null);
            }
        } else {
            if (bookName == null || bookName.length() < 11) {
                savePicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_taifu, null);
            } else {
                savePicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_taifu2, null);
            }
        }
        // The poster view is filled before rendering, because createBitmap draws its current
        // state.
        initSavePicView(savePicView);
        // The bitmap is rendered on the calling thread at 360×640 dp; only the disk write is moved
        // to the IO task.
        final Bitmap bitmap = ShareImageUtils
                .createBitmap(activity, savePicView, DensityUtil.dpToPx(360), DensityUtil.dpToPx(640));
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                try {
                    ShareImageUtils.saveImage(activity, bitmap, save2Album, saveImageCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The task is queued on the shared scheduler, and save returns before the image is
        // written.
        TaskScheduler.getInstance().submit(task);
    }

    /**
     * 初始化保存图片的view
     */
    private void initSavePicView(final View savePicView) {
        RelativeLayout rl_container_savepic = (RelativeLayout) savePicView.findViewById(R.id.rl_container_savepic);
        LinearLayout ll_top_savepic = (LinearLayout) savePicView.findViewById(R.id.ll_top_savepic);
        UserCircleImageView iv_icon_writerths_savepic = (UserCircleImageView) savePicView.findViewById(R.id.iv_icon_writerths_savepic);
        TextView tv_title_writerths_savepic = (TextView) savePicView.findViewById(R.id.tv_title_writerths_savepic);
        TextView tv_time_writerths_savepic = (TextView) savePicView.findViewById(R.id.tv_time_writerths_savepic);
        TextView tv_toreader_writerths_savepic = (TextView) savePicView.findViewById(R.id.tv_toreader_writerths_savepic);
        TextView tv_content_writerths_savepic = (TextView) savePicView.findViewById(R.id.tv_content_writerths_savepic);
        TextView tv_writername_writerths_savepic = (TextView) savePicView.findViewById(R.id.tv_writername_writerths_savepic);
        ImageView iv_qrcode_writerths_savepic = (ImageView) savePicView.findViewById(R.id.iv_qrcode_writerths_savepic);
        LinearLayout ll_container_reward = (LinearLayout) savePicView.findViewById(R.id.ll_container_reward);
        EllipsizeTextView tv_reward_writerths_savepic = (EllipsizeTextView) savePicView.findViewById(R.id.tv_reward_writerths_savepic);
        ImageView iv_level_writerths_savepic = (ImageView) savePicView.findViewById(R.id.iv_level_writerths_savepic);
        LinearLayout ll_container2 = (LinearLayout) savePicView.findViewById(R.id.ll_container2);
        TextView tv_reward_writerths_savepic2 = (TextView) savePicView.findViewById(R.id.tv_reward_writerths_savepic2);
        ImageView iv_level_writerths_savepic2 = (ImageView) savePicView.findViewById(R.id.iv_level_writerths_savepic2);

        // Loaded again because the poster is a separately inflated view that needs the same font.
        typeface = DensityUtil.getTypeface("88");
        if (typeface != null) {
            tv_content_writerths_savepic.setTypeface(typeface);
            tv_writername_writerths_savepic.setTypeface(typeface);
        }

        // Same randomNum as the dialog, so poster and dialog backgrounds correspond.
        if (type == 0) {
            rl_container_savepic.setBackgroundResource(savepicBackground[randomNum]);
        }

        // An empty avatar URL leaves the layout's default icon.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance(activity)
                    .displayImage(avatar, iv_icon_writerths_savepic
                            , ImageOptions.getInstance().getAvatarOptions());
        }
        if (!TextUtils.isEmpty(userName)) {
            tv_title_writerths_savepic.setText(userName);
        }
        // The suffix after the date depends on the type: "获得" for top-5, "晋级为" otherwise.
        if (!TextUtils.isEmpty(time)) {
            if (type == 0) {
                tv_time_writerths_savepic.setText(time + "获得");
            } else {
                tv_time_writerths_savepic.setText(time + "晋级为");
            }
        }
        if (!TextUtils.isEmpty(bookName)) {
            if (type == 0) {
                // Uses the same 11-character limit as save(). For a short name the rank text goes
                // on one line; for a 12-character name with rank 2, the name fills the first view
                // and "当日打赏第2名" goes into the second view, which exists only in the long-name
                // layouts.
                if (bookName.length() < 11) {
                    tv_reward_writerths_savepic.setText(bookName + "当日打赏第" + rank + "名");
                } else {
                    tv_reward_writerths_savepic.setText(bookName);
                    tv_reward_writerths_savepic2.setText("当日打赏第" + rank + "名");
                }
            } else {
                // Same split for the alternate type, with "太傅" as the suffix.
                if (bookName.length() < 11) {
                    tv_reward_writerths_savepic.setText(bookName + "太傅");
                } else {
                    tv_reward_writerths_savepic.setText(bookName);
                    tv_reward_writerths_savepic2.setText("太傅");
                }
            }
        }

        // The poster adds "读者" to the greeting, unlike the dialog's "致" + userName.
        if (!TextUtils.isEmpty(userName)) {
            tv_toreader_writerths_savepic.setText("致读者" + userName + "：");
        }
        if (!TextUtils.isEmpty(reply)) {
            tv_content_writerths_savepic.setText(reply);
        }
        if (!TextUtils.isEmpty(authorName)) {
            tv_writername_writerths_savepic.setText(authorName);
        }
        // QR target built from the base URL and book id, e.g. bid 123 ends in
        // "bookDetailShare.html?tf=1&bid=123".
        String url = AppConfig2.BASE_URL + "bookDetailShare.html?tf=1&bid=" + bid;
        try {
            // The white background colour and 80 are passed through as given; a failure is only
            // logged, and save still renders and writes the poster.
            ShareImageUtils.createQrCode(activity, resources.getColor(R.color.shareimage_bg_white)
                    , 80, iv_qrcode_writerths_savepic, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
