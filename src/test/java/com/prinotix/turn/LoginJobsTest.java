package com.prinotix.turn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.fragment.mian.PersonalCenterFragment;
import com.prinotix.turn.update.UpdateDownloadService;
import com.renrevex.jingshi.R;
import com.renrevex.jingshi.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Issue 9: the launcher's login screen for a new user, phone, QQ and WeChat login, the relogin notice and the settings screen, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void freshBus() throws Exception {
        // Activities of earlier tests in this JVM stay registered on the static default bus: start each test with a new one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_phone).performClick();
        EditText phone = login.findViewById(R.id.phone);
        EditText code = login.findViewById(R.id.password);
        TextView getCode = login.findViewById(R.id.getCode);
        // Confirm before any code was asked for: the code's own toast text is one of the hidden strings, so nothing shows.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.confirm).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        phone.setText("1390000");
        getCode.performClick();
        assertEquals("请输入手机号", phone.getError().toString());

        phone.setText("13900000901");
        getCode.performClick();
        AppRun.idle();
        assertEquals("119秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        AppRun.waitFor("the SMS", () -> BackendServer.textedCode("13900000901") != null);
        String texted = BackendServer.textedCode("13900000901");
        // An empty or wrong code gets the code's own result dialog (its text is hidden too) once the app holds the code.
        AppRun.waitFor("the empty-code dialog", () -> {
            login.findViewById(R.id.confirm).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        code.setText(texted.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.confirm).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AppRun.idle();
        assertFalse(login.isFinishing());

        code.setText(texted);
        login.findViewById(R.id.confirm).performClick();
        assertEquals("13900000901", nicknameAfterLogin(login));
        // Started again while logged in, the launcher opens the main tabs directly.
        AppRun.launch();
        AppRun.next(MainTabActivity.class);
    }

    @Test
    public void qqLogin() {
        System.setProperty(Tencent.PROPERTY_OPENID, "qq-openid-j9");
        System.setProperty(UserInfo.PROPERTY_NICKNAME, "QQ小明");
        try {
            LoginActivity login = openLogin();
            login.findViewById(R.id.btn_qq).performClick();
            assertEquals("QQ小明", nicknameAfterLogin(login));
            assertEquals("QQ", DataAccessDao.getInstance().getUserInfo().getSource());
        } finally {
            System.clearProperty(Tencent.PROPERTY_OPENID);
            System.clearProperty(UserInfo.PROPERTY_NICKNAME);
        }
    }

    @Test
    public void weChatLogin() {
        // one WeChat user logs in, logs out and logs in again: the same account
        System.setProperty(IWXAPI.PROPERTY_USER, "wx-user-j21");
        try {
            String[] openIds = new String[2];
            for (int i = 0; i < 2; i++) {
                LoginActivity login = openLogin();
                login.findViewById(R.id.btn_wx).performClick();
                WXEntryActivity entry = AppRun.next(WXEntryActivity.class);
                String nickname = nicknameAfterLogin(login);
                assertTrue(entry.isFinishing());
                assertTrue(nickname, nickname.startsWith("微信用户"));
                assertEquals("WeChat", DataAccessDao.getInstance().getUserInfo().getSource());
                openIds[i] = DataAccessDao.getInstance().getUserInfo().getOpenId();
                DataAccessDao.getInstance().clearUserInfo();
            }
            assertEquals(openIds[0], openIds[1]);
        } finally {
            System.clearProperty(IWXAPI.PROPERTY_USER);
        }
    }

    @Test
    public void reloginNoticeWhenTheAccountLogsInElsewhere() throws Exception {
        AppRun.login("13900000904");
        // The same account logs in on another device: the server hands out a new session token.
        try (InputStream in = new URL("http://api.learnapp.example:9095/LFT-GuidanceLearn/user/v2.0/grantLogin"
                + "?token=13900000904&source=phone&nickName=13900000904&sex=0&phone=13900000904&qq=&head=&macAddress=other").openStream()) {
            in.readAllBytes();
        }
        AppRun.start();
        AppRun.waitFor("the relogin notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("账号已在别处登录，请重新登录", ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
        notice.findViewById(R.id.dialog_left_btn).performClick();
        AppRun.next(LoginActivity.class);
        assertEquals("", DataAccessDao.getInstance().getUserInfo().getOpenId());
    }

    @Test
    public void settingsCheckUpdateAndLogout() throws Exception {
        AppRun.login("13900000905");
        MainTabActivity main = AppRun.start();
        main.selectTab(MainTabActivity.TabPos.PERSONAL_CENTER);
        main.findViewById(R.id.lay_setting).performClick();
        SettingActivity settings = AppRun.next(SettingActivity.class);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.text_title)).getText().toString());

        // The installed app is the server's latest version; the settings screen is on top.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 21;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SettingActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        settings.findViewById(R.id.lay_check_update).performClick();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpdateDownloadService.class, check).create().startCommand(0, 1);
        AppRun.waitFor("the update answer", () -> "已经是最新版".equals(AppRun.toast()));

        settings.findViewById(R.id.btn_logout).performClick();
        AppRun.next(LoginActivity.class);
        assertEquals("", DataAccessDao.getInstance().getUserInfo().getOpenId());
        AppRun.launch();
        AppRun.next(LoginActivity.class);
    }

    /** A new user starts the app: the launcher opens the login screen. */
    private static LoginActivity openLogin() {
        AppRun.launch();
        return AppRun.next(LoginActivity.class);
    }

    /** Waits for the login screen to finish, follows WelcomesActivity to the main tabs and reads the personal centre's nickname. */
    private static String nicknameAfterLogin(LoginActivity login) {
        AppRun.waitFor("the login", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return login.isFinishing();
        });
        AppRun.next(WelcomesActivity.class);
        return nickname(AppRun.next(MainTabActivity.class));
    }

    private static String nickname(MainTabActivity main) {
        main.selectTab(MainTabActivity.TabPos.PERSONAL_CENTER);
        return ((TextView) fragment(main, PersonalCenterFragment.class).getView().findViewById(R.id.tv_username)).getText().toString();
    }

    private static Fragment fragment(MainTabActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

}
