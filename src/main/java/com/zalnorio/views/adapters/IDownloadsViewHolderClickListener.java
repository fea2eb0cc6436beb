package com.zalnorio.views.adapters;

import com.zalnorio.download.DownloadingFile;

/**
 * Events from the rows of DownloadsRecyclerViewAdapter.
 */
public interface IDownloadsViewHolderClickListener {
    /**
     * Receives the file of the row that was tapped.
     */
    void onClickDownloadedFile(DownloadingFile downloadingFile);

    /**
     * Carries no argument: the listener only learns that an entry left the list.
     */
    void onDeleteFromList();
}
