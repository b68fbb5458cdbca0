/*
 * Drives the photo search flow under Robolectric. It draws a synthetic question photo into the app
 * cache and hands it to a screen as a gallery pick. It then follows the started activities from
 * the home tab's camera button through cropping to the result screen, and checks that screen's web
 * view content, view visibility and the server's photo history. The helpers are shared: photo
 * builds the file, choose answers the pick intent, searchPhoto chains the screens with AppRun.next
 * and AppRun.deliver, and page reads the last HTML the result's web view was given. Each test
 * starts the main tabs through AppRun before opening any other screen.
 */
package com.renrevex.paita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.MyHistoryActivity;
import com.prinotix.turn.PersonalCenterSingleActivity;
import com.prinotix.turn.clip.ClipChoseActivity;
import com.renrevex.camarelibs.DrawImageActivity;
import com.renrevex.camarelibs.LftCamareActivity;
import com.renrevex.camarelibs.NoteImageCropActivity;
import com.renrevex.camarelibs.R2;
import com.renrevex.camarelibs.widget.CropHintDialog;
import com.renrevex.camarelibs.widget.PhotoHintDialog;
import com.renrevex.jingshi.R;
import com.renrevex.paita.net.HttpHelper;
import com.renrevex.paita.net.ServerUrls;
import com.renrevex.webview.DXHWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Photo search (issue 8): home tab -> camera screen -> crop -> upload -> result page; a past result by sid. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSearchJobsTest {

    /** A photo of a question: its printed 8x8 picture (data.json "picture" bits), with a white margin around it. */
    static File photo(String hex, int margin) throws Exception {
        // Parsed as unsigned, so sixteen hex digits whose first digit is 8 or above fit, where
        // Long.parseLong would overflow on them.
        long bits = Long.parseUnsignedLong(hex, 16);
        // The picture is 256 pixels square, 32 pixels for each of the 8x8 cells, with the margin
        // added on both sides; a margin of 32 gives a 320-pixel photo.
        int size = 256 + 2 * margin;
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major index into the square, shifted so picture coordinates start at 0; margin
            // pixels get coordinates below 0 or at 256 and above, and stay white.
            int x = i % size - margin, y = i / size - margin;
            boolean inside = x >= 0 && x < 256 && y >= 0 && y < 256;
            // The cell column is x / 32 and the row is y / 32, and the bit tested is 63 - row * 8
            // - column, so the most significant bit is the top-left cell and the bits run row by
            // row. For example, x = 40, y = 70 is column 1, row 2, and reads bit 46.
            pixels[i] = inside && (bits >>> (63 - y / 32 * 8 - x / 32) & 1) == 1 ? Color.DKGRAY : Color.WHITE;
        }
        // The name carries both the bits and the margin, so different photos never overwrite each
        // other, while the same arguments rewrite the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page-" + hex + "-" + margin + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the hard edges between dark and white cells survive the file;
            // the quality argument does not apply to PNG.
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen's "choose a photo" button (by its word) gets the given file back, as from the gallery. */
    static void choose(Activity screen, String button, File photo) {
        // The button is found by its visible text, not its id.
        AppRun.withText(screen.getWindow().getDecorView(), button).performClick();
        // The click must have started an activity for a result, and that request must be a pick.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file URI is returned as the picked item, as a gallery app would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Home tab camera button -> camera screen -> choose the photo -> crop -> result screen. */
    private static SnapResultActivityExt searchPhoto(MainTabActivity main, File photo) {
        main.findViewById(R.id.btn_camera).performClick();
        // The result screen is taken before the camera screen, in the order the two are started.
        SnapResultActivityExt snap = AppRun.next(SnapResultActivityExt.class);
        LftCamareActivity camera = AppRun.next(LftCamareActivity.class);
        choose(camera, "相册", photo);
        DrawImageActivity crop = AppRun.next(DrawImageActivity.class);
        crop.findViewById(R2.Id.Button_crop).performClick();
        // Results travel back up the chain: first the crop's result to the camera, then the
        // camera's to the result screen, which has nothing to receive until the first delivery is
        // done.
        AppRun.deliver(crop, camera);
        AppRun.deliver(camera, snap);
        return snap;
    }

    private static String page(Activity screen) {
        // Reads the inner WebView of the result screen's DXHWebView through its shadow.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(((DXHWebView) screen.findViewById(R.id.web_detail)).getDXHWebView())
                .getLastLoadDataWithBaseURL();
        // An empty string when nothing has loaded yet, so the contains checks inside waitFor just
        // return false until the page arrives.
        return data == null ? "" : data.data;
    }

    /** The newest entry of the user's photo history, as the server keeps it. */
    private static JSONObject lastPhoto(UserInfo user) throws Exception {
        // Asks for page 0 of the user's photo history and takes the first log entry, which the
        // document comment above takes to be the newest.
        return HttpRequest.getInstance().takePhotoHistory(user.getOpenId(), 0).getJSONObject("result").getJSONArray("logs").getJSONObject(0);
    }

    @Test
    public void photoFromHomeTabIsCroppedUploadedAndAnswered() throws Exception {
        UserInfo user = AppRun.login("13800008001");
        MainTabActivity main = AppRun.start();

        // A margin of 32 leaves a white border around the picture for the crop step.
        SnapResultActivityExt snap = searchPhoto(main, photo("f0f0f0f00f0f0f0f", 32));

        // The upload and the answer arrive asynchronously, so the page is polled until the
        // question text appears.
        AppRun.waitFor("the answer page", () -> page(snap).contains("计算：(-3) + 5 - (-2)"));
        assertTrue(page(snap).contains("daoxuehaojs"));
        assertEquals(View.VISIBLE, snap.findViewById(R.id.web_detail).getVisibility());
        assertEquals(View.GONE, snap.findViewById(R.id.iv_intro).getVisibility());
        // Each lastPhoto call queries the server again; both must see the same entry.
        assertTrue(lastPhoto(user).getBoolean("success"));
        assertEquals("s100001", lastPhoto(user).getString("sid"));
    }

    @Test
    public void photoOfNoKnownQuestionShowsTheIntroAndIsKeptAsFailed() throws Exception {
        UserInfo user = AppRun.login("13800008002");
        MainTabActivity main = AppRun.start();

        SnapResultActivityExt snap = searchPhoto(main, photo("ff0000ffff0000ff", 32));

        // Without a match, the screen is expected to show the intro picture rather than load an
        // answer page.
        AppRun.waitFor("the intro picture", () -> snap.findViewById(R.id.iv_intro).getVisibility() == View.VISIBLE);
        // The web view stays hidden when the intro is shown.
        assertEquals(View.GONE, snap.findViewById(R.id.web_detail).getVisibility());
        assertFalse(lastPhoto(user).getBoolean("success"));
    }

    @Test
    public void pastPhotoResultReopensBySidFromHistory() throws Exception {
        UserInfo user = AppRun.login("13800008003");
        MainTabActivity main = AppRun.start();
        // Posts the photo straight to the search service, without the camera, so that the user's
        // history holds an entry for sid s100002 before the history screen opens.
        Map<String, String> image = new HashMap<>(), fields = new HashMap<>();
        image.put("image", photo("ff00ff00ff00ff00", 0).getAbsolutePath());
        fields.put("num", "1");
        fields.put("device", "");
        fields.put("userId", user.getOpenId());
        assertTrue(HttpHelper.postMultipart(ServerUrls.SEARCH_SERVICE_URL + "search.json", image, fields).contains("s100002"));

        main.findViewById(R.id.userHead).performClick();
        PersonalCenterSingleActivity centre = AppRun.next(PersonalCenterSingleActivity.class);
        centre.findViewById(R.id.lay_history).performClick();
        MyHistoryActivity history = AppRun.next(MyHistoryActivity.class);
        // Switches the history list to its photo tab.
        history.findViewById(R.id.tv_photo_tag).performClick();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.listview);
        // The rows load asynchronously, so the list is polled until it has a child.
        AppRun.waitFor("the photo row", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        SnapResultActivityExt snap = AppRun.next(SnapResultActivityExt.class);
        // The row opens the result screen with the sid of the past search.
        assertEquals("s100002", snap.getIntent().getStringExtra(SnapResultActivityExt.KEY_SNAP_SID));
        AppRun.waitFor("the answer page", () -> page(snap).contains("解方程：2x + 3 = 11"));
        // Nothing else was started, so a result reopened by sid skips the camera.
        assertNull("no camera for a past result", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void photoHintShowsFromTheSecondCameraEntryUntilConfirmedAndCropHintUploads() throws Exception {
        // Registers a back-facing camera at index 0, so the camera screen has a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainTabActivity main = AppRun.start();
        // The dialog that was latest before the loop, so that an old dialog is never mistaken for
        // a new hint.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int entry = 1; entry <= 3; entry++) {
            main.findViewById(R.id.btn_camera).performClick();
            SnapResultActivityExt snap = AppRun.next(SnapResultActivityExt.class);
            LftCamareActivity camera = AppRun.next(LftCamareActivity.class);
            // Runs the main looper 100 ms ahead, past the 20 ms delay of the preview.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the preview comes 20 ms later
            Dialog hint = ShadowDialog.getLatestDialog();
            // The hint must be new, a PhotoHintDialog and showing on entry 2 only; on entries 1
            // and 3 no new hint may appear.
            assertEquals("photo hint on entry " + entry, entry == 2, hint != before && hint instanceof PhotoHintDialog && hint.isShowing());
            if (entry == 2) {
                // Confirming the hint closes it, and from then on it is expected not to return.
                hint.findViewById(R.id.btn_photo_sure).performClick();
                assertFalse(hint.isShowing());
                choose(camera, "相册", photo("f0f0f0f00f0f0f0f", 32));
                DrawImageActivity crop = AppRun.next(DrawImageActivity.class);
                Dialog cropHint = ShadowDialog.getLatestDialog();
                assertTrue(cropHint instanceof CropHintDialog && cropHint.isShowing());
                // The crop hint's upload button finishes the crop screen with an OK result and the
                // path of the cropped file.
                cropHint.findViewById(R.id.btn_upload).performClick();
                assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
                assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("imagePath")).isFile());
                // The crop hint becomes the baseline, so that on entry 3 only a dialog newer than
                // it counts as a hint.
                before = cropHint;
            }
            // Closing the camera without a photo must close the result screen as well, once the
            // camera's result is delivered.
            AppRun.withText(camera.getWindow().getDecorView(), "关闭").performClick();
            AppRun.deliver(camera, snap);
            assertTrue("a cancelled first photo closes the result screen", snap.isFinishing());
        }
    }

    @Test
    public void cameraMutesAndUnmutesAndATurnedCropScreenKeepsItsPhoto() throws Exception {
        AppRun.start().findViewById(R.id.btn_camera).performClick();
        AppRun.next(SnapResultActivityExt.class);
        LftCamareActivity camera = AppRun.next(LftCamareActivity.class);
        AudioManager audio = (AudioManager) camera.getSystemService(Context.AUDIO_SERVICE);
        // Muting must bring the music stream to 0; unmuting must bring it back above 0.
        camera.setMuted(true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        camera.setMuted(false);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        choose(camera, "相册", photo("f0f0f0f00f0f0f0f", 32));
        // Runs pending main-thread work, so that the camera has started its crop screen.
        AppRun.idle();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The crop screen is built from the camera's intent through a controller, so that it can
        // be recreated like a turned screen.
        ActivityController<DrawImageActivity> crop = Robolectric.buildActivity(DrawImageActivity.class, edit).setup();
        crop.recreate(); // the screen turns while the photo is being cropped
        assertFalse(crop.get().isFinishing());
        // After recreation the crop still works and returns an existing file.
        crop.get().findViewById(R2.Id.Button_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        assertTrue(new File(shadowOf(crop.get()).getResultIntent().getStringExtra("imagePath")).isFile());
    }

    @Test
    public void noteImageCropInMode1025ReturnsTheCroppedFile() throws Exception {
        AppRun.start();
        // The extra selects the note crop mode of the chooser.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClipChoseActivity.class)
                .putExtra(ClipChoseActivity.EXTRA_CLIP_TYPE, ClipChoseActivity.TYPE_NOTE_CROP);
        ClipChoseActivity chooser = Robolectric.buildActivity(ClipChoseActivity.class, start).setup().get();
        // A margin of 0 makes the picture fill all 256 pixels.
        choose(chooser, "从相册选取", photo("ff00ff00ff00ff00", 0));
        NoteImageCropActivity crop = AppRun.next(NoteImageCropActivity.class);
        // Rotates the picture before cropping it.
        crop.findViewById(R2.Id.btn_roate).performClick();
        crop.findViewById(R2.Id.btn_crop).performClick();
        AppRun.deliver(crop, chooser);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String path = shadowOf(chooser).getResultIntent().getStringExtra(ClipChoseActivity.EXTRA_IMAGE_PATH);
        // The result path lies under the note crop directory and points to a file that exists.
        assertTrue(path, path.contains(NoteImageCropActivity.CROP_IMAGE_DIR) && new File(path).isFile());
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // A turned square keeps its 256-pixel width.
        assertEquals(256, cropped.getWidth());
        // Pixel (8, 8) lies in the top-left cell and pixel (248, 8) in the top-right cell. White
        // has a red value of 255 (above 200) and DKGRAY has 0x44 = 68 (below 100), so the check
        // tells a light cell from a dark one.
        assertTrue("turned: the dark first row is now the last column", Color.red(cropped.getPixel(8, 8)) > 200
                && Color.red(cropped.getPixel(248, 8)) < 100);
    }
}
