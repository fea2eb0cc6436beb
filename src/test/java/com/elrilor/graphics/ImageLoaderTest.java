package com.elrilor.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a solid red JPEG of the given size into the rule's temporary folder, which the rule
     * deletes after each test.
     */
    private File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void recycledViewGetsSampledBitmapOfNewestRequest() throws Exception {
        File older = image("1t", 400, 300);
        File newer = image("2t", 200, 200);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), ImageLoader.BitmapSource.LOCAL);

        // Both requests target one view, as when a list row is recycled; only the newer request's
        // bitmap may end up shown.
        loader.loadBitmap(older.getPath(), view, null, 100, 100);
        loader.loadBitmap(newer.getPath(), view, null, 100, 100);

        Bitmap shown = null;
        // Polls up to 500 times at 10 ms, about 5 s, running main-looper callbacks until a bitmap
        // is shown.
        for (int i = 0; i < 500 && shown == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        }
        // Waits longer so that a late result of the older request would replace the bitmap and
        // fail the size check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 200x200 sampled to fit 100x100 gives 100x100; the older 400x300 image stays 4:3 at any
        // sample size, so it could never pass both checks.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }

    @Test
    public void decodeAnswersNullForNonImage() throws Exception {
        File text = folder.newFile("notes");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));

        assertNull(ImageLoader.decodeSampledBitmapFromStorage(text.getPath(), 100, 100));
        // A path naming no file must also give null rather than throw.
        assertNull(ImageLoader.decodeSampledBitmapFromStorage("null/5t", 100, 100));
    }
}
