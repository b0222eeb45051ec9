/*
 * Tests PushManager's choice of push platform by device maker at start-up, and the handling of
 * received Huawei push broadcasts. The first test fakes a Huawei device with the hwid package
 * installed, then a Xiaomi device with an aged launch record. Each time it checks the chosen
 * handler and the registration holder. The other tests send broadcasts to the application, run the
 * main looper, and check the started screens and posted notifications.
 */
package com.qq.reader.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.content.Context.NOTIFICATION_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.push.platform.HuaweiPushPlatform;
import com.qq.reader.common.push.platform.XiaoMiPushPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The push platform chosen at start for the device, and a received push opening its target.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void huaweiDeviceWithHuaweiServicesGetsHuaweiPushAndXiaomiDeviceXiaomiPush() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.versionCode = 20502300;
        // Huawei services count as present because this package is installed in the shadow package
        // manager.
        shadowOf(app.getPackageManager()).installPackage(hwid);
        PushManager.getInstance().init(app);
        assertTrue(PushManager.getInstance().getHandler() instanceof HuaweiPushPlatform);
        assertEquals(PushPlatform.HUAWEI, PushRegistrationHolder.registration.platform);
        // the registration report names this install's device id
        assertEquals(com.qq.reader.appconfig.AppConfig.DeviceInfo.getImei(app), PushManager.imei);

        // A Xiaomi device decides again once the saved choice is older than two days.
        com.qq.reader.appconfig.AppConfig.AppConfigStore.saveLaunchInfo("{\"lct\":1,\"lcp\":1}");
        ShadowBuild.setManufacturer("Xiaomi");
        // The second init in the same process must replace the Huawei handler.
        PushManager.getInstance().init(app);
        assertTrue(PushManager.getInstance().getHandler() instanceof XiaoMiPushPlatform);
        assertEquals(PushPlatform.XIAOMI, PushRegistrationHolder.registration.platform);
    }

    @Test
    public void tappedPushOpensItsTarget() {
        Application app = RuntimeEnvironment.getApplication();
        String target = AppConfig2.ACTIVITY_INFO_URL;
        Intent tap = new Intent(PushReceiver.ACTION_EVENT);
        tap.putExtra("event_type", "NOTIFICATION_OPENED");
        // The pushMsg JSON carries the url the tap should open.
        tap.putExtra("pushMsg", "{\"title\":\"活动上新\",\"content\":\"来看看\",\"url\":\"" + target + "\"}");
        app.sendBroadcast(tap);
        // Broadcasts are delivered on the main looper, so idling runs the receiver before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap first starts MainActivity from the application context, not the web screen
        // directly.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only create() is run; the web screen is already started from there with the url in
        // KEY_WEB_CONTENT.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).create().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(JumpUtil.SCREEN_WEB, opened.getComponent().getClassName());
        assertEquals(target, opened.getStringExtra(JumpUtil.KEY_WEB_CONTENT));
    }

    /** The handler's clock is the test's (instrumented): both messages arrive in one millisecond. */
    @Test
    @Config(instrumentedPackages = "com.qq.reader.common.push")
    public void twoMessagesArrivingAtOnceShowTwoNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String title : new String[] {"新书上架", "活动上新"}) {
            Intent message = new Intent(PushReceiver.ACTION_MESSAGE);
            // msg_data is sent as the UTF-8 bytes of the message JSON, one broadcast per title.
            message.putExtra("msg_data", ("{\"title\":\"" + title + "\",\"content\":\"来看看\"}").getBytes("UTF-8"));
            app.sendBroadcast(message);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Two posted notifications show the second message did not replace the first, though both
        // arrived in the same millisecond.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).size());
    }
}
