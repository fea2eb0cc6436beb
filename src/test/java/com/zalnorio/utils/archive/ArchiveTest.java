package com.zalnorio.utils.archive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(expected = UnsupportedArchiveException.class)
    public void refusesOtherMimeTypes() throws Exception {
        // The file is empty; the MIME type alone is enough to be refused.
        new Archive(folder.newFile("a.7z").getPath(), "application/x-7z-compressed");
    }
}
