package com.qq.reader.module.rookie.presenter;

import com.qq.reader.module.rookie.model.RookieGift;

import java.util.ArrayList;
import java.util.List;

/**
 * The new user's gifts: which are offered where ("p1" is the channel gift shown on start), and
 * whether a gift is being shown now (then no other popup shows).
 */
public class RookiePresenter {
    private static final RookiePresenter INSTANCE = new RookiePresenter();
    private final List<RookieGift> gifts = new ArrayList<>();
    private boolean busy;

    public static RookiePresenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addGift(RookieGift gift) {
        gifts.add(gift);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean hasChannelGift() {
        return getGift("p1", 0L) != null;
    }

    /** The gift offered at position (for the book bookId, 0 for none), or null. */
    public synchronized RookieGift getGift(String position, long bookId) {
        for (RookieGift gift : gifts) {
            if (position.equals(gift.getPosition())) {
                return gift;
            }
        }
        return null;
    }
}
