package com.zalnorio.filemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FFileTypeTest {

    @Test
    public void mimeTypesAndExtensionsMapToTheirCategories() {
        assertEquals(FFileType.IMAGE, FFileType.getFileType("image/jpeg"));
        assertEquals(FFileType.VIDEO, FFileType.getFileType("video/mp4"));
        assertEquals(FFileType.AUDIO, FFileType.getFileType("audio/aac"));
        // A MIME type with parameters is not matched.
        assertEquals(FFileType.UNKNOWN, FFileType.getFileType("text/html; charset=utf-8"));
        // A null type gives UNKNOWN rather than an exception.
        assertEquals(FFileType.UNKNOWN, FFileType.getFileType(null));

        assertEquals(FFileType.ARCHIVE, FFileType.getFileTypeFromExtension("zip"));
        assertEquals(FFileType.UNKNOWN, FFileType.getFileTypeFromExtension("exe"));
    }
}
