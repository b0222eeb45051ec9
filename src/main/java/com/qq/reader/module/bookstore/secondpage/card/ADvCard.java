/*
 * Shows the first ad of the card as one image whose height depends on the ADType. A tap records
 * click statistics with position 0 and opens the ad. The column and the ad's exposure are reported
 * on every attach.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/** A banner ad of a column: the first ad's picture over the card's width; a tap opens the ad. */
public class ADvCard extends ADvBaseCard {
    /** The banner's shape: NORMAL a low strip, HEIGHT a taller picture. */
    public enum ADType {
        NORMAL, HEIGHT
    }

    /**
     * Fixed per card: the two-argument constructor uses NORMAL.
     */
    private final ADType mAdType;

    public ADvCard(NativePage page, String cardRootName) {
        this(page, cardRootName, ADType.NORMAL);
    }

    public ADvCard(NativePage page, String cardRootName, ADType type) {
        super(page, cardRootName);
        mAdType = type;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_adv_card;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        // Only the first item is shown, and the list must hold at least one, or get(0) throws.
        final AdvItem item = (AdvItem) getItemList().get(0);
        ImageView image = ViewUtils.findView(getRootView(), R.id.adv_image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // HEIGHT gives 140 and NORMAL gives 80. DensityUtil.dip2px turns that into the pixel
        // height.
        params.height = DensityUtil.dip2px(mAdType == ADType.HEIGHT ? 140f : 80f);
        // The params are set back so the new height is applied to the view.
        image.setLayoutParams(params);
        setImage(image, item.getImageUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setStatParams(statItemClick("aid", item.getAdvId(), 0).encode());
                item.doClick(getEvnetListener());
            }
        });
        StatAdvExposure(item.getId(), 0);
    }
}
