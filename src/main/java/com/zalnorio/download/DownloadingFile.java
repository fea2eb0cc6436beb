/*
 * Holds one download as a Parcelable record: its source URL, display name, type string, total
 * length, percent progress, target folder, on-disk file name and an integer status taken from the
 * constants below. Records pass between components as Parcels through writeToParcel and CREATOR,
 * which must read the values in exactly the order they are written. The shorter full constructor
 * builds the file name from the id, while the longer one keeps a given name, as the database and
 * parcel paths need.
 */
package com.zalnorio.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadingFile implements Parcelable {

    private int id;
    private String fileName;
    private String name;
    private String url;
    private String type;
    private int length;
    private int progress;
    private String parentPath;
    /**
     * Starts at PENDING, so a record built with the no-argument constructor and then filled by
     * setters counts as pending until a status is set.
     */
    private int status = PENDING;

    /**
     * The values do not follow declaration order and skip 3, so code must compare against these
     * constants and not against positions; a stored value outside them gets an empty label from
     * getStatusName.
     */
    public static final int PENDING = 0;
    public static final int PAUSED = 1;
    public static final int DOWNLOADING = 5;
    public static final int COMPLETED = 2;
    public static final int FAILED = 4;
    public static final int CANCELED = 6;
    public static final int WIFI_ONLY = 7;

    /**
     * Appended to the id to make the default on-disk name, so id 42 becomes "42_dm".
     */
    public static final String SUFFIX = "_dm";

    public DownloadingFile()
    {
    }

    public DownloadingFile(int id, String name, String url, String type, int length,
            int progress, String parentPath, int status, int securityMode) {
        super();
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
        this.length = length;
        this.progress = progress;
        this.parentPath = parentPath;
        this.status = status;

        // The file name is derived here and not passed in; with id 42 this gives "42_dm".
        fileName = id + SUFFIX;
    }

    public DownloadingFile(int id, String name, String url, String type, int length,
            int progress, String parentPath, int status, String fileName, int securityMode) {
        super();
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
        this.length = length;
        this.progress = progress;
        this.parentPath = parentPath;
        this.status = status;
        // Keeps the caller's file name as given, so a name read back from storage or a parcel is
        // not rebuilt from the id.
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns fixed English labels, whereas the adapter uses localized strings for the same codes;
     * a status matching no constant returns the empty string.
     */
    public String getStatusName()
    {
        String statusName = "";
        if(status == DownloadingFile.PENDING)
        {
            statusName = "Pending";
        }
        else if (status == DownloadingFile.PAUSED)
        {
            statusName = "Paused";
        }
        else if (status == DownloadingFile.DOWNLOADING)
        {
            statusName = "Downloading";
        }
        else if (status == DownloadingFile.CANCELED)
        {
            statusName = "Canceled";
        }
        else if (status == DownloadingFile.COMPLETED)
        {
            statusName = "Done";
        }
        else if (status == DownloadingFile.FAILED)
        {
            statusName = "Failed";
        }
        else if (status == DownloadingFile.WIFI_ONLY)
        {
            statusName = "Wifi only";
        }
        return statusName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(url);
        out.writeString(type);
        out.writeInt(length);
        out.writeInt(progress);
        out.writeString(parentPath);
        out.writeInt(status);
        // This constant fills the int slot that CREATOR reads as securityMode; removing it would
        // shift every later read, so fileName would come back wrong.
        out.writeInt(1);
        out.writeString(fileName);
    }

    public static final Parcelable.Creator<DownloadingFile> CREATOR = new Parcelable.Creator<DownloadingFile>() {
        public DownloadingFile createFromParcel(Parcel source) {
            int id = source.readInt();
            String name = source.readString();
            String url = source.readString();
            String type = source.readString();
            int length = source.readInt();
            int progress = source.readInt();
            String parentPath = source.readString();
            int status = source.readInt();
            // Consumes the int slot written as 1, so that the next readString lands on fileName.
            int securityMode = source.readInt();
            String fileName = source.readString();

            // Uses the constructor that takes fileName, so the parceled name survives instead of
            // being rebuilt as id plus SUFFIX.
            return new DownloadingFile(id, name, url, type, length, progress, parentPath, status,
                    fileName, securityMode);

        }

        public DownloadingFile[] newArray(int size) {
            return new DownloadingFile[size];
        }
    };

    @Override
    public String toString() {
        // fileName is left out of the text, so two records that differ only in file name print the
        // same.
        return "DownloadingFile [id=" + id + ", name=" + name + ", url=" + url + ", type=" + type
                + ", length=" + length + ", progress=" + progress + ", parentPath=" + parentPath
                + ", status=" + status + "]";
    }

}
