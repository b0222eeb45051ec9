/*
 * Maps a column key string to a ready-made BaseColumnData for the second-page screen. A static map
 * turns each of nine known keys into an id, and createColumnData switches on that id to set the
 * column's URL, tab type, display type and either a title or a description. Multi-tab columns take
 * their title from ColumnConfigHelper and their display type from DensityUtil. Single-tab columns
 * use a fixed display type and a description from string resources. Unknown keys produce null.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.ColumnConfigHelper;
import com.qq.reader.common.utils.DensityUtil;
import com.ixlefen.fangtang.R;

public class SecondPageColumnCreator {
    public enum SecondPageTabType {
        MULTITAB,SINGLE
    }

    /**
     * Keys are matched exactly, including case. Adding a column needs both an entry here and a
     * matching case in createColumnData.
     */
    private static SimpleArrayMap<String, Integer> columnIdMap = new SimpleArrayMap<>();
    /**
     * Captured once when the class loads, so the application object must exist before this class
     * is first used.
     */
    private static Context appContext = ReaderApplication.getApplicationImp();

    static {
        columnIdMap.put("goodzone", 1);
        columnIdMap.put("finishedbooks", 2);
        columnIdMap.put("qualitybooks", 3);
        columnIdMap.put("discountbooks", 4);
        columnIdMap.put("weeklyreading", 5);
        columnIdMap.put("specialcolumn", 6);
        columnIdMap.put("limiteFree", 7); // 限免专享
        columnIdMap.put("pkreviewboy", 8); // 男生pk版
        columnIdMap.put("pkreviewgirl", 9); // 女生pk版
    }

    /**
     * True only for the nine keys put in the static block, so callers can test a key before asking
     * for its data.
     */
    public static boolean containsColumn(String key) {
        return columnIdMap.containsKey(key);
    }

    public static BaseColumnData createColumnData(String columnKey) {
        // This check must come first: get returns null for an unknown key, and switching on that
        // unboxed null would throw NullPointerException.
        if (!containsColumn(columnKey)) {
            return null;
        }
        switch (columnIdMap.get(columnKey)) {
            case 1:
                // Multi-tab columns set a title but no description, so the description stays the
                // empty default. The index stays 0 in every case except 8 and 9.
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.GOOD_ZONE)
                        .setTitle(ColumnConfigHelper.getInstance().getTitle(20))
                        .setDisplayType(DensityUtil.getDisplayStyle())
                        .setTabType(SecondPageTabType.MULTITAB);
            case 2:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.FINISHED_BOOKS)
                        .setTabType(SecondPageTabType.MULTITAB)
                        .setDisplayType(DensityUtil.getDisplayStyle())
                        .setTitle(ColumnConfigHelper.getInstance().getTitle(19));
            case 3:
                // Single-tab columns set a description but no title, so getTitle returns an empty
                // string for them.
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.QUALITY_BOOKS)
                        .setTabType(SecondPageTabType.SINGLE)
                        .setDisplayType("3")
                        .setDescription(appContext.getString(R.string.secondpage_qualitybooks_title));
            case 4:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.DISCOUNT_BOOKS)
                        .setTabType(SecondPageTabType.SINGLE)
                        .setDisplayType("3")
                        .setDescription(appContext.getString(R.string.secondpage_discountbooks_title));
            case 5:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.WEEKLY_READING)
                        .setTabType(SecondPageTabType.MULTITAB)
                        .setDisplayType(DensityUtil.getDisplayStyle())
                        .setTitle(ColumnConfigHelper.getInstance().getTitle(18));
            case 6:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.SPECIAL_COLUMN)
                        .setTabType(SecondPageTabType.SINGLE)
                        .setDisplayType("3")
                        .setDescription(appContext.getString(R.string.secondpage_specialcolumn_title));
            case 7:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.LIMIT_FREE)
                        .setTabType(SecondPageTabType.MULTITAB)
                        .setDisplayType(DensityUtil.getDisplayStyle())
                        .setTitle(ColumnConfigHelper.getInstance().getTitle(21));
            // Cases 8 and 9 share the PK_REVIEW path and ask it for boys' (sex=1) or girls' (sex=2)
            // PK; they differ also in description and display type "1" or "2", and both set index 1.
            case 8:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.PK_REVIEW + "sex=1")
                        .setDescription(appContext.getString(R.string.secondpage_pkreviewboy_title))
                        .setDisplayType("1")
                        .setIndex(1)
                        .setTabType(SecondPageTabType.SINGLE);
            case 9:
                return new BaseColumnData(columnKey)
                        .setUrl(AppConfig2.ColumnUrl.PK_REVIEW + "sex=2")
                        .setDescription(appContext.getString(R.string.secondpage_pkreviewgirl_title))
                        .setDisplayType("2")
                        .setIndex(1)
                        .setTabType(SecondPageTabType.SINGLE);
            // Reached only by a mapped id with no case here; each of the nine current ids has a
            // case.
            default:
                return null;
        }
    }
}
