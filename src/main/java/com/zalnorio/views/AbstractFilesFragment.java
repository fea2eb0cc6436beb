package com.zalnorio.views;

import android.support.v4.app.Fragment;

import com.zalnorio.filemanager.FFile;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;

/**
 * Base of the file screens. The list adapters ask it whether rows show their selection boxes and
 * report each box the user ticks or clears.
 */
public abstract class AbstractFilesFragment extends Fragment {

    public abstract void updateMultipleItemsSelection(FFile file);

    public abstract void updateMultipleItemsSelection(Archive archive, Entry entry);

    public abstract boolean isSelectionMode();
}
