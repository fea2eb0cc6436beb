package com.zalnorio.views;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the file screens. The list adapters ask it whether rows show their selection boxes and
 * report each box the user ticks or clears; both screens open a tapped file with playFile.
 */
public abstract class AbstractFilesFragment extends Fragment {

    /**
     * Called on every box the user ticks or clears for a plain file.
     */
    public abstract void updateMultipleItemsSelection(FFile file);

    /**
     * The same as the other form, for an entry inside an archive.
     */
    public abstract void updateMultipleItemsSelection(Archive archive, Entry entry);

    /**
     * The adapters call this to decide whether rows show their selection boxes.
     */
    public abstract boolean isSelectionMode();

    public void  playFile(FFile file) {
        if (file.getType() == FFileType.AUDIO) {
            // The whole parent folder is passed to the player as a playlist, and current is the
            // index of the tapped file within it. files.get(0) exists because the folder contains
            // at least the tapped file.
            ArrayList<FFile> files = file.getParent().ls(false, false);

            ArrayList<Song> songs = new ArrayList<Song>(files.size());
            for(FFile f : files)
            {
                songs.add(new Song(f));
            }

            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
            intent.putExtra("songs", songs);
            // indexOf gives -1 when the file is not in the list, and the player treats that as 0.
            intent.putExtra("current", files.indexOf(file));
            // The playlist is named after the parent folder.
            intent.putExtra("collectionName", files.get(0).getParent().getName());
            startActivity(intent);
        } else if (file.getType() == FFileType.IMAGE) {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("file", file);
            startActivity(intent);
        }
        else if(file.getType() == FFileType.VIDEO) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("file", file);
            startActivity(intent);
        } else if (file.getType() == FFileType.ARCHIVE) {
            // An archive opens in FileManagerActivity to browse its entries.
            Intent intent = new Intent(getActivity(), FileManagerActivity.class);
            intent.putExtra("file", file);
            startActivity(intent);
        }
        else {
            // Unhandled types go to any external app that accepts the file's MIME type through
            // ACTION_VIEW.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(file.getFullPath()));
            i.setDataAndType(uri, file.getMime());
            startActivity(i);
        }
    }
}
