/*
 * Builds the find page's grid of entrance buttons from a "topList" JSON array, one
 * FindPageEntranceItem per element. parseData collects the items and their red-tip keys, and saves
 * the keys through AdvManager2 only for network data. attachView then binds four or eight slot
 * views to the items by position. Each slot shows an icon and title and may show a red tip and a
 * red-tip icon; on click it opens the item's qurl, reports a stat per adv id and, for most items,
 * dismisses the tip. refresh rebinds once the root view exists.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.cservice.adv.AdvManager2;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.findpage.model.FindPageEntranceItem;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageEntranceCard extends FindPageBaseCard {
    /**
     * Set from the constructor; false marks data not fetched from the network, whose red-tip keys
     * are not saved.
     */
    private boolean mIsNetWorkData = true;
    /**
     * Collects each item's non-empty red-tip key while parseData runs.
     */
    private List<String> mRedAdvList = new ArrayList();

    public int getResLayoutId() {
        return R.layout.findpage_entrance_layout;
    }

    public boolean isNeedCacheOnDisk() {
        return false;
    }

    public FindPageEntranceCard(NativePage nativePage, String cardName, boolean isNetWorkData) {
        super(nativePage, cardName);
        this.mIsNetWorkData = isNetWorkData;
    }

    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A missing "topList" leaves topList null, so length() throws and the exception leaves
        // parseData.
        JSONArray topList = jsonObject.optJSONArray("topList");
        int length = topList.length();
        for (int i = 0; i < length; i++) {
            FindPageEntranceItem findPageEntranceItem = new FindPageEntranceItem();
            findPageEntranceItem.parseData(topList.optJSONObject(i));
            // Items without a red-tip key are still added to the card; only their key is skipped.
            if (!TextUtils.isEmpty(findPageEntranceItem.getRedAdvKey())) {
                this.mRedAdvList.add(findPageEntranceItem.getRedAdvKey());
            }
            addItem(findPageEntranceItem);
        }
        if (this.mIsNetWorkData) {
            AdvManager2.saveRedTipAdvKeys(this.mRedAdvList);
        }
        // The card counts as valid only with at least one entry; an empty array returns false.
        if (length > 0) {
            return true;
        }
        return false;
    }

    public void attachView() {
        // Slots are matched to items by index, so these view ids must stay in the same order as
        // the items.
        List itemViews = new ArrayList();
        itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_0));
        itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_1));
        itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_2));
        itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_3));
        View secondRow = ViewUtils.findView(getRootView(), R.id.findpage_header_view2);
        // A second row of entrances is only shown when there are more than four items
        if (getItemList().size() > 4) {
            secondRow.setVisibility(View.VISIBLE);
            itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_4));
            itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_5));
            itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_6));
            itemViews.add(ViewUtils.findView(getRootView(), R.id.find_homepage_head_item_7));
        } else {
            secondRow.setVisibility(View.GONE);
        }
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            if (i >= getItemList().size()) {
                bindZoneView((View) itemViews.get(i), null);
            } else {
                bindZoneView((View) itemViews.get(i), (FindPageEntranceItem) getItemList().get(i));
            }
        }
    }

    private void bindZoneView(View view, final FindPageEntranceItem findPageEntranceItem) {
        if (view != null) {
            // A null item means the slot has no entry, so the whole slot is hidden and left
            // unbound.
            if (findPageEntranceItem == null) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            final ImageView imageView = (ImageView) view.findViewById(R.id.find_homepage_item_icon);
            TextView textView = (TextView) view.findViewById(R.id.find_homepage_item_title);
            try {
                // Load failures, including an unavailable event listener, are only logged, so the
                // title and click binding still run.
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(findPageEntranceItem.getIconUrl(), imageView, ImageOptions.getInstance().getIconOptions());
            } catch (Exception e) {
                Logger.e("FindPageEntranceCard", e.getMessage());
            }
            textView.setText(findPageEntranceItem.getTitle());
            final View redTip = view.findViewById(R.id.find_homepage_item_redtip);
            // When the red tip shows and the item has a red-tip icon, that icon replaces the
            // normal one in the same image view; otherwise the normal icon is loaded.
            if (AdvManager2.shouldShowRedTip(findPageEntranceItem.getRedAdvKey())) {
                redTip.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(findPageEntranceItem.getRedTipIconUrl())) {
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(findPageEntranceItem.getRedTipIconUrl(), imageView, ImageOptions.getInstance().getIconOptions());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceCard", e.getMessage());
                    }
                } else {
                    try {
                        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(findPageEntranceItem.getIconUrl(), imageView, ImageOptions.getInstance().getIconOptions());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceCard", e.getMessage());
                    }
                }
            } else {
                redTip.setVisibility(View.GONE);
                try {
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(findPageEntranceItem.getIconUrl(), imageView, ImageOptions.getInstance().getIconOptions());
                } catch (Exception e) {
                    Logger.e("FindPageEntranceCard", e.getMessage());
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The stat is reported only if opening the qurl did not throw, since both
                        // calls share one try block.
                        URLCenter.excuteURL(FindPageEntranceCard.this.getEvnetListener().getFromActivity(), findPageEntranceItem.getQurl(), null);
                        FindPageEntranceCard.this.doClcickStats(findPageEntranceItem.getAdvId());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceCard", e.getMessage());
                    }
                    // This entrance keeps its red tip after being clicked
                    if (findPageEntranceItem.getAdvId() != 70301838) {
                        AdvManager2.dismissRedTip(findPageEntranceItem.getRedAdvKey());
                        redTip.setVisibility(View.GONE);
                    }
                    // The normal icon is reloaded on every click, replacing any red-tip icon,
                    // including for the entrance that keeps its tip.
                    try {
                        ImageLoader.getInstance(FindPageEntranceCard.this.getEvnetListener().getFromActivity()).displayImage(findPageEntranceItem.getIconUrl(), imageView, ImageOptions.getInstance().getIconOptions());
                    } catch (Exception e) {
                        Logger.e("FindPageEntranceCard", e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Maps each of eight known adv ids to its own click event; any other id reports nothing.
     */
    private void doClcickStats(long advId) {
        if (advId == 70301834) {
            RDM.stat("event_F105", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301835) {
            RDM.stat("event_C102", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301836) {
            RDM.stat("event_D209", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301837) {
            RDM.stat("event_C85", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301838) {
            RDM.stat("event_C145", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301839) {
            RDM.stat("event_F318", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301840) {
            RDM.stat("event_C213", null, ReaderApplication.getApplicationImp());
        } else if (advId == 70301841) {
            RDM.stat("event_C301", null, ReaderApplication.getApplicationImp());
        }
    }

    public void refresh() {
        // Rebinding is skipped until the root view has been created, because attachView looks up
        // views inside it.
        if (getRootView() != null) {
            attachView();
        }
    }
}
