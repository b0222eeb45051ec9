/*
 * Moves saved settings out of the single legacy "SETTING" shared-preferences file into per-area
 * files: READ_CONFIG, SYS_CONFIG, PATCH_CONFIG, webversion and BIZ_CONFIG. migrateAll picks a log
 * file path, runs the five migrate methods in a fixed order and then records in AppConfig that
 * migration is done. Each migrate method opens an editor on SETTING and one or two on its target
 * file. It hands every key to a typed copy helper, which moves a present key into the target
 * editor and queues its removal from SETTING, and then commits. When the debug switch is on,
 * dumpPrefsToLog appends each file's contents to a text log and mirrors every line to Logger.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

public class SettingsMigrator {
    private static String logFileName = "splog.txt";
    /**
     * Stays empty until migrateAll sets it; being static, it keeps its value across calls.
     */
    private static String logFilePath = "";
    /**
     * Read once at class initialization; a later change to AppSwitches.isDebug does not affect
     * logging.
     */
    private static boolean logEnabled = AppSwitches.isDebug;

    public static void migrateAll() {
        Context ctx = ReaderApplication.getApplicationImp();

        // With external storage mounted, the log goes under the app's external "Migrate"
        // directory; otherwise it goes into the internal cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = ctx.getExternalFilesDir("Migrate");
            // getExternalFilesDir can return null. logFilePath then keeps its previous value,
            // which is empty on the first call, and dumpPrefsToLog writes nothing.
            if (storageDir != null) {
                logFilePath = new File(storageDir, logFileName).getAbsolutePath();
            }
        } else {
            logFilePath = new File(ctx.getCacheDir(), logFileName).getAbsolutePath();
        }

        // Snapshot of SETTING before any key is moved, to compare with the dump taken at the end.
        if (logEnabled)
            dumpPrefsToLog(ctx, "SETTING", "BEFORE MIGRATE, SETTING FILE CONTAINS: ");
        // Each migrate method commits its removals from SETTING before returning, so the next one
        // and the final dump see only the keys still left there.
        migrateReadConfig(ctx);
        migrateSysConfig(ctx);
        migratePatchConfig(ctx);
        migrateWebVersion(ctx);
        migrateBizConfig(ctx);
        // Reached only if all five migrate methods return normally; an exception from a copy
        // helper skips it.
        AppConfig.AppConfigStore.markMigrated(true);
        if (logEnabled) {
            dumpPrefsToLog(ctx, "SETTING", "AFTER MIGRATE, SETTING CONTAINS: ");
            Logger.d("Migrate", "** finish Migrate SP **");
        }
    }

    private static void migrateReadConfig(Context ctx) {
        SharedPreferences old = ctx.getSharedPreferences("SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEdit = old.edit();
        // Both editors write to READ_CONFIG. Each editor carries only its own puts and the two key
        // groups are disjoint, so after both commits every moved key is in the file.
        SharedPreferences.Editor multiProcessEdit = ctx.getSharedPreferences(
                "READ_CONFIG", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor changeProcessEdit = ctx.getSharedPreferences(
                "READ_CONFIG", Context.MODE_PRIVATE).edit();

        copyString("FONT_USED_ID", old, oldEdit, multiProcessEdit);
        copyString("FONT_USED_STR", old, oldEdit, multiProcessEdit);
        copyInt("FONT_LINE_SPACE", old, oldEdit, multiProcessEdit);
        copyBoolean("has_down_epub_font", old, oldEdit, multiProcessEdit);
        copyInt("ANIM_MODE", old, oldEdit, changeProcessEdit);
        copyBoolean("DOUBLE_PAGE", old, oldEdit, changeProcessEdit);
        copyBoolean("BRIGHTNESS", old, oldEdit, changeProcessEdit);
        copyInt("SCREEN_PROTECT", old, oldEdit, changeProcessEdit);
        copyInt("CHM_SCALE", old, oldEdit, changeProcessEdit);
        copyBoolean("VOLUMETURNPAGE", old, oldEdit, changeProcessEdit);
        copyBoolean("PRESSLEFT", old, oldEdit, changeProcessEdit);
        copyBoolean("READFULLSCREEN", old, oldEdit, changeProcessEdit);
        copyInt("minbright", old, oldEdit, changeProcessEdit);
        copyInt("TTS_SETTING_SPEED", old, oldEdit, changeProcessEdit);
        copyString("TTS_SETTING_VOICE", old, oldEdit, changeProcessEdit);
        copyInt("USER_COLOR_TOAST_TIMES", old, oldEdit, changeProcessEdit);
        copyInt("USER_SCROLL_TOAST_TIMES", old, oldEdit, changeProcessEdit);
        copyInt("ORICATION_TYPE", old, oldEdit, changeProcessEdit);
        copyInt("PDF_ORICATION_TYPE", old, oldEdit, changeProcessEdit);
        copyBoolean("follow_system_brightness", old, oldEdit, changeProcessEdit);
        copyInt("BRIGHTNESS_NIGHT_TYPE", old, oldEdit, changeProcessEdit);
        copyInt("BRIGHTNESS_DAY_TYPE", old, oldEdit, changeProcessEdit);
        copyInt("TEXT_COLOR", old, oldEdit, changeProcessEdit);
        copyInt("BG_COLOR", old, oldEdit, changeProcessEdit);
        copyBoolean("IS_SETTED", old, oldEdit, changeProcessEdit);
        copyBoolean("NIGHT_MODE", old, oldEdit, changeProcessEdit);
        copyInt("AUTO_MODE", old, oldEdit, changeProcessEdit);
        copyFloat("AUTO_SPEED_OVERLAP", old, oldEdit, changeProcessEdit);
        copyFloat("AUTO_SPEED_SCROLL", old, oldEdit, changeProcessEdit);
        copyInt("FORMAT_STYLE", old, oldEdit, changeProcessEdit);
        copyInt("NEW_SIZE_LEVEL", old, oldEdit, changeProcessEdit);
        copyFloat("NEW_TEXT_SIZE", old, oldEdit, changeProcessEdit);
        copyInt("BOOKSTORE_STYLE", old, oldEdit, changeProcessEdit);
        copyBoolean("widget_used", old, oldEdit, changeProcessEdit);
        copyBoolean("TTS_USED", old, oldEdit, changeProcessEdit);
        copyBoolean("AUTO_PAY", old, oldEdit, changeProcessEdit);
        copyBoolean("is_sys_auto_brightness", old, oldEdit, changeProcessEdit);


        // Targets are committed before SETTING drops the keys, so a failure between the commits
        // leaves a value in both files rather than in neither.
        multiProcessEdit.commit();
        changeProcessEdit.commit();
        oldEdit.commit();

        // Dumps the target file after its commits, so the log shows what actually landed there.
        if (logEnabled)
            dumpPrefsToLog(ctx, "READ_CONFIG", "MIGRATE SETTING -> READ_CONFIG");
    }

    private static void migrateBizConfig(Context ctx) {
        SharedPreferences old = ctx.getSharedPreferences("SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEdit = old.edit();
        SharedPreferences.Editor multiProcessEdit = ctx.getSharedPreferences(
                "BIZ_CONFIG", Context.MODE_PRIVATE).edit();
        // Same two-editor arrangement as migrateReadConfig, both on BIZ_CONFIG.
        SharedPreferences.Editor changeProcessEdit = ctx.getSharedPreferences(
                "BIZ_CONFIG", Context.MODE_PRIVATE).edit();
        copyBoolean("PROFILE_SHAKE", old, oldEdit, multiProcessEdit);
        copyBoolean("brand_entrance_shake", old, oldEdit, multiProcessEdit);
        copyString("BOOK_INDEX_CLICK_ON_SHELF", old, oldEdit,
                multiProcessEdit);
        copyString("BOOKIDS_ON_SHELF", old, oldEdit, multiProcessEdit);
        copyString("BOOKIDS_NEW", old, oldEdit, multiProcessEdit);
        copyLong("ADV_NEXT_PULL_TIME", old, oldEdit, multiProcessEdit);
        copyInt("NUM_OF_RED_POINT", old, oldEdit, multiProcessEdit);
        copyBoolean("IS_UPDATE_OFFLINE", old, oldEdit, multiProcessEdit);
        copyInt("NEWS_ID", old, oldEdit, multiProcessEdit);
        copyLong("PUBLIC_TIME", old, oldEdit, multiProcessEdit);
        copyBoolean("BOOKNOTICES_SWITCH", old, oldEdit, multiProcessEdit);
        copyInt("QQREADER_PUSH_MESSAGE_TAG", old, oldEdit, multiProcessEdit);
        copyString("act_page_url", old, oldEdit, multiProcessEdit);
        copyBoolean("first_in_message", old, oldEdit, multiProcessEdit);
        copyLong("BOOKSHELF_CLOUDUPDATE_TIME", old, oldEdit,
                multiProcessEdit);
        copyLong("TIME_OF_DELAY_AUTO_UPDATE_SHELF_CLOUD", old, oldEdit,
                multiProcessEdit);
        copyLong("TIME_OF_DELAY_AUTO_UPDATE_FEED", old, oldEdit, multiProcessEdit);
        copyInt("BOOKSHELF_SORT", old, oldEdit, multiProcessEdit);
        copyInt("OPEN_DATE", old, oldEdit, multiProcessEdit);
        copyInt("PREFERENCE_FROM_NET", old, oldEdit, multiProcessEdit);
        copyInt("SHOW_FINGER_GUIDE", old, oldEdit, multiProcessEdit);
        copyInt("WEB_USER_LIKE_RECORD", old, oldEdit, multiProcessEdit);
        copyInt("SEARCH_TOOL_SORT", old, oldEdit, multiProcessEdit);
        copyInt("WEBUSER_GSELECT", old, oldEdit,
                multiProcessEdit);
        copyInt("WEBUSER_GTYPE", old, oldEdit, multiProcessEdit);
        copyBoolean("READ_PAGE_MENU_RED_PACKET_ENTRANCE", old, oldEdit,
                multiProcessEdit);
        copyString("WEB_USER_LIKE_ITEM", old, oldEdit, multiProcessEdit);
        copyInt("IMPORT_BOOKS_NUM_LEVEL", old, oldEdit, multiProcessEdit);
        copyBoolean("IMPORT_READZONE_BOOKS", old, oldEdit, multiProcessEdit);
        copyBoolean("tip_batdownload", old, oldEdit, multiProcessEdit);
        copyBoolean("tip_vote", old, oldEdit, multiProcessEdit);
        copyBoolean("tip_ranktitle", old, oldEdit, multiProcessEdit);
        copyBoolean("tip_clickTabToTop", old, oldEdit, multiProcessEdit);
        copyBoolean("tip_manualFreshFeed", old, oldEdit, multiProcessEdit);
        copyString(AppConfig.BizKeys.color_widget_open_id, old, oldEdit, multiProcessEdit);
        copyInt(AppConfig.BizKeys.color_widget_type, old, oldEdit, multiProcessEdit);
        copyString(AppConfig.BizKeys.color_widget_aid, old, oldEdit, multiProcessEdit);
        copyInt("user_active_days", old, oldEdit, multiProcessEdit);
        copyInt("user_active_days_account", old, oldEdit, multiProcessEdit);
        copyString("rookie_gift_tab_dialog_date", old, oldEdit, multiProcessEdit);
        copyString("saved_voice_list_string", old, oldEdit, multiProcessEdit);
        copyString("top_red_packet_list", old, oldEdit, multiProcessEdit);
        copyString("red_packet_adv", old, oldEdit, multiProcessEdit);
        copyString("red_packet_square_book_rank", old, oldEdit,
                multiProcessEdit);
        copyString("red_packet_square_user_rank", old, oldEdit,
                multiProcessEdit);
        copyString("red_packet_square_book_rank_qurl", old, oldEdit,
                multiProcessEdit);
        copyString("red_packet_square_user_rank_qurl", old, oldEdit,
                multiProcessEdit);
        copyString("BOOK_MARK_LAST_3_BS", old, oldEdit, multiProcessEdit);
        copyInt("ABLRD", old, oldEdit, multiProcessEdit);
        copyString("GAME_PAGE_TOP_BANNER", old, oldEdit, multiProcessEdit);
        copyInt("GAME_MAIN_CLICK_VERSION", old, oldEdit, multiProcessEdit);
        copyLong("game_coupon_dialog_display_time", old, oldEdit, multiProcessEdit);
        copyBoolean("CANCEL_AUTO_BUY_DIALOG", old, oldEdit, multiProcessEdit);
        copyBoolean("TTS_MENU_POSITION_CHANGE_TIP", old, oldEdit, multiProcessEdit);
        copyString("OBTAIN_GIFT_URL", old, oldEdit, multiProcessEdit);
        copyInt("adv_showcount_forhuaweigiftpack", old, oldEdit,
                multiProcessEdit);
        copyBoolean("huaweigiftpack_received", old, oldEdit, multiProcessEdit);
        copyInt("huaweigiftpack_show_dayofyear", old, oldEdit,
                multiProcessEdit);
        copyString("ROOKIE_LOGIN", old, oldEdit, multiProcessEdit);
        copyInt("ROOKIE_SHOW_NAVIGATIONBAR", old, oldEdit, multiProcessEdit);
        copyString("ROOKIE_ENTRANCE", old, oldEdit, multiProcessEdit);
        copyInt("CLOSE_ADV_TIME_LONG", old, oldEdit, multiProcessEdit);
        copyLong("CLOSE_ADV_DATE", old, oldEdit, multiProcessEdit);
        copyInt("STACK_LAST_TAB_POSITION", old, oldEdit, multiProcessEdit);
        copyBoolean("showed_personalitybooks_del_tip", old, oldEdit,
                multiProcessEdit);
        copyBoolean("NEW_USER_ALARM_FIRST", old, oldEdit, multiProcessEdit);
        copyBoolean("PROFILE_GIFT", old, oldEdit, multiProcessEdit);
        copyString("ADV_NEW_TIP_CONFIG", old, oldEdit, multiProcessEdit);
        copyInt("USED_SKIN_ID_UPLOAD", old, oldEdit, multiProcessEdit);
        copyLong("last_interact_msg_date", old, oldEdit, multiProcessEdit);
        copyString("per_push_date", old, oldEdit, multiProcessEdit);
        copyBoolean("IS_ROOKIE", old, oldEdit, multiProcessEdit);

        // Second key group, on the other editor; both point at the same file, so the grouping only
        // decides which commit writes each key.
        copyBoolean("SHOULD_SHOW", old, oldEdit, changeProcessEdit);
        copyString("DEFAULT_ACC_INDEX", old, oldEdit, changeProcessEdit);
        copyLong("PROFILE_UPDATA_TIME", old, oldEdit, changeProcessEdit);
        copyLong("cloud_list_import_update_time", old, oldEdit, changeProcessEdit);
        copyBoolean("cloud_first_update", old, oldEdit, changeProcessEdit);
        copyString("CATEGORY_INDEX", old, oldEdit, changeProcessEdit);
        copyInt("NEW_FEATURES", old, oldEdit, changeProcessEdit);
        copyBoolean("NEW_MAIN_TAB_PROFILE", old, oldEdit, changeProcessEdit);
        copyBoolean("NEW_SIGN_UP", old, oldEdit, changeProcessEdit);
        copyBoolean("FEED_ROOKIE_ZONE_ENTRANCE_FIRST_CLICK", old, oldEdit, changeProcessEdit);
        copyBoolean("READSHOWNAVIGATION", old, oldEdit, changeProcessEdit);
        copyBoolean("nightmodetip", old, oldEdit, changeProcessEdit);
        copyBoolean("NOTE_EXPORT_NEW_TIP", old, oldEdit, changeProcessEdit);
        copyString("INTERNAL_BOOKS_ID", old, oldEdit, changeProcessEdit);
        copyInt("save_tab_index", old, oldEdit, multiProcessEdit);

        // Same commit order as migrateReadConfig: targets first, SETTING last.
        multiProcessEdit.commit();
        changeProcessEdit.commit();
        oldEdit.commit();

        if (logEnabled)
            dumpPrefsToLog(ctx, "BIZ_CONFIG", "MIGRATE SETTING -> BIZ_CONFIG");
    }

    private static void migrateWebVersion(Context ctx) {
        SharedPreferences old = ctx.getSharedPreferences("SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEdit = old.edit();
        SharedPreferences.Editor multiProcessEdit = ctx.getSharedPreferences(
                "webversion", Context.MODE_PRIVATE).edit();
        // Both editors target webversion; the first group takes the socket and dgradeservice keys,
        // the second the UPDATE_ keys.
        SharedPreferences.Editor changeProcessEdit = ctx.getSharedPreferences(
                "webversion", Context.MODE_PRIVATE).edit();
        copyLong("dgradeservice_start_time", old, oldEdit,
                multiProcessEdit);
        copyString("socket_ports", old, oldEdit, multiProcessEdit);
        copyString("socket_ip", old, oldEdit, multiProcessEdit);
        copyLong("dgradeservice_end_time", old, oldEdit,
                multiProcessEdit);

        copyLong("UPDATE_DATE", old, oldEdit, changeProcessEdit);
        copyInt("UPDATE_CODE", old, oldEdit, changeProcessEdit);
        copyString("UPDATE_URL", old, oldEdit, changeProcessEdit);
        copyString("UPDATE_VERSION", old, oldEdit,
                changeProcessEdit);
        copyString("UPDATE_INFO", old, oldEdit, changeProcessEdit);

        multiProcessEdit.commit();
        changeProcessEdit.commit();
        oldEdit.commit();

        if (logEnabled)
            dumpPrefsToLog(ctx, "webversion", "MIGRATE SETTING -> webversion");
    }

    private static void migrateSysConfig(Context ctx) {
        SharedPreferences old = ctx.getSharedPreferences("SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEdit = old.edit();
        SharedPreferences.Editor multiProcessEdit = ctx.getSharedPreferences(
                "SYS_CONFIG", Context.MODE_PRIVATE).edit();

        copyLong("STATISICDELAY", old, oldEdit, multiProcessEdit);
        copyString("SERVER_MIX_QQ_NUM", old, oldEdit, multiProcessEdit);
        copyLong("UPLOAD_TIME", old, oldEdit,
                multiProcessEdit);
        copyInt("USE_NUM", old, oldEdit, multiProcessEdit);
        copyInt("APP_STARTOVER_TIME", old, oldEdit, multiProcessEdit);
        copyLong("ACTIVITY_START_TIME", old, oldEdit, multiProcessEdit);
        copyInt("OPEN_DAY", old, oldEdit, multiProcessEdit);

        copyString("AB_TEST", old, oldEdit, multiProcessEdit);
        // Created only after the first group is queued, but committed together with the others
        // below; both editors target SYS_CONFIG.
        SharedPreferences.Editor changeProcessEdit = ctx.getSharedPreferences(
                "SYS_CONFIG", Context.MODE_PRIVATE).edit();
        copyString("USER_DIR", old, oldEdit, changeProcessEdit);

        multiProcessEdit.commit();
        changeProcessEdit.commit();
        oldEdit.commit();

        if (logEnabled)
            dumpPrefsToLog(ctx, "SYS_CONFIG", "MIGRATE SETTING -> SYS_CONFIG");
    }

    private static void migratePatchConfig(Context ctx) {
        SharedPreferences old = ctx.getSharedPreferences("SETTING",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEdit = old.edit();
        // A single target editor here, so one target commit precedes the SETTING commit.
        SharedPreferences.Editor multiProcessEdit = ctx.getSharedPreferences(
                "PATCH_CONFIG", Context.MODE_PRIVATE).edit();

        copyString("patch_reportid", old, oldEdit, multiProcessEdit);
        copyBoolean("patch_restart", old, oldEdit, multiProcessEdit);
        copyString("patch_clean", old, oldEdit, multiProcessEdit);
        copyString("patch_disabled", old, oldEdit, multiProcessEdit);

        multiProcessEdit.commit();
        oldEdit.commit();

        if (logEnabled)
            dumpPrefsToLog(ctx, "PATCH_CONFIG",
                    "MIGRATE SETTING -> PATCH_CONFIG");
    }

    // Moves the key, if present, from the old store into the target editor.
    private static void copyString(String key, SharedPreferences old, Editor oldEdit,
                                   Editor changeProcessEdit) {
        // The contains check keeps absent keys absent: a missing key is not written to the target
        // as the "" default.
        if (old.contains(key)) {
            // The key must hold a String in SETTING. SharedPreferences getters throw
            // ClassCastException for another stored type, and no caller catches it, so migrateAll
            // would stop before marking migration done.
            String val = old.getString(key, "");
            changeProcessEdit.putString(key, val);
            // Removal is only queued in oldEdit; SETTING keeps the key until the caller commits
            // that editor.
            oldEdit.remove(key);
        }
    }

    /**
     * Same move-if-present rule as copyString, for ints. For example, FONT_LINE_SPACE stored as 12
     * lands as 12 in READ_CONFIG and is queued for removal from SETTING, while an absent one is
     * not written as 0.
     */
    private static void copyInt(String key, SharedPreferences old, Editor oldEdit,
                                Editor changeProcessEdit) {
        if (old.contains(key)) {
            // 0 is only the fallback the API requires; contains already guarantees a stored value.
            int val = old.getInt(key, 0);
            changeProcessEdit.putInt(key, val);
            oldEdit.remove(key);
        }
    }

    /**
     * For example, NIGHT_MODE=true is moved as true, while a missing key is not turned into false
     * in the target.
     */
    private static void copyBoolean(String key, SharedPreferences old, Editor oldEdit,
                                    Editor changeProcessEdit) {
        if (old.contains(key)) {
            boolean val = old.getBoolean(key, false);
            changeProcessEdit.putBoolean(key, val);
            oldEdit.remove(key);
        }
    }

    /**
     * Long keys such as ADV_NEXT_PULL_TIME keep their full 64-bit value; reading them with getInt
     * would fail the type check.
     */
    private static void copyLong(String key, SharedPreferences old, Editor oldEdit,
                                 Editor changeProcessEdit) {
        if (old.contains(key)) {
            long val = old.getLong(key, 0);
            changeProcessEdit.putLong(key, val);
            oldEdit.remove(key);
        }
    }

    /**
     * Used only by migrateReadConfig, for its three float keys.
     */
    private static void copyFloat(String key, SharedPreferences old, Editor oldEdit,
                                  Editor changeProcessEdit) {
        if (old.contains(key)) {
            float val = old.getFloat(key, 0);
            changeProcessEdit.putFloat(key, val);
            oldEdit.remove(key);
        }
    }

    /**
     * Appends one block per call: a separator, the optional heading, one "key: value" line per
     * stored entry and a closing separator. For example, a READ_CONFIG holding FONT_LINE_SPACE=12
     * yields the line "FONT_LINE_SPACE: 12" between the separators.
     */
    private static void dumpPrefsToLog(Context ctx, String name, String startMsg) {
        // An empty path means no usable log location, so the dump is skipped without error.
        if (TextUtils.isEmpty(logFilePath))
            return;
        BufferedWriter writer = null;
        try {
            // The true flag opens the file in append mode, so blocks from every call and every run
            // accumulate in one file.
            writer = new BufferedWriter(new FileWriter(logFilePath, true));
            writeLine(writer, "---------------------------------------------------");
            if (!TextUtils.isEmpty(startMsg))
                writeLine(writer, startMsg);
            SharedPreferences prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            Map<String, ?> vals = prefs.getAll();
            for (Entry<String, ?> en : vals.entrySet()) {
                // Null values are skipped rather than printed as "null".
                if (en.getValue() == null)
                    continue;
                // Values print in their toString form, so strings, numbers and booleans look alike
                // in the log.
                writeLine(writer, en.getKey() + ": " + en.getValue());
            }
            writeLine(writer, "---------------------------------------------------");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file and flushes buffered lines on the error paths
            // too; a failed close is only printed.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private static void writeLine(BufferedWriter writer, String str) throws IOException {
        // A null writer or null text writes nothing and logs nothing.
        if (writer == null || str == null)
            return;
        writer.write(str);
        // Each line also goes to Logger under the "Migrate" tag, before its line break is written
        // to the file.
        Logger.d("Migrate", str);
        writer.newLine();
    }
}
