package com.zalnorio.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FileWriter;
import com.zalnorio.views.FileManagerActivity;
import com.zalnorio.views.FilesActivity;
import com.zalnorio.views.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /** What a finished download does with the file: FileWriter puts it into its type's default folder. */
    static FFile download(Home home, String name, String mime, byte[] content) throws IOException {
        File temp = new File(home.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(temp);
        out.write(content);
        out.close();
        // FileWriter.write takes the path of a file that already exists, so the content is first
        // written to the cache dir under the same name.
        return FileWriter.write(home, name, temp.getPath(), mime, true, -1);
    }

    /** From the browser menu, Files, the category, its default folder, and a tap on the file; returns the folder screen. */
    static FileManagerActivity openInFiles(Home home, String category, String file) {
        home.findViewById(R.id.showMenu).performClick();
        // The menu is a popup window outside the activity's view tree, so it is reached through
        // the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_files).performClick();
        FilesActivity files = Host.startNext(home, FilesActivity.class);
        tap((ListView) files.findViewById(R.id.list_folders), category);
        FileManagerActivity folder = Host.startNext(files, FileManagerActivity.class);
        ListView list = (ListView) folder.findViewById(R.id.folder_list);
        tap(list, "Default");
        tap(list, file);
        return folder;
    }

    /**
     * Rows are matched by name, not position. A missing name fails the test with that name.
     */
    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((FFile) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                // Lets the work posted by the click run, such as starting the next screen, before
                // the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail(name + " is not listed");
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Whether the page of that path shows its decoded picture, of that width, instead of the placeholder. */
    private static boolean pageShows(ImageViewerActivity viewer, String path, int width) {
        // The pager keeps neighbouring pages alive, so the page is picked by its path, not by
        // position.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments())
            if (page instanceof ImageViewerActivity.ImageFragment && path.equals(((ImageViewerActivity.ImageFragment) page).path)) {
                Drawable shown = ((ImageView) page.getView()).getDrawable();
                // Checking the width ties the drawable to the decoded picture (40 or 24 px here),
                // not to any other bitmap the view could hold.
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == width;
            }
        return false;
    }

    /** A finger drawn across the pager from x to x. */
    private static void swipe(ViewPager pager, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // Steps are 20 px each, and the loop ends only when x equals toX exactly. The distance
        // must therefore be a multiple of 20, or x passes toX and never stops.
        for (int x = fromX; x != toX; x += Integer.signum(toX - fromX) * 20) {
            // Event times come from SystemClock.uptimeMillis, which idleFor advances. Waiting 10
            // ms per step gives the pager a real speed to fling with.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 100, 0));
        // One second lets the settle scroll finish before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTappedImageShowsAmongItsFolderAndSwipesToTheOthers() throws Exception {
        Home home = Host.startHome();
        download(home, "a.png", "image/png", png(40, 30));
        FFile b = download(home, "b.png", "image/png", png(40, 30));
        FFile c = download(home, "c.png", "image/png", png(40, 30));

        ImageViewerActivity viewer = Host.startNext(openInFiles(home, "Images", "b.png"), ImageViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        TextView name = (TextView) viewer.findViewById(R.id.imageName);
        Gallery gallery = (Gallery) viewer.findViewById(R.id.gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", name.getText().toString());
        assertEquals(1, gallery.getSelectedItemPosition());
        assertTrue(Host.await(() -> pageShows(viewer, b.getFullPath(), 40)));

        // A right-to-left swipe moves to the next page, from index 1 to 2.
        swipe(pager, pager.getWidth() - 20, 20);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c.png", name.getText().toString());
        assertEquals(2, gallery.getSelectedItemPosition());
        assertTrue(Host.await(() -> pageShows(viewer, c.getFullPath(), 40)));

        // Brought back after Android ended the app's process, the viewer still shows its picture.
        Host.freshProcess();
        // The viewer is rebuilt from its first intent, so it comes back on b.png, the tapped file,
        // not on c.png reached by swiping.
        ImageViewerActivity back = Robolectric.buildActivity(ImageViewerActivity.class, viewer.getIntent()).setup().get();
        assertEquals("b.png", ((TextView) back.findViewById(R.id.imageName)).getText().toString());
    }

    @Test
    public void anImageLinkOpenedInTheBrowserShows() throws Exception {
        final byte[] picture = png(24, 16);
        // Port 0 lets the system pick a free port, which is read back for the URL. A backlog of 0
        // uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The exact length is sent, so the body goes out with a Content-Length header
                // instead of chunked.
                exchange.sendResponseHeaders(200, picture.length);
                exchange.getResponseBody().write(picture);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
            Home home = Host.startHome();
            NoZoomControllWebView web = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
            // The listener is called directly, as the WebView would call it when a link turns out
            // to be a file.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", null, "image/png", picture.length);
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.media_popup_open).performClick();

            ImageViewerActivity viewer = Host.startNext(home, ImageViewerActivity.class);
            assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
            // A picture opened from a link is titled with its URL.
            assertEquals(url, ((TextView) viewer.findViewById(R.id.imageName)).getText().toString());
            assertTrue(Host.await(() -> pageShows(viewer, url, 24)));

            // Share, the header's last button, hands on the picture's address as text, not as a stream.
            ViewGroup header = (ViewGroup) viewer.findViewById(R.id.castbox_icon).getParent();
            header.getChildAt(header.getChildCount() - 1).performClick();
            // Sharing goes through a chooser, and the share intent itself travels inside the
            // chooser's EXTRA_INTENT.
            Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
            assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // Runs in finally so the server and its port are released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
