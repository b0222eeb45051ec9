/*
 * Holds the data for the next-book card on the end page and decides how that card is displayed.
 * The item type 2 set in the constructor is the code EndPageAdapter's click listener switches on,
 * while getViewType hands the item to the holder factory to pick a layout. Most setters store
 * values as given, except setWordCount, which reformats the count. resolveDisplayType derives a
 * display code from the finish, read-state, channel, recommend and rating fields, and reportExpose
 * sends the exposure stats once per item.
 */
package com.qq.reader.module.readpage.business.endpage.view.item;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.module.readpage.business.endpage.view.holder.EndpageViewHolderFactory;

import java.util.HashMap;
import java.util.Map;

public class NextBookItem extends EndPageItem {
    private String bookName;
    private String aid;
    private boolean finish;
    private String category;
    private String author;
    private String wordCount;
    private String tag;
    private String subtitle;
    private boolean selected = false;
    private String bookId;
    private int readState;
    private int displayType;
    /**
     * Defaults to 100, so the rating-0 display case applies only after a caller sets 0.
     */
    private float rating = 100;
    private String footer;
    private String footerText;
    private String channel;
    private String algorithm;
    private Boolean recommendFlag;
    private String vipFlag;
    private String statParams;

    public NextBookItem(Context context) {
        super(context);
        itemType = 2;
        title = "下一本书";
    }

    @Override
    public int getViewType(EndpageViewHolderFactory factory) {
        // Passing this lets the factory choose the view type for this item.
        return factory.getViewType(this);
    }


    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        // Stores the count in units of ten thousand, truncated, with the 万字 suffix: "123456"
        // becomes "12万字". A null leaves the field unchanged, and a non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        if (wordCount != null) {
            this.wordCount = Long.toString(Long.valueOf(wordCount) / 10000) + "万字";
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBookIdValue() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Checks in priority order and stops at the first match: finished gives 1, read state 1 gives
     * 2, read state 2 gives 4, channel "1" or a TRUE recommend flag gives 5, and a rating of
     * exactly 0 gives 3; the last two also mark the item selected. If nothing matches, the stored
     * displayType is returned unchanged, which is 0 unless it was set before.
     */
    public int resolveDisplayType() {
        if (isFinish()) {
            setDisplayType(1);
        } else if (getReadState() == 1) {
            setDisplayType(2);
        } else if (getReadState() == 2) {
            setDisplayType(4);
        } else if ((!TextUtils.isEmpty(getChannel()) && getChannel().equals("1")) || Boolean.TRUE.equals(getRecommendFlag())) {
            setDisplayType(5);
            setSelected(true);
        } else if (getRating() == 0.0f) {
            setDisplayType(3);
            setSelected(true);
        }

        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Boolean getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(Boolean recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public void reportExpose(){
        // The exposed flag makes repeat calls, e.g. when the card is bound again, send nothing; it
        // is set only after both stats are sent.
        if(!isExposed()){
            Map<String,String> map = new HashMap<>();
            map.put("bid",getBookIdValue());
            map.put("origin2",String.valueOf(getOrigin()));
            RDM.stat("event_Z583",map, ReaderApplication.getApplicationImp());
            HashMap<String,String> algMap = new HashMap<>();
            // The second report goes through StatisticsManager with the algorithm and book id; ""+
            // turns a null book id into the string "null".
            algMap.put("alg",  getAlgorithm());
            algMap.put("bid",  ""+ getBookIdValue());
            StatisticsManager.getInstance().commit("1", algMap, 116, true);
            setExposed(true);
        }
    }
}
