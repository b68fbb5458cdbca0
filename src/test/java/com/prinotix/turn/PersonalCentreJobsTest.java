/*
 * Runs the personal centre's jobs from a logged-in start. centre logs a phone in, launches, builds
 * the main tab screen from the launcher's started intent and turns its pager to page 3. Each test
 * then clicks through to one screen (profile editor, history, favourites, guardian password,
 * feedback, sharing and help, QR scanning, the single-page screens, settings), checking both what
 * the screens show and what the server then holds. lookUpAndSnap and showCode feed the server and
 * the camera with input that the screens later show, and row, rowText and centreView find list
 * rows and centre views.
 */
package com.prinotix.turn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.an.zxing.CaptureActivity;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinotix.data.MD5;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.turn.clip.ClipChoseActivity;
import com.prinotix.turn.clip.ClipImageActivity;
import com.prinotix.turn.fragment.adapter.MainFragmentAdapter;
import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.paita.net.HttpHelper;
import com.renrevex.paita.net.ServerUrls;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.BackendServer;

/** Issue 10: the personal centre's jobs, each from the app's start, logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreJobsTest {

    /** The app from its launcher, logged in, on its fourth tab (the personal centre); the controller resumes it later. */
    static ActivityController<MainTabActivity> centre(String phone) throws Exception {
        // The phone's account is logged in before launch, so the launcher opens the main tabs
        // rather than the login screen.
        AppRun.login(phone);
        AppRun.launch();
        AppRun.idle();
        // The main screen is built from the launcher's own started intent with a controller, so
        // tests can later pause and resume that same activity.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        ((ViewPager) controller.get().findViewById(R.id.vp_main_tab)).setCurrentItem(3);
        // Idling lets the pager's turn to page 3 and the page's first load run before any test
        // reads its views.
        AppRun.idle();
        return controller;
    }

    static String text(Activity screen, int id) {
        // Only for ids whose view is a TextView or a subclass of it; any other view type throws
        // ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileNicknameAndAvatarChanged() throws Exception {
        ActivityController<MainTabActivity> controller = centre("13910000001");
        MainTabActivity main = controller.get();
        // Before any change, the centre shows the phone number as the user name.
        assertEquals("13910000001", text(main, R.id.tv_username));
        main.findViewById(R.id.lay_userinfo).performClick();
        InfoEditorActivity editor = AppRun.next(InfoEditorActivity.class);
        assertEquals("13910000001", text(editor, R.id.text_nickname));

        editor.findViewById(R.id.layout_nickname).performClick();
        InputNickNameActivity input = AppRun.next(InputNickNameActivity.class);
        EditText field = (EditText) input.findViewById(R.id.input_nickname);
        // Thirteen characters, one more than the limit the toast names, so the save is refused.
        field.setText("一二三四五六七八九十一二三");
        input.findViewById(R.id.layout_confirm).performClick();
        assertEquals("昵称应不超过12个字符", AppRun.toast());
        field.setText("小明同学");
        input.findViewById(R.id.layout_confirm).performClick();
        AppRun.deliver(input, editor);
        // Polled in the local store, since the save completes after the click returns.
        AppRun.waitFor("nickname saved", () -> "小明同学".equals(DataAccessDao.getInstance().getUserInfo().getNickName()));
        assertEquals("小明同学", text(editor, R.id.text_nickname));

        // An album picture whose Uri gives no file path is refused with a message, not handed to the crop.
        editor.findViewById(R.id.layout_userhead).performClick();
        ClipChoseActivity refused = AppRun.next(ClipChoseActivity.class);
        AppRun.withText(refused.getWindow().getDecorView(), "从相册选取").performClick();
        // A content Uri from a provider that gives no file path is handed back as the album's
        // result.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/picture/7")));
        assertEquals("获取图片失败", AppRun.toast());
        // After the refusal, the latest started activity is still the ACTION_PICK, so no crop
        // screen was opened.
        assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction()); // the latest started
        refused.finish();
        // A new head from the album, then one from the camera (which writes to the Uri it is given), each cropped and uploaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The album pass runs first; each pass records the head before it, so the wait below ends
        // only once that pass's upload changed it.
        for (String source : new String[] {"从相册选取", "拍照"}) {
            String before = DataAccessDao.getInstance().getUserInfo().getHead();
            editor.findViewById(R.id.layout_userhead).performClick();
            ClipChoseActivity chose = AppRun.next(ClipChoseActivity.class);
            AppRun.withText(chose.getWindow().getDecorView(), source).performClick();
            Intent pick = shadowOf(chose).getNextStartedActivityForResult().intent;
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Only the camera intent carries EXTRA_OUTPUT, so a null output marks the album pass
            // and expects ACTION_PICK, otherwise ACTION_IMAGE_CAPTURE.
            assertEquals(output == null ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            BufferedImage picture = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            // A new 300 by 200 RGB image starts black; a fill width of 0 leaves the album picture
            // black, while 300 covers the camera picture in the graphics' default white.
            picture.getGraphics().fillRect(0, 0, output == null ? 0 : 300, 200); // the camera's is white
            File photo = File.createTempFile("album", ".png");
            // The album picture goes to a temp file whose Uri is returned as data; the camera
            // picture is written to the Uri the camera intent named, and its result carries no
            // data.
            try (OutputStream out = output == null ? new FileOutputStream(photo) : chose.getContentResolver().openOutputStream(output)) {
                ImageIO.write(picture, "png", out);
            }
            shadowOf(chose).receiveResult(pick, Activity.RESULT_OK, output == null ? new Intent().setData(Uri.fromFile(photo)) : null);
            ClipImageActivity clip = AppRun.next(ClipImageActivity.class);
            // The crop screen's btn_right saves the crop, which finishes that screen.
            clip.findViewById(R.id.btn_right).performClick();
            AppRun.waitFor("crop saved", clip::isFinishing);
            AppRun.deliver(clip, chose);
            AppRun.deliver(chose, editor);
            // The crop's file path is read from the chooser's result under KEY_IMAGE_PATH.
            String cropped = shadowOf(chose).getResultIntent().getStringExtra("KEY_IMAGE_PATH");
            AppRun.waitFor("head uploaded", () -> !DataAccessDao.getInstance().getUserInfo().getHead().equals(before));
            // The head URL now in the store is fetched and compared byte for byte with the cropped
            // file, so the upload is exactly the crop.
            try (InputStream in = new URL(DataAccessDao.getInstance().getUserInfo().getHead()).openStream()) {
                assertTrue(Arrays.equals(Files.readAllBytes(new File(cropped).toPath()), in.readAllBytes()));
            }
        }
        editor.finish();

        // Pausing and resuming makes the centre read the user again, showing the new nickname and
        // head.
        controller.pause().resume();
        assertEquals("小明同学", text(main, R.id.tv_username));
        ImageView head = (ImageView) main.findViewById(R.id.userHead);
        // Each poll advances the clock 200 ms for image loading; the head must be 500 pixels wide
        // and white at (250, 250), which only the camera's white picture gives, not the black
        // album one.
        AppRun.waitFor("camera's head shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap shown = head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
            return shown != null && shown.getWidth() == 500 && shown.getPixel(250, 250) == Color.WHITE;
        });
        // Logging the same phone in again returns the server's user, whose nickname must be the
        // saved one.
        assertEquals("小明同学", AppRun.login("13910000001").getNickName());
    }

    /** The code look-ups and photo searches the answer and photo screens make, as the server records them. */
    static void lookUpAndSnap(String[] codes, int failedSnaps) throws Exception {
        for (String dxh : codes) {
            // Each look-up goes through openQuestion, so the server records the codes in this
            // order.
            HttpRequest.getInstance().openQuestion(dxh);
        }
        String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
        File picture = File.createTempFile("snap", ".png");
        // With failedSnaps 10 the loop posts 11 pictures: i = 0 to 9 are blank images, and i = 10
        // is the server's question picture, posted last.
        for (int i = 0; i <= failedSnaps; i++) {
            if (i < failedSnaps) {
                // Heights of 48 + i make the ten blank images 48 to 57 pixels high, so no two
                // posts carry the same bytes.
                ImageIO.write(new BufferedImage(64, 48 + i, BufferedImage.TYPE_INT_RGB), "png", picture);
            } else {
                try (InputStream in = new URL("http://api.learnapp.example:9095/LFT-GuidanceLearn/img/quest/100001.png").openStream()) {
                    Files.write(picture.toPath(), in.readAllBytes());
                }
            }
            Map<String, String> files = new HashMap<>(), texts = new HashMap<>();
            // The picture goes as the "image" part and the user's openId as "userId", tying each
            // search to this user.
            files.put("image", picture.getPath());
            texts.put("userId", openId);
            HttpHelper.postMultipart(ServerUrls.SEARCH_SERVICE_URL + "search.json", files, texts);
        }
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first lets the list bind a row that is off screen; polling waits until layout
        // has done so.
        list.scrollToPosition(position);
        AppRun.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        View view = row(list, position).findViewById(id);
        // A view that is not VISIBLE gives null, which the tests use to check that a row's month
        // header is hidden.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void historyOfCodesAndPhotosPagedReopenedDeletedAndCleared() throws Exception {
        MainTabActivity main = centre("13910000002").get();
        // Four codes are looked up, then ten blank snaps and one found snap are posted.
        lookUpAndSnap(new String[] {"100001", "100002", "100003", "100004"}, 10);
        main.findViewById(R.id.lay_history).performClick();
        MyHistoryActivity history = AppRun.next(MyHistoryActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.listview);
        AppRun.waitFor("code history", () -> list.getAdapter().getItemCount() == 4);
        // The last code looked up, 100004, is row 0 and carries the day header; row 1 was looked
        // up the same day, so its header is hidden.
        assertEquals("100004", rowText(list, 0, R.id.text_dxh));
        assertEquals("今天 ", rowText(list, 0, R.id.text_month));
        assertNull(rowText(list, 1, R.id.text_month));
        row(list, 0).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewAnswerActivityExt.class.getName(), answer.getComponent().getClassName());
        assertEquals("100004", answer.getStringExtra("questId"));

        // Delete one code: gone on the server and after a refresh.
        history.findViewById(R.id.btn_right).performClick();
        // btn_right has turned on edit mode; confirming with no row chosen only gives a toast and
        // deletes nothing.
        history.findViewById(R.id.btn_confirm_del).performClick();
        AppRun.waitFor("nothing chosen", () -> "请选择要删除的题目".equals(AppRun.toast()));
        // Row 1 is 100003, so after the delete 100004, 100002 and 100001 remain, as the refresh
        // below checks.
        row(list, 1).performClick();
        history.findViewById(R.id.btn_confirm_del).performClick();
        AppRun.waitFor("one code deleted", () -> list.getAdapter().getItemCount() == 3);
        // The first record object is kept so the wait can tell when the refresh has replaced the
        // list with newly loaded records.
        Object shown = history.dxhRecords.get(0);
        ((PtrClassicFrameLayout) history.findViewById(R.id.recycler_view_frame)).autoRefresh(true);
        AppRun.waitFor("refreshed", () -> history.dxhRecords.get(0) != shown);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("100004", rowText(list, 0, R.id.text_dxh));
        assertEquals("100002", rowText(list, 1, R.id.text_dxh));

        // Photos: ten a page, the next page on scrolling to the end; a found one reopens its result.
        history.findViewById(R.id.tv_photo_tag).performClick();
        // The first photo page holds ten of the eleven snaps; scrolling far past the end asks for
        // the second page, which adds the last one.
        AppRun.waitFor("photo history", () -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        AppRun.waitFor("second page", () -> list.getAdapter().getItemCount() == 11);
        // Row 0 is the found snap, posted last, whose result screen opens with sid s100001.
        row(list, 0).performClick();
        Intent snap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SnapResultActivityExt.class.getName(), snap.getComponent().getClassName());
        assertEquals("s100001", snap.getStringExtra(SnapResultActivityExt.KEY_SNAP_SID));
        // A choice left with the edit mode is not deleted later.
        history.findViewById(R.id.btn_right).performClick();
        // Row 2 is checked, then edit mode is left and entered again by two more presses; it must
        // come back unchecked, so the delete below removes only row 1.
        row(list, 2).performClick();
        history.findViewById(R.id.btn_right).performClick();
        history.findViewById(R.id.btn_right).performClick();
        assertFalse(((CheckBox) row(list, 2).findViewById(R.id.CheckBox)).isChecked());
        row(list, 1).performClick();
        history.findViewById(R.id.btn_confirm_del).performClick();
        AppRun.waitFor("one photo deleted", () -> list.getAdapter().getItemCount() == 10);
        // The server's first page of photo logs still holds ten after one of the eleven was
        // deleted.
        assertEquals(10, HttpRequest.getInstance().takePhotoHistory(DataAccessDao.getInstance().getUserInfo().getOpenId(), 0)
                .getJSONObject("result").getJSONArray("logs").length());

        // Clear all codes after the confirm.
        history.findViewById(R.id.tv_dxh_tag).performClick();
        history.findViewById(R.id.btn_right).performClick();
        history.findViewById(R.id.btn_clear_all).performClick();
        // Clear all asks first; the dialog's middle button confirms it, and the server's first
        // page of ten records must then be empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mid_btn).performClick();
        AppRun.waitFor("codes cleared", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, HttpRequest.getInstance().historyRecord(0, 10).getJSONArray("rows").length());
    }
    static View centreView(MainTabActivity main, int id) {
        // The id is looked up only inside the view of page 3's fragment, the personal centre, not
        // across the whole main screen.
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_tab);
        return ((MainFragmentAdapter) pager.getAdapter()).getItem(3).getView().findViewById(id);
    }

    @Test
    public void favouritesPagedOpenedAndDeleted() throws Exception {
        MainTabActivity main = centre("13910000003").get();
        QuestInfo quest = new QuestInfo();
        quest.setUserId(DataAccessDao.getInstance().getUserInfo().getOpenId());
        // Builds codes 100001 to 100011: i below 10 gets a leading zero, so i = 1 gives "100001"
        // and i = 11 gives "100011"; each stowQuestByAction call with action 1 must return true.
        for (int i = 1; i <= 11; i++) {
            quest.setDxh("1000" + (i < 10 ? "0" : "") + i);
            assertTrue(DataAccessDao.getInstance().stowQuestByAction(quest, 1));
        }
        centreView(main, R.id.lay_stow).performClick();
        FavoriteListActivity favourites = AppRun.next(FavoriteListActivity.class);
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.listview);
        // Ten to a page: 100011 heads the list with the current year and month as its header, and
        // row 1 shows none.
        AppRun.waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("京师导学号 100011", rowText(list, 0, R.id.text_dxh));
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), rowText(list, 0, R.id.text_month));
        assertNull(rowText(list, 1, R.id.text_month));
        list.scrollBy(0, 100000);
        AppRun.waitFor("second page", () -> list.getAdapter().getItemCount() == 11);

        // Opened, then taken out of the favourites on the answer screen: gone from the list on return.
        row(list, 0).performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        // The answer page of 100011 counts as a favourite when its store button's background was
        // made from btn_stored; clicking that button then takes it out.
        AppRun.waitFor("shown as a favourite", () -> AppRun.answerPage(answer, "100011") != null && shadowOf(AppRun.answerPage(answer, "100011")
                .getView().findViewById(R.id.btn_store).getBackground()).getCreatedFromResId() == R.drawable.btn_stored);
        AppRun.answerPage(answer, "100011").getView().findViewById(R.id.btn_store).performClick();
        AppRun.waitFor("taken out", () -> "已取消".equals(AppRun.toast()));
        answer.onBackPressed();
        AppRun.deliver(answer, favourites);
        // Back on the list, 100011 is gone, leaving ten rows with 100010 on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("京师导学号 100010", rowText(list, 0, R.id.text_dxh));

        favourites.findViewById(R.id.btn_right).performClick();
        favourites.findViewById(R.id.btn_confirm_del).performClick();
        assertEquals("请选择要删除项目!", AppRun.toast());
        // Rows 0 and 1 are 100010 and 100009; after the delete and the refresh eight remain, with
        // 100008 on top.
        row(list, 0).performClick();
        row(list, 1).performClick();
        favourites.findViewById(R.id.btn_confirm_del).performClick();
        AppRun.waitFor("deleted", () -> "删除成功".equals(AppRun.toast()));
        ((PtrClassicFrameLayout) favourites.findViewById(R.id.recycler_view_frame)).autoRefresh(true);
        AppRun.waitFor("refreshed", () -> list.getAdapter().getItemCount() == 8);
        assertEquals("京师导学号 100008", rowText(list, 0, R.id.text_dxh));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static String storedCustodyPassword(String phone) throws Exception {
        // Reads the password from the user the server returns on a new login, so it checks what
        // the server stored, not the local copy.
        return AppRun.login(phone).getCustodyPassword();
    }

    @Test
    public void guardianPasswordSetChangedCheckedAndClearedBySms() throws Exception {
        MainTabActivity main = centre("13910000004").get();
        centreView(main, R.id.lay_usual_question).performClick();
        DXHWebBrowserAcitivy help = AppRun.next(DXHWebBrowserAcitivy.class);
        ShadowWebView web = shadowOf(((DXHWebView) help.findViewById(R.id.wv_dxh)).getDXHWebView());
        // the help page's link calls the bridge: called as the page's script would
        assertTrue(AppRun.get(web.getLastLoadedUrl()).contains("androiddaoxuehao.setJhPassword()"));
        DXHJSBridge bridge = (DXHJSBridge) web.getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO);
        bridge.setJhPassword();
        ModifiyJhPasswordActivity set = AppRun.next(ModifiyJhPasswordActivity.class);
        // With no password set yet, the row for the old password is hidden.
        assertEquals(View.GONE, set.findViewById(R.id.layout_old_jhpassword).getVisibility());
        // "12a4" contains a letter, so it fails the four-digit rule.
        type(set, R.id.et_new_jhpassword, "12a4");
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals("家长监护密码必须是4位数字", error(set, R.id.et_new_jhpassword));
        type(set, R.id.et_new_jhpassword, "1234");
        type(set, R.id.et_new_jhpassword_repeat, "1243");
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次密码不一致,请修改", error(set, R.id.et_new_jhpassword_repeat));
        type(set, R.id.et_new_jhpassword_repeat, "1234");
        set.findViewById(R.id.btn_confirm).performClick();
        AppRun.waitFor("set", () -> "修改成功!".equals(AppRun.toast()));
        // Both the local user and the server keep the MD5 of the digits, not the digits
        // themselves.
        String md5 = new MD5().getMD5ofStr("1234");
        assertEquals(md5, DataAccessDao.getInstance().getUserInfo().getCustodyPassword());
        assertEquals(md5, storedCustodyPassword("13910000004"));

        // Changing it asks for the old one.
        bridge.setJhPassword();
        ModifiyJhPasswordActivity change = AppRun.next(ModifiyJhPasswordActivity.class);
        // Now that a password is set, the old-password row shows, and a wrong old password is
        // refused.
        assertEquals(View.VISIBLE, change.findViewById(R.id.layout_old_jhpassword).getVisibility());
        type(change, R.id.et_old_jhpassword, "4321");
        type(change, R.id.et_new_jhpassword, "5678");
        type(change, R.id.et_new_jhpassword_repeat, "5678");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals("原家长监护密码错误,请修改", error(change, R.id.et_old_jhpassword));
        type(change, R.id.et_old_jhpassword, "1234");
        change.findViewById(R.id.btn_confirm).performClick();
        AppRun.waitFor("changed", () -> new MD5().getMD5ofStr("5678").equals(DataAccessDao.getInstance().getUserInfo().getCustodyPassword()));

        // Cleared with an SMS code.
        change.findViewById(R.id.btn_right).performClick();
        RestoreJhmmActivity restore = AppRun.next(RestoreJhmmActivity.class);
        // Seven digits are refused at the phone field before any code is asked for.
        type(restore, R.id.phone, "1391000");
        restore.findViewById(R.id.getCode).performClick();
        assertEquals("输入正确手机号", error(restore, R.id.phone));
        type(restore, R.id.phone, "13910000014");
        restore.findViewById(R.id.getCode).performClick();
        AppRun.waitFor("the SMS", () -> BackendServer.textedCode("13910000014") != null);
        String texted = BackendServer.textedCode("13910000014");
        // The typed code always differs from the texted one: 111111 if the texted code is 000000,
        // otherwise 000000.
        type(restore, R.id.password, texted.equals("000000") ? "111111" : "000000");
        // Confirm is clicked again on each poll until the wrong-code toast shows.
        AppRun.waitFor("wrong code", () -> {
            restore.findViewById(R.id.confirm).performClick();
            return "验证码错误！请重输".equals(AppRun.toast());
        });
        type(restore, R.id.password, texted);
        restore.findViewById(R.id.confirm).performClick();
        AppRun.waitFor("cleared", () -> "清除成功".equals(AppRun.toast()));
        // Clearing leaves the server holding the MD5 of an empty string.
        assertEquals(new MD5().getMD5ofStr(""), storedCustodyPassword("13910000004"));
    }

    @Test
    public void feedbackSentAndItsUnreadDot() throws Exception {
        // The unread count is set before the centre opens, so the centre's first load is expected
        // to draw the dot.
        System.setProperty(FeedbackAPI.PROPERTY_UNREAD, "2");
        ActivityController<MainTabActivity> controller = centre("13910000005");
        MainTabActivity main = controller.get();
        AppRun.waitFor("unread dot", () -> AppRun.dotDrawn(centreView(main, R.id.img_feedback)));
        centreView(main, R.id.lay_feedback).performClick();
        AliBaiChuanFeedback feedback = AppRun.next(AliBaiChuanFeedback.class);
        View page = feedback.findViewById(R.id.content);
        ((EditText) AppRun.find(page, EditText.class::isInstance)).setText("希望增加错题本");
        AppRun.withText(page, "发送").performClick();
        assertTrue(AppRun.texts(page).contains("希望增加错题本"));
        feedback.finish();
        // After the feedback screen, pausing and resuming makes the centre check again, and the
        // dot must then be gone.
        controller.pause().resume();
        AppRun.waitFor("dot gone", () -> !AppRun.dotDrawn(centreView(main, R.id.img_feedback)));
        System.clearProperty(FeedbackAPI.PROPERTY_UNREAD);
    }

    @Test
    public void inviteSharedAndHelpPageShown() throws Exception {
        MainTabActivity main = centre("13910000006").get();
        centreView(main, R.id.lay_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text masks the phone's middle four digits, so 13910000006 becomes 139****0006; its
        // last line is the invite link with NAME replaced by the phone.
        assertTrue(text, text.startsWith("我是 139****0006\r\n推荐你使用示例助手\n"));
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertEquals(AppConfig.INVITE_PAGE_URL.replace("NAME", "13910000006"), link);
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("邀请你一起学习"));
        }

        centreView(main, R.id.lay_usual_question).performClick();
        DXHWebBrowserAcitivy help = AppRun.next(DXHWebBrowserAcitivy.class);
        String loaded = shadowOf(((DXHWebView) help.findViewById(R.id.wv_dxh)).getDXHWebView()).getLastLoadedUrl();
        // The help URL carries a time query parameter, and the fetched page must contain its
        // heading text.
        assertTrue(loaded, loaded.startsWith(AppConfig.HELP_PAGE_URL + "?time="));
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("常见问题"));
        }
    }

    @Test
    public void qrCodeScannedFromTheCentre() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered as camera 0 before the scanner screen opens.
        ShadowCamera.addCameraInfo(0, back);
        MainTabActivity main = centre("13910000007").get();
        centreView(main, R.id.btn_right).performClick();
        CaptureActivity scan = AppRun.next(CaptureActivity.class);
        // Plain text is shown in the scanner's result view; a URL instead starts an ACTION_VIEW of
        // it and finishes the scanner.
        showCode(scan, "导学号 100001");
        assertEquals("导学号 100001", text(scan, R.id.zxing_result));

        centreView(main, R.id.btn_right).performClick();
        scan = AppRun.next(CaptureActivity.class);
        showCode(scan, AppConfig.HELP_PAGE_URL);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.HELP_PAGE_URL, view.getDataString());
        assertTrue(scan.isFinishing());
    }

    /** Holds a QR code of the text before the camera: one preview frame (NV21) of it. */
    static void showCode(CaptureActivity scan, String text) throws Exception {
        // The scanner's private camera field is read by reflection to get its preview size and
        // fire its preview callback.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The QR matrix is encoded at the preview's own width and height, so each matrix bit maps
        // to one pixel of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height, hints);
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane: a
        // 640 by 480 preview would need 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, which keeps the frame grey-scale; the loop below then overwrites
        // the first width times height bytes, the luma.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luma 0 and light ones 255.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Idling lets the decode result reach the screen before the caller checks it.
        AppRun.idle();
    }

    @Test
    public void centreAndHallInTheirOwnScreens() throws Exception {
        MainTabActivity main = centre("13910000008").get();
        ((ViewPager) main.findViewById(R.id.vp_main_tab)).setCurrentItem(0);
        AppRun.idle();
        // With the pager on page 0, the head tapped is the first tab's, and it starts the single
        // personal centre screen.
        main.findViewById(R.id.userHead).performClick();
        // each screen turned (recreated) shows its one page, and its clicks reach that page
        ActivityController<PersonalCenterSingleActivity> turned = Robolectric.buildActivity(PersonalCenterSingleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().recreate();
        // Built from that intent and recreated as on a turn, the screen must still hold exactly
        // one fragment, the centre, showing the user and opening the history.
        PersonalCenterSingleActivity single = turned.get();
        assertEquals(1, single.getSupportFragmentManager().getFragments().size());
        assertEquals("13910000008", text(single, R.id.tv_username));
        single.findViewById(R.id.lay_history).performClick();
        AppRun.next(MyHistoryActivity.class);

        // The hall is recreated the same way, must hold one fragment, and its code look-up must
        // open the answer screen with questId 100003.
        MainHallSingleActivity hall = Robolectric.buildActivity(MainHallSingleActivity.class).setup().recreate().get();
        assertEquals(1, hall.getSupportFragmentManager().getFragments().size());
        ((EditText) hall.findViewById(R.id.dxh_input)).setText("100003");
        hall.findViewById(R.id.btn_confirm).performClick();
        assertEquals("100003", AppRun.next(NewAnswerActivityExt.class).getIntent().getStringExtra("questId"));
        // As on the main tabs, the first back press leaves the screen open and the second finishes
        // it.
        hall.onBackPressed();
        hall.onBackPressed();
        assertTrue(hall.isFinishing());
    }

    @Test
    public void settingScrolledToAndTappedOnTheDefaultScreen() throws Exception {
        MainTabActivity main = centre("13921100002").get();
        View setting = centreView(main, R.id.lay_setting);
        // the host draws no frames: the pager's turn to the tab ends as a frame a second later would end it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the clock a second on, computeScroll steps the pager's scroll by hand so that it
        // ends.
        main.findViewById(R.id.vp_main_tab).computeScroll();
        // With immediate set to true, the parents scroll the whole row into view at once instead
        // of animating.
        setting.requestRectangleOnScreen(new Rect(0, 0, setting.getWidth(), setting.getHeight()), true);
        AppRun.idle();
        Rect shown = new Rect();
        int[] tabs = new int[2];
        main.findViewById(R.id.tb_main_tab).getLocationInWindow(tabs);
        // The row must be fully visible and end above the tab bar's top edge, tabs[1] being that
        // edge's y in the window.
        assertTrue(shown.toString(), setting.getGlobalVisibleRect(shown) && shown.height() == setting.getHeight() && shown.bottom <= tabs[1]);
        // a finger on the row's middle
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the row's visible centre, dispatched from the decor view, must
            // reach the row and open the settings screen.
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        AppRun.next(SettingActivity.class);
    }
}
