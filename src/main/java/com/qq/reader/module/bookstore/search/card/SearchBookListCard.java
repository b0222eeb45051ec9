/*
 * Shows a book list as a search result card. parseData turns one JSON card object into a BookList
 * plus the search terms that matched. attachView then fills a SingleBookListInfo view from that
 * list. Author name, title, intro and recommendation text go through createSearchHitsString with
 * those terms. parseData must run before attachView, because attachView reads mBookList and
 * mTerms. Exposure and click each log an event id, and a click also opens the book list's detail
 * page by its id.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBookListCard extends SearchBaseCard
{
    private BookList mBookList;
    /**
     * The terms outlive a single parse: they are cleared only when the new JSON has a "terms"
     * array, so a response without one keeps the earlier terms.
     */
    private ArrayList<SearchTerm> mTerms=new ArrayList<SearchBaseCard.SearchTerm>();

    public SearchBookListCard(NativePage nativePage, String key)
    {
        super(nativePage, key);
    }

	@Override
	public int getResLayoutId()
	{
		return R.layout.search_book_list_card;
	}
	
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {

        // A fresh BookList is built on every parse, so no fields carry over from an earlier
        // response.
        mBookList = new BookList();

        long id = jsonObject.optLong("id");
        mBookList.setId(id);
        // The card id is the list id as text, e.g. 123 becomes "123".
        setCardId("" + id);
        
        mBookList.setTitle(jsonObject.optString("sheetName"));
        mBookList.setIntro(jsonObject.optString("sheetIntro"));

        JSONObject creatorObject = jsonObject.optJSONObject("creator");
        mBookList.setAuthorName(creatorObject.optString("name"));
        mBookList.setAuthorIcon(creatorObject.optString("icon"));
        mBookList.setAuthorHonor(creatorObject.optInt("haveHonor", 0));
        // The store count is formatted by NumberFormatUtils, and the text "收藏" is appended to the
        // result.
        mBookList.setStoreNumText(NumberFormatUtils.formatCount((long) jsonObject.optInt("storeNum", 0)) + "收藏");
        mBookList.setBookNum(jsonObject.optInt("bookNum", 0));

        // Each book entry keeps only its id and type; no other book fields are read here.
        JSONArray bids = jsonObject.optJSONArray("bids");
        ArrayList<BookListBook> listBooks = new ArrayList<BookListBook>();
        for (int i = 0; i < bids.length(); i++)
        {
            JSONObject bookObject = bids.optJSONObject(i);
            BookListBook book = new BookListBook();
            book.setBookId(bookObject.optLong("id"));
            book.setType(bookObject.optInt("type"));
            
            listBooks.add(book);
        }
        mBookList.setBooks(listBooks);

        // Honors are set only when the array exists and is non-empty; otherwise the BookList keeps
        // its default.
        JSONArray honorArray = jsonObject.optJSONArray("honors");
        if (honorArray != null && honorArray.length() > 0)
        {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < honorArray.length(); i++)
            {
                JSONObject honorJson = honorArray.optJSONObject(i);
                list.add(honorJson.optString("title"));
            }
            mBookList.setHonors(list);
        }

        mBookList.setRecommendDesc(jsonObject.optString("recommendDesc"));
        
        JSONArray terms=jsonObject.optJSONArray("terms");
        if (terms!=null) 
        {
        	mTerms.clear();
        	for (int i = 0; i < terms.length(); i++) 
        	{
				JSONObject termObjectProperty = terms.optJSONObject(i);
				mTerms.add(new SearchTerm(termObjectProperty));
			}
		}
        
        // mBookList was assigned at the start, so this always returns true.
        return mBookList != null;
    }

    @Override
    public void attachView()
    {
        super.attachView();

        SingleBookListInfo bookListInfo = (SingleBookListInfo) ViewUtils.findView(getRootView(), R.id.single_book_list_info);
        // The view's other fields are filled first, and the following calls supply the author,
        // title, intro and recommendation text with matched terms marked.
        bookListInfo.setBookListInfoWithoutTitleAndIntro(mBookList);
        
        bookListInfo.setBsAuthorName(createSearchHitsString(mBookList.getAuthorName(),mTerms));
        // Title and intro are trimmed before marking, while author and recommendation text are
        // passed unchanged.
        bookListInfo.setBookListTittle(createSearchHitsString(mBookList.getTitle().trim(),mTerms));
        bookListInfo.setBookListIntro(createSearchHitsString(mBookList.getIntro().trim(),mTerms));
        bookListInfo.setRecommendReason(createSearchHitsString(mBookList.getRecommendDesc(),mTerms));
    }

    @Override
    protected void expose()
    {
        super.expose();
        RDM.stat("event_z412", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z412", mLogMap);
    }

    @Override
    public void doClickedCard()
    {
        super.doClickedCard();
        // The detail page is opened from the activity that the card's event listener reports.
        JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(), mBookList.getId(), null);
        RDM.stat("event_z413", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().commit("event_z413", mLogMap);
    }

}
