/*
 * Drives library widgets and helpers on a host activity from AppRun.start() under Robolectric and
 * checks what each one visibly does. Each test builds its parts directly, advances the main looper
 * by hand where work is posted or animated, and reads results back through Robolectric shadows.
 * Popups are found through the application shadow's latest popup window, and dialogs through
 * ShadowDialog. The tests share no objects, but NineOldAndroids keeps its animation lists in
 * static fields, so those must be cleared before an animation is started.
 */
package com.prinotix.turn.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edmodo.cropper.util.BitmapProcessUtil;
import com.lorvaro.wedgit.FirstDbHelper;
import com.lorvaro.wedgit.PayDialogHelper;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.lorvaro.wedgit.UserDbHelper;
import com.prinotix.data.MD5;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.adapter.item.ItemHolder;
import com.prinotix.turn.member.MemberCenterActivity;
import com.prinotix.turn.util.BadgeDot;
import com.prinotix.turn.util.BadgeGroup;
import com.prinotix.turn.util.GifImageLoader;
import com.prinotix.turn.util.MainAnimUtil;
import com.prinotix.turn.util.NotificationUtils;
import com.prinotix.turn.util.StackBlur;
import com.prinotix.turn.view.GifMovieView;
import com.renrevex.circlebuttonlib.ResourceIds;
import com.renrevex.jingshi.R;
import com.renrevex.paita.widget.CustomEditDialog;
import com.renrevex.paita.widget.CustomProgress;
import com.renrevex.paita.widget.LayoutAnimator;
import com.renrevex.paita.widget.VersionUtil;
import com.renrevex.popup.GridPopup;
import com.renrevex.popup.ListPopup;
import com.renrevex.popup.PopupBase;
import com.renrevex.popup.PopupResources;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 14, job 5: the library parts nothing in the app calls yet, each working when called. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Opens a grid popup and then a list popup over the main tab view, with one listener for both,
     * so the tap order shows in a single list.
     */
    @Test
    public void popupsShowTheirItemsAndReportTheTap() {
        Activity host = AppRun.start();
        View anchor = host.findViewById(R.id.tb_main_tab);
        List<String> subjects = Arrays.asList("语文", "数学", "英语");
        final List<String> picked = new ArrayList<>();
        // The listener joins the position and the item into one string, so a tap on position 2 of
        // the subjects records "2英语".
        PopupBase.ItemSelectListener pick = (position, item) -> picked.add(position + item);

        new GridPopup(host).setItems(subjects).setTextColor(Color.RED).setSelectedItem("数学").setOnItemSelectListener(pick).show(anchor);
        // show() returns no window, so the window is read back as the application's latest popup.
        PopupWindow window = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        AbsListView grid = window.getContentView().findViewById(PopupResources.IdRes.grid_poplist);
        // A null convertView makes the adapter build a fresh cell; position 1 is the item passed
        // to setSelectedItem, so only its arrow is visible and position 0's is GONE.
        View cell = grid.getAdapter().getView(1, null, grid);
        TextView title = cell.findViewById(PopupResources.IdRes.tv_item_grid_poplist);
        assertEquals("数学", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, cell.findViewById(PopupResources.IdRes.iv_grid_arrow).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(PopupResources.IdRes.iv_grid_arrow).getVisibility());
        // The view passed is the cell for position 1, but the listener is expected to see the
        // position argument 2, which is why "2英语" and not "1数学" is recorded; the popup must close
        // after a pick.
        grid.performItemClick(cell, 2, 0);
        assertFalse(window.isShowing());

        new ListPopup(host).setItems(subjects).setSelectedItem("语文").setOnItemSelectListener(pick).show(anchor);
        window = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AbsListView list = window.getContentView().findViewById(PopupResources.IdRes.list_poplist);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("英语", ((TextView) list.getAdapter().getView(2, null, list).findViewById(PopupResources.IdRes.tv_title_item_poplist)).getText().toString());
        // A null view is enough here, since only the position reaches the listener.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("2英语", "0语文"), picked);
        assertFalse(window.isShowing());
    }

    @Test
    public void paitaWidgetsAndCircleButtonAttributes() {
        Activity host = AppRun.start();
        // circlebuttonlib: its fixed attribute ids read a view's attributes
        TypedArray values = host.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalColor, "#ff0000").addAttribute(R.attr.circleRaiusRatio, "0.3").build(),
                ResourceIds.Styleable.DXHCircleButtonView);
        // The attribute set holds the strings "#ff0000" and "0.3", which must come back parsed
        // through the library's fixed styleable indexes as Color.RED and 0.3f.
        assertEquals(Color.RED, values.getColor(ResourceIds.Styleable.DXHCircleButtonView_normalColor, 0));
        assertEquals(0.3f, values.getFloat(ResourceIds.Styleable.DXHCircleButtonView_circleRaiusRatio, 0), 0.001f);
        values.recycle();

        final List<String> events = new ArrayList<>();
        // Cancelable is true and the lambda is the cancel listener, so cancel() below must add
        // "cancelled" to events.
        CustomProgress progress = CustomProgress.show(host, "加载中", true, dialog -> events.add("cancelled"));
        progress.show();
        // The test hands the dialog window focus itself before checking that the spinner's
        // AnimationDrawable background is running.
        progress.onWindowFocusChanged(true);
        assertEquals("加载中", ((TextView) progress.findViewById(R.id.message)).getText().toString());
        assertTrue(((AnimationDrawable) progress.findViewById(R.id.spinnerImageView).getBackground()).isRunning());
        progress.cancel();
        // Idling lets the posted cancel callback run, so "cancelled" is in events before the
        // password dialog adds to them.
        AppRun.idle();

        // The dialog holds only the MD5 of "1234" and checks each edit against it: "1235" shows
        // the warning text, and "1234" fires the listener with no button pressed.
        CustomEditDialog password = new CustomEditDialog(host, new MD5().getMD5ofStr("1234"));
        password.setListener(outside -> events.add("password ok"));
        password.show();
        EditText input = password.findViewById(R.id.edittext);
        input.setText("1235");
        assertEquals("密码错误!", ((TextView) password.findViewById(R.id.text_warn)).getText().toString());
        input.setText("1234");
        password.setOnNegativeListener(v -> events.add("cancel"));
        // The negative listener is set just before this click, so the third event comes from the
        // button.
        password.findViewById(R.id.negativeButton).performClick();
        password.dismiss();
        assertEquals(Arrays.asList("cancelled", "password ok", "cancel"), events);

        View picture = host.findViewById(R.id.vp_main_tab);
        // Playback waits for a global layout, which the next line dispatches by hand; the
        // animation it leaves on the view is an AnimationSet with two parts.
        new LayoutAnimator(host, picture, null).playOnGlobalLayout();
        picture.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, ((AnimationSet) picture.getAnimation()).getAnimations().size());
        assertFalse(VersionUtil.isOlderThanJellyBean());
    }

    @Test
    public void turnUtilities() {
        Activity host = AppRun.start();
        // A 40×40 bitmap, black in columns 0–19 and white in 20–39.
        Bitmap halves = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                halves.setPixel(x, y, Color.BLACK);
            }
        }
        // Column 20 is the first white column, so a red channel strictly between 40 and 215 shows
        // that the blur mixed in black from the left.
        int edge = StackBlur.blur(halves).getPixel(20, 20);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.red(edge) < 215);

        LinearLayout row = new LinearLayout(host);
        GifMovieView promotion = new GifMovieView(host, null);
        TextView label = new TextView(host);
        ImageView first = new ImageView(host), second = new ImageView(host);
        for (View v : new View[] {promotion, label, first, second}) {
            row.addView(v);
        }
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(row);
        // Each check of the wait advances the main looper by 50 ms, so the delayed delivery
        // arrives after about four polls.
        GifImageLoader.getInstance(host).loadPromotion(promotion, null, label, null);
        AppRun.waitFor("the promotion icon", () -> { // Picasso delivers 200 ms (of the test's clock) later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return promotion.getDrawable() != null;
        });

        // Animations an earlier test left running keep NineOldAndroids from scheduling frames (its lists are static).
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // Three seconds of looper time must cover the whole sequence: after it the end flag is
        // set, the first view has turned a full 360° and the second is back at translation 0.
        MainAnimUtil.SELF.startAnimate(first, second, label, promotion, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(MainAnimUtil.SELF.isbEndAnimate());
        assertEquals(360f, first.getRotation(), 0.01f);
        assertEquals(0f, second.getTranslationY(), 0.01f);

        // anyShown() is true only while a dot that is still in the group is shown; once the shown
        // dot is removed, false comes back even though a hidden dot remains.
        BadgeGroup badges = new BadgeGroup();
        BadgeDot dot = BadgeDot.create(host, first);
        badges.add(dot);
        badges.add(BadgeDot.create(host, second));
        assertFalse(badges.anyShown());
        dot.setShown(true);
        assertTrue(badges.anyShown());
        badges.remove(dot);
        assertFalse(badges.anyShown());

        // init must come before notifyMember; the notification is then looked up under the id the
        // test expects, and its content intent must target MemberCenterActivity.
        NotificationUtils.INSTANCE.init(host.getApplicationContext());
        NotificationUtils.INSTANCE.notifyMember("会员即将到期", "续费享特权");
        Notification shown = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2185);
        assertEquals("会员即将到期", shadowOf(shown).getContentTitle().toString());
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        final List<Integer> clicked = new ArrayList<>();
        // The adapter builds a Row from the layout for each item and reports clicks to
        // clicked::add; the second item is null, and resolveString is expected to turn it into "".
        ItemAdapter adapter = new ItemAdapter(host, Arrays.asList("第一行", null), R.layout.toast_view, Row.class, clicked::add) {
            @Override
            protected void bindView(Object holder, int position) {
                ((Row) holder).text.setText(resolveString((String) items.get(position)));
            }
        };
        // A new row is built for the null item at position 1.
        View line = adapter.getView(1, null, row);
        assertEquals("", ((TextView) line.findViewById(R.id.toast_textview)).getText().toString());
        // Passing line back as convertView makes the adapter rebind the same row to item 0.
        assertEquals("第一行", ((TextView) adapter.getView(0, line, row).findViewById(R.id.toast_textview)).getText().toString());
        // The row made for item 1 now shows item 0: a click on it is a click on item 0.
        line.performClick();
        assertEquals(Arrays.asList(0), clicked);
    }

    /** A row holder as ItemAdapter builds them, through its (View) constructor. */
    public static class Row extends ItemHolder {
        /**
         * Found once in the constructor, so bindView sets text without searching the layout again.
         */
        final TextView text;

        /**
         * Public and taking only the row's View, as the adapter needs in order to construct it.
         */
        public Row(View layout) {
            super(layout);
            text = layout.findViewById(R.id.toast_textview);
        }
    }

    @Test
    public void lorvaroDatabasesWebViewAndPayDialog() {
        Activity host = AppRun.start();
        // Adding a name a second time leaves one entry for it, and the list is expected with the
        // re-added name last.
        UserDbHelper users = new UserDbHelper(host);
        users.addUser("小明");
        users.addUser("小红");
        users.addUser("小明");
        assertEquals(Arrays.asList("小红", "小明"), users.getAllUsers());
        assertTrue(users.isUserExists("小明"));
        users.deleteUser("小明");
        assertFalse(users.isUserExists("小明"));
        assertEquals(Arrays.asList("小红"), users.getAllUsers());

        List<String> taps = new ArrayList<>();
        // The lorvaro edit dialog's buttons can be found and clicked without show() being called.
        com.lorvaro.wedgit.CustomEditDialog guardian = new com.lorvaro.wedgit.CustomEditDialog(host, new MD5().getMD5ofStr("1234"));
        guardian.setOnNegativeListener(v -> taps.add("cancel"));
        guardian.findViewById(R.id.negativeButton).performClick();
        assertEquals(Arrays.asList("cancel"), taps);

        FirstDbHelper first = new FirstDbHelper(host);
        // SQL goes through unchanged; the inserted row is expected under id 1 and the DELETE must
        // leave a count of 0.
        first.execSql("INSERT INTO First (first) VALUES ('1')");
        Cursor row = first.rawQuery("SELECT first FROM First WHERE id = ?", new String[] {"1"});
        assertTrue(row.moveToFirst());
        assertEquals("1", row.getString(0));
        row.close();
        first.execSql("DELETE FROM First");
        row = first.rawQuery("SELECT COUNT(*) FROM First", null);
        row.moveToFirst();
        assertEquals(0, row.getInt(0));
        row.close();

        SupportScrollEventWebView page = new SupportScrollEventWebView(host);
        final List<String> scrolled = new ArrayList<>();
        // scrollTo(0, 120) must reach the callback once, with left 0 and top 120.
        page.setOnScrollChangedCallback((l, t) -> scrolled.add(l + "," + t));
        page.scrollTo(0, 120);
        assertEquals(Arrays.asList("0,120"), scrolled);

        // showLoading() must register a dialog that ShadowDialog can see, and dismissDialog() must
        // make isShowing() false.
        PayDialogHelper pay = new PayDialogHelper(host);
        pay.showLoading();
        assertTrue(pay.isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        pay.dismissDialog();
        assertFalse(pay.isShowing());
    }

    @Test
    public void cropperShrinksABusyPictureAndPassesOverAMissingFile() {
        // 1200×1200 pixels, each black or white from a Random seeded with 7, so the noisy picture
        // is the same on every run; compress must still return a bitmap.
        int[] busy = new int[1200 * 1200];
        Random random = new Random(7);
        for (int i = 0; i < busy.length; i++) {
            busy[i] = random.nextBoolean() ? Color.BLACK : Color.WHITE;
        }
        assertNotNull(BitmapProcessUtil.compress(Bitmap.createBitmap(busy, 1200, 1200, Bitmap.Config.ARGB_8888)));
        // The path names a file that is not in the cache directory, so decoding must return null
        // rather than throw.
        assertNull(BitmapProcessUtil.decodeSampledFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath()));
    }
}
