package com.zalnorio.videofeed;

/**
 * One row of the video feed. The no-argument form is the placeholder of an ad row, whose path is
 * null.
 */
public class VideoFeed {
    /**
     * The values of type. The no-argument placeholder keeps type 0, which equals LOCAL_FILE.
     */
    public static final int LOCAL_FILE = 0;
    public static final int REMOTE_FILE = 1;

    private String name;
    private String path;
    private String thumbnailPath;
    private int type;

    public VideoFeed() {
    }

    public VideoFeed(String name, String path, String thumbnailPath, int type) {
        this.name = name;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.type = type;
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

    public int getType() {
        return type;
    }
}
