/*
 * Shows up to two ad images in fixed left and right slots. Each shown slot gets a click that
 * records the click statistics before opening the ad, and each shown ad reports its own exposure
 * with its index.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

/** Two ads side by side (two columns); a tap opens that ad. */
public class ADv2CCard extends ADvBaseCard {
    /**
     * The slot order matches the item index: item 0 goes left, item 1 goes right.
     */
    private static final int[] IMAGE_IDS = {R.id.adv_image_left, R.id.adv_image_right};

    public ADv2CCard(NativePage page, String cardRootName) {
        super(page, cardRootName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_adv_2c_card;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView image = ViewUtils.findView(getRootView(), IMAGE_IDS[i]);
            // With fewer than two items the spare slot becomes INVISIBLE, not GONE, so it still
            // takes its space.
            if (i >= getItemList().size()) {
                image.setVisibility(View.INVISIBLE);
                continue;
            }
            final AdvItem item = (AdvItem) getItemList().get(i);
            // Copied into a final local so the click listener reports this slot's index.
            final int position = i;
            image.setVisibility(View.VISIBLE);
            setImage(image, item.getImageUrl(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat params are computed at click time and set on the item before
                    // doClick.
                    item.setStatParams(statItemClick("aid", item.getAdvId(), position).encode());
                    item.doClick(getEvnetListener());
                }
            });
            StatAdvExposure(item.getId(), i);
        }
    }
}
