/*
 * Runs one-time data migrations when the app starts under a version code different from the saved
 * one. runUpgradeMigrations reads the previously saved version and treats 0 as a fresh install. It
 * picks the private steps whose thresholds the old version is at or under; these delete or rename
 * account files, copy remark databases from the old root path to the new one, move the stat
 * database and rewrite bookmark paths. Afterwards it sets the shared upgrade and first-install
 * flags in AppConstants and ReaderApplication and records the version, so those flags are only
 * meaningful after this has run.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.AppConfigStore;
import com.qq.reader.appconfig.AppConfig.BizKeys;
import com.qq.reader.appconfig.AppConfig.WindowConfig;
import com.qq.reader.appconfig.account.AccountManager;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.cservice.download.book.BookDownloadManager;
import com.qq.reader.framework.mark.Mark;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataMigrator {

    /**
     * Every step is chosen from previousVersion alone. Example: upgrading from 100 skips the login
     * upgrade (<=91), the biz-config reset (<=98) and the account-file deletion (<=91). It runs
     * the remark copy (<=105), the account rename (<=111) and the mark and stat migrations
     * (<=112).
     */
    public static void runUpgradeMigrations() {
        Context context = ReaderApplication.getApplicationImp().getApplicationContext();
        int previousVersion = AppConfigStore.getSavedVersion(context);
        // 0 means no saved version, a fresh install; the same test below sets isFirstInstall.
        if (previousVersion == 0) {
            AppConfigStore.setInitialized(true);
        } else if (!AppConfigStore.isSpMigrated()) {
            migrateSharedPrefs();
        }
        if (previousVersion != DensityUtil.getVersionCode(context)) {
            // Each step runs only when upgrading from at or below the given version
            if (previousVersion != 0 && previousVersion <= 91) {
                LoginManager.upgradeLogin(context);
            }
            if (previousVersion != 0 && previousVersion <= 98) {
                BizKeys.setBizConfigCleared(ReaderApplication.getApplicationImp(), true);
            }
            // These thresholds have no previousVersion != 0 guard, so a fresh install runs them
            // too, and each step's own existence and login checks decide whether anything moves.
            if (previousVersion <= 91) {
                migrateAccountFiles();
            }
            if (previousVersion <= 105) {
                migrateRemarkFiles();
            }
            if (previousVersion <= 111) {
                renameAccountFiles(context);
            }
            if (previousVersion <= 112) {
                migrateMarkPaths(context);
                migrateStatParams();
            }
            // These two run on every version change, whatever the old version was.
            BizKeys.setBizKeyMigrated(context.getApplicationContext(), true);
            WindowConfig.setLastTime(context, 0L);
            if (previousVersion > 0) {
                AppConstants.isUpgrade = true;
                ReaderApplication.isFirstInstall = false;
            } else {
                AppConstants.isUpgrade = false;
                ReaderApplication.isFirstInstall = true;
            }
            AppConstants.isVersionChanged = true;
            AppConstants.isNewVersionLaunch = true;
            // Reached only after every step and flag above; a step that throws leaves the version
            // unrecorded.
            AppConfigStore.markVersionSaved(context);
            AppConfigStore.markUpgradeDone(context);
        } else {
            // With an unchanged version no step runs and only isUpgrade is cleared; isFirstInstall
            // and the other flags keep their values.
            AppConstants.isUpgrade = false;
        }
    }

    /**
     * Skipped once the account-migration flag is set. The account cache and local store are
     * cleared before any file is deleted. A null or empty list does nothing, not even the
     * clearing, and a failed delete is only logged while the loop moves on to the next file.
     */
    private static void migrateAccountFiles() {
        if (!AppConfigStore.isAccountMigrated(ReaderApplication.getApplicationImp())) {
            List<File> accountFiles = DensityUtil.listAccountFiles();
            if (accountFiles != null && !accountFiles.isEmpty()) {
                AccountManager.getInstance().clearCache();
                AccountManager.getInstance().clearLocal();
                for (File file : accountFiles) {
                    if (file != null && file.exists()) {
                        boolean deleted = file.delete();
                        Logger.d("ACCOUNT", "delete file " + file.getAbsolutePath() + "  " + deleted);
                    }
                }
            }
        }
    }

    /**
     * Exceptions from SettingsMigrator are caught and logged, so a failed preference migration
     * does not stop the version steps that follow.
     */
    private static void migrateSharedPrefs() {
        try {
            Logger.d("Migrate", "start Migrate SP");
            SettingsMigrator.migrateAll();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Migrate", "Migrate Error");
        }
    }

    /**
     * Copies remark databases to the same relative place under rootPath. Each copy made in the
     * per-account loop is kept in recoverFileList so that an exception deletes them all again; the
     * top-level remarks.db copy is not in that list and stays. Source files are only gathered into
     * deleteFileList and logged.
     */
    private static void migrateRemarkFiles() {
        List<File> deleteFileList = new ArrayList<>();
        List<File> recoverFileList = new ArrayList<>();
        try {
            File originalRemarkDb = new File(AppConstants.oldRootPath + "remarks.db");
            if (originalRemarkDb.exists()) {
                FileUtils.copyFile(originalRemarkDb, new File(AppConstants.rootPath + "remarks.db"), false);
            }
            List<File> fileList = new ArrayList<>();
            // Matches any path under oldRootPath containing a separator followed by remarks.db and
            // anything after it, so side files next to the database match too.
            final String remarkPattern = AppConstants.oldRootPath + ".*(" + File.separator + "remarks.db.*)";
            // Only directories whose absolute path is oldRootPath followed by digits alone count
            // as per-account folders.
            final String idPattern = AppConstants.oldRootPath + "\\d+";
            File[] idFiles = null;
            File basePath = new File(AppConstants.oldRootPath);
            if (basePath.exists()) {
                idFiles = basePath.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return (file.getAbsolutePath().matches(idPattern) && file.isDirectory());
                    }
                });
            }
            if (idFiles != null && idFiles.length > 0) {
                Logger.d("ACCOUNT", " dirfile = " + Arrays.toString(idFiles));
                for (File idFile : idFiles) {
                    // fileList is reused for every folder, so it is emptied before that folder's
                    // files are collected recursively.
                    fileList.clear();
                    FileUtils.collectFiles(idFile, fileList, true);
                    for (int i = 0; i < fileList.size(); i++) {
                        File f = fileList.get(i);
                        if (f.isFile() && f.getAbsolutePath().matches(remarkPattern)) {
                            // Example: oldRootPath + 123/remarks.db is copied to rootPath +
                            // 123/remarks.db.
                            File destFile = new File(f.getAbsolutePath().replace(AppConstants.oldRootPath, AppConstants.rootPath));
                            if (FileUtils.copyFile(f, destFile, false)) {
                                Logger.d("ACCOUNT", "copy file " + f.getAbsolutePath() + " ---> " + destFile.getAbsolutePath());
                                deleteFileList.add(f);
                                recoverFileList.add(destFile);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back the partial migration by deleting every copy made so far, so the new root
            // does not hold a half-copied set.
            for (File recoverFile : recoverFileList) {
                if (recoverFile != null && recoverFile.exists()) {
                    boolean deleted = recoverFile.delete();
                    Logger.d("ACCOUNT", "recover file " + recoverFile.getAbsolutePath() + "  " + deleted);
                }
            }
        }
        Logger.d("ACCOUNT", "should delete list " + deleteFileList.toString());
    }

    /**
     * Runs only for a logged-in user who has a user data folder and no file at accountFilePath
     * yet, so an existing account file is never replaced.
     */
    private static void renameAccountFiles(Context context) {
        if (LoginManager.isLoggedIn() && new File(AppConstants.userDataPath).exists()
                && !new File(AppConstants.accountFilePath).exists()) {
            // Old and new paths are paired by index, and the length check returns before the loop
            // if the arrays differ. A source path that does not exist is skipped.
            String[] oldPath = {AppConstants.unAccountFilePath};
            String[] newPath = {AppConstants.accountFilePath};
            if (oldPath.length != newPath.length) {
                Logger2.log("cloud", "unAccountFiles.length != newAccountFiles.length");
                return;
            }
            for (int i = 0; i < oldPath.length; i++) {
                if (new File(oldPath[i]).exists()) {
                    Logger2.log("cloud", "rename : " + oldPath[i] + " ---- " + newPath[i]);
                    boolean result = FileUtils.renameFile(oldPath[i], newPath[i]);
                    Logger2.log("cloud", result ? "OK" : "ERROR");
                }
            }
        }
    }

    /**
     * Moves download bookmarks under the logged-in user's folder by inserting the user id before
     * "Download/". Example: with user id 42, an id ending in /Download/book.txt becomes
     * .../42/Download/book.txt. Ids that already contain the user id, or that have no "Download/",
     * are left alone, so a second run changes nothing.
     */
    private static void migrateMarkPaths(Context context) {
        if (LoginManager.isLoggedIn() && new File(AppConstants.userDataPath).exists()) {
            List<Mark> marks = MarkDao.getInstance().getAllMarks();
            String loginId = LoginPrefs.getUserId(context);
            List<Mark> updated = new ArrayList<>(marks.size());
            if (!TextUtils.isEmpty(loginId)) {
                for (Mark mark : marks) {
                    // Only marks of type 1 or 3 are rewritten.
                    if (mark.getType() != 1 && mark.getType() != 3) {
                        continue;
                    }
                    String markId = mark.getId();
                    if (markId != null && markId.indexOf(loginId) == -1) {
                        int markDownloadEntryIndex = markId.indexOf("Download/");
                        if (markDownloadEntryIndex != -1) {
                            mark.setId(markId.substring(0, markDownloadEntryIndex) + loginId + File.separator + markId.substring(markDownloadEntryIndex));
                            updated.add(mark);
                        }
                    }
                }
                // The changed marks are written as one batch and committed, then the book download
                // tasks are resumed. With an empty user id nothing is written or resumed.
                MarkDao.getInstance().updateMarks(updated);
                MarkDao.getInstance().commit();
                BookDownloadManager bookDownloadManager = (BookDownloadManager) DownloadTaskRegistry.getManager(1001);
                bookDownloadManager.resumeTasks(bookDownloadManager.getDownloadTasks());
            }
        }
    }

    /**
     * Renames the stat-params database to its new path for a logged-in user with a user data
     * folder. The account cache and local store are cleared only when the rename succeeds, and the
     * result is logged either way.
     */
    private static void migrateStatParams() {
        if (LoginManager.isLoggedIn() && new File(AppConstants.userDataPath).exists()) {
            boolean result = FileUtils.renameFile(AppConstants.oldStatParamsDbPath, AppConstants.statParamsDbPath);
            if (result) {
                AccountManager.getInstance().clearCache();
                AccountManager.getInstance().clearLocal();
            }
            Logger2.log("StatParamsDB", result ? "OK" : "ERROR");
        }
    }
}
