/*
 * A file entry that also records whether it is the song now playing, and gives its duration in
 * milliseconds.
 */
package com.zalnorio.viewers;

import android.graphics.Bitmap;

import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;

public class Song extends FFile {
    private boolean isPlaying;

    public Song() {
    }

    public Song(Integer parent, String name, String path, boolean folder, boolean locked, boolean protection, Bitmap thumbnail, FFileType type) {
        super(parent, name, path, folder, thumbnail, "", type);
        setLocked(locked);
        setProtected(protection);
    }

    public Song(FFile file) {
        super(file);
    }

    public int getDurationMilliSeconds() {
        // Multiplies getDuration by 1000, so 215 becomes 215000; int arithmetic overflows for
        // values above 2147483.
        return getDuration() * 1000;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

}
