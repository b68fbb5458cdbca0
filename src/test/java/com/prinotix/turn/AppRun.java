package com.prinotix.turn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.fragment.NewAnswerFragment;
import com.renrevex.jingshi.R;

import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Test helper: runs the app as its users do, from the launcher, against the stand-ins of stubs/. */
public final class AppRun {
    private AppRun() {
    }

    public static void startBackend() {
        BackendServer.start(new File(System.getProperty("javax.net.ssl.trustStore")).getParent());
    }

    private static final AtomicLong NEW_USERS = new AtomicLong(13990000000L);

    /** The main tabs that the launcher opens for a logged-in user; a test that logged nobody in logs in a new user first. */
    public static MainTabActivity start() {
        String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
        if (openId == null || openId.isEmpty()) {
            login(String.valueOf(NEW_USERS.incrementAndGet()));
        }
        launch();
        MainTabActivity main = next(MainTabActivity.class);
        idle();
        return main;
    }

    /** The launcher (WelcomesActivity) as in a new process; it opens the login screen or the main tabs. */
    public static void launch() {
        startBackend();
        // process-wide singletons would outlive the previous test's activities and main looper
        for (Class<?> type : new Class<?>[] {EventBus.class, Picasso.class}) {
            try {
                Field instance = type.getDeclaredField(type == EventBus.class ? "defaultInstance" : "singleton");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // FileProvider keeps its roots (the previous test's storage folders) in a static cache
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // nineoldandroids keeps running animations in static lists: one left over would stop later ones
        ValueAnimator.clearAllAnimations();
        Robolectric.buildActivity(WelcomesActivity.class).setup();
    }

    /** Builds and shows the activity that the app asked for last, checking it is of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, wanted " + type.getSimpleName(), intent);
        assertTrue("started " + intent.getComponent() + ", wanted " + type.getName(),
                intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs what the main looper holds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (requests, tasks) finish and its results reach the UI, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A phone login through the app's own grantLogin path (the login screens are tested on their own). */
    public static UserInfo login(String phone) {
        startBackend();
        UserInfo user = new UserInfo();
        user.setToken(phone);
        user.setSource("phone");
        user.setNickName(phone);
        user.setPhone(phone);
        try {
            assertTrue(DataAccessDao.getInstance().uploadUserInfo(user));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return DataAccessDao.getInstance().getUserInfo();
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    public static void deliver(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The text of the latest toast, "" when there was none. */
    public static String toast() {
        idle();
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
    }

    /** The newest page of the answer screen that shows the given code, or null. */
    public static NewAnswerFragment answerPage(NewAnswerActivityExt answer, String dxh) {
        NewAnswerFragment found = null;
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewAnswerFragment && dxh.equals(((NewAnswerFragment) f).getDXH())) {
                found = (NewAnswerFragment) f;
            }
        }
        return found;
    }

    /** The view showing the given text (some buttons have no ids). */
    public static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view, in order, that passes the test. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a badge's red dot is drawn over the top right corner of the view, on a picture of its window. */
    public static boolean dotDrawn(View view) {
        View window = view.getRootView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return picture.getPixel(at[0] + view.getWidth() - 4, at[1] + 3) == Color.RED;
    }

    /** A page or file that the stand-in server hands out. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The texts a screen shows, in order, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    /** Collects the texts of the shown views; onScreen leaves out those outside the window (pages beside it). */
    static void collect(View view, StringBuilder out, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, onScreen);
            }
        }
    }
}
