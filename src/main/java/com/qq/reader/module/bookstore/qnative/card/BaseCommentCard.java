/*
 * Holds comment-card state: a ctype fixed at construction, signal and group strings set by
 * callers, and a kols string read from the card JSON. parseKols must run before showKolLayout,
 * which either fills the KOLLayout in the root view with that string or hides it.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.widget.kol.KOLLayout;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public abstract class BaseCommentCard extends BaseCard{

    protected String TAG = getClass().getSimpleName() ;
    private int mCtype = 0;
    private String mSignal;
    private String mGroup;
    protected String kols;

    public int getCtype() {
        return mCtype;
    }

    public int getFloorIndex() {
        return 0;
    }

    public BaseCommentCard(NativePage nativePage,String cardId, int ctype) {
        super(nativePage, cardId);
        mCtype = ctype;
    }

    public String getSignal() {
        return mSignal;
    }

    public void setSignal(String signal) {
        mSignal = signal;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    /**
     * Resets kols to an empty string first, so a JSON without a "user" object clears any earlier
     * value instead of keeping it.
     */
    public void parseKols(JSONObject json){
        kols = "";
        if(json != null){
            JSONObject userJson = json.optJSONObject("user");
            if(userJson != null){
                kols = userJson.optString("kols");
            }
        }
    }

    /**
     * An empty or null kols hides the layout. Otherwise the layout gets the host activity and the
     * string with the given background colour. If the root has no kollayout view, nothing happens.
     */
    public void showKolLayout(int backgroundColor){
        if(!TextUtils.isEmpty(kols)){
            KOLLayout kolLayout = ViewUtils.findView(getRootView(),R.id.kollayout);
            if(kolLayout != null){
                kolLayout.setFromActivity(getEvnetListener().getFromActivity());
                kolLayout.setData(kols,backgroundColor);
            }
        }else{
            hideKollayout();
        }
    }

    public void hideKollayout(){
        KOLLayout kolLayout = ViewUtils.findView(getRootView(),R.id.kollayout);
        if(kolLayout != null){
            kolLayout.setVisibility(View.GONE);
        }
    }
}
