/*
 * Lets the user edit their profile: avatar, nickname, gender and signature. onCreate reads a
 * UserEditorInfo parcelable from the intent and renders it, and each tapped row opens a dialog, a
 * picker or the camera. Changes go through UserModel: gender results return as messages to the
 * weak handler, while nickname and signature results return through callbacks. Avatars go from
 * camera or album through a permission check to the ImagePicker singleton, then to the
 * crop-and-upload activity, and onActivityResult writes the new URL back. finish hands the edited
 * info back to the caller, and the handler must exist before UserModel is built.
 */
package com.qq.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.PermissionUtil;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.module.imgpicker.activity.ImageBaseActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.imgpicker.util.ImagePathUtil;
import com.qq.reader.module.imgpicker.ImagePicker;
import com.qq.reader.module.usercenter.logic.UserModel;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.module.usercenter.view.UserCenterCropAvatarAndUploadActivity;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.CropImageView;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoEditorActivity extends ImageBaseActivity implements View.OnClickListener {
    private TextView signatureView;
    private TextView genderView;
    private TextView nameView;
    private TextView auditView;
    private ImageView avatarView;
    private ImageView avatarDecoView;
    private UserModel userModel;
    /**
     * Null when the intent carried no parcelable; the avatar, name and signature actions check it
     * first, and finish only returns a result when it is set.
     */
    private UserEditorInfo userInfo;
    /**
     * Created in initViews and passed into UserModel in onCreate, so initViews must run first;
     * onDestroy clears its queue and sets it to null.
     */
    private WeakReferenceHandler handler;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; it repeats
     * the decoration logic from initViews so the overlay follows changes made elsewhere while this
     * screen is open.
     */
    private BroadcastReceiver avatarDecoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BROADCAST_AVATAR_DECO_UPDATE".equals(action)) {
                if (LoginManager.isLoggedIn()) {
                    // The decoration URL is stored per user id; an empty value hides the overlay
                    // instead of leaving an old image in place.
                    String decoUrlStr = AppConfig.AvatarDecoStore.getDecoUrl(LoginManager.getLoginUser().getUserId());
                    if (!TextUtils.isEmpty(decoUrlStr)) {
                        avatarDecoView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(UserInfoEditorActivity.this).displayImage(decoUrlStr , avatarDecoView, ImageOptions.getInstance().getAvatarDecoOptions());
                    } else {
                        avatarDecoView.setVisibility(View.GONE);
                    }
                }else{
                    avatarDecoView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Wrapped in the WeakReferenceHandler that UserModel receives, so gender results land here on
     * the main thread.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the new gender. Any value other than 0 is shown with the second
                // label, unlike refreshUserInfo, which blanks values outside 0 and 1.
                case 20000002: {// 性别修改成功
                    int newGender = msg.arg1;
                    if (userInfo != null) {
                        userInfo.setGender(newGender);
                    }
                    if (newGender == 0) {
                        genderView.setText("男");
                    } else {
                        genderView.setText("女");
                    }

                    // A non-empty server message in obj is preferred over the default success
                    // text.
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        UserInfoEditorActivity.this.showToast((String) msg.obj);
                    }else {
                        UserInfoEditorActivity.this.showToast(getResources().getString(R.string.change_user_info_success));
                    }

                    break;
                }
                case 20000001: {// 请求失败
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        UserInfoEditorActivity.this.showToast((String) msg.obj);
                    }else {
                        UserInfoEditorActivity.this.showToast(getResources().getString(R.string.common_net_error));
                    }
                    break;
                }

                default:
                    break;
            }
            // Returns true for every what value, so no message falls through to another handler.
            return true;
        }
    };

    /**
     * Fills all rows from userInfo. A missing signature shows the placeholder string, and a null
     * name shows empty text.
     */
    private void refreshUserInfo() {
        if (userInfo != null) {
            signatureView.setText(!TextUtils.isEmpty(userInfo.getSignature()) ? userInfo.getSignature() : getString(R.string.user_none_signature));
            if (userInfo.getGender() == 0) {
                genderView.setText("男");
            } else if (userInfo.getGender() == 1) {
                genderView.setText("女");
            } else {
                genderView.setText("");
            }
            nameView.setText(userInfo.getName() != null ? userInfo.getName() : "");
            // A rename cooldown above zero changes the name row's background; onClick then shows
            // the remaining days instead of opening the editor.
            if (userInfo.getRenameRemainDays() > 0) {
                findViewById(R.id.user_name_container).setBackgroundResource(R.drawable.common_backgraound_white);
            }
            refreshAvatarAndAudit();
        }
    }

    /**
     * The avatar loads only when the URL is non-empty, so an empty URL leaves whatever image the
     * view already holds.
     */
    private void refreshAvatarAndAudit() {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                ImageLoader.getInstance(this).displayImage(userInfo.getAvatarUrl(), avatarView, ImageOptions.getInstance().getAvatarOptions());
            }
            String auditText = "";
            // The audit label is made visible before the switch. State 0 hides it, -1, 1 and 2
            // show their texts, and any other value leaves it visible with empty text.
            auditView.setVisibility(View.VISIBLE);
            switch (userInfo.getAuditState()) {
                case 0:
                    auditText = getString(R.string.use_icon_check_state_all);
                    auditView.setVisibility(View.GONE);
                    break;
                case -1:
                    auditText = getString(R.string.access_fail);
                    break;
                case 1:
                    auditText = getString(R.string.access_success);
                    break;
                case 2:
                    auditText = getString(R.string.access_checking);
                    break;
                default:
                    break;
            }

            auditView.setText(auditText);
        }
    }

    /**
     * Order matters: initViews creates the handler before UserModel is built with it, and the
     * receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_editor);
        initViews();
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, no error toast appears and userInfo stays null, so only the
        // gender row and the header buttons respond.
        if (bundle != null) {
            UserEditorInfo userInfo = bundle.getParcelable("key_user_info");
            if (userInfo != null) {
                this.userInfo = userInfo;
                refreshUserInfo();
            } else {
                showToast(getString(R.string.user_info_error));
            }
        }
        userModel = new UserModel(handler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_DECO_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(avatarDecoReceiver,intentFilter);
    }

    /**
     * Binds the rows and header buttons to this activity's onClick, creates the message handler,
     * and sets the initial decoration overlay from the stored URL.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.crop_img);
        avatarView.setOnClickListener(this);
        signatureView = (TextView) findViewById(R.id.user_signature);
        genderView = (TextView) findViewById(R.id.user_gender);
        nameView = (TextView) findViewById(R.id.user_name);
        TextView titleView = (TextView) findViewById(R.id.profile_header_title);
        avatarDecoView = (ImageView) findViewById(R.id.img_avatar_deco);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.user_info_edit_activity_title);
        View leftbutton = findViewById(R.id.profile_header_left_back);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(this);
        Button rightbutton = (Button) findViewById(R.id.profile_header_right_button);
        rightbutton.setVisibility(View.VISIBLE);
        rightbutton.setOnClickListener(this);
        rightbutton.setText(R.string.user_info_edit_activity_right_btn);
        findViewById(R.id.user_name_container).setOnClickListener(this);
        findViewById(R.id.user_gender_container).setOnClickListener(this);
        findViewById(R.id.user_signature_container).setOnClickListener(this);
        handler = new WeakReferenceHandler(handlerCallback);
        auditView = (TextView) findViewById(R.id.tv_audit);

        // The same check the broadcast receiver runs; a logged-out user never sees the overlay.
        if (LoginManager.isLoggedIn()) {
            String decoUrlStr = AppConfig.AvatarDecoStore.getDecoUrl(LoginManager.getLoginUser().getUserId());
            if (!TextUtils.isEmpty(decoUrlStr)) {
                avatarDecoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(UserInfoEditorActivity.this).displayImage(decoUrlStr , avatarDecoView, ImageOptions.getInstance().getAvatarDecoOptions());
            } else {
                avatarDecoView.setVisibility(View.GONE);
            }
        }else{
            avatarDecoView.setVisibility(View.GONE);
        }
    }

    /**
     * Records a stat on every resume, not just on the first show; getInt returns 0 when "origin"
     * is absent from the extras.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("origin", String.valueOf(bundle.getInt("origin")));
            RDM.stat("event_Z148", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * params stays null for every stat call here. The avatar, name and signature rows do nothing
     * without userInfo, but the gender row does not check it.
     */
    @Override
    public void onClick(View view) {
        Map<String, String> params = null;
        switch (view.getId()) {
            case R.id.crop_img:
                if (userInfo != null) {
                    showAvatarPickDialog();
                    RDM.stat("event_Z150", params, ReaderApplication.getApplicationImp());
                }
                break;
            case R.id.user_name_container:
                if (userInfo != null) {
                    // During the rename cooldown the days count is formatted into the toast, and
                    // the editor does not open.
                    if (userInfo.getRenameRemainDays() > 0) {
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(), getString(R.string.rename_remain_day, userInfo.getRenameRemainDays()), Toast.LENGTH_SHORT).show();
                    } else {
                        // Nicknames are capped at 12 characters and use dialog mode 0.
                        showEditDialog(userInfo.getName() != null ? userInfo.getName() : "", 12, 0);
                        RDM.stat("event_Z151", params, ReaderApplication.getApplicationImp());
                    }
                }
                break;
            case R.id.user_gender_container:
                showGenderDialog();
                RDM.stat("event_Z152", params, ReaderApplication.getApplicationImp());
                break;
            case R.id.user_signature_container:
                if (userInfo != null) {
                    // Signatures are capped at 30 characters and use dialog mode 1.
                    showEditDialog(userInfo.getSignature() != null ? userInfo.getSignature() : "", 30, 1);
                    RDM.stat("event_Z153", params, ReaderApplication.getApplicationImp());
                }
                break;
            case R.id.profile_header_left_back:
                finish();
                break;
            case R.id.profile_header_right_button:
                // The right header button opens the user center with no bundle or jump parameters.
                JumpUtil.jumpToUserCenter((Activity) UserInfoEditorActivity.this, (Bundle) null, (JumpActivityParameter) null);
                RDM.stat("event_Z149", params, ReaderApplication.getApplicationImp());
                break;
            default:
                break;
        }
    }

    // 复用头像选择弹窗布局作为性别选择
    private void showGenderDialog() {
        // The take_photo view sends gender 1 and the from_album view sends gender 0. The
        // relabelling below gives each button the label that refreshUserInfo uses for that value.
        // The result arrives later as a handler message.
        final BaseDialog dialog = new BaseDialog();
        dialog.initDialog(this, null, R.layout.dialog_user_icon_change_selector, 1, true);
        dialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                    showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                } else {
                    userModel.changeGender(1);
                }
                // The dialog closes whether or not the request was sent.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                    showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                } else {
                    userModel.changeGender(0);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.from_album)).setText("男");
        ((TextView) dialog.findViewById(R.id.take_photo)).setText("女");
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Cuts the starting text to the limit before the dialog sees it. For example, a 15-character
     * name with limit 12 opens with its first 12 characters.
     */
    private void showEditDialog(String content, int limit, int mode) {
        if (content.length() > limit) {
            content = content.substring(0, limit);
        }
        new UserInfoEditDialog(UserInfoEditorActivity.this, content, mode, limit).show();
    }

    /**
     * Uses the same two-button layout as the gender dialog. Each button dismisses the dialog
     * before starting the camera or album flow.
     */
    private void showAvatarPickDialog() {
        final BaseDialog dialog = new BaseDialog();
        dialog.initDialog(this, null, R.layout.dialog_user_icon_change_selector, 1, true);
        dialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserInfoEditorActivity.this.openCamera();
            }
        });
        dialog.findViewById(R.id.from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserInfoEditorActivity.this.openAlbum();
            }
        });
        dialog.show();
    }

    /**
     * The album needs only the storage write permission. Request code 112 is handled in
     * onRequestPermissionsResult, which opens the album once the permission is granted.
     */
    private void openAlbum() {
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            ImagePicker.getInstance().pickFromAlbum(UserInfoEditorActivity.this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
    }

    /**
     * The whole handler sits in a try, so any failure, such as a null data intent, is only printed
     * and the screen stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The album result gives a content URI; it is turned into a path and cropped with
            // isFile false.
            if (requestCode == 1017) {//相册
                if (data != null && data.getData() != null) {
                    String path = ImagePathUtil.getPath(UserInfoEditorActivity.this, data.getData());
                    startCrop(path, false);
                }
            } else if (requestCode == 1012) {
                if (resultCode == 1010) {// 修改成功
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (userInfo != null) {
                            String avtarUrl = bundle.getString("_key");
                            userInfo.setAvatarUrl(avtarUrl);
                            userInfo.setAuditState(2);
                            refreshAvatarAndAudit();
                        }
                    }
                } else if (resultCode == 1016) {// 重新拍照
                    // Result 1016 from the crop screen starts the camera again, including its
                    // permission check.
                    openCamera();
                }
            } else if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {//相机
                ImagePicker imagePicker = ImagePicker.getInstance();
                if (imagePicker.getTakeImageFile() != null) {
                    ImagePicker.addToGallery(this, imagePicker.getTakeImageFile());
                    startCrop(imagePicker.getTakeImageFile().getAbsolutePath(),true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconfigures the shared ImagePicker singleton on every call and clears any earlier
     * selection: circular crop, CROP_SIZE focus box, 200x200 output, cropped image saved. The
     * intent carries no extras, so the singleton's one-item selection is the only place the path
     * is held. An empty path, for example from an unresolvable URI, gives a toast instead.
     */
    private void startCrop(String path, boolean isFile) {
        if (!TextUtils.isEmpty(path)) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.clearSelection();
            imagePicker.setCropEnabled(true);
            imagePicker.setCropStyle(CropImageView.Style.CIRCLE);
            imagePicker.setSingleSelect();
            imagePicker.setFocusWidth(AppConstants.CROP_SIZE);
            imagePicker.setFocusHeight(AppConstants.CROP_SIZE);
            imagePicker.setOutputX(200);
            imagePicker.setOutputY(200);
            imagePicker.setSaveCropped(true);
            imagePicker.setSourceIsFile(isFile);
            ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();
            ImageItem item = new ImageItem();
            item.path = path;
            imgs.add(item);
            ImagePicker.getInstance().setSelectedImages(imgs);
            Intent intent = new Intent(UserInfoEditorActivity.this, UserCenterCropAvatarAndUploadActivity.class);
            startActivityForResult(intent, 1012);
        } else {
            showToast(getString(R.string.pic_uri_error));
        }
    }

    /**
     * Collects only the missing permissions among camera and storage write. If either is missing,
     * it requests just those under code 113 and returns; the permission callback takes the picture
     * once all are granted.
     */
    private void openCamera() {
        List<String> perlist = new ArrayList<String>();
        if (!hasPermission("android.permission.CAMERA")) {
            perlist.add("android.permission.CAMERA");
        }
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            perlist.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (perlist.size() > 0) {
            ActivityCompat.requestPermissions(this, perlist.toArray(new String[]{}), 113);
            return;
        }
        ImagePicker.getInstance().takePicture(UserInfoEditorActivity.this, 1011);
    }

    /**
     * Exceptions are caught and printed. If grantResults is empty, as when a request is
     * interrupted, indexing it throws into that catch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 112) {
                // Only index 0 is checked because openAlbum requests a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.getInstance().pickFromAlbum(UserInfoEditorActivity.this);
                } else {
                    PermissionUtil.showPermissionGuide(new String[]{getString(R.string.album_permission)}, this);
                }
            }else if(requestCode == 113) {
                // Pairs each result with its permission by index to list the denied ones.
                List<String> perlist = new ArrayList<String>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        perlist.add(permissions[i]);//被拒绝的权限
                    }
                }
                if (perlist.size() == 0) {
                    ImagePicker.getInstance().takePicture(UserInfoEditorActivity.this, 1011);
                } else {
                    // Builds one guide message with a reason line for each denied permission. If
                    // both are denied, the single guide shows two lines.
                    StringBuilder permissionreason = new StringBuilder();
                    for (int i = 0; i < perlist.size(); i++) {
                        if (perlist.get(i).equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            permissionreason.append(getString(R.string.permission_write_sdcard)).append("\n");
                        } else if (perlist.get(i).equalsIgnoreCase("android.permission.CAMERA")) {
                            permissionreason.append(getString(R.string.permission_take_photo)).append("\n");
                        }
                    }
                    PermissionUtil.showPermissionGuide(new String[]{permissionreason.toString()}, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending messages are cleared first so no late gender result touches views after destroy; the
     * model is then released, the receiver unregistered and the picker singleton torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        userModel.release();
        handler = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(avatarDecoReceiver);
        ImagePicker.destroy();
    }

    /**
     * Shared editor for nickname (mode 0) and signature (mode 1). maxLength caps the text, and
     * commit sends it through UserModel with a callback that updates the row and closes the dialog
     * with a delay.
     */
    private class UserInfoEditDialog extends BaseDialog {
        EditText editText;
        TextView commitButton;
        TextView cancelButton;
        TextView wordLimitView,descriptionView,titleView;

        String content;
        Activity activity;
        int mode;
        /**
         * Already cut to maxLength by showEditDialog.
         */
        private final String initialText;
        private final int maxLength;

        @Override
        public void dismiss() {
            super.dismiss();
        }

        public UserInfoEditDialog(Activity context, String initialText, int mode, int maxLength) {
            this.initialText = initialText;
            this.mode = mode;
            this.activity = context;
            this.maxLength = maxLength;
            // initDialog runs only when the base dialog has not been built yet.
            if (this.dialog == null) {
                initDialog(activity, null, R.layout.user_center_sign_dialog_layout, 1, true);
            }
            // Outside touches do not close the dialog. A cancel, for example with back, removes
            // the night mask added at the end of this constructor.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getNightModeUtil() != null) {
                        getNightModeUtil().removeMask(false);
                    }
                }
            });
            editText = (EditText) this.dialog.findViewById(R.id.user_center_sign_et);
            commitButton = (TextView) this.dialog.findViewById(R.id.user_center_sign_commit);
            cancelButton = (TextView) this.dialog.findViewById(R.id.user_center_sign_cancel);
            wordLimitView = (TextView) this.dialog.findViewById(R.id.word_limit);
            wordLimitView.setText(String.format("%d/%d", String.valueOf(initialText).length(), maxLength));
            descriptionView = (TextView) this.dialog.findViewById(R.id.title_description);
            titleView = (TextView) this.dialog.findViewById(R.id.title);
            // The name mode shows the extra description line, and the signature mode sets a hint;
            // any other mode keeps the layout defaults.
            switch (mode){
                case 0:
                    titleView.setText(R.string.edit_user_name);
                    descriptionView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleView.setText(R.string.edit_user_sign);
                    editText.setHint(R.string.enter_user_sign);
                    break;
            }

            // Forces the soft keyboard open whenever the field gains focus.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Works on the trimmed text. In name mode an empty value disables commit, and any
                // non-empty value enables it in both modes. When the trimmed length exceeds
                // maxLength, the raw text is cut to maxLength and the cursor is moved to the end.
                // That setText runs this watcher again on the shorter text. For example, 35 pasted
                // characters with limit 30 become 30 and the counter reads 30/30.
                @Override
                public void afterTextChanged(Editable s) {
                    String content = editText.getText().toString().trim();
                    if(mode == 0) {
                        if(content.length() > 0){
                            commitButton.setEnabled(true);
                        }else{
                            commitButton.setEnabled(false);
                        }
                    }
                    UserInfoEditDialog.this.content = content;
                    wordLimitView.setText(String.format("%d/%d", content.length(), maxLength));
                    if (!TextUtils.isEmpty(content)) {
                        commitButton.setEnabled(true);
                        if (UserInfoEditDialog.this.maxLength > 0 && (content.length() > UserInfoEditDialog.this.maxLength)) {
                            UserInfoEditorActivity.this.showToast(getString(R.string.word_count_on_max));
                            editText.setText(s.subSequence(0, UserInfoEditDialog.this.maxLength));
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
            };
            editText.addTextChangedListener(textWatcher);
            // Name mode starts with commit disabled. Because the watcher is attached first, the
            // setText below re-enables it and updates the counter when the initial text is not
            // empty.
            if (mode == 0){
                commitButton.setEnabled(false);
            }
            try {
                if (!TextUtils.isEmpty(this.initialText)) {
                    editText.setText(this.initialText);
                    editText.setSelection(editText.getText().toString().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a network the toast is posted through the activity handler and nothing is
            // sent.
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserInfoEditorActivity.this.showToast(getString(R.string.net_error_toast));
                            }
                        });
                        return;
                    }
                    // Stores the trimmed text, which the UserModel calls below send.
                    UserInfoEditDialog.this.content = editText.getText().toString().trim();

                    if (mode == 1) {
                        if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                            showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                        } else {
                            // On success a signature, including an empty one, is stored in
                            // userInfo, and an empty one shows the placeholder. On error the
                            // dialog stays open so the user can retry.
                            userModel.changeSignature(content, new UserModel.Callback() {
                                @Override
                                public void onSuccess(Object data) {
                                    if (data instanceof String && userInfo != null) {
                                        userInfo.setSignature((String) data);
                                        String signature = getString(R.string.user_none_signature);
                                        if (!TextUtils.isEmpty((String)data)) {
                                            signature = (String) data;
                                        }
                                        signatureView.setText(signature);
                                    }
                                    UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.change_user_info_success));
                                    dismissDelayed();
                                }

                                @Override
                                public void onError(String msg) {
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = getResources().getString(R.string.common_net_error);
                                    }
                                    UserInfoEditorActivity.this.showToast(msg);
                                }
                            });
                        }
                    } else if (mode == 0){
                        if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                            showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                        } else {
                            // On success the name is stored in userInfo, the view and the login
                            // prefs. The cooldown is set to 30 locally, so the next tap on the row
                            // shows the remaining days instead of the editor. Unlike signature,
                            // errors also close the dialog.
                            userModel.changeNickName(content, new UserModel.Callback() {
                                @Override
                                public void onSuccess(Object data) {
                                    if (data instanceof String && userInfo != null) {
                                        userInfo.setName((String) data);
                                        userInfo.setRenameRemainDays(30);
                                        nameView.setText((String)data);
                                        LoginPrefs.setNickName(activity, (String) data);
                                    }
                                    UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.change_user_info_success));
                                    dismissDelayed();
                                }

                                @Override
                                public void onError(String msg) {
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = getResources().getString(R.string.common_net_error);
                                    }
                                    UserInfoEditorActivity.this.showToast(msg);
                                    dismissDelayed();
                                }
                            });
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDelayed();
                }
            });
            // Darkens the screen behind the dialog in night mode; the cancel listener above
            // removes the mask.
            if (getNightModeUtil() != null) {
                getNightModeUtil().updateMask(true);
            }
        }

        /**
         * Waits 200 ms, then hides the keyboard using the dialog's focused view and dismisses. Any
         * exception in that step is printed instead of thrown.
         */
        private void dismissDelayed() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }

    }

    /**
     * Back, the header back button and any other close all pass through here. When userInfo exists
     * it is returned under "_key" with RESULT_OK, whether or not anything was edited.
     */
    @Override
    public void finish() {
        if (userInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("_key", userInfo);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
