/*
 * Wraps a two-method callback in its own ProtocolTaskListener. parse turns the reply text into a
 * VoucherState, and any failure becomes onFailed, whether it comes from the network, from
 * unreadable JSON or from a non-zero code. The request is a GET with bid and type in the query.
 */
package com.qq.reader.common.readertask.protocol;

import com.google.gson.Gson;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.charge.voucher.model.VoucherInfo;
import com.qq.reader.common.charge.voucher.model.VoucherState;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

/**
 * Asks for the user's balance as it applies to a book: coins, gift coins, vouchers (with their
 * list), the remark and rank. The callback hears it on the worker thread.
 */
public class QueryUserBalanceTask extends ReaderProtocolJSONTask {

    /**
     * onSuccess only ever gets a parsed state with loaded set to true.
     */
    public interface QueryCallback {
        void onSuccess(VoucherState state);

        void onFailed();
    }

    /** The name some callers give {@link QueryCallback}. */
    public interface QueryUserBalanceCallback extends QueryCallback {
    }

    public QueryUserBalanceTask(final QueryCallback callback, String bid, int type) {
        mUrl = AppConfig2.USER_BALANCE_URL + "bid=" + bid + "&type=" + type;
        // Built here and held in mListener; registering another listener later would bypass this
        // callback.
        mListener = new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                VoucherState state;
                try {
                    // Text that is not a JSON object ends in onFailed.
                    state = parse(new JSONObject(json));
                } catch (Exception e) {
                    callback.onFailed();
                    return;
                }
                if (state == null) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(state);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                callback.onFailed();
            }
        };
    }

    /** The state the reply describes, or null when its code is not 0. */
    static VoucherState parse(JSONObject reply) {
        // A missing code reads as -1, so it also counts as failure.
        if (reply.optInt("code", -1) != 0) {
            return null;
        }
        VoucherState state = new VoucherState();
        // Missing numbers read as 0 and missing strings as empty text, so a code-0 reply without
        // them still gives a state.
        state.baseCount = reply.optInt("balance");
        state.bonusCount = reply.optInt("bonus");
        state.extraCount = reply.optInt("voucher");
        state.remark = reply.optString("remark");
        state.rank = reply.optInt("rank");
        state.bannerText = reply.optString("bannerText");
        JSONObject info = reply.optJSONObject("voucherInfo");
        if (info != null) {
            // voucherInfo is mapped by Gson; without it, info stays unset.
            state.info = new Gson().fromJson(info.toString(), VoucherInfo.class);
        }
        state.loaded = true;
        return state;
    }

    public interface BalanceCallback {
    }
}
