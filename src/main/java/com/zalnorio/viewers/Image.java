package com.zalnorio.viewers;

import com.zalnorio.filemanager.FFile;

/**
 * One picture of the image viewer: the name shown in its header, the path of the full image and
 * the path of its thumbnail (local paths, or the same URL for a remote image).
 */
public class Image {
    private String name;
    private String path;
    private String thumbnailPath;

    /**
     * Built from a local file; a remote image uses the three-string constructor with the URL as
     * both paths.
     */
    public Image(FFile file) {
        this(file.getName(), file.getFullPath(), file.getThumbPath());
    }

    public Image(String name, String path, String thumbnailPath) {
        this.name = name;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
