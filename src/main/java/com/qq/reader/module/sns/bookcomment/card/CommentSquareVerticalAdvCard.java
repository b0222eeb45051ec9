/*
 * Shows a titled card with an icon and a vertically auto-scrolling pager of notice lines parsed
 * from JSON into a NoticeEntity. attachView reuses or creates a NoticePagerAdapter, turns on
 * looping, passes it the notice list, jumps to item 50000 and starts auto-scrolling every 2000 ms.
 * The adapter keeps one pre-inflated view per notice and binds each view's avatar and texts once,
 * in setNotices. instantiateItem maps a virtual position back to one of those views by modulo. A
 * tap on the card uses the same modulo to find the current notice and open its qurl.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.bookcomment.model.NoticeEntity;
import com.qq.reader.module.sns.bookcomment.model.NoticeItem;
import com.qq.reader.view.AdvLoopVerticalViewPager;
import com.ixlefen.fangtang.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentSquareVerticalAdvCard extends BaseCard {

    private static final int CIRCLE_DELAYED_TIME = 2000;
    private NoticeEntity noticeEntity;

    public CommentSquareVerticalAdvCard(NativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_comment_verticle_adv;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<NoticeEntity>() {
        }.getType();
        noticeEntity = gson.fromJson(json.toString(), type);
        // This always returns true; a null entity is handled by attachView returning early.
        return true;
    }

    @Override
    public void attachView() {
        if (noticeEntity == null) {
            return;
        }

        final TextView cardTitle = (TextView) ViewUtils.findView(getRootView(), R.id.tv_vertical_adv_title);
        ImageView cardTitleIcon = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_vertical_adv_icon);
        cardTitle.setText(noticeEntity.getTitle());
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(noticeEntity.getIconUrl(), cardTitleIcon, ImageOptions.getInstance().getDefaultOptions());
        final AdvLoopVerticalViewPager viewPager = (AdvLoopVerticalViewPager) ViewUtils.findView(getRootView(), R.id.vp_text_advs);
        viewPager.setIntervalTime(CIRCLE_DELAYED_TIME);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Auto-scroll is restarted after every page selection, whether the timer or the
                // user changed the page.
                if (viewPager != null) {
                    viewPager.startAutoScroll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // An adapter left on the pager by an earlier attach is reused, so its view pool is resized
        // rather than rebuilt; the cast expects either null or a NoticePagerAdapter.
        NoticePagerAdapter adapter = (NoticePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            adapter = new NoticePagerAdapter();
        }
        adapter.loopEnabled = true;
        adapter.setNotices(noticeEntity.getNoticeList());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With looping and more than one notice, getCount is 100000, so 50000 sits halfway and
        // leaves room to scroll both ways.
        viewPager.setCurrentItem(50000);
        viewPager.startAutoScroll();

        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RDM.stat("event_Z181", null, ReaderApplication.getApplicationImp());
                int count = noticeEntity.getNoticeList().size();
                if (count == 0) {
                    return;
                }
                // This matches instantiateItem's modulo: with 3 notices, item 50000 gives 50000 %
                // 3 = 2, the third notice.
                int index = viewPager.getCurrentItem() % count;
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), noticeEntity.getNoticeList().get(index).getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RDM.stat("event_Z180", null, ReaderApplication.getApplicationImp());
    }

    private class NoticePagerAdapter extends PagerAdapter {

        /**
         * Counts pages that getItemPosition marked for removal; destroyItem only detaches views
         * while this is positive.
         */
        int pendingRefreshCount = 0;
        private List<NoticeItem> notices = new ArrayList<>();
        /**
         * Holds one view per notice; in loop mode, positions with the same remainder share one
         * view.
         */
        private ArrayList<View> views = new ArrayList<>();
        public boolean loopEnabled = false;

        protected int getItemLayoutId() {
            return R.layout.comment_vertical_single_notice_layout;
        }

        /**
         * 新增count个View
         */
        private void addViews(int count) {
            for (int i = 0; i < count; i++) {
                View view = View.inflate(ReaderApplication.getApplicationImp().getApplicationContext(), getItemLayoutId(), null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                views.add(view);
            }
        }

        /**
         * 从views里面移除count个View
         */
        private void removeViews(int count) {
            for (int i = 0; i < count; i++) {
                // Views are dropped from the front, and setNotices rebinds the ones that remain.
                views.remove(0);
            }
        }

        private void bindItemView(View view, NoticeItem notice, int position) {
            if (view == null) {
                return;
            }
            final ImageView headerImg = (ImageView) view.findViewById(R.id.iv_user_header);
            TextView prefixContent = (TextView) view.findViewById(R.id.tv_prefix_content);
            TextView suffixContent = (TextView) view.findViewById(R.id.tv_suffix_content);
            // A view lacking either text view, or a null notice, is left unbound.
            if (prefixContent == null || suffixContent == null || notice == null) {
                return;
            }
            String prefix = notice.getPrefix();
            String suffix = notice.getSuffix();
            //加载头像
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(notice.getAvatarUrl(), headerImg, ImageOptions.getInstance().getDefaultOptions(), new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // When the avatar fails to load, the default head is set, and returning true
                    // tells Glide that the failure was handled.
                    headerImg.setImageResource(R.drawable.detail_default_author_head);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide place the loaded image itself.
                    return false;
                }
            });

            //表情处理
            prefixContent.setText(EmotionHelper.parseEmotion(getBindPage().getEventListener().getFromActivity(), prefix.trim(), prefixContent.getTextSize()));
            // Prefix and suffix are trimmed and passed through EmotionHelper at each view's own
            // text size.
            suffixContent.setText(EmotionHelper.parseEmotion(getBindPage().getEventListener().getFromActivity(), suffix.trim(), suffixContent.getTextSize()));
        }

        /**
         * 从外部设置数据源
         */
        public void setNotices(List<NoticeItem> noticeList) {
            // Pages are detached from the pager before the pool is resized, so instantiateItem
            // adds them back fresh.
            notices.clear();
            notices.addAll(noticeList);
            final ViewGroup pagerView = getPagerView();
            pagerView.removeAllViews();
            adjustViews();

            // This binds as many pairs as both lists hold; after adjustViews the two sizes are
            // equal.
            for (int i = 0; (notices != null) && (views != null)
                    && (i < notices.size()) && (i < views.size()); i++) {

                bindItemView(views.get(i), notices.get(i), i);
            }
        }

        /**
         * 根据最新的数据源，调整View
         */
        private void adjustViews() {
            // With 2 views and 5 notices, 3 views are added; with 5 views and 2 notices, the first
            // 3 are removed.
            int newDataSize = notices.size();
            int oldDataSize = this.views.size();

            if (newDataSize > oldDataSize) {
                addViews(newDataSize - oldDataSize);
            } else if (newDataSize < oldDataSize) {
                removeViews(oldDataSize - newDataSize);
            }
        }

        private ViewGroup getPagerView() {
            return((ViewGroup) ViewUtils.findView(getRootView(), R.id.vp_text_advs));
        }

        @Override
        public int getCount() {
            int count;
            // Looping needs at least two notices; otherwise the real size is used, which is 0 for
            // an empty list.
            if (!loopEnabled || notices == null || notices.size() <= 1) {
                count = notices.size();
            } else {
                count = 100000;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //必须重写，否则冗余view不会被remove掉
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop every current page on notifyDataSetChanged,
            // and the counter records how many such drops to allow.
            pendingRefreshCount++;
            return POSITION_NONE;
        }

        //必须重写
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With no refresh pending, the view stays attached, and instantiateItem later moves
            // the shared view to wherever it is needed.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 views, position 50001 maps to 50001 % 3 = 0; without looping, the position is
            // used as the index directly.
            int realPosition = loopEnabled ? position % views.size() : position;
            View view = views.get(realPosition);
            // A view can have only one parent, so a shared view is detached from its current
            // parent before being added here.
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                //先从原父容器移除再添加
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            return view;
        }
    }
}
