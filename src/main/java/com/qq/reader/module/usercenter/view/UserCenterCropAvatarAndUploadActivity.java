/*
 * onCreate decodes the picker's first selected image into source, or shows a toast and finishes
 * when that fails. The OK button runs crop and then upload. onUploaded is always posted back to
 * the main thread and either finishes with the URL or shows a toast and stays open for another
 * try. The uploading flag is set in upload and cleared on every outcome, so a second tap can't
 * send twice.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.module.imgpicker.ImagePicker;
import com.qq.reader.module.imgpicker.activity.ImageBaseActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.widget.CropImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture the ImagePicker holds (its first selected image) to the picker's output size,
 * round when the crop style is CIRCLE, and uploads it as the user's avatar. Results: 1010 with the
 * avatar's URL under "_key" once uploaded, 1016 to take the photo again.
 */
public class UserCenterCropAvatarAndUploadActivity extends ImageBaseActivity implements View.OnClickListener {
    public static final int RESULT_UPLOADED = 1010;
    public static final int RESULT_RETAKE = 1016;

    private Bitmap source;
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_avatar_upload);
        // The picker is a singleton, so its selection, output size and crop style come from
        // whatever screen set them before this one started.
        ImagePicker picker = ImagePicker.getInstance();
        CropImageView cropView = (CropImageView) findViewById(R.id.cv_crop_image);
        if (!picker.getSelectedImages().isEmpty()) {
            ImageItem item = picker.getSelectedImages().get(0);
            // decodeFile gives null for a path it can't read; the picture is decoded at full
            // resolution.
            source = BitmapFactory.decodeFile(item.path);
        }
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
        if (source == null) {
            showToast(getString(R.string.pic_uri_error));
            finish();
            return;
        }
        // The view only displays the picture; crop() reads source directly and always takes its
        // centred square.
        cropView.setImageBitmap(source);
        findViewById(R.id.btn_crop_retake).setVisibility(picker.isSourceIsFile() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_crop_retake).setOnClickListener(this);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_retake) {
            setResult(RESULT_RETAKE);
            finish();
        } else if (v.getId() == R.id.btn_crop_ok && !uploading) {
            upload(crop());
        }
    }

    /** The centred square of the source, scaled to the output size (masked round for CIRCLE). */
    private Bitmap crop() {
        ImagePicker picker = ImagePicker.getInstance();
        // A zero or negative output size falls back to 200 px.
        int outX = picker.getOutputX() > 0 ? picker.getOutputX() : 200;
        int outY = picker.getOutputY() > 0 ? picker.getOutputY() : 200;
        // A 300x200 source gives side 200, left 50 and top 0, so the source rectangle is (50, 0,
        // 250, 200).
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect dst = new Rect(0, 0, outX, outY);
        // The oval is drawn first, and SRC_IN then keeps the bitmap's pixels only where the oval
        // is, with ARGB_8888 leaving the corners transparent. Swapping the two steps would lose
        // the round mask. When outX differs from outY, the mask is an ellipse.
        if (picker.getCropStyle() == CropImageView.Style.CIRCLE) {
            canvas.drawOval(new android.graphics.RectF(dst), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // Scales the side x side square into outX x outY, so unequal output sides stretch the
        // picture.
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), dst, paint);
        if (picker.isSaveCropped()) {
            // The fixed name in the cache directory means each crop overwrites the last one, and a
            // failed write is ignored.
            File file = new File(getCacheDir(), "avatar_crop.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                // the upload below does not need the saved copy
            }
        }
        return out;
    }

    private void upload(Bitmap avatar) {
        uploading = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        final String body;
        try {
            // NO_WRAP keeps the Base64 text on one line inside the JSON string {"image": ...}.
            body = new JSONObject().put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).toString();
        } catch (Exception e) {
            // Clears the flag so OK can be tapped again; no toast is shown.
            uploading = false;
            return;
        }
        // Callbacks are posted to the main looper, so onUploaded always runs on the main thread
        // whatever thread the task calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, final String data, long time) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(data);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(null);
                    }
                });
            }
        }) {
            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            protected String getRequestContent() {
                return body;
            }
        };
        task.setUrl(AppConfig2.UPLOAD_AVATAR_URL);
        TaskScheduler.getInstance().addTask(task);
    }

    private void onUploaded(String data) {
        // Cleared first so that after a failure the user can tap OK and try again.
        uploading = false;
        JSONObject json = null;
        try {
            // A null or unparseable reply leaves json null, which sends it to the failure branch.
            json = data == null ? null : new JSONObject(data);
        } catch (Exception e) {
            json = null;
        }
        // Success needs code 0; a reply without a code counts as -1 and fails.
        if (json != null && json.optInt("code", -1) == 0) {
            Intent result = new Intent();
            result.putExtra("_key", json.optString("url"));
            setResult(RESULT_UPLOADED, result);
            finish();
        } else {
            // Shows the server's msg when it has one and otherwise the common network-error
            // string; the activity stays open.
            String msg = json == null ? "" : json.optString("msg");
            showToast(msg.length() > 0 ? msg : getString(R.string.common_net_error));
        }
    }
}
