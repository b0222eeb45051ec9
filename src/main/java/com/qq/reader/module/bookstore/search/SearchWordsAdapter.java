/*
 * Backs the search suggestion drop-down list. It holds a list of AbsSearchWords entries, inflates
 * one of four row layouts by each entry's mType, and binds titles with the typed keyword
 * highlighted, along with cover images, labels and subtitles. setWords replaces all entries,
 * appendWords keeps the first entry and replaces the rest, and setKeyword supplies the text to
 * highlight, so these are set before the list redraws. Row clicks are forwarded to the attached
 * ListView's item click listener. As a SuggestionSource it also gives the text for a row, and
 * binding the first non-history row sends a statistics event built from the optional search
 * parameters.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.search.DropDownEditText.SuggestionClickListener;
import com.qq.reader.module.bookstore.search.DropDownEditText.SuggestionSource;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索词的匹配列表适配器
 */
public class SearchWordsAdapter extends BaseAdapter implements SuggestionSource,
        SuggestionClickListener
{

    /**
     * Returns the package-visible dataReady flag, which defaults to false.
     */
    public boolean isDataReady()
    {
        return dataReady;
    }

    /**
     * The four row layouts are recycled separately, so this count must cover every value
     * getItemViewType returns (0 to 3).
     */
    public int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Maps mType to a layout kind: 13 or 17 give a cover row with a read button (0), 15 a cover
     * row with a listen button (1), 14 or 16 a plain text row (2), and anything else a keyword row
     * (3). createItemView branches on the same types, so the two must change together or a
     * recycled view of the wrong layout would be bound.
     */
    public int getItemViewType(int position)
    {
        AbsSearchWords item = words.get(position);
        if (item.mType == 13
                || item.mType == 17)
        {
            return 0;
        }
        else if (item.mType == 15)
        {
            return 1;
        }
        else if (item.mType == 14
                || item.mType == 16)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    /**
     * Entries in display order; null until setWords is first called, and getCount reports zero
     * while it is null.
     */
    private ArrayList<AbsSearchWords> words = null;
    private Context context;

    /**
     * Typed search text used to colour the matching part of each row title.
     */
    private String keyword = null;

    /**
     * Row position that gets the "search by this keyword" text and the statistics event when its
     * entry is not a history item.
     */
    private final int initialIndex = 0;
    /**
     * Optional; when null, the statistics event is sent with an empty parameter map.
     */
    private ISearchParamCollection searchParams;

    boolean dataReady;
    /**
     * Set through setListView; row clicks are forwarded to its item click listener.
     */
    private ListView listView;

    public SearchWordsAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Keeps only the first entry and replaces everything after it with the given words; for
     * example, [a, b, c] plus [d] becomes [a, d]. It has no effect while the list is null, so
     * setWords must run first.
     */
    public void appendWords(ArrayList<? extends AbsSearchWords> words)
    {
        if (this.words != null)
        {
            if (this.words.size() > 1)
            {
                this.words.subList(1, this.words.size()).clear();
            }
            this.words.addAll(words);
        }
    }

    /**
     * Creates the list once, then clears and refills that same instance on later calls, so the
     * adapter keeps one list object across updates.
     */
    public void setWords(ArrayList<? extends AbsSearchWords> words)
    {
        if (this.words == null)
        {
            this.words = new ArrayList<AbsSearchWords>();
        }
        else
        {
            clearWords();
        }
        this.words.addAll(words);
    }

    public void setSearchParams(ISearchParamCollection collection)
    {
        searchParams = collection;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * 清空赋值过的数据，重复利用ArrayList对象
     */
    public void clearWords()
    {
        if (words != null)
        {
            words.clear();
        }
    }

    @Override
    public int getCount()
    {
        return words != null ? words.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for positions past the end instead of throwing, which lets
        // getSuggestionText handle such positions through its null check.
        return (words != null && words.size() >= position + 1) ? words
                .get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so the id passed with a forwarded click is always 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Assumes words is set and position is in range; getCount is zero while the list is null,
        // so the list view asks for no rows then.
        final AbsSearchWords item = words.get(position);
        // Index 0 is the icon image and index 1 the label image used by keyword rows, so keyword
        // rows need at least two entries.
        int[] iconResIds = item.getIconResIds();
        final View itemView;
        // A recycled view is reused as it is; this works because the list view hands back only
        // views of the same getItemViewType.
        if (convertView == null)
        {
            itemView = createItemView(context, item, parent);
        }
        else
        {
            itemView = convertView;
        }

        // The listener is rebuilt on every bind so a click reports the row's current position
        // after recycling.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without an attached ListView or item click listener, the click is ignored.
                if (listView != null
                        && listView.getOnItemClickListener() != null)
                {
                    listView.getOnItemClickListener()
                            .onItemClick(listView, itemView, position,
                                    getItemId(position));
                }
            }
        });
        ImageView icon = (ImageView) ViewUtils.findView(itemView, com.airbnb.lottie.R.id.icon);
        if (icon != null)
        {
            icon.setBackgroundResource(iconResIds[0]);
        }
        TextView subTitle = (TextView) ViewUtils.findView(itemView, com.airbnb.lottie.R.id.text2);
        if (subTitle != null)
        {
            // Hidden on every bind so a recycled row does not keep an old subtitle; keyword rows
            // for SearchData may show it again below.
            subTitle.setVisibility(View.GONE);
        }
        switch (getItemViewType(position))
        {
            case 0:
            {
                final ImageView coverView = (ImageView) ViewUtils.findView(itemView,
                        R.id.book_image);
                TextView matchTxt = (TextView) ViewUtils.findView(itemView,
                        R.id.book_name_txt);
                matchTxt.setText(highlightKeyword(item.getKeyWord(), keyword));
                // Only SearchData entries carry a Mark in mTag that gives a cover URL; other
                // entries load an empty URL.
                String imgUrl = item instanceof SearchData ? ((Mark) ((SearchData) item).mTag)
                        .getImageURI() : "";
                ImageLoader
                        .getInstance(context)
                        .displayImage(imgUrl,
                                coverView,
                                ImageOptions.getInstance().getCoverOptions(),
                                new RequestListener<String, GlideDrawable>()
                                {
                                    @Override
                                    public boolean onException(Exception e,
                                            String model,
                                            Target<GlideDrawable> target,
                                            boolean isFirstResource)
                                    {
                                        // Returning true tells Glide the failure is handled, so
                                        // the default cover set here is not replaced by an error
                                        // drawable.
                                        setDefaultCover(coverView);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource,
                                            String model,
                                            Target<GlideDrawable> target,
                                            boolean isFromMemoryCache,
                                            boolean isFirstResource)
                                    {
                                        // Returning false lets Glide put the loaded image into the
                                        // view as usual.
                                        return false;
                                    }
                                });
                break;
            }
            case 1:
            {
                final ImageView audioView = (ImageView) ViewUtils.findView(itemView,
                        R.id.book_image);
                TextView matchTxt = (TextView) ViewUtils.findView(itemView,
                        R.id.book_name_txt);
                matchTxt.setText(highlightKeyword(item.getKeyWord(), keyword));
                String imgUrl = item instanceof SearchData ? ((Mark) ((SearchData) item).mTag)
                        .getImageURI() : "";
                ImageLoader
                        .getInstance(context)
                        .displayImage(imgUrl,
                                audioView,
                                ImageOptions.getInstance().getCoverOptions(),
                                new RequestListener<String, GlideDrawable>()
                                {
                                    @Override
                                    public boolean onException(Exception e,
                                            String model,
                                            Target<GlideDrawable> target,
                                            boolean isFirstResource)
                                    {
                                        setDefaultCover(audioView);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource,
                                            String model,
                                            Target<GlideDrawable> target,
                                            boolean isFromMemoryCache,
                                            boolean isFirstResource)
                                    {
                                        return false;
                                    }
                                });
                break;
            }
            // The row's root view is itself the TextView, so search_direct_online_item must have a
            // TextView as its root.
            case 2:
            {
                ((TextView) itemView).setText(item.getKeyWord());
                break;
            }
            // Any other type value is handled as a keyword row.
            default:
            case 3:
            {
                boolean isHistory = item instanceof SearchHistory;
                final TextView matchTxt = (TextView) ViewUtils.findView(itemView,
                        R.id.book_name_txt);
                // The first row, unless it is a history entry, holds the typed keyword and is
                // shown as a "search by this keyword" action; its statistics event is sent each
                // time that row is bound, so redraws send it again.
                if (!isHistory && position == initialIndex)
                {
                    matchTxt.setText(highlightKeyword(String.format(
                            ReaderApplication.getApplicationImp().getString(
                                    R.string.search_by_this_keyword),
                            item.getKeyWord()), keyword));
                    HashMap<String, String> map = new HashMap<String, String>();
                    if (searchParams != null)
                    {
                        // Lets the collection add its parameters to the map before the map goes to
                        // both statistics calls.
                        searchParams.submitStaticsParam(map);
                    }
                    RDM.stat("event_B212", map,
                            ReaderApplication.getApplicationImp());
                    StatisticsManager.getInstance().commit("event_B212", map);
                }
                else
                {
                    // Other rows get the keyword highlight first, then emotion parsing at the
                    // text's own size.
                    matchTxt.setText(EmotionHelper.parseEmotion(context,
                            highlightKeyword(item.getKeyWord(), keyword),
                            matchTxt.getTextSize()));
                }
                ImageView label = (ImageView) ViewUtils.findView(itemView, R.id.label_tag);
                int labelIcon = iconResIds[1];
                // History rows never show a label; other rows show it only when a non-zero label
                // resource is given.
                if (labelIcon != 0 && !isHistory)
                {
                    label.setVisibility(View.VISIBLE);
                    label.setBackgroundResource(labelIcon);
                }
                else
                {
                    label.setVisibility(View.GONE);
                }
                // The subtitle is chosen by priority, each later non-empty value overwriting the
                // earlier one: description, then role name with the keyword highlighted, then
                // counts.
                if (item instanceof SearchData)
                {
                    SearchData sdData = (SearchData) item;
                    TextView subView = (TextView) ViewUtils.findView(itemView, com.airbnb.lottie.R.id.text2);
                    if (sdData.mExtInfo != null)
                    {
                        boolean visible = false;
                        String words = sdData.mExtInfo.desc;
                        if (!TextUtils.isEmpty(words))
                        {
                            subView.setText(words);
                            visible = true;
                        }
                        words = sdData.mExtInfo.roleName;
                        if (!TextUtils.isEmpty(words))
                        {
                            subView.setText(highlightKeyword("角色：" + words,
                                    keyword));
                            visible = true;
                        }
                        // Counts are joined like this: bookCount 3 and collectCount 10 give "3本
                        // 10收藏", while 0 and 5 give "5收藏"; zero or negative counts are left out.
                        int readNum = sdData.mExtInfo.bookCount;
                        String readStr = null;
                        if (readNum > 0)
                        {
                            readStr = readNum + "本";
                        }
                        int favNum = sdData.mExtInfo.collectCount;
                        if (favNum > 0)
                        {
                            if (readStr != null)
                            {
                                readStr += " " + favNum + "收藏";
                            }
                            else
                            {
                                readStr = favNum + "收藏";
                            }
                        }
                        if (!TextUtils.isEmpty(readStr))
                        {
                            subView.setText(readStr);
                            visible = true;
                        }
                        // Shown only if at least one piece of text was set above; otherwise
                        // hidden.
                        subView.setVisibility(visible ? View.VISIBLE
                                : View.GONE);
                    }
                    else
                    {
                        subView.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
        // The bound entry is stored as the view's tag so code holding the view can get it back.
        itemView.setTag(item);
        return itemView;
    }

    /**
     * Shows the bundled default cover; both cover row kinds use it when the image load fails.
     */
    private void setDefaultCover(final ImageView audioView)
    {
        audioView
                .setImageResource(R.drawable.book_default_cover);
    }

    /**
     * Colours only the first occurrence of keyword, case-sensitively; for example, "三体全集" with
     * keyword "三体" colours characters 0 to 2. With no match, or with either string empty, the text
     * is returned unstyled.
     */
    private SpannableStringBuilder highlightKeyword(
            String originWord, String keyword)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(originWord);
        if (!TextUtils.isEmpty(originWord) && !TextUtils.isEmpty(keyword)
                && originWord.contains(keyword))
        {
            sb.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_color_c301)),
                    originWord.indexOf(keyword), originWord.indexOf(keyword)
                            + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Inflates the layout matching getItemViewType for the entry's mType, without attaching it so
     * the list view adds it itself; both cover row kinds share one layout and show either the read
     * or the listen button.
     */
    private View createItemView(Context context, AbsSearchWords item,
            ViewGroup parent)
    {
        View itemView = null;
        if (item.mType == 13 || item.mType == 17)
        {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.search_direct_book_item, parent, false);
            itemView.findViewById(R.id.read_btn).setVisibility(View.VISIBLE);
        }
        else if (item.mType == 15)
        {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.search_direct_book_item, parent, false);
            itemView.findViewById(R.id.listen_btn).setVisibility(View.VISIBLE);
        }
        else if (item.mType == 14
                || item.mType == 16)
        {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.search_direct_online_item, parent, false);
        }
        else
        {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.search_keyword_item, parent, false);
        }
        return itemView;
    }

    @Override
    public CharSequence getSuggestionText(int position)
    {
        // Entries of type 0 supply their keyword text and type 14 gives null; every other entry,
        // and a position past the end, gives an empty string.
        AbsSearchWords searchWords = (AbsSearchWords) getItem(position);
        if (searchWords != null && searchWords.mType == 0)
        {
            return searchWords.getKeyWord();
        }
        else
        {
            if (searchWords != null
                    && searchWords.mType == 14)
            {
                return null;
            }
            else
            {
                return "";
            }

        }
    }

    public ArrayList<AbsSearchWords> getWords()
    {
        // Returns the adapter's own list, not a copy, so changes made through it change the rows.
        return words;
    }

    public String getKeyword()
    {
        return keyword;
    }

    @Override
    public void setListView(ListView lv)
    {
        // Needed for row clicks to reach the list's item click listener.
        this.listView = lv;
    }
}
