/*
 * Recreates what an old install leaves behind, then runs the upgrade migration once and checks the
 * files and the saved version afterwards. The old state is a saved version of 100 in the SETTING
 * prefs, a login type and key, a notes database under the old root, and an account file at the
 * unaccounted path. write and read both use UTF-8 so the texts compare exactly.
 */
package com.qq.reader.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.login.define.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The next start after an upgrade from an old version keeps the user's data: the notes database of
 * the old folder is copied to the new one and the signed-in user's account file moves into the
 * user's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMigratorTest {

    /**
     * Creates the missing parent folders first, because the old root and account folders do not
     * exist in a fresh test sandbox.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void upgradeKeepsTheUsersNotesAndAccount() throws Exception {
        Context context = ReaderApplication.getApplicationImp();
        // as an old version left it
        context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putInt("SAVED_VERSION", 100).commit();
        // The login type and ywKey make the stored state look signed in, which is the case where
        // the account file is moved into the user's folder.
        LoginPrefs.setLoginType(context, 1);
        LoginPrefs.setYwKey(context, "key");
        write(AppConstants.oldRootPath + "remarks.db", "notes of the user");
        write(AppConstants.unAccountFilePath, "account of the user");
        // The user's folder is created up front because the account file path asserted below lies
        // in it.
        new File(AppConstants.userDataPath).mkdirs();

        DataMigrator.runUpgradeMigrations();

        // The upgrade flag is set because the saved version of 100 is an older one.
        assertTrue(AppConstants.isUpgrade);
        assertEquals("notes of the user", read(AppConstants.rootPath + "remarks.db"));
        assertEquals("account of the user", read(AppConstants.accountFilePath));
        // The account file is moved rather than copied: nothing is left at the old path.
        assertFalse(new File(AppConstants.unAccountFilePath).exists());
        // Afterwards the saved version reads 1, replacing the 100 written above.
        assertEquals(1, context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getInt("SAVED_VERSION", 0));
    }
}
