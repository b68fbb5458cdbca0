package com.prinotix.turn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command (mvn test -Dtest=AppStart; the name keeps it out of the
 * plain test run): starts the manifest's launcher with the manifest's Application under Robolectric, against
 * the stand-in server and the stand-ins of stubs/, follows the screens it opens, then writes the texts of the
 * first screen to first-screen.txt (and stdout) and its picture to first-screen.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null && (shown == null || shown.isFinishing())) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            AppRun.idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        Thread.sleep(1000);
        AppRun.idle();

        View decor = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder(shown.getClass().getName() + ": ");
        AppRun.collect(decor, texts, true);
        System.out.println(texts);
        File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        Files.write(new File(dir, "first-screen.txt").toPath(), (texts + "\n").getBytes(StandardCharsets.UTF_8));
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File(dir, "first-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
