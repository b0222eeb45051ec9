/*
 * Builds and parses one tab of the book list square. buildUrl turns the tab tag, the selected sort
 * filters and the user's sex into the request query. parseData turns the response into a head card
 * plus one card per list, and checkResponse decides whether a classics response is cached. The
 * sort model is shared state: buildUrl reads it from the bundle under "searchParams", parseData
 * replaces it with the server's filters and writes it back into the arguments, and the activity
 * and fragment read it through the getters. loadPageModel lazily builds pageData from local config
 * and marks the selected section. When a list is deleted elsewhere, onActivityResult removes its
 * card and rewrites the cached page on an IO task.
 */
package com.qq.reader.module.booklist.square.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.LocalConfigLoader;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.booklist.square.card.BookListSquareHeadCard;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.view.NativePageFragmentForBookListSquare;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.NativePageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSquarePage extends NativePageBase {
    /**
     * Filter model. It stays null until the bundle or a response supplies one, and is then used
     * for the query and shared with the activity.
     */
    private BookListSortSelectModel sortSelectModel;
    /**
     * Tab tag from KEY_ACTIONTAG, set in buildUrl. It picks the tab number, the classics-only
     * expiry and caching, and is handed to each list card.
     */
    private String actionTag;
    /**
     * Raw searchParams from the last response, kept so getParsedSortSelectModel can apply them
     * again.
     */
    private JSONArray searchParamsArray;

    @Override
    public JSONObject getJsonData() {
        return jsonData;
    }

    public BookListSquarePage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void copyFrom(NativePage page) {
        super.copyFrom(page);
        // The cast assumes the source page is also a BookListSquarePage; the sort model and raw
        // params are shared by reference, not copied.
        sortSelectModel = ((BookListSquarePage) page).sortSelectModel;
        searchParamsArray = ((BookListSquarePage) page).searchParamsArray;
    }


    @Override
    public String buildUrl(Bundle bundle) {
        BookClubJump jump = new BookClubJump(bundle);
        actionTag = bundle.getString("KEY_ACTIONTAG");
        sortSelectModel = (BookListSortSelectModel) bundle.getSerializable("searchParams");
        StringBuilder builder = new StringBuilder();
        // Tab numbers are most_new 1, classics 2 and most_hot 3; any other tag leaves "tab=" with
        // an empty value.
        builder.append("?tab=");
        if ("classics".equals(actionTag)) {
            builder.append("2");
        } else if ("most_hot".equals(actionTag)) {
            builder.append("3");
        } else if ("most_new".equals(actionTag)) {
            builder.append("1");
        }

        if (sortSelectModel != null) {
            ArrayMap<String, String> items = new ArrayMap<>();
            // Selected items are grouped by their group key, with values joined by commas in item
            // order. For example, two selected items in group "cate" with values 5 and 7 give
            // "&cate=5,7".
            for (int i = 0; i < sortSelectModel.getSize(); i++) {
                BookListSortSelectModel.SortItem item = sortSelectModel.get(i);
                if (item.selected) {
                    String key = item.group.key;
                    if (items.containsKey(key)) {
                        items.put(key, items.get(key) + "," + item.value);
                    } else {
                        items.put(key, "" + item.value);
                    }
                }
            }
            Set<String> set = items.keySet();
            for (String key : set) {
                builder.append("&").append(key).append("=").append(items.get(key));
            }
            // With nothing selected, or only the "honor" group selected, an empty "boy" parameter
            // is appended; with no model at all nothing is added here.
            if (items.size() == 0 || (items.size() == 1 && items.containsKey("honor"))) {
                builder.append("&").append("boy").append("=");
            }
        }
        // The user's sex is sent on every request, whether or not a filter model exists.
        int sex = AppConfig.BizKeys.getUserSex(ReaderApplication.getApplicationImp());
        builder.append("&sex=").append(sex);
        return jump.buildUrl(ServerUrl.UrlType.BOOK_SHEET_SQUARE, builder.toString());
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        // Runs first, so the tab data exists even when the response lacks bookSheetSquare and
        // parsing stops early.
        loadPageModel();

        JSONObject bookSheetSquareObj = jsonObject.optJSONObject("bookSheetSquare");
        if (bookSheetSquareObj == null) return;
        pageStamp = bookSheetSquareObj.optInt("pagestamp");
        if ("classics".equals(actionTag)) {
            long expireTime = bookSheetSquareObj.optLong("expireTime", 0L);
            // The server gives seconds and setExpireTime takes milliseconds, so 3600 becomes
            // 3600000. Only the classics tab takes an expiry.
            setExpireTime(expireTime * 1000);
        }

        searchParamsArray = bookSheetSquareObj.optJSONArray("searchParams");
        if (searchParamsArray != null && searchParamsArray.length() != 0) {
            // A non-empty searchParams replaces the model with a fresh one. Saving it into
            // arguments makes the next URL built from these arguments send the same filters.
            sortSelectModel = new BookListSortSelectModel();
            sortSelectModel.parseData(searchParamsArray);
            // 数据初始化后保存到Bundle中
            arguments.putSerializable("searchParams", sortSelectModel);
        }

        JSONArray bookListArray = bookSheetSquareObj.optJSONArray("bookSheetList");
        // Only the first entry is checked for being an object. A missing or empty list also means
        // no head card, because the ads section below is never reached.
        if (bookListArray == null || bookListArray.length() == 0 || bookListArray.optJSONObject(0) == null)
            return;

        for (int i = 0; i < bookListArray.length(); i++) {
            JSONObject obj = bookListArray.optJSONObject(i);
            // Each card gets the tab tag and shares the page's event listener.
            BookListSquareCommonCard card = new BookListSquareCommonCard(this, actionTag);
            card.fillData(obj);
            card.setEventListener(getEventListener());
            cardList.add(card);
        }

        // 头部数据
        JSONArray adsArray = jsonObject.optJSONArray("ads");
        if (adsArray != null && adsArray.length() != 0) {
            // The head card reads the whole response, not just bookSheetSquare. It is inserted at
            // index 0, so the list cards sit one index later whenever ads exist.
            BookListSquareHeadCard headCard = new BookListSquareHeadCard(this, BookListSquareHeadCard.class.getSimpleName());
            headCard.fillData(jsonObject);
            headCard.setEventListener(getEventListener());
            // 加到第一个位置
            cardList.add(0, headCard);
        }
    }

    @Override
    public boolean checkResponse(JSONObject response) {
        // Non-classics responses always pass. For classics with a non-empty list, the result is
        // whatever saveCache returns.
        boolean flag = true;
        boolean isEmpty = true;
        boolean classics = "classics".equals(actionTag);
        try {
            if (classics) {
                JSONObject obj = response.optJSONObject("bookSheetSquare");
                // getJSONArray throws if the key is missing, and a missing bookSheetSquare throws
                // as well; both are swallowed below, so such a response still returns true and is
                // not cached.
                JSONArray jsArr2 = obj.getJSONArray("bookSheetList");
                if (jsArr2 == null || jsArr2.length() == 0 ||
                        jsArr2.optJSONObject(0) == null) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                if (!isEmpty) {
                    long expireTime = obj.optLong("expireTime", 0L);
                    setExpireTime(expireTime * 1000);
                    flag = saveCache();
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    /**
     * 加载本地的频道配置数据，并标记当前选中的频道
     */
    private void loadPageModel() {
        try {
            // Config 16 is parsed only while pageData is null, so a page keeps the first tab data
            // it parsed; a parse failure is only logged.
            if (pageData == null) {
                String pageConfig = LocalConfigLoader.getInstance().getConfig(16);
                JSONObject response = new JSONObject(pageConfig);
                pageData = new NativePageData();
                pageData.parse(response);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        //选中  这个page的选中项目
        if (arguments != null) {
            // This uses the arguments' tag, not the field set in buildUrl. A section is selected
            // only if its sectionId equals that tag, so with no tag every section is deselected.
            String actionTag = arguments.getString("KEY_ACTIONTAG");
            List<NativePageData.NativeSection> subSections = pageData.getSections();
            for (int i = 0; i < subSections.size(); i++) {
                NativePageData.NativeSection sectionData = subSections.get(i);
                if (sectionData != null) {
                    sectionData.selected = sectionData.sectionId.equals(actionTag);
                }
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForBookListSquare.class;
    }

    /** The square's tabs: the local channel config's sections. */
    @Override
    public NativePageData getTabData() {
        // Selection is marked again on each call, so the tabs follow this page's arguments.
        loadPageModel();
        return pageData;
    }

    public BookListSortSelectModel getSortSelectModel() {
        return sortSelectModel;
    }

    public BookListSortSelectModel getParsedSortSelectModel() {
        // Applies the last server searchParams to the current model again through its parseData
        // and returns that same model. With no params or no model, the model is returned
        // untouched. The activity calls this when the sort popup closes without a sort change.
        if (searchParamsArray != null && searchParamsArray.length() != 0
                && sortSelectModel != null) {
            sortSelectModel.parseData(searchParamsArray);
        }
        return sortSelectModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing id becomes 0, and so the string "0".
            long bookListId = data.getLongExtra("key_booklist_id", 0L);
            String strId = String.valueOf(bookListId);
            Bundle bundle = new Bundle();
            bundle.putString("key_booklist_id", strId);
            // The listener is told first, with the id as a string under key_booklist_id; the
            // cached copy is updated afterwards.
            getEventListener().doFunction(bundle);
            removeBookListCard(strId);
        }
    }

    /**
     * 从缓存中同步删除该书单，但不引起书单ListView的刷新
     */
    private void removeBookListCard(final String bookListId) {
        // Runs on an IO task. The first card with a matching id is removed, and the list's JSON
        // entry is set to null, so the array keeps its length. The page is then re-serialized into the
        // cache under getCacheKey.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                try {
                    JSONObject bookListSquareObj = jsonData.optJSONObject("bookSheetSquare");
                    JSONArray bookListItem = bookListSquareObj.optJSONArray("bookSheetList");
                    for (int i = 0; i < cardList.size(); i++) {
                        BaseCard card = cardList.get(i);
                        if (bookListId.equals(card.getCardId())) {
                            cardList.remove(card);
                            break;
                        }
                    }
                    // the list's entry is found by its id (the head card shifts the card indexes,
                    // and the fragment may have removed the card already)
                    for (int i = 0; bookListItem != null && i < bookListItem.length(); i++) {
                        JSONObject item = bookListItem.optJSONObject(i);
                        if (item != null && bookListId.equals(String.valueOf(item.optLong("id")))) {
                            bookListItem.put(i, null);
                            break;
                        }
                    }
                    jsonString = jsonData.toString();
                    ByteArrayOutputStream bos = null;
                    ByteArrayInputStream bis = null;
                    try {
                        bos = new ByteArrayOutputStream();
                        serialize(bos);
                        bis = new ByteArrayInputStream(bos.toByteArray());
                        // The bytes are stored through cacheImage, keyed by the request URL. Both
                        // streams are closed in the finally block, and any failure in the task is
                        // only printed.
                        NativePageManager.getInstance().cacheImage(getRequestUrl(), bis, null);
                    } finally {
                        if (bis != null) {
                            bis.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().submit(task);
    }

    @Override
    public void onLoadSuccess(boolean fromCache, long time) {
        super.onLoadSuccess(fromCache, time);
        // Reports a successful load with its duration; onLoadError reports the same event marked
        // as failed.
        RDM.onUserAction("event_book_list_square", true, time, 0L, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public void onLoadError(boolean fromCache, Exception error, long time) {
        super.onLoadError(fromCache, error, time);
        RDM.onUserAction("event_book_list_square", false, time, 0L, null,
                true, false, ReaderApplication.getApplicationImp());
    }

}
