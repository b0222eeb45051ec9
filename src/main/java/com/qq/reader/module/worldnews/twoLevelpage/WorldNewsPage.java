/*
 * Page that fetches world news newer than the stored latest time, turns each returned message into
 * a WorldNewsModel and a WorldMessageCard, advances the stored time, and queues the models for
 * saving to the database. The fragment later merges cards with prependCards, which also reports
 * the newest message to the opening activity through setResult. replaceCards rebuilds the card
 * list from a list of models.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePage2;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.qmessage.data.impl.WorldMessageCard;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldNewsPage extends NativePage2 {

    /**
     * Never cleared, so models from successive parseData calls on the same page accumulate, and
     * each save task gets the whole list.
     */
    private ArrayList<WorldNewsModel> models = new ArrayList<>();


    public WorldNewsPage(Bundle mBundle) {
        super(mBundle);
    }

    @Override
    public void addMoreData(NativePageBase page, boolean push) {

    }


    /**
     * Returns true only when the incoming page had cards. For example, 2 incoming cards on 3
     * existing give 5, with the incoming first card now at index 0. The first card, new or not, is
     * then offered to setResultIfNewer.
     */
    public boolean prependCards(NativePage page){
        boolean result = false;
        List<BaseCard> cardList = page.getCardList();
        if(cardList.size()>0){
            mCards.addAll(0, cardList);
            result = true;
        }
        if(mCards.size()>0){
            // Casts without a check: the first card must be a WorldMessageCard.
            WorldNewsModel model = ((WorldMessageCard)mCards.get(0)).getData();
            setResultIfNewer(model);
        }else {
            result = false;
        }
        return result;
    }


    private void setResultIfNewer(WorldNewsModel model) {

        if(this.getEventListener()==null
                ||this.getEventListener().getFromActivity()==null
                ||model==null
                ||mExtras==null){
            return;
        }
        // A missing key_time counts as 0. With key_time 1000 and a model ctime of 1200, the
        // activity gets result code 1019 carrying the model, and the flag is set in the extras.
        long old = mExtras.getLong("key_time",0);
        if(model.getCtime()>old){
            Intent resultDataIntent = new Intent();
            resultDataIntent.putExtra("para_world_news",model);
            this.getEventListener().getFromActivity().setResult(1019, resultDataIntent);
            mExtras.putBoolean("key_have_set_result_code",true);
        }

    }


    @Override
    public String buildUrl(Bundle arguments) {

        // The request URL ends with the newest ctime stored so far.
        long timeStamp = AppConfig.WorldNewsSetting.getLatestTime();
        return AppConfig.WORLD_NEWS_URL + timeStamp;

    }

    //取到的数据写入数据库，
    @Override
    public void parseData(JSONObject json) {
        JSONArray messages = json.optJSONArray("messages");
        // With no messages, nothing is stored and no database task is queued.
        if(messages==null || messages.length()==0) return ;
        int nSize = messages.length();

        for (int i = 0 ; i < nSize ; ++i){
            JSONObject obj = messages.optJSONObject(i);
            WorldNewsModel model = new WorldNewsModel();
            model.setBid(obj.optLong("bid"));
            model.setBillno(obj.optString("billno"));
            model.setBname(obj.optString("bname"));
            model.setCid(obj.optString("cid"));
            model.setCtime(obj.optLong("ctime"));
            model.setMid(obj.optLong("mid"));
            model.setNick(obj.optString("nick"));
            model.setNum(obj.optLong("num"));
            models.add(model);

            WorldMessageCard card = new WorldMessageCard(this,1);
            card.setEventListener(getEventListener());
            card.setData(model);
            mCards.add(card);
        }


        // Uses the first model's ctime as the newest. The stored time only moves forward: old 500
        // and new 400 leave 500 in place.
        long old = AppConfig.WorldNewsSetting.getLatestTime();
        long timeStamp = models.get(0).getCtime();
        if(timeStamp > old){
            AppConfig.WorldNewsSetting.setLatestTime(timeStamp);
        }
        TaskScheduler.getInstance().addTask(new SaveWorldNewsDbTask(models));


    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfWorldNews.class;
    }






    /**
     * A null or empty list keeps the current cards. Otherwise the cards are rebuilt one per model,
     * in the list's order.
     */
    public void replaceCards(List<WorldNewsModel> list){
        if(list==null || list.size()==0){
            return;
        }
        mCards.clear();
        for(int i = 0; i< list.size() ; ++i){
            WorldMessageCard card = new WorldMessageCard(this,1);
            card.setData(list.get(i));
            card.setEventListener(getEventListener());
            mCards.add(card);
        }

    }
}
