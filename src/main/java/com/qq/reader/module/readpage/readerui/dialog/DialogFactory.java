/*
 * Builds an AlertDialog for a numeric dialog id, each case choosing an icon, a title, an optional
 * message and, for some ids, the confirm style through the builder chain. An id with no case
 * returns null, so callers must check the result. Only id 321 reads the Bundle; every other case
 * ignores it and accepts null. No buttons or listeners are set here, so anything beyond title and
 * message has to be added by the caller to the returned dialog.
 */
package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.qq.reader.view.AlertDialog;
import com.ixlefen.fangtang.R;

public class DialogFactory {
    /**
     * The context goes straight to every builder and nothing is cached, so each call creates a new
     * dialog.
     */
    public static Dialog create(Context context, int dialogId, Bundle bundle) {
        Dialog dialog = null;
        switch (dialogId) {
            // Ids 100, 606 to 612 and 802 use the app's own alert_dialog_icon; every other case
            // uses the platform ic_dialog_alert.
            case 100:
                dialog = new AlertDialog.AlertDialogBuilder(context).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip).create();
                break;
            // 300 shows only a title, while 301 adds a message under the same title.
            case 300:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_vip)
                        .create();
                break;
            case 301:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_vip)
                        .setMessage(R.string.dialog_online_need_login_vip)
                        .create();
                break;
            case 302:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_drm)
                        .create();
                break;
            // 303, 500 and 501 build identical title-only dialogs with the read-failed title; 600
            // adds a message under that title.
            case 303:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_readfailed_title)
                        .create();
                break;
            // 304 and 305 share one case by fall-through, and the confirm style is applied before
            // create, as in 321, 605 and 909.
            case 304:
            case 305:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.history_dialog_tip)
                        .setMessage(R.string.history_to_shelf)
                        .useConfirmStyle().create();
                break;
            // Same title and message as 604.
            case 306:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_no_login_title)
                        .setMessage(R.string.dialog_identify_no_login_msg)
                        .create();
                break;
            case 307:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_drm_font_download_title)
                        .setMessage(R.string.dialog_drm_font_download_text)
                        .create();
                break;
            case 308:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_shut_down_autopay)
                        .setMessage(R.string.dialog_shut_down_notify)
                        .create();
                break;
            case 320:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.download_skin_title)
                        .create();
                break;
            // Without a bundle, the message is the fixed text alone. With one, the value of key
            // name is wrapped in title brackets and prepended on its own line before the same
            // text.
            case 321:
                String message = "喜欢就加入书架吧";
                if (bundle != null) {
                    message = "刚刚在读的《" + bundle.getString("name") + "》\n" +
                            "喜欢就加入书架吧";
                }
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.history_dialog_tip)
                        .setMessage(message)
                        .useConfirmStyle().create();
                break;
            case 400:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_change_title)
                        .setMessage(R.string.dialog_change_str)
                        .create();
                break;
            case 500:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_readfailed_title)
                        .create();
                break;
            case 501:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_readfailed_title)
                        .create();
                break;
            case 600:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_readfailed_title)
                        .setMessage(R.string.dialog_identify_common_error)
                        .create();
                break;
            case 601:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_net_error_title)
                        .setMessage(R.string.dialog_identify_net_error_msg)
                        .create();
                break;
            case 602:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_imei_full_title)
                        .setMessage(R.string.dialog_identify_imei_full_msg)
                        .create();
                break;
            case 603:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_imei_uin_no_buy_title)
                        .setMessage(R.string.dialog_identify_imei_uin_no_buy_msg)
                        .create();
                break;
            case 604:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_identify_no_login_title)
                        .setMessage(R.string.dialog_identify_no_login_msg)
                        .create();
                break;
            case 605:
                // The title is a literal string rather than a resource id, so resource qualifiers
                // do not apply to it.
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("同步")
                        .useConfirmStyle().create();
                break;
            // 606 to 610 all produce the same title-only dialog; 606 and 609 share a case by
            // fall-through, while 607, 608 and 610 repeat the builder chain.
            case 606:
            case 609:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip)
                        .create();
                break;
            case 607:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip)
                        .create();
                break;
            case 608:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip)
                        .create();
                break;
            case 610:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip)
                        .create();
                break;
            case 611:
                // 611 and 612 share the shortcut title but show different messages.
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.dialog_shortcut_title)
                        .setMessage(R.string.net_switch_note)
                        .create();
                break;
            case 612:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.dialog_shortcut_title)
                        .setMessage(R.string.chapter_has_changed)
                        .create();
                // Only 612 turns off cancelling, so neither an outside touch nor the back key
                // closes it; it closes only through an explicit dismiss.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                break;
            // Adds a load-failure message under the generic tip title.
            case 802:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.history_dialog_tip)
                        .setMessage(R.string.chapter_load_failed)
                        .create();
                break;
            // The message is a literal string with an embedded line break rather than a resource.
            case 909:
                dialog = new AlertDialog.AlertDialogBuilder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.history_dialog_tip)
                        .setMessage("不再接收世界消息\n在阅读页设置-更多里可重新开启")
                        .useConfirmStyle().create();
                break;
        }
        return dialog;
    }
}
