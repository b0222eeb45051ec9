/*
 * Compound view that shows an author's name, avatar, level icon, title icon, an info line and an
 * ask button. Each constructor inflates author_state_layout into this view and caches the child
 * views. bindData then fills them from an AuthorInfo, hiding or showing parts according to the
 * authorType bits, so setType must be called before bindData. The info line prefers styled
 * answer/listen statistics, then the author's own info text, then a randomly chosen intro. That
 * intro is cached per view, and the random draw avoids repeating the index last shown by any
 * instance.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.sns.question.data.AuthorInfo;
import com.ixlefen.fangtang.R;

import java.util.Random;

public class AudioAuthorStateView extends RelativeLayout {

    private TextView authorNameView = null;

    private ImageView avatarView = null;

    private ImageView levelView = null;

    private ImageView titleView = null;

    private TextView infoView = null;

    private TextView askButton = null;

    /**
     * Bit flags read only by bindData. The default 0 shows the name, avatar and ask button and
     * hides the title icon.
     */
    int authorType = 0;

    /**
     * 缓存的作者简介
     */
    private String introText = "";

    /**
     * 默认的简介和现在对应的String资源id
     */
    private final static int[] introTextIds = { R.string.default_author_intro_text1,
            R.string.default_author_intro_text2, R.string.default_author_intro_text3 };

    /**
     * 上一次显示的简介的index
     */
    private static int lastIntroIndex = -1;

    public AudioAuthorStateView(Context context) {
        super(context);
        initLayout(context);
    }

    public AudioAuthorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AudioAuthorStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Inflating with attach set to true makes the layout's views children of this view, which is
     * what lets findViewById in bindViews find them.
     */
    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.author_state_layout, this, true);
        bindViews();
    }

    private void bindViews() {
        authorNameView = (TextView) findViewById(R.id.author_name);
        avatarView = (ImageView) findViewById(R.id.author_avatar);
        levelView = (ImageView) findViewById(R.id.author_level);
        infoView = (TextView) findViewById(R.id.info_text);
        titleView = (ImageView) findViewById(R.id.author_title);
        askButton = (TextView) findViewById(R.id.ask_button);
    }

    public void setType(int type) {
        authorType = type;
    }

    /**
     * 按authorType的标志位显示：1隐藏提问按钮，2隐藏头像，4隐藏作者名字，8显示title icon
     */
    public void bindData(AuthorInfo author, boolean isResetIntro) {
        // 不显示作者名字
        View nameView = findViewById(R.id.author_name_layout);
        // Hiding the name also enlarges the info text to 14 and recolors it, so the info line
        // stands in for the missing name.
        if ((authorType & 4) != 0) {
            nameView.setVisibility(GONE);
            infoView.setTextSize(14);
            infoView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.text_color_c102));
        } else {
            authorNameView.setText(author.getName());
            nameView.setVisibility(View.VISIBLE);
        }
        // 不显示头像
        View avatarView = findViewById(R.id.author_avatar_layout);
        if ((authorType & 2) != 0) {
            avatarView.setVisibility(GONE);
        } else {
            // The local avatarView is the wrapper layout, while this.avatarView is the image
            // inside it; both are made visible so the avatar shows even if either was hidden
            // earlier.
            ImageLoader.getInstance(getContext()).displayImage(author.getAvatarUrl(), this.avatarView,
                    ImageOptions.getInstance().getAvatarOptions());
            avatarView.setVisibility(View.VISIBLE);
            this.avatarView.setVisibility(View.VISIBLE);
        }
        // A level of 0 means no level icon; any other value is mapped to a drawable.
        if (author.getLevel() != 0) {
            levelView.setVisibility(View.VISIBLE);
            levelView.setImageResource(DensityUtil.getAuthorLevelIconRes(author.getLevel()));
        } else {
            levelView.setVisibility(View.GONE);
        }

        if ((authorType & 8) != 0) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 拼装显示信息的文字
        if (author.getAnswerCount() > 0) {
            // Any answer count above zero wins over both the info text and the intro.
            infoView.setText(buildStateText(author));
        } else if (!TextUtils.isEmpty(author.getInfoText())) {
            infoView.setText(author.getInfoText());
        } else if (TextUtils.isEmpty(introText) || isResetIntro) {
            // A new intro is drawn only when none is cached or the caller asks for a reset.
            // Otherwise the cached text is reused, so rebinding the same view does not change it.
            Random random = new Random();
            int size = introTextIds.length;
            // 如果有作者简介，就算入随机数个数计算
            if (!TextUtils.isEmpty(author.getIntro())) {
                // A non-empty author intro becomes one extra candidate at index
                // introTextIds.length, which is 3 with the three defaults.
                size++;
            }
            // The draw repeats until it differs from lastIntroIndex. That field starts at -1, so
            // the first draw is always accepted; if the last index was 1 with size 3, only 0 or 2
            // can come out. Size is at least 3, so the loop always ends.
            int index = lastIntroIndex;
            while (lastIntroIndex == index) {
                index = random.nextInt(size);
            }
            // 如果大于默认简介的总集合数，那么选择作者简介
            if (index >= introTextIds.length) {
                introText = author.getIntro();
            } else {
                introText = ReaderApplication.getApplicationImp().getString(introTextIds[index]);
            }
            // lastIntroIndex is static, so every instance avoids the index chosen here on its next
            // draw.
            lastIntroIndex = index;
            infoView.setText(introText);
        } else {
            infoView.setText(introText);
        }
        // 控制显示提问button
        if ((authorType & 1) != 0) {
            askButton.setVisibility(GONE);
        } else {
            askButton.setVisibility(VISIBLE);
        }
    }

    public void setIconListener(View.OnClickListener listener) {
        // The listener goes on the avatar image only, not on its wrapper layout.
        avatarView.setOnClickListener(listener);
    }

    /**
     * Clicks are taken by the ask button even while bit 1 keeps it hidden.
     */
    public void setButttonListener(View.OnClickListener listener) {
        askButton.setOnClickListener(listener);
    }

    /**
     * The span offsets assume the answer count follows the first two characters of the answer
     * template and the listen count follows the first character of the listen template. Example:
     * with 25 answers, digits [2,4) get text_size_class_3 and the surrounding text gets class_1.
     * With L = text1.length() and 130 listens, [L+3,L+6) gets class_3, where L+2 skips the
     * two-space separator.
     */
    private SpannableString buildStateText(AuthorInfo author) {
        String text1 = String.format(ReaderApplication.getApplicationImp().getString(R.string.readendpage_author_answer_state),
                author.getAnswerCount());
        String text2 = "";
        SpannableString spannable;
        if (author.getListenCount() > 0) {
            text2 = text1
                    + "  "
                    + String.format(
                            ReaderApplication.getApplicationImp().getString(R.string.readendpage_author_listen_state),
                            author.getListenCount());
            spannable = new SpannableString(text2);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_1)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_3)), 2, String.valueOf(author.getAnswerCount()).length() + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_1)), String.valueOf(author.getAnswerCount()).length() + 2,
                    text1.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_3)), text1.length() + 3, text1.length() + 3
                            + String.valueOf(author.getListenCount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_1)),
                    text1.length() + 3 + String.valueOf(author.getListenCount()).length(), text2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Without listens only text1 is styled: a two-character prefix, the count digits, then
            // the rest of text1.
            text2 = text1;
            spannable = new SpannableString(text2);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_1)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_3)), 2, String.valueOf(author.getAnswerCount()).length() + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_1)), String.valueOf(author.getAnswerCount()).length() + 2,
                    text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
