package com.zalnorio.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnorio.Host;
import com.zalnorio.views.FilesTest;
import com.zalnorio.views.Home;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The file database's tree, as the app's start makes it and the folder screen changes it. */
@RunWith(RobolectricTestRunner.class)
public class FFileTest {

    private Home home;
    private FFile.Manager files;

    @Before
    public void firstRun() {
        // Starting Home from the launcher intent is the first run that builds the collections this
        // class checks.
        home = Host.startHome(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        files = FFile.Manager.getInstance();
    }

    @Test
    public void theFirstRunMakesLockedCollectionsInWeightOrderEachWithItsDefaultFolder() {
        FFile root = files.getRoot();
        assertTrue(root.isRoot() && root.isLocked() && root.isDirectory());
        List<String> names = new ArrayList<>();
        // Sorted by weight ascending, so the expected names follow weights 1 to 5.
        for (FFile collection : root.ls(false, FFileDB.WEIGHT, FFile.Sort.ASC)) {
            names.add(collection.getName() + " " + collection.getWeight());
            assertEquals(1, collection.depth());
            // Each collection's default folder is its first listed child.
            FFile defaultFolder = collection.ls(false).get(0);
            assertEquals(DefaultCollection.get(collection.getType()).id(), defaultFolder.getId());
            assertEquals(collection.getType(), defaultFolder.getType());
            assertEquals(Integer.valueOf(0), defaultFolder.getWeight());
            // The app's own folders stay as they are.
            for (FFile locked : new FFile[]{collection, defaultFolder}) {
                assertTrue(locked.isLocked());
                // Every change to a locked item reports false instead of throwing.
                assertFalse(locked.renameTo("Other"));
                assertFalse(locked.setWeight(9));
                assertFalse(locked.move(root));
                assertFalse(locked.delete());
            }
        }
        assertEquals(Arrays.asList("Audio 1", "Documents 2", "Images 3", "Archives 4", "Videos 5"), names);
    }

    @Test
    public void onALaterStartAnItemMadeWithoutAParentGoesUnderTheRoot() {
        Host.startHome();
        // The parent is null here; the check below expects the item under the root.
        FFile notes = new FFile(null, "Notes", null, true, null, null, FFileType.DOCUMENT).create();
        assertTrue(FFile.Manager.getInstance().getRoot().ls(false).contains(notes));
    }

    @Test
    public void aFolderMovesAndIsDeletedWithEverythingBelowIt() throws Exception {
        FFile images = files.findFileById(DefaultCollection.IMAGE.id());
        FFile videos = files.findFileById(DefaultCollection.VIDEO.id());
        FFile trips = images.mkdir("Trips");
        // A second folder with the same name in the same place is refused with null.
        assertNull(images.mkdir("Trips"));
        FFile night = trips.mkdir("Night");
        FFile beach = FilesTest.download(home, "beach.png", "image/png", FilesTest.png(), trips.getId());
        FFile notes = FilesTest.download(home, "notes.txt", "text/plain", "a list".getBytes(), night.getId());
        FFile list = FilesTest.download(home, "list.txt", "text/plain", "a list".getBytes(), night.getId());
        // A name containing a dot is refused.
        assertFalse(trips.renameTo("a.b"));
        assertTrue(trips.renameTo("Summer trip"));

        // A folder cannot move into a file.
        assertFalse(trips.move(beach));
        assertTrue(trips.move(videos));
        // These are the default folders, not the collections. The 3 matches the three downloaded
        // files now below Videos; Images has none left.
        assertEquals(3, videos.count(false));
        assertEquals(0, images.count(false));
        // Depth 5 is the Videos collection (1), its default folder (2), "Summer trip" (3), Night
        // (4), and the file (5).
        assertEquals(5, files.findFileById(list.getId()).depth());

        // Deleting the folder removes everything below it, including files on disk and thumbnails.
        assertTrue(files.findFileById(trips.getId()).delete());
        // The counts the Files screen shows, loaded after these changes
        assertEquals(0, videos.getParent().rootCount(false, true));
        assertEquals(0, images.getParent().rootCount(false, true));
        for (FFile gone : new FFile[]{trips, night, beach, notes, list}) {
            assertNull(files.findFileById(gone.getId()));
            assertFalse(new File(gone.getFullPath()).exists());
        }
        assertFalse(new File(beach.getThumbPath()).exists());
        // That leaves 11: the root, 5 collections and their 5 default folders.
        assertEquals(11, files.getAll().size());
        assertEquals(videos, files.current());
    }
}
