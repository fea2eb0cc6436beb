package com.zalnorio.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.filemanager.FileWriter;
import com.zalnorio.utils.Storage;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;
import com.zalnorio.views.adapters.FileManagerAudioListAdapter;
import com.zalnorio.views.adapters.FileManagerListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The folder screen of FileManagerActivity. It lists the folder passed as argument "file" and the
 * folders opened from it, or the entries of a zip archive. In selection mode the activity's
 * dialogs (ids in FragmentFiles) call back newFolder, rename, move and delete.
 */
public class FileManagerFragement extends AbstractFilesFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private FFile.Manager filemanager;
    private FFile start;
    private FFile folder;
    /**
     * Null outside an archive, and also when opening the archive failed; refresh then lists
     * nothing.
     */
    private Archive archive;
    // the archive folder shown, null at the archive's top
    private Entry archiveDir;
    private List<Entry> entries;
    /**
     * Used for folders. entrySelection is used inside an archive. Only the one that isArchive
     * picks is ever in use.
     */
    private final HashSet<FFile> selection = new HashSet<FFile>();
    private final HashSet<Entry> entrySelection = new HashSet<Entry>();
    private boolean selectionMode;
    private TextView title;
    private ListView list;
    private Button selectButton;
    private View newFolderButton;
    private View renameButton;
    private View moveButton;
    private View deleteButton;
    private View extractButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filemanager = FFile.Manager.getInstance(getActivity());
        // The screen's lower bound: back returns false once it is here again.
        start = (FFile) getArguments().getSerializable("file");
        open(start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_manager_folder, container, false);
        title = (TextView) view.findViewById(R.id.folder_title);
        list = (ListView) view.findViewById(R.id.folder_list);
        list.setOnItemClickListener(this);
        selectButton = (Button) view.findViewById(R.id.folder_select);
        newFolderButton = view.findViewById(R.id.folder_new);
        renameButton = view.findViewById(R.id.folder_rename);
        moveButton = view.findViewById(R.id.folder_move);
        deleteButton = view.findViewById(R.id.folder_delete);
        extractButton = view.findViewById(R.id.folder_extract);
        for (View button : new View[]{selectButton, newFolderButton, renameButton, moveButton, deleteButton, extractButton})
            button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // FragmentFiles lists Manager.current() when it resumes and opens this screen again for
        // any folder but the root, so the shared current folder goes back to the root.
        filemanager.cd(filemanager.getRoot());
    }

    private boolean isArchive() {
        // An archive-type folder is listed as a folder; only an archive file is opened as a zip.
        return folder.getType() == FFileType.ARCHIVE && !folder.isDirectory();
    }

    /**
     * Runs from onCreate before the views exist, so it touches no view; callers refresh
     * afterwards.
     */
    private void open(FFile f) {
        folder = f;
        archive = null;
        archiveDir = null;
        selectionMode = false;
        selection.clear();
        entrySelection.clear();
        if (isArchive()) {
            try {
                archive = new Archive(f.getFullPath(), f.getMime());
            } catch (Exception e) {
                // The screen stays on the archive with an empty list rather than failing.
                e.printStackTrace();
                ToastUtils.displayShort(getActivity(), R.string.file_manager_archive_error);
            }
        }
    }

    private void refresh() {
        // Only archive lists use the ListView's own checks; the file adapters draw their own
        // checkboxes from the selection.
        list.setChoiceMode(isArchive() && selectionMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        if (isArchive()) {
            title.setText(archiveDir == null ? folder.toString() : folder.toString() + " > " + archiveDir.getFullName());
            entries = archive == null ? new ArrayList<Entry>() : archiveDir == null ? archive.getRootDir() : archive.getDir(archiveDir);
            ArrayList<String> names = new ArrayList<String>();
            for (Entry e : entries)
                names.add(e.isDirectory() ? e.getDisplayName() + e.getFileSeparator() : e.getDisplayName());
            list.setAdapter(new ArrayAdapter<String>(getActivity(), selectionMode
                    ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
            for (int i = 0; i < entries.size(); i++)
                list.setItemChecked(i, entrySelection.contains(entries.get(i)));
        } else {
            title.setText(folder.toString());
            // ls also makes this folder Manager.current(), whose siblings the move dialog offers.
            ArrayList<FFile> files = folder.ls(false);
            // Audio folders below the category level get the song adapter; the audio category
            // itself uses the plain list.
            list.setAdapter(folder.getType() == FFileType.AUDIO && folder.depth() > 1
                    ? new FileManagerAudioListAdapter(this, files, selection)
                    : new FileManagerListAdapter(this, files, selection));
        }
        updateButtons();
    }

    private void updateButtons() {
        boolean archiveMode = isArchive();
        // Rename needs exactly one item; move and delete need at least one; extract works only
        // inside an archive.
        int selected = archiveMode ? entrySelection.size() : selection.size();
        selectButton.setText(selectionMode ? R.string.file_manager_done : R.string.file_manager_select);
        show(newFolderButton, !archiveMode && !selectionMode);
        show(renameButton, !archiveMode && selected == 1);
        show(moveButton, !archiveMode && selected > 0);
        show(deleteButton, !archiveMode && selected > 0);
        show(extractButton, archiveMode && selected > 0);
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSelectionMode(boolean on) {
        // Switching either way empties both selections, so picks never carry into the next mode.
        selectionMode = on;
        selection.clear();
        entrySelection.clear();
        refresh();
    }

    /**
     * The activity keeps each dialog it has built; removing it first makes the activity build it
     * again for the current selection.
     */
    private void showDialog(int id) {
        getActivity().removeDialog(id);
        getActivity().showDialog(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.folder_select:
                setSelectionMode(!selectionMode);
                break;
            case R.id.folder_new:
                showDialog(FragmentFiles.DIALOG_NEW_FOLDER);
                break;
            case R.id.folder_rename:
                showDialog(FragmentFiles.DIALOG_RENAME);
                break;
            case R.id.folder_move:
                // The move dialog offers the other folders beside this one.
                if (folder.getSiblings(false) == null)
                    ToastUtils.displayShort(getActivity(), R.string.file_manager_no_move_target);
                else
                    showDialog(FragmentFiles.DIALOG_MOVE);
                break;
            case R.id.folder_delete:
                showDialog(FragmentFiles.DIALOG_CONFIRM_DELETE);
                break;
            case R.id.folder_extract:
                extract(entrySelection);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isArchive()) {
            Entry e = entries.get(position);
            if (selectionMode) {
                // The ListView flips the row's check itself; this keeps entrySelection in step
                // with it.
                updateMultipleItemsSelection(archive, e);
            } else if (e.isDirectory()) {
                archiveDir = e;
                refresh();
            } else {
                // A single tap on a file outside selection mode extracts that file alone.
                extract(Collections.singleton(e));
            }
            return;
        }
        FFile f = (FFile) parent.getItemAtPosition(position);
        if (selectionMode) {
            // Redraws the rows so the checkboxes follow the new selection.
            updateMultipleItemsSelection(f);
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        } else if (f.isDirectory() || f.getType() == FFileType.ARCHIVE) {
            open(f);
            refresh();
        } else {
            playFile(f);
        }
    }

    @Override
    public void updateMultipleItemsSelection(FFile file) {
        if (file.isLocked())
            return;
        // remove returns false when the file is absent, so this toggles it.
        if (!selection.remove(file))
            selection.add(file);
        updateButtons();
    }

    @Override
    public void updateMultipleItemsSelection(Archive archive, Entry entry) {
        if (!entrySelection.remove(entry))
            entrySelection.add(entry);
        updateButtons();
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    public HashSet<FFile> getSelection() {
        return selection;
    }

    public void newFolder(String name) {
        if (folder.mkdir(name) == null)
            ToastUtils.displayShort(getActivity(), R.string.file_manager_folder_exists);
        refresh();
    }

    public void rename(String name) {
        // The rename button is shown only when exactly one file is selected.
        FFile f = selection.iterator().next();
        // Songs are shown by their title. A name holds no dot (FFile.isValidName), so the
        // extension the dialog left out goes.
        if (f.getType() == FFileType.AUDIO && f.getTitle() != null)
            f.setTitle(name);
        else
            f.renameTo(name);
        setSelectionMode(false);
    }

    public void move(FFile target) {
        for (FFile f : selection)
            f.move(target);
        setSelectionMode(false);
    }

    public void delete() {
        for (FFile f : selection)
            f.delete();
        setSelectionMode(false);
    }

    /**
     * Back leaves selection mode first, then climbs archive folders and folders up to the one the
     * screen opened with.
     *
     * @return true if the press was consumed
     */
    public boolean onBackPressed() {
        if (selectionMode) {
            setSelectionMode(false);
        } else if (isArchive() && archiveDir != null) {
            archiveDir = archive.getParent(archiveDir);
            refresh();
        } else if (!folder.equals(start)) {
            // open also clears the selection and leaves any archive.
            open(folder.getParent());
            refresh();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Extracts the chosen entries, folders with everything below them, into the file manager's
     * collections of their types, as downloads are added.
     */
    private void extract(Collection<Entry> chosen) {
        // Copied now, because entrySelection is cleared when the task ends and may change before
        // that.
        final ArrayList<Entry> files = new ArrayList<Entry>();
        for (Entry e : chosen) {
            if (e.isDirectory())
                files.addAll(archive.getAllFilesInDir(e));
            else
                files.add(e);
        }
        // Held here, because open sets the field to null if the screen moves on while extracting.
        final Archive source = archive;
        // The application context, since the task can outlive the activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                File temp = Storage.getTempFolder(context);
                int done = 0;
                for (Entry e : files) {
                    // One entry larger than the free space ends the whole run with -1. Entries
                    // already written stay, but the toast reports no count.
                    if (e.getSize() > Storage.getFreeSpace(temp))
                        return -1;
                    try {
                        File out = File.createTempFile("unzip", null, temp);
                        source.extract(e, out.getPath());
                        // Counted only when FileWriter returns a result. A failing entry is logged
                        // and the rest go on.
                        if (FileWriter.write(context, e.getDisplayName(), out.getPath(), FileWriter.getMimeType(e.getDisplayName()), true, -1) != null)
                            done++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return done;
            }

            @Override
            protected void onPostExecute(Integer done) {
                if (done < 0)
                    ToastUtils.display(context, R.string.file_manager_archive_notenoughspace);
                else
                    ToastUtils.display(context, context.getResources().getQuantityString(R.plurals.file_manager_extracted, done, done));
                // The fragment may have been removed meanwhile, and setSelectionMode needs its
                // views.
                if (isAdded())
                    setSelectionMode(false);
            }
        }.execute();
    }
}
