/*
 * Holds the state and display data of the pay page for the current chapter in one PayInfo object
 * that every accessor shares. getPayInfo, getPayPageInfo and getReadInfo all return it, and the
 * inner PayPage and ResultHolder read from it. setStatus keeps the manager's status and the info's
 * status equal, and it is the only place either changes. Price, pay type and discount tip are
 * computed on demand from the stored ReadOnlineResult. So a new result changes them at once, and
 * clearing it returns them to defaults.
 */
package com.qq.reader.module.readpage.business.paypage;

import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.readengine.kernel.PageIndex;

/**
 * The pay page that stands in place of a chapter's pages while the chapter can't be read: its
 * state (1000 loading, 1001 failed/retry, 1003/1009 to be bought, 1004 end of the book so far,
 * 1005 login needed, 1006 VIP needed, 999 a normal page), what it shows (chapter, prices, button
 * text) and the server's reply for the chapter. Its buttons go to the {@link PayPageListener}.
 */
public class PayPageManager {
    /** The page type of a chapter's normal pages. */
    public static final int NORMAL = 999;

    /** What the reader does on the pay page's buttons. */
    public interface PayPageListener {
        void onChargeClick();

        void onOrderClick();

        void onPayClick();

        void onFollowClick();

        void onLoginClick();

        void onOpenVipClick();

        boolean shouldInterceptBuy();

        void handlePayAction(int id);

        void onPayPageChanged();
    }

    /** What the pay page shows. */
    public static class PayPageInfo {
        private int chapterId;
        private String chapterName = "";
        private String price = "";
        private String discountPrice = "";
        private String chapterPickFlag = "";
        private String buttonText = "";
        private int buyInfoFlag;
        private int rentPrice;
        private PageIndex pageIndex = PageIndex.current;
        private ReadOnline.ReadOnlineResult readOnlineResult;
        /**
         * Written only by the outer setStatus, which reaches this private field directly; the info
         * has no setter for it.
         */
        private int status = NORMAL;

        /** The pay page's state when this was shown (see {@link PayPageManager}). */
        public int getStatus() {
            return status;
        }

        /** Whether the chapter is sold on its own (not only with the whole book). */
        public boolean isChapterPay() {
            // No reply counts as not sold by chapter.
            return readOnlineResult != null && readOnlineResult.isChapterPay();
        }

        /** The price before any discount: the chapter's, or the whole book's. */
        public int getOriginalPrice() {
            // Example: a chapter-pay reply with chapter price 30 and total 500 gives 30, a
            // whole-book reply gives 500, and no reply gives 0.
            if (readOnlineResult == null) {
                return 0;
            }
            return readOnlineResult.isChapterPay() ? readOnlineResult.getChapterPrice()
                    : readOnlineResult.getTotalPrice();
        }

        /** Why the price is lowered ("" when it is not). */
        public String getDiscountTip() {
            String reason = readOnlineResult == null ? null : readOnlineResult.getDiscountReason();
            // Both a null reply and a null reason give "", so the result is never null.
            return reason == null ? "" : reason;
        }

        /** 1 the chapter is bought on its own, 2 with the whole book, 0 nothing to buy. */
        public int getPayType() {
            // Free or already bought is checked first, so a bought chapter-pay reply gives 0, not
            // 1.
            if (readOnlineResult == null || readOnlineResult.isFree() || readOnlineResult.isBought()) {
                return 0;
            }
            return readOnlineResult.isChapterPay() ? 1 : 2;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            // Null becomes "" here, unlike the other string setters, which store null as given.
            this.chapterName = chapterName == null ? "" : chapterName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
        }

        public String getChapterPickFlag() {
            return chapterPickFlag;
        }

        public void setChapterPickFlag(String chapterPickFlag) {
            this.chapterPickFlag = chapterPickFlag;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setBuyInfoFlag(int buyInfoFlag) {
            this.buyInfoFlag = buyInfoFlag;
        }

        public int getRentPrice() {
            return rentPrice;
        }

        public void setRentPrice(int rentPrice) {
            this.rentPrice = rentPrice;
        }

        public PageIndex getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(PageIndex pageIndex) {
            this.pageIndex = pageIndex;
        }

        public ReadOnline.ReadOnlineResult getReadOnlineResult() {
            return readOnlineResult;
        }

        public void setReadOnlineResult(ReadOnline.ReadOnlineResult readOnlineResult) {
            this.readOnlineResult = readOnlineResult;
        }
    }

    /** The same data under the name most of the reader uses. */
    public static class PayInfo extends PayPageInfo {
    }

    /** The pay page as drawn: its type and where its buttons lead. */
    public class PayPage {
        /**
         * As an inner class it reads the manager's own status, so it always reports the state set
         * last.
         */
        public int getType() {
            return status;
        }

        /** A chapter to be bought one by one (not the whole book). */
        public boolean isNormalChapter() {
            // The same test as PayPageInfo.isChapterPay, read through the shared info.
            ReadOnline.ReadOnlineResult r = payInfo.getReadOnlineResult();
            return r != null && r.isChapterPay();
        }

        /** The server's page for paying for this chapter. */
        public String getJumpUrl() {
            ReadOnline.ReadOnlineResult r = payInfo.getReadOnlineResult();
            // With no reply the URL is "".
            return r == null ? "" : r.getPayUrl();
        }

        public ChapterPayInfo getChapterPayInfo() {
            // Returns the manager's single ChapterPayInfo, the same object for every caller.
            return chapterPayInfo;
        }
    }

    /** The price of the chapter against the reader's balance and vouchers. */
    public static class ChapterPayInfo {
        private VoucherState voucherState;

        public VoucherState getVoucherState() {
            return voucherState;
        }

        public void setVoucherState(VoucherState voucherState) {
            this.voucherState = voucherState;
        }
    }

    /** Hands out the latest reply for the chapter on the pay page. */
    public class ResultHolder {
        public ReadOnline.ReadOnlineResult getResult() {
            // Reads the current reply on each call, so a holder taken earlier still sees later
            // setReadOnlineResult calls.
            return payInfo.getReadOnlineResult();
        }
    }

    /**
     * One instance for the manager's whole life: clearPayInfo empties it in place, so references
     * taken earlier stay valid.
     */
    private final PayInfo payInfo = new PayInfo();
    private final PayPage payPage = new PayPage();
    private final ChapterPayInfo chapterPayInfo = new ChapterPayInfo();
    private final ResultHolder resultHolder = new ResultHolder();
    private PayPageListener payPageListener;
    /**
     * Starts as a normal page, matching the info's own default.
     */
    private int status = NORMAL;

    public void setPayPageListener(PayPageListener listener) {
        this.payPageListener = listener;
    }

    public PayPageListener getPayPageListener() {
        return payPageListener;
    }

    /**
     * Returns the result holder, not the PayPageListener.
     */
    public ResultHolder getListener() {
        return resultHolder;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public PayPageInfo getPayPageInfo() {
        return payInfo;
    }

    public PayPage getPayPage() {
        return payPage;
    }

    /** The reading-time data shown beside a pay page: the same pay data. */
    public PayPageInfo getReadInfo() {
        return payInfo;
    }

    public void setStatus(int status) {
        // Both copies are written together. The cast is needed because the private status field
        // belongs to PayPageInfo and is not a member of the PayInfo subclass.
        this.status = status;
        ((PayPageInfo) payInfo).status = status;
    }

    /**
     * getPageType and getPageState return the same value; pay states and NORMAL share one value
     * space.
     */
    public int getPageType() {
        return status;
    }

    public int getPageState() {
        return status;
    }

    /** Forgets what the page showed (chapter, prices, reply), keeping its state. */
    public void clearPayInfo() {
        // Status, page index, rent price and the listener survive. Clearing the reply drops pay
        // type and original price to 0 and the discount tip to "".
        payInfo.setChapterId(0);
        payInfo.setChapterName("");
        payInfo.setPrice("");
        payInfo.setDiscountPrice("");
        payInfo.setChapterPickFlag("");
        payInfo.setButtonText("");
        payInfo.setBuyInfoFlag(0);
        payInfo.setReadOnlineResult(null);
    }

    /** Tells the listener that the page changed (a normal page leaves no pay page). */
    public void refreshStatus() {
        // Without a listener the change is not announced.
        if (payPageListener != null) {
            payPageListener.onPayPageChanged();
        }
    }
}
