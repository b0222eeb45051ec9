/*
 * Loads a book's fans tasks and lays them out as cards in a fixed order: user profile, honor,
 * gifts, then the daily and the advanced task sections. Each card is added only when its JSON part
 * exists and fillData accepts it, so missing parts simply drop out of the page.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansHonorInfoCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskGiftCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskItemCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskTitleCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskUserCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fans tasks of a book's club (URL_BUILD_PERE_BOOK_ID): the user's profile, honor and gifts,
 * then the daily ("daytask") and advanced ("advancetask") tasks, each a title and its task rows.
 */
public class FansTaskPage extends NativePageBase {

    public FansTaskPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl(null,
                "fans/task/page?bid=" + bundle.getLong("URL_BUILD_PERE_BOOK_ID", 0));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansTask.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // CTYPE defaults to 0 and goes to every card except the section titles.
        int ctype = arguments.getInt("CTYPE", 0);
        // The user card reads the whole reply, not a sub-object.
        addCard(new FansTaskUserCard(this, "fansuser", ctype), json);
        addCard(new FansHonorInfoCard(this, "fanshonor", ctype), json.optJSONObject("honor"));
        addCard(new FansTaskGiftCard(this, "fansgift", ctype), json.optJSONObject("gift"));
        addTasks(json, "daytask", ctype);
        addTasks(json, "advancetask", ctype);
    }

    private void addTasks(JSONObject json, String type, int ctype) {
        JSONObject section = json.optJSONObject(type);
        JSONArray tasks = section != null ? section.optJSONArray("tasks") : null;
        // A section with no tasks gets no title either, so an empty daily list leaves no header
        // behind.
        if (tasks == null || tasks.length() == 0) {
            return;
        }
        addCard(new FansTaskTitleCard(this, type), section);
        for (int i = 0; i < tasks.length(); i++) {
            // Ids such as daytask_0 keep the rows of both sections apart.
            FansTaskItemCard card = new FansTaskItemCard(this, type + "_" + i, ctype);
            addCard(card, tasks.optJSONObject(i));
        }
    }

    private void addCard(BaseCard card, JSONObject data) {
        // optJSONObject gives null for an absent or non-object part, and that ends here without a
        // card.
        if (data == null) {
            return;
        }
        card.setEventListener(getEventListener());
        // Every card gets the same bid the URL was built from.
        card.setFromBid(arguments.getLong("URL_BUILD_PERE_BOOK_ID", 0));
        if (card.fillData(data)) {
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }
}
