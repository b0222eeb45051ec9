/*
 * Formats the balance line and shows the voucher detail dialog. format builds the balance string.
 * bindVoucherTip wires a tap on the balance text first to the caller's click listener and then to
 * show, which opens a dialog whose message comes from describe.
 */
package com.qq.reader.common.charge.voucher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.charge.voucher.model.VoucherInfo;
import com.qq.reader.common.charge.voucher.model.VoucherItem;

/**
 * Balance text of the pay pages: coins, gift coins and vouchers, and the voucher detail that a
 * tap on the balance shows.
 */
public final class BalanceFormatter {

    /**
     * The single shared instance; the private constructor means bindVoucherTip's taps all go
     * through it.
     */
    private static final BalanceFormatter INSTANCE = new BalanceFormatter();

    private BalanceFormatter() {
    }

    public static BalanceFormatter getInstance() {
        return INSTANCE;
    }

    /** Shows the voucher detail; the dismiss listener hears it close. */
    public void show(Activity activity, DialogInterface.OnDismissListener dismissListener, VoucherInfo info) {
        // No dialog is shown for a missing or finishing activity, because showing one on a window
        // that is going away fails.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(describe(info))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * "余额：N书币", followed by "+M赠币" and "+K书券" when those are positive.
     */
    public static String format(int baseCount, int bonusCount, int extraCount) {
        StringBuilder sb = new StringBuilder("余额：").append(baseCount).append("书币");
        // Zero or negative extras are left out, so format(120, 30, 0) gives "余额：120书币 + 30赠币".
        if (bonusCount > 0) {
            sb.append(" + ").append(bonusCount).append("赠币");
        }
        if (extraCount > 0) {
            sb.append(" + ").append(extraCount).append("书券");
        }
        return sb.toString();
    }

    /**
     * A tap on the balance shows the voucher detail; the click listener hears the tap and the
     * dismiss listener the detail's closing.
     */
    public static void bindVoucherTip(final Activity activity, TextView balanceText,
                                      final View.OnClickListener clickListener,
                                      final DialogInterface.OnDismissListener dismissListener,
                                      final VoucherInfo info) {
        if (balanceText == null) {
            return;
        }
        // Replaces any click listener already set on the text view.
        balanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and then the dialog opens; a null caller
                // listener is skipped.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                INSTANCE.show(activity, dismissListener, info);
            }
        });
    }

    static String describe(VoucherInfo info) {
        // A null info gives an empty message, so the dialog still opens.
        if (info == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // usableCount 2 and totalCount 5 give "可用书券 2 / 共 5", followed by one line per voucher and
        // the comment if there is one.
        sb.append("可用书券 ").append(info.usableCount).append(" / 共 ").append(info.totalCount);
        if (info.vouchers != null) {
            for (VoucherItem item : info.vouchers) {
                sb.append('\n').append(item.name).append(" ×").append(item.count);
            }
        }
        if (info.comment != null && info.comment.length() > 0) {
            sb.append('\n').append(info.comment);
        }
        return sb.toString();
    }
}
