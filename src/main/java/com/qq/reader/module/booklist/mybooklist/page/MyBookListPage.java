/*
 * Loads the book lists for the signed-in user, another user or an author, and turns the server's
 * JSON into one MyBookListModel holding the user's permission and quota fields plus each list with
 * its book ids and types. buildUrl picks the query from the enter bundle, and parseData replaces
 * the model on each response. It turns off caching and reports load success or failure as the
 * "event_my_book_list" user action.
 */
package com.qq.reader.module.booklist.mybooklist.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.fragment.NativePageFragmentForMyBookList;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page behind the user's own book lists (or, with "uid" or "authorId" in the enter bundle, another
 * user's or an author's). It builds a fresh MyBookListModel from the response and
 * leaves card creation to whoever reads getModel().
 */
public class MyBookListPage extends NativePageBase {

	/**
	 * Replaced by parseData on each non-null response and left as it was when the response is
	 * null.
	 */
	private MyBookListModel model;

	public MyBookListModel getModel() {
		return model;
	}
	
	public MyBookListPage(Bundle arguments) {
		super(arguments);
	}

	@Override
	public Class getFragmentClass() {
		return NativePageFragmentForMyBookList.class;
	}

	@Override
	public String buildUrl(Bundle arguments) {
		// another user's lists (hisBookList's "uid") or an author's ("authorId")
		if (arguments.getString("authorId") != null) {
			// authorId is checked first, so a bundle holding both keys queries by author.
			return AppConfig2.MyBookList.PAGE_NAME + "?authorId=" + arguments.getString("authorId");
		} else if (arguments.getString("uid") != null) {
			return AppConfig2.MyBookList.PAGE_NAME + "?userId=" + arguments.getString("uid");
		}
		return AppConfig2.MyBookList.PAGE_NAME;
	}

	/** Whether the lists are another user's or an author's rather than the signed-in user's own. */
	public boolean isOthers() {
		return getPageArguments().getString("authorId") != null || getPageArguments().getString("uid") != null;
	}

	@Override
	public void parseData(JSONObject json) {
		super.parseData(json);
		// Emptied after the base parse so this page supplies no cards of its own.
		if (cardList != null && cardList.size() > 0) {
			cardList.clear();
		}
		if (json == null) {
			return;
		}
		// Missing numeric fields read as 0 and missing strings as empty through optInt and
		// optString.
		model = new MyBookListModel();
		int code = json.optInt("code");
		model.setCode(code);
		String msg = json.optString("msg");
		model.setMsg(msg);
		int vipLevel = json.optInt("vipLevel");
		model.setVipLevel(vipLevel);
		int userStatus = json.optInt("userStatus");
		model.setUserStatus(userStatus);
		String icon = json.optString("icon");
		model.setIcon(icon);
		int limitCreateNum = json.optInt("limitCreateNum");
		model.setLimitCreateNum(limitCreateNum);
		String tips = json.optString("tips");
		model.setTips(tips);
		String adIcon = json.optString("adIcon");
		model.setAdIcon(adIcon);
		String adTxt = json.optString("adTxt");
		model.setAdTxt(adTxt);
		int maxAddBooksNum = json.optInt("maxAddBooksNum");
		model.setMaxAddBooksNum(maxAddBooksNum);
		int todayLimitSubNum = json.optInt("todayLimitSubNum");
		model.setTodayLimitSubNum(todayLimitSubNum);
		int todaySubNum = json.optInt("todaySubNum");
		model.setTodaySubNum(todaySubNum);
		// Default 0 means a response without the field hides the honor badge on the header card.
		int haveHonor = json.optInt("haveHonor", 0);
		model.setHaveHonor(haveHonor);
		String noAuthorityDesc = json.optString("noAuthorityDesc");
		model.setNoAuthorityDesc(noAuthorityDesc);
		int LVAuthorityFlag = json.optInt("isVIPOrLVAuthorityFlag");
		model.setVipOrLvAuthorityFlag(LVAuthorityFlag);
		int normalLimitCreateNum = json.optInt("normalLimitCreateNum");
		model.setNormalLimitCreateNum(normalLimitCreateNum);
		int actLimitCreateNum = json.optInt("actLimitCreateNum");
		model.setActLimitCreateNum(actLimitCreateNum);
		JSONArray arr = json.optJSONArray("bookSheetList");
		if (arr != null && arr.length() > 0) {
			ArrayList<BookList> list = new ArrayList<BookList>();
			BookList item = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < arr.length(); i++) {
				item = new BookList();
				jsonObject = arr.optJSONObject(i);
				item.setId(jsonObject.optLong("bsid"));
				item.setName(jsonObject.optString("bsName"));
				item.setIntro(jsonObject.optString("bsIntro"));
				item.setLastUpdateTime(jsonObject.optLong("lastUpdateTime"));
				item.setType(jsonObject.optInt("bsType"));
				item.setStatus(jsonObject.optInt("status"));
				// Each list copies the page-wide book limit rather than a per-list value.
				item.setMaxAddBooksNum(maxAddBooksNum);
				JSONArray bookArr = jsonObject.optJSONArray("books");
				// A list whose books array is missing or empty gets no setBooks call, so its books
				// keep whatever BookList starts with.
				if (bookArr != null && bookArr.length() > 0) {
					ArrayList<BookListBook> bookList = new ArrayList<BookListBook>();
					BookListBook bookListBook = null;
					JSONObject tempJson = null;
					for (int j = 0; j < bookArr.length(); j++) {
						tempJson = bookArr.optJSONObject(j);
						// Entries that are not JSON objects are skipped, so the book list can be
						// shorter than the array.
						if (tempJson != null) {
							bookListBook = new BookListBook();
							bookListBook.setBookId(tempJson.optLong("bid"));
							bookListBook.setBookType(tempJson.optInt("bookType"));
							bookList.add(bookListBook);
						}
					}
					item.setBooks(bookList);
				}
				list.add(item);
			}
			// With no lists in the response, setBookLists is never called on the fresh model.
			model.setBookLists(list);
		}
	}

	@Override
	public boolean isCacheEnabled() {
		// Caching is off, so every visit asks the server again.
		return false;

	}

	@Override
	public void onDataLoaded(boolean visible, long stayTime) {
		super.onDataLoaded(visible, stayTime);
		RDM.onUserAction("event_my_book_list", true, stayTime, 0L, null,
				ReaderApplication.getApplicationImp());
	}
	
	@Override
	public void onDataLoadFailed(boolean success, Exception error, long stayTime) {
		super.onDataLoadFailed(success, error, stayTime);
		// Reported under the same event name as a successful load, with success false.
		RDM.onUserAction("event_my_book_list", false, stayTime, 0L,
				null, true, false, ReaderApplication.getApplicationImp());
	}
}
