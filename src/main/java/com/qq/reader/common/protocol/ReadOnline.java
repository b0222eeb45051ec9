/*
 * Parses a chapter reply from JSON into ReadOnlineResult, deriving missing prices and flags from
 * the ones present, and lets the result travel between components as a Parcelable. parse is the
 * only place that fills the server fields. The setters change code, message, chapter index, auto
 * pay, tip text and description afterwards. The need* checks read the code together with
 * wholeBookPay to tell a book purchase from a chapter purchase.
 */
package com.qq.reader.common.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.module.rookie.model.RookieGift;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the server answers when a chapter of a server book is read: the chapter's text, or why it
 * can't be had (it must be bought, the user must log in, it failed), with the prices that the pay
 * page shows. {@link ReadOnlineFile} is one chapter file that came down.
 */
public class ReadOnline {

    /** A chapter's reply. Code 0: the chapter came; -1: login needed; -2: to be bought. */
    public static class ReadOnlineResult implements Parcelable {
        /**
         * Set from the reply's code, or -100 when the key is missing; needPayBook and
         * needPayChapter both reject -100.
         */
        private int code;
        private String message = "";
        private int chapterIndex;
        private String chapterName = "";
        private String bookId = "";
        /**
         * Price of this chapter; in parse, 0 makes the chapter free.
         */
        private int chapterPrice;
        private int discountPrice;
        /**
         * Percent of the price to charge; 100, the default, means no discount.
         */
        private int discount = 100;
        private String discountReason = "";
        private int totalPrice;
        private int balance;
        private boolean bought;
        private boolean free;
        private boolean wholeBookPay;
        /**
         * parse always sets this to the opposite of wholeBookPay.
         */
        private boolean chapterPay;
        /**
         * Not read from the reply; only setAutoPay changes it.
         */
        private boolean autoPay;
        private String payUrl = "";
        private String payInfo = "";
        private String purchaseInfo = "";
        private String tip = "";
        /**
         * tipText and desc are not read from the reply; only their setters fill them.
         */
        private String tipText = "";
        private String desc = "";
        private int payState;
        private int payWayH5;
        private int payWayNative;
        /** The pay page's other buttons (rent 1003, batch 1001, vouchers 1004, ...): action id to text. */
        private final Map<Integer, String> actions = new LinkedHashMap<Integer, String>();
        /** The new user's gifts the server offers with this chapter (position "p5" on the pay page). */
        private final List<RookieGift> rookieGifts = new ArrayList<RookieGift>();

        public ReadOnlineResult() {
        }

        /** Reads the server's reply for a chapter. */
        public static ReadOnlineResult parse(JSONObject json) {
            // Every optX call has a default, so a missing key never throws; only the json itself
            // must be non-null.
            ReadOnlineResult r = new ReadOnlineResult();
            r.code = json.optInt("code", -100);
            r.message = json.optString("msg", "");
            r.chapterIndex = json.optInt("cid");
            r.chapterName = json.optString("title", "");
            r.bookId = json.optString("bid", "");
            r.chapterPrice = json.optInt("price");
            r.discount = json.optInt("discount", 100);
            // Without a discountPrice in the reply, the value is derived with integer division.
            // Price 30 at discount 80 gives 30*80/100 = 24, and price 15 at 85 gives 1275/100 =
            // 12, rounding down.
            r.discountPrice = json.optInt("discountPrice", r.chapterPrice * r.discount / 100);
            r.discountReason = json.optString("discountReason", "");
            // Without a totalPrice in the reply, it defaults to the single chapter's price.
            r.totalPrice = json.optInt("totalPrice", r.chapterPrice);
            r.balance = json.optInt("balance");
            // Only the value 1 counts as bought; 0, 2 or a missing key give false.
            r.bought = json.optInt("bought") == 1;
            // Derived from the price alone: price 0 means free, whatever the discount or the
            // bought flag say.
            r.free = r.chapterPrice == 0;
            r.wholeBookPay = json.optInt("wholeBookPay") == 1;
            r.chapterPay = !r.wholeBookPay;
            r.payUrl = json.optString("payUrl", "");
            r.tip = json.optString("tip", "");
            r.payState = json.optInt("payState");
            r.payInfo = json.optString("payInfo", "");
            r.purchaseInfo = json.optString("purchaseInfo", "");
            JSONArray actions = json.optJSONArray("actions");
            // The null test sits in the loop condition, so a missing array yields no actions. The
            // LinkedHashMap keeps the server's order, and a repeated id keeps its first place but
            // takes the last text.
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject a = actions.optJSONObject(i);
                r.actions.put(a.optInt("id"), a.optString("text"));
            }
            JSONArray gifts = json.optJSONArray("rookieGifts");
            for (int i = 0; gifts != null && i < gifts.length(); i++) {
                JSONObject g = gifts.optJSONObject(i);
                // Each gift copies only id, position, image url and qurl; missing ones come back
                // as "" from optString.
                RookieGift gift = new RookieGift();
                gift.setId(g.optString("id"));
                gift.setPosition(g.optString("position"));
                gift.setImageUrl(g.optString("imageUrl"));
                gift.setQurl(g.optString("qurl"));
                r.rookieGifts.add(gift);
            }
            return r;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A field added to one
         * side must go to the other at the same place, or every later value shifts.
         */
        protected ReadOnlineResult(Parcel in) {
            code = in.readInt();
            message = in.readString();
            chapterIndex = in.readInt();
            chapterName = in.readString();
            bookId = in.readString();
            chapterPrice = in.readInt();
            discountPrice = in.readInt();
            discount = in.readInt();
            discountReason = in.readString();
            totalPrice = in.readInt();
            // Booleans travel as ints, with 1 for true.
            bought = in.readInt() == 1;
            free = in.readInt() == 1;
            wholeBookPay = in.readInt() == 1;
            chapterPay = in.readInt() == 1;
            payUrl = in.readString();
            payInfo = in.readString();
            tip = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(code);
            out.writeString(message);
            out.writeInt(chapterIndex);
            out.writeString(chapterName);
            out.writeString(bookId);
            out.writeInt(chapterPrice);
            out.writeInt(discountPrice);
            out.writeInt(discount);
            out.writeString(discountReason);
            out.writeInt(totalPrice);
            out.writeInt(bought ? 1 : 0);
            out.writeInt(free ? 1 : 0);
            out.writeInt(wholeBookPay ? 1 : 0);
            out.writeInt(chapterPay ? 1 : 0);
            out.writeString(payUrl);
            out.writeString(payInfo);
            out.writeString(tip);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this field by its name to rebuild the object from a Parcel.
         */
        public static final Creator<ReadOnlineResult> CREATOR = new Creator<ReadOnlineResult>() {
            @Override
            public ReadOnlineResult createFromParcel(Parcel in) {
                return new ReadOnlineResult(in);
            }

            @Override
            public ReadOnlineResult[] newArray(int size) {
                return new ReadOnlineResult[size];
            }
        };

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Returns the same text as getMessage.
         */
        public String getErrorMessage() {
            return message;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        /**
         * Returns the same value as getCode.
         */
        public int getChapterCode() {
            return code;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getBookId() {
            return bookId;
        }

        public int getChapterPrice() {
            return chapterPrice;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public int getDiscount() {
            return discount;
        }

        public String getDiscountReason() {
            return discountReason;
        }

        public int getTotalPrice() {
            return totalPrice;
        }

        public int getBalance() {
            return balance;
        }

        public boolean isBought() {
            return bought;
        }

        public boolean isFree() {
            return free;
        }

        public boolean isWholeBookPay() {
            return wholeBookPay;
        }

        public boolean isChapterPay() {
            return chapterPay;
        }

        /**
         * Code -2 with wholeBookPay true needs the book bought, and code -2 with it false needs
         * the chapter; code 0 or -1 needs neither.
         */
        public boolean needPayBook() {
            return code == -2 && wholeBookPay;
        }

        public boolean needPayChapter() {
            return code == -2 && !wholeBookPay;
        }

        public boolean isAutoPay() {
            return autoPay;
        }

        public void setAutoPay(boolean autoPay) {
            this.autoPay = autoPay;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getPayInfo() {
            return payInfo;
        }

        public String getPurchaseInfo() {
            return purchaseInfo;
        }

        public String getTip() {
            return tip;
        }

        public void setTipText(String tipText) {
            this.tipText = tipText;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getPayState() {
            return payState;
        }

        public int getPayWayH5() {
            return payWayH5;
        }

        /**
         * Returns the live map and not a copy, so changes made by the caller show in this result.
         */
        public Map<Integer, String> getActions() {
            return actions;
        }

        /**
         * Also the live list, so additions by the caller stay in this result.
         */
        public List<RookieGift> getRookieGifts() {
            return rookieGifts;
        }

        public int getPayWayNative() {
            return payWayNative;
        }
    }

    /** One chapter file that came down: its chapter and where it lies. */
    public static class ReadOnlineFile {
        private final int chapterId;
        private final String path;

        public ReadOnlineFile(int chapterId, String path) {
            this.chapterId = chapterId;
            this.path = path;
        }

        public int getChapterId() {
            return chapterId;
        }

        public String getPath() {
            return path;
        }
    }
}
