package com.prinotix.turn.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.SettingActivity;
import com.prinotix.turn.app.DeviceInfo;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.jingshi.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 14, jobs 1-2: check for an update from the settings screen, download it, check its MD5 and install it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Test
    public void checkDownloadAndInstallFromSettings() throws Exception {
        AppRun.login("13914000001");
        SettingActivity settings = openSettings();
        ServiceController<UpdateDownloadService> service = checkUpdate(settings);
        UpdateDialogActivity dialog = nextDialog();
        String shown = ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
        assertTrue(shown, shown.startsWith("最新版本：1.0.4") && shown.endsWith("更新内容:\r\n修复已知问题。"));
        // "稍后再说": the dialog closes and the idle service stops.
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(dialog.isFinishing());
        service.withIntent(app().getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        service = checkUpdate(settings);
        dialog = nextDialog();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertTrue(dialog.isFinishing());
        service.withIntent(app().getNextStartedService()).startCommand(0, 2);
        Intent install = nextInstall();
        assertEquals("下载完成", AppRun.toast());
        assertEquals("stand-in update package 1.0.4", new String(Files.readAllBytes(apk().toPath()), "UTF-8"));
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/update/renrevex.apk"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void forcedUpdateDownloadErrorAndServiceRestart() throws Exception {
        AppRun.login("13914000002");
        SettingActivity settings = openSettings();
        // The installed version is below the server's minimum: the update is forced.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 5;
        ServiceController<UpdateDownloadService> service = checkUpdate(settings);
        UpdateDialogActivity dialog = nextDialog();
        Button ok = dialog.findViewById(R.id.umeng_update_id_ok);
        Button cancel = dialog.findViewById(R.id.umeng_update_id_cancel);
        assertEquals("退出", cancel.getText().toString());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        // The download cannot be written (a folder stands in its place): the service broadcasts the error and the
        // dialog offers the download again.
        apk().delete();
        assertTrue(apk().mkdirs());
        ok.performClick();
        assertEquals("下载中...", ok.getText().toString());
        assertFalse(ok.isEnabled());
        service.withIntent(app().getNextStartedService()).startCommand(0, 2);
        AppRun.waitFor("the download error", ok::isEnabled);
        assertEquals("马上升级", ok.getText().toString());
        assertEquals("下载失败，请重试", AppRun.toast());

        // Meanwhile the system stopped the service; the new one downloads the version the dialog shows.
        assertTrue(apk().delete());
        service.destroy();
        ok.performClick();
        Robolectric.buildService(UpdateDownloadService.class, app().getNextStartedService()).create().startCommand(0, 1);
        nextInstall();
        assertFalse(dialog.isFinishing());
        cancel.performClick();
        assertTrue(dialog.isFinishing());
    }

    /** Job 3: the location fix taken at start goes out with the exit report (region, device), and the push alias is set. */
    @Test
    public void exitReportsRegionAndDeviceAndSetsPushAlias() throws Exception {
        AppRun.login("13914000003");
        System.setProperty("location.standin.province", "浙江省");
        System.setProperty("location.standin.city", "杭州市");
        System.setProperty("location.standin.district", "西湖区");
        try {
            MainTabActivity main = AppRun.start();
            // A phone on Wi-Fi (Robolectric's device has no phone id, and its mobile network no subtype name).
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            AppRun.waitFor("the push alias", () -> logged("JpushUtils", "Set tag and alias success"));
            main.onBackPressed();
            main.onBackPressed();
            assertTrue(main.isFinishing());
            AppRun.waitFor("the region and device reports", () -> logged("AppStatistics", "\"region\":\"浙江省 杭州市 西湖区\"")
                    && logged("AppStatistics", "\"city\":\"杭州市\""));
        } finally {
            System.clearProperty("location.standin.province");
            System.clearProperty("location.standin.city");
            System.clearProperty("location.standin.district");
        }
    }

    /** A Wi-Fi-only tablet off its Wi-Fi has no mobile network at all: the device report reads its access as unknown. */
    @Test
    public void deviceInfoOfAWifiOnlyTabletOffWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        DeviceInfo info = new DeviceInfo(app);
        assertEquals("Unknown", info.getAccess());
        assertTrue(info.toString(), info.toString().contains(" access=Unknown "));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }

    private static SettingActivity openSettings() {
        MainTabActivity main = AppRun.start();
        main.selectTab(MainTabActivity.TabPos.PERSONAL_CENTER);
        main.findViewById(R.id.lay_setting).performClick();
        return AppRun.next(SettingActivity.class);
    }

    /** "检查更新": the service the settings screen starts, created as the system would. */
    private static ServiceController<UpdateDownloadService> checkUpdate(SettingActivity settings) {
        settings.findViewById(R.id.lay_check_update).performClick();
        return Robolectric.buildService(UpdateDownloadService.class, app().getNextStartedService()).create().startCommand(0, 1);
    }

    /** The update found is posted to the main tabs, which open the dialog. */
    private static UpdateDialogActivity nextDialog() {
        AppRun.waitFor("the update dialog", () -> app().peekNextStartedActivity() != null);
        return AppRun.next(UpdateDialogActivity.class);
    }

    private static Intent nextInstall() {
        // A service created anew checks again and may open the dialog once more: only the install intent is wanted here.
        AppRun.waitFor("the install", () -> {
            Intent next = app().peekNextStartedActivity();
            return next != null && (next.getComponent() == null || app().getNextStartedActivity() == null);
        });
        Intent install = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    private static File apk() {
        return new File(CacheDirs.getInstance(RuntimeEnvironment.getApplication()).getCacheDirectory("update"), "renrevex.apk");
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

}
