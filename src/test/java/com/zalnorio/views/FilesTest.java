package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.filemanager.DefaultCollection;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FileWriter;
import com.zalnorio.utils.Storage;
import com.zalnorio.viewers.ImageViewerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The file manager as a user reaches it: the browser menu's Files item, and a finished download's folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private Home home;

    @Before
    public void startTheApp() {
        // Background work (the search index, extraction) runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Started from the launch intent, as the launcher would start it.
        home = Host.startHome(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 8x8 RGB PNG, so thumbnails and BitmapFactory can decode it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A finished download, handed to FileWriter as DownloadService hands it (folder -1: its type's default). */
    public static FFile download(Context context, String name, String mime, byte[] content, int folder) throws Exception {
        // The content goes to a temp file in the cache first, since FileWriter.write takes its
        // source as a path.
        File temp = File.createTempFile("download", null, context.getCacheDir());
        Files.write(temp.toPath(), content);
        return FileWriter.write(context, name, temp.getPath(), mime, true, folder);
    }

    private FilesActivity openFiles() {
        // Reached as a user does: the browser's menu, then the Files item in its popup.
        home.getFragBrowser().getView().findViewById(R.id.showMenu).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_files).performClick();
        return Host.startNext(home, FilesActivity.class);
    }

    /** Each row's name with its count or size, or the text of an archive's row. */
    private static List<String> rows(ListView list) {
        // getView with no recycled view builds each row fresh, so rows that are off screen are
        // read too.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.file_item_name);
            // An archive entry's row has no name view, so its item's text is used instead.
            rows.add(name == null ? list.getAdapter().getItem(i).toString()
                    : name.getText() + " / " + ((TextView) row.findViewById(R.id.file_item_info)).getText());
        }
        return rows;
    }

    private static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Types the text (if any) into the dialog on screen and presses OK. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null leaves the dialog untouched, for confirmations that have no name field.
        if (text != null)
            ((EditText) dialog.findViewById(R.id.new_folder_name)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theFilesItemShowsTheCollectionsWithTheirCountsAndThumbnails() throws Exception {
        FFile cat = download(home, "cat.png", "image/png", png(), -1);
        download(home, "notes.txt", "text/plain", "hello".getBytes(), -1);
        // A protected picture is not counted.
        download(home, "secret.png", "image/png", png(), -1).setProtected(true);

        FilesActivity files = openFiles();
        ListView list = (ListView) files.findViewById(R.id.list_folders);
        // Images counts 1 because the protected picture is left out. The order is Audio,
        // Documents, Images, Archives, Videos, so position 2 below is Images.
        assertEquals(Arrays.asList("Audio / 0 files", "Documents / 1 file", "Images / 1 file", "Archives / 0 files",
                "Videos / 0 files"), rows(list));

        // A collection opens in the folder screen: its default folder shows the first picture's thumbnail.
        list.performItemClick(null, 2, 0);
        // Starts the screen the collection tap launched.
        ListView images = (ListView) Host.startNext(files, FileManagerActivity.class).findViewById(R.id.folder_list);
        assertEquals(Arrays.asList("Default / 1 file"), rows(images));
        ImageView icon = (ImageView) images.getAdapter().getView(0, null, images).findViewById(R.id.file_item_icon);
        // The collection's own icon is a picture too, so the shown one is compared with the thumbnail.
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(cat.getThumbPath())));
    }

    @Test
    public void inAFolderTheUserMakesAFolderRenamesMovesAndDeletes() throws Exception {
        FFile cat = download(home, "cat.png", "image/png", png(), -1);
        // Each screen, turned, is made anew with its one list.
        ActivityController<FilesActivity> filesScreen = Robolectric.buildActivity(FilesActivity.class,
                new Intent(home, FilesActivity.class)).setup().recreate();
        // One child means recreating the screen did not add the list twice.
        assertEquals(1, ((ViewGroup) filesScreen.get().findViewById(R.id.main)).getChildCount());
        ((ListView) filesScreen.get().findViewById(R.id.list_folders)).performItemClick(null, 2, 0);
        filesScreen.pause().stop();
        // The folder screen is built from the intent the Files screen started, then recreated too.
        ActivityController<FileManagerActivity> folderScreen = Robolectric.buildActivity(FileManagerActivity.class,
                shadowOf(filesScreen.get()).getNextStartedActivity()).setup().recreate();
        FileManagerActivity screen = folderScreen.get();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.main)).getChildCount());
        ListView list = (ListView) screen.findViewById(R.id.folder_list);

        click(screen, R.id.folder_new);
        answer("Trips");
        assertEquals(Arrays.asList("Default / 1 file", "Trips / 0 files"), rows(list));

        // Opens Default, turns on selection, then selects the picture.
        list.performItemClick(null, 0, 0);
        click(screen, R.id.folder_select);
        list.performItemClick(null, 0, 0);
        click(screen, R.id.folder_rename);
        answer("");
        // An empty name is refused with a toast, and the file keeps its name.
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("cat.png", ((FFile) list.getAdapter().getItem(0)).getName());
        click(screen, R.id.folder_rename);
        answer("kitty");
        // The new name is taken as typed; no extension is added back.
        assertEquals("kitty", ((FFile) list.getAdapter().getItem(0)).getName());

        click(screen, R.id.folder_select);
        list.performItemClick(null, 0, 0);
        click(screen, R.id.folder_move);
        AlertDialog move = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The move dialog lists target folders, with Trips first.
        assertEquals("Trips", move.getListView().getAdapter().getItem(0));
        shadowOf(move).clickOnItem(0);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        screen.onBackPressed();
        // Back leaves the now-empty Default for the folder list, where the count has moved to
        // Trips.
        assertEquals(Arrays.asList("Default / 0 files", "Trips / 1 file"), rows(list));

        // Deleting two folders is called off; the confirmation then counts the one left selected.
        click(screen, R.id.folder_new);
        answer("Pets");
        click(screen, R.id.folder_select);
        // The rows now read Default, Pets, Trips, so 1 is Pets and 2 is Trips.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        click(screen, R.id.folder_delete);
        assertEquals("Delete 2 items?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling keeps the selection, so the next tap deselects Pets and leaves only Trips
        // selected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.performItemClick(null, 1, 0);
        click(screen, R.id.folder_delete);
        assertEquals("Delete 1 item?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(null);
        assertEquals(Arrays.asList("Default / 0 files", "Pets / 0 files"), rows(list));
        // Deleting Trips removed the picture's file along with it.
        assertFalse(new File(cat.getFullPath()).exists());

        // Back on the Files screen: the collections again, not the folder screen anew.
        folderScreen.pause().stop().destroy();
        // The Files screen returns from the stack, and nothing may start the folder screen again.
        filesScreen.restart().resume();
        idle();
        assertNull(shadowOf(filesScreen.get()).getNextStartedActivity());
        // The Images count drops to 0 after the delete.
        assertEquals("Images / 0 files", rows((ListView) filesScreen.get().findViewById(R.id.list_folders)).get(2));
    }

    @Test
    public void aDownloadedSongGetsItsLengthFromAPlayerThatIsThenReleased() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports 125,400 ms, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125400, 0));
        FFile track = download(home, "track.mp3", "audio/mpeg", new byte[1000], -1);
        idle();
        // 125,400 ms is stored as 125 whole seconds.
        assertEquals(125, FFile.Manager.getInstance().findFileById(track.getId()).getDuration());
        assertEquals(1, players.size());
        // Exactly one player was made, and it ended in END, which means it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** An MP3 file (MPEG-1 layer III frames of 417 bytes) under an ID3v2 tag. */
    static String song(File dir, String title) throws Exception {
        // Each frame header is FF FB 90: MPEG-1 layer III, no CRC, 128 kbit/s, 44.1 kHz, no
        // padding. That gives 144 * 128000 / 44100 = 417 bytes per frame, repeated 20 times back
        // to back.
        byte[] frames = new byte[417 * 20];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        File plain = File.createTempFile("plain", ".mp3", dir);
        Files.write(plain.toPath(), frames);
        Mp3File mp3 = new Mp3File(plain.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist("Beatles");
        tag.setAlbum("Revolver");
        mp3.setId3v2Tag(tag);
        // The tagged copy is saved beside the plain file under a new name, and its path is
        // returned.
        String tagged = plain.getPath() + ".tagged";
        mp3.save(tagged);
        return tagged;
    }

    @Test
    public void theSearchBoxFindsFilesByNameTitleArtistOrAlbumAndAHitOpens() throws Exception {
        FFile cat = download(home, "cat.png", "image/png", png(), -1);
        FFile track = FileWriter.write(home, "track01.mp3", song(home.getCacheDir(), "Yellow Submarine"), "audio/mpeg", true, -1);
        FilesActivity files = openFiles();
        EditText search = (EditText) files.findViewById(R.id.search_box);
        ListView hits = (ListView) files.findViewById(R.id.filemanager_search_results_listview);

        // Covers the file name, part of it, part of the title, and the artist and album in a
        // different case.
        for (String query : new String[]{"track", "track01", "Submar", "beatles", "revolver"}) {
            search.setText(query);
            assertEquals(query, 1, hits.getAdapter().getCount());
            assertEquals(query, track, hits.getAdapter().getItem(0));
        }
        // Back clears the search, and only then closes the screen.
        files.onBackPressed();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, hits.getVisibility());
        assertFalse(files.isFinishing());
        search.setText("cat");
        assertEquals(1, hits.getAdapter().getCount());
        // A hit opens by its type, here the picture in the image viewer.
        hits.performItemClick(null, 0, 0);
        assertEquals(cat, Host.startNext(files, ImageViewerActivity.class).getIntent().getSerializableExtra("file"));
    }

    @Test
    public void theSearchIndexHoldsEveryFieldOfTheFilesThereAreNow() throws Exception {
        FFile cat = download(home, "cat.png", "image/png", png(), -1);
        FFile untitled = FileWriter.write(home, "track02.mp3", song(home.getCacheDir(), null), "audio/mpeg", true, -1);
        FilesActivity files = openFiles();
        EditText search = (EditText) files.findViewById(R.id.search_box);
        ListView hits = (ListView) files.findViewById(R.id.filemanager_search_results_listview);
        // A song without a title is found by its artist and album; the root is never found.
        search.setText("beatles");
        assertEquals(untitled, hits.getAdapter().getItem(0));
        search.setText("revolver");
        assertEquals(untitled, hits.getAdapter().getItem(0));
        search.setText("root");
        assertEquals(0, hits.getAdapter().getCount());

        // A file deleted since the screen was last open is no longer found; one found by two words is listed once.
        files.finish();
        // The index is built when the screen opens, so a file deleted before reopening must drop
        // out.
        assertTrue(cat.delete());
        download(home, "beatles live.png", "image/png", png(), -1);
        files = openFiles();
        ((EditText) files.findViewById(R.id.search_box)).setText("cat");
        assertEquals(0, ((ListView) files.findViewById(R.id.filemanager_search_results_listview)).getAdapter().getCount());
        ((EditText) files.findViewById(R.id.search_box)).setText("beatles live");
        assertEquals(2, ((ListView) files.findViewById(R.id.filemanager_search_results_listview)).getAdapter().getCount());
    }

    /**
     * An entry ending in "/" is a folder and gets no data. Every other entry, readme.txt included,
     * holds a PNG.
     */
    static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/"))
                    out.write(png());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aDownloadedArchiveOpensListsItsEntriesAndExtractsThem() throws Exception {
        FFile photos = download(home, "photos.zip", "application/zip",
                zip("trip/", "trip/beach.png", "trip/night/", "trip/night/moon.png", "readme.txt"), -1);
        // The downloads page opens a finished archive's folder.
        DownloadingFile done = new DownloadingFile();
        done.setUrl(photos.getFullPath());
        done.setStatus(DownloadingFile.COMPLETED);
        // A completed download's URL is the archive's local path, and the archive is the folder's
        // first item.
        home.getFragDownloads().onClickDownloadedFile(done);
        FileManagerActivity screen = Host.startNext(home, FileManagerActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.folder_list);
        assertEquals(photos, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // Inside an archive, folders are listed before files whatever their order in the zip.
        assertEquals(Arrays.asList("trip/", "readme.txt"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("night/", "beach.png"), rows(list));

        for (boolean space : new boolean[]{false, true}) {
            // The first pass has no registered stats and reports no room. The second registers
            // 1000 free blocks for the temp folder.
            if (space)
                ShadowStatFs.registerStats(Storage.getTempFolder(home), 1000, 1000, 1000);
            click(screen, R.id.folder_select);
            // Selects night/ and beach.png. Extracting the folder brings out moon.png, so 2 files
            // come out.
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 1, 0);
            click(screen, R.id.folder_extract);
            assertEquals(space ? "2 files extracted" : "Not enough free space for this file", ShadowToast.getTextOfLatestToast());
        }
        List<String> images = new ArrayList<>();
        // Extracted pictures land in the Images collection's default folder.
        for (FFile f : FFile.Manager.getInstance().findFileById(DefaultCollection.IMAGE.id()).ls(false, false))
            images.add(f.getName());
        assertEquals(Arrays.asList("beach.png", "moon.png"), images);
    }
}
