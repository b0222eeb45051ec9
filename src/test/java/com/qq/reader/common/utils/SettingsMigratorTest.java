package com.qq.reader.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reading setting kept by an old version reaches the next run after the upgrade's migration. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMigratorTest {

    @Test
    public void nightModeSurvivesUpgradeAndRestart() {
        Context context = ReaderApplication.getApplicationImp();
        context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("NIGHT_MODE", true).commit();
        assertFalse(AppConfig.AppConfigStore.isSpMigrated());

        SettingsMigrator.migrateAll();

        // The next run starts with the flag off and reads it back from the stored settings.
        AppConfig.NightModeConfig.nightMode = false;
        AppConfig.NightModeConfig.applyNightMode(context);
        assertTrue(AppConfig.NightModeConfig.nightMode);
        assertTrue(AppConfig.AppConfigStore.isSpMigrated());
    }
}
