package com.zalnorio.utils.archive;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> names(List<Entry> entries) {
        List<String> names = new ArrayList<>();
        for (Entry e : entries)
            names.add(e.getFullName());
        return names;
    }

    @Test
    public void listsFoldersBeforeFilesCountsAndExtracts() throws Exception {
        File zipFile = folder.newFile("songs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String name : new String[]{"album/", "album/one.mp3", "album/cd2/", "album/cd2/two.mp3", "notes.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/"))
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        Archive archive = new Archive(zipFile.getPath(), "application/zip");

        List<Entry> root = archive.getRootDir();
        assertEquals(java.util.Arrays.asList("album/", "notes.txt"), names(root));
        Entry album = root.get(0);
        assertEquals(java.util.Arrays.asList("album/cd2/", "album/one.mp3"), names(archive.getDir(album)));
        assertEquals(3, archive.countFiles(root));
        assertEquals(album, archive.getParent(archive.getDir(album).get(0)));

        File target = new File(folder.getRoot(), "one.mp3");
        archive.extract(archive.getDir(album).get(1), target.getPath());
        assertEquals("album/one.mp3", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test(expected = UnsupportedArchiveException.class)
    public void refusesOtherMimeTypes() throws Exception {
        new Archive(folder.newFile("a.7z").getPath(), "application/x-7z-compressed");
    }
}
