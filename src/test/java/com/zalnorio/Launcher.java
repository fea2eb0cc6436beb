package com.zalnorio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, with Robolectric as the host: starts the manifest's launcher activity as a
 * launcher tap does, or with -Durl=<link> hands that link to it as a VIEW intent, lets the main looper run,
 * and saves what the window shows to target/screen.png. Run: mvn test -Dtest=Launcher [-Durl=<link>]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest's launcher activity; with a url its component is kept, so the same activity
        // receives the VIEW intent.
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String url = System.getProperty("url", "");
        if (!url.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(intent.getComponent());
        // Served before the activity is built, so the activity's bind finds the service.
        Host.serve(com.zalnorio.download.DownloadService.class);
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), intent).setup();
        // Two seconds of looper time let delayed posts run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = controller.get().getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero width or height, as when the window has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + intent + "; screen saved to " + screen.getAbsolutePath());
    }
}
