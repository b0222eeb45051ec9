/*
 * Shows an author-signature card as a page layer. A FrameLayout holds a portrait or landscape
 * layout inflated to match the screen, and a SignaturePresenter fills it through the
 * SignatureContract.View callbacks: name, date, signature and stamper bitmaps, and colors. The
 * layer is shown only for page position 107, hides the engine's header and footer there, and draws
 * extra content through its PageDrawer. Message 1000513 triggers refresh, which re-inflates on an
 * orientation change, reapplies stored colors and re-measures before notifying the presenter. Data
 * enters through setPresenter, and release frees the presenter.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.readpage.render.PageDrawer;
import com.qq.reader.module.readpage.business.signature.model.entity.SignatureData;
import com.qq.reader.module.readpage.business.signature.presenter.SignaturePresenter;
import com.qq.reader.module.readpage.business.signature.contract.SignatureContract;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.kernel.ReadEngine;
import com.ixlefen.fangtang.R;

public class SignatureLayer extends PageLayer
  implements SignatureContract.View {
    /**
     * Width and height in pixels for the signature image, set by updateSize from the screen size
     * and orientation.
     */
    private float[] imageSize;
    /**
     * These hold the last nonzero colors applied, so refresh can reapply them to newly inflated
     * views; 0 means none has been set yet.
     */
    private int textColor;
    private int titleColor;
    private PageDrawer drawer;
    private Context context;
    /**
     * Starts at 0, which matches neither 1 nor -1 from getOrientation, so the first updateLayout
     * always inflates.
     */
    private int orientation;
    private ViewGroup signatureView;
    private ImageView signatureImage;
    private ImageView stamperImage;
    private TextView nameText;
    private TextView dateText;
    private TextView loadingText;
    private SignaturePresenter presenter;

    public SignatureLayer(Context context) {
        this.context = context;
        this.view = new FrameLayout(context);
        this.imageSize = new float[2];
        this.drawer = new PageDrawer();
        this.presenter = new SignaturePresenter(this);
        // Inflates the layout and binds the child views; this must happen before any presenter
        // callback touches the text or image views.
        updateLayout();
    }

    @Override
    protected boolean isPageVisible(int position) {
        return position == 107;
    }

    @Override
    protected void drawExtra(Canvas canvas) {
        super.drawExtra(canvas);
        this.drawer.draw(canvas);
    }

    @Override
    protected void onPageItemReady(ReadEngine readEngine, PageItem pageItem) {
        readEngine.setHeaderHidden(true);
        readEngine.setFooterHidden(true);
        super.onPageItemReady(readEngine, pageItem);
    }

    @Override
    public void updateVisibility() {
        // INVISIBLE keeps the view's layout space.
        this.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageChanged(PageList pageList) {
        super.onPageChanged(pageList);
    }

    @Override
    public void setDate(String date) {
        this.dateText.setText(date);
    }

    @Override
    public void setSignatureBitmap(Bitmap bitmap) {
        this.signatureImage.setImageBitmap(bitmap);
        // The image replaces the loading text once the bitmap
        // arrives.
        this.loadingText.setVisibility(View.GONE);
        this.signatureImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setStamperBitmap(Bitmap bitmap) {
        this.stamperImage.setImageBitmap(bitmap);
    }

    /**
     * Tints both images with LightingColorFilter(color, 0), which multiplies each channel by the
     * color and adds nothing. A color of 0 is ignored, so the previous tint and stored textColor
     * remain.
     */
    public void setViewVisibility(int color) {
        if (color != 0) {
            this.signatureImage.setColorFilter(new LightingColorFilter(color, 0));
            this.stamperImage.setColorFilter(new LightingColorFilter(color, 0));
            this.loadingText.setTextColor(color);
            this.textColor = color;
            return;
        }
    }

    /**
     * A color of 0 is skipped, leaving both texts and the stored titleColor unchanged.
     */
    public void applyTitleColor(int color) {
        if (color != 0) {
            this.nameText.setTextColor(color);
            this.dateText.setTextColor(color);
            this.titleColor = color;
            return;
        }
    }

    @Override
    public void setTextColor(int color) {
        setViewVisibility(color);
    }

    @Override
    public void setTitleColor(int color) {
        applyTitleColor(color);
    }

    @Override
    public void dismiss() {
        this.view.setVisibility(View.INVISIBLE);
        // Message 1249 is posted with zero delay, so it runs after the current handler work rather
        // than inline; nothing is sent when the layer has no handler.
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1249, 0L);
        }
    }

    @Override
    public boolean handleLayerMessage(Message param) {
        boolean handled = true;
        // Message 1000513 is consumed here and returns true; all other messages go to the base
        // class.
        if (param.what == 1000513) {
            refresh();
            return handled;
        } else {
            handled = super.handleLayerMessage(param);
            return handled;
        }
    }

    public void refresh() {
        updateLayout();
        // Colors are reapplied because a re-inflated layout starts with its own defaults.
        applyTitleColor(this.titleColor);
        setViewVisibility(this.textColor);
        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, so the view may grow up to the screen
        // size; the signature view is then laid out at its measured size from the origin.
        this.view.measure(View.MeasureSpec.makeMeasureSpec(AppConstants.screenWidth, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(AppConstants.screenHeight, Integer.MIN_VALUE));
        this.signatureView.layout(0, 0, this.signatureView.getMeasuredWidth(), this.signatureView.getMeasuredHeight());
        if (this.presenter != null) this.presenter.onViewRefreshed();
    }

    public void setPresenter(SignatureData data) {
        if (this.presenter != null) this.presenter.setData(data);
    }

    public void release() {
        if (this.presenter != null) this.presenter.release();
    }

    @Override
    public void setName(String name) {
        this.nameText.setText(name);
    }

    // 1 for landscape, -1 for portrait.
    private int getOrientation() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // A square display counts as portrait.
        return metrics.heightPixels < metrics.widthPixels ? 1 : -1;
    }

    private void updateLayout() {
        int i = getOrientation();
        // Inflating only on a change keeps the existing views and their text across refreshes in
        // the same orientation.
        if (this.orientation != i) {
            this.orientation = i;
            if (i == 1)
                this.signatureView = ((ViewGroup) View.inflate(this.context, R.layout.readerpage_author_signature_layer_land, null));
            else
                this.signatureView = ((ViewGroup) View.inflate(this.context, R.layout.readerpage_author_signature_layer_prot, null));
            ((ViewGroup) this.view).removeAllViews();
            ((ViewGroup) this.view).addView(this.signatureView, new ViewGroup.LayoutParams(-1, -1));
            // Needs signatureView already set, and rebinds every child field to the new layout.
            initViews();
        }
    }

    private void initViews() {
        this.signatureImage = ((ImageView) this.signatureView.findViewById(R.id.author_signature_img));
        this.stamperImage = ((ImageView) this.signatureView.findViewById(R.id.reader_stamper));
        this.stamperImage.setAlpha(0.8F);
        this.nameText = ((TextView) this.signatureView.findViewById(R.id.username));
        this.dateText = ((TextView) this.signatureView.findViewById(R.id.tv_date));
        // An empty or null nickname puts an empty name inside the greeting.
        String nickName = LoginManager.getLoginUser().getNickName();
        String name = TextUtils.isEmpty(nickName) ? "" : nickName;
        this.nameText.setText("亲爱的" + name + "同学：");
        this.loadingText = ((TextView) this.signatureView.findViewById(R.id.signature_loading_msg));
        // The whole layer starts GONE; updateVisibility and dismiss later use INVISIBLE instead.
        this.view.setVisibility(View.GONE);
        updateSize();
    }

    private void updateSize() {
        // Portrait 1080 x 1920 gives 1080 × 0.719 = 776.52 and 1920 × 0.469 = 900.48, cast to 776
        // x 900. Landscape 1920 x 1080 gives 545.28 and 629.64, so 545 x 629.
        if (this.orientation != 1) {
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            this.imageSize[0] = (metrics.widthPixels * 0.719F);
            this.imageSize[1] = (metrics.heightPixels * 0.469F);
        } else {
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            this.imageSize[0] = (metrics.widthPixels * 0.284F);
            this.imageSize[1] = (metrics.heightPixels * 0.583F);
        }
        ViewGroup.LayoutParams layoutParams = this.signatureImage.getLayoutParams();
        layoutParams.width = ((int) this.imageSize[0]);
        layoutParams.height = ((int) this.imageSize[1]);
        this.signatureImage.setLayoutParams(layoutParams);
    }
}
