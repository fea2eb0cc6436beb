/*
 * Shows a file browser fragment for the file passed in the launching intent and builds the four
 * dialogs that the fragment asks for by id: new folder, rename, move and delete confirmation. Each
 * dialog's button handler reads the user's input and calls back into the one fragment held in
 * fileManagerFragement, so onCreate must set that field before any dialog is built. Dialogs come
 * from Activity's managed dialog API, which caches each one after its first build. removeDialogs
 * drops them so the next request rebuilds them from current data. Back presses go to the fragment
 * first, and on each resume a stored preference decides whether a passcode check is required.
 */
package com.zalnorio.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.utils.ToastUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FileManagerActivity extends SessionFragmentActivity {

    public static final String TAG = FileManagerActivity.class.getSimpleName();

    /**
     * The fragment that every dialog handler and onBackPressed call into. onCreate either creates
     * it or finds the one restored in R.id.main.
     */
    private FileManagerFragement fileManagerFragement;

    /**
     * Read on every onResume, so a change to the lock setting made elsewhere takes effect when the
     * user returns here.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // Enter animation; onBackPressed sets the matching exit animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // start with the file passed in the intent
        FFile file = (FFile) getIntent().getExtras().get("file");

        // Added on the first onCreate (a recreated activity gets it back from the saved state), so
        // every later dialog handler goes through this field, and it must be set before any
        // dialog is shown.
        if (savedInstanceState == null) {
            // The intent's file travels to the fragment as a serializable argument, so the
            // fragment can read it again after it is recreated.
            fileManagerFragement = new FileManagerFragement();
            Bundle bundle = new Bundle();
            bundle.putSerializable("file", file);
            fileManagerFragement.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main, fileManagerFragement);
            transaction.commit();
        } else {
            // On recreation the framework has already re-added the fragment, so it is looked up by
            // container id rather than created a second time.
            fileManagerFragement = (FileManagerFragement) getSupportFragmentManager().findFragmentById(R.id.main);
        }

        // login preference
        prefs = this.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);

        // tracker
        DMApplication application = (DMApplication) getApplication();
        Tracker tracker = application.getTracker();

        // send screen view
        tracker.setScreenName("File system");
        // The screen name is set on the tracker before the hit is built, so this screen-view hit
        // carries it.
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        // The login activity is chosen before super.onResume() runs: a passcode check when
        // passcodeLock is true, none otherwise.
        if (prefs.getBoolean("passcodeLock", false)) {
            setLoginActivity(new CheckPasscodeActivity());
        } else {
            setLoginActivity(null);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null only if an id matches no case and the base class also returns null.
        Dialog retDialog = null;
        switch (id) {
            case FragmentFiles.DIALOG_NEW_FOLDER: {
                // dialog for new folder creation
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                final View newFolderLayout = factory.inflate(R.layout.dialog_new_folder, null);
                final EditText folderEntry = (EditText) newFolderLayout.findViewById(R.id.new_folder_name);
                // A rebuilt dialog therefore always opens with an empty field.
                folderEntry.setText("");
                folderEntry.requestFocus();

                retDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.new_folder_dialog_title)
                        .setView(newFolderLayout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DMApplication.showKeyboard(folderEntry, true);

                                String folderName = folderEntry.getText().toString();

                                // On an invalid name only a toast is shown. removeDialogs below
                                // runs on both outcomes, so the next request starts fresh.
                                if (!FFile.isValidName(folderName)) {
                                    ToastUtils.displayShort(getApplicationContext(),  R.string.file_manager_name_cannot_be_empty);
                                }  else {
                                    System.out.println("homeFilesFragement=" + fileManagerFragement);
                                    System.out.println("folderEntry=" + folderEntry);
                                    System.out.println("folderEntry.getText()=" + folderEntry.getText());

                                    fileManagerFragement.newFolder(folderEntry.getText().toString());

                                    DMApplication.showKeyboard(folderEntry, false);
                                }

                                // Drops the cached dialogs so that showing one again calls
                                // onCreateDialog and reads current state.
                                removeDialogs();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DMApplication.showKeyboard(folderEntry, false);
                                removeDialogs();
                            }
                        })
                        .create();
                // The keyboard is requested once the dialog window is shown, when the field can
                // receive input.
                retDialog.setOnShowListener(new Dialog.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        DMApplication.showKeyboard(folderEntry, true);
                    }
                });
                break;
            }
            case FragmentFiles.DIALOG_RENAME: {
                // dialog for item rename
                LayoutInflater renameFactory = LayoutInflater.from(this);
                final View renameLayout = renameFactory.inflate(R.layout.dialog_new_folder, null);
                final EditText renameText = (EditText) renameLayout.findViewById(R.id.new_folder_name);
                // The selection must hold at least one item, or iterator().next() throws
                // NoSuchElementException. With several items, the first one the iterator returns
                // supplies the prefilled name.
                FFile file = fileManagerFragement.getSelection().iterator().next();
                String title;

                // Audio items are prefilled from their title, and every other type from its file
                // name.
                if (file.getType() == FFileType.AUDIO) {
                    title = file.getTitle();
                } else {
                    title = file.getName();
                }

                String nameNoExt = "";
                if (title != null) {
                    try {
                        // A file name loses only its extension, so "song.live.mp3" becomes
                        // "song.live"; a song's title, a name without a dot, or a null title, is
                        // used as it is or left empty.
                        String[] text = title.trim().split("\\.");
                        // A name that starts with a dot, such as ".hidden", splits into two parts,
                        // so lastIndexOf gives 0 and the field is prefilled empty. "notes." splits
                        // into one part because trailing empty strings are dropped, so it is kept
                        // whole.
                        if (text.length > 1 && file.getType() != FFileType.AUDIO) {
                            nameNoExt = title.trim().substring(0, title.trim().lastIndexOf("."));
                        } else {
                            nameNoExt = title;
                        }
                    } catch (Exception e) {
                        // On any exception nameNoExt keeps its empty value.
                        e.printStackTrace();
                    }
                }
                renameText.setText(nameNoExt);
                // Selecting all lets typing replace the suggested name at once.
                renameText.selectAll();
                    
                retDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.rename_dialog_title)
                        .setView(renameLayout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The name is trimmed before it is validated and used, so
                                // surrounding spaces never reach rename.
                                String name = renameText.getText().toString().trim();

                                // An invalid name shows only the toast; removeDialogs runs only
                                // after a successful rename.
                                if (!FFile.isValidName(name)) {
                                    ToastUtils.displayShort(getApplicationContext(), R.string.file_manager_name_cannot_be_empty);
                                } else {
                                    fileManagerFragement.rename(name);

                                    DMApplication.showKeyboard(renameText, false);

                                    // The confirmation text is formatted with the new, trimmed
                                    // name.
                                    String confirmMessage = getResources().getString(R.string.file_manager_rename_confirmation, name);
                                    ToastUtils.display(getApplicationContext(), confirmMessage);
                                    removeDialogs();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DMApplication.showKeyboard(renameText, false);
                                removeDialogs();
                            }
                        })
                        .create();
                retDialog.setOnShowListener(new Dialog.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        DMApplication.showKeyboard(renameText, true);
                    }
                });
                break;
            }
            case FragmentFiles.DIALOG_MOVE: {
                // This one list feeds both the displayed names and the click handler, so a clicked
                // position maps to the folder shown there.
                final ArrayList<FFile> folders = FFile.Manager.getInstance(this, null).current().getSiblings(false);
                retDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.move_dialog_title)
                        .setItems(getFoldersNamesArray(folders), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the array built by getFoldersNamesArray
                                // from the same list in the same order.
                                FFile folderSelected = folders.get(which);
                                fileManagerFragement.move(folderSelected);
                                removeDialogs();
                            }
                        })
                        .create();
                break;
            }
            case FragmentFiles.DIALOG_CONFIRM_DELETE: {
                // dialog for removal confirmation
                LayoutInflater deleteFactory = LayoutInflater.from(this);
                final View confirmDeleteLayout = deleteFactory.inflate(R.layout.dialog_confirm_delete, null);
                // The selection size picks the plural form and is then filled into it. For 3 items
                // in English, getQuantityString returns the "other" pattern, and String.format
                // puts 3 into it.
                int count = fileManagerFragement.getSelection().size();
                String message = getResources().getQuantityString(R.plurals.file_manager_delete_are_you_sure, count);
                // getQuantityString called without format arguments returns the raw pattern, so
                // the count is inserted here.
                message = String.format(message, count);

                retDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.file_manager_delete_are_you_sure_title)
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(confirmDeleteLayout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                fileManagerFragement.delete();
                                removeDialogs();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialogs();
                            }
                        })
                        .create();
                break;
            }
            default:
                // Ids not handled here fall through to the base class.
                retDialog = super.onCreateDialog(id);
                break;
        }
        return retDialog;
    }

    /**
     * Ids 0 to 2 are dropped after use. Id 3 is not removed here, but FileManagerFragement removes
     * each dialog before showing it, so every dialog, the delete count included, is built for the
     * current selection and folder.
     */
    void removeDialogs() {
        removeDialog(FragmentFiles.DIALOG_MOVE);
        removeDialog(FragmentFiles.DIALOG_RENAME);
        removeDialog(FragmentFiles.DIALOG_NEW_FOLDER);
    }

    /**
     * Builds item labels from folder names, keeping list order so that position i matches
     * folders.get(i). An empty list gives an empty array.
     */
    private CharSequence[] getFoldersNamesArray(ArrayList<FFile> folders) {
        CharSequence[] cs = new CharSequence[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            cs[i] = folders.get(i).getName();
        }
        return cs;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first, for example to leave a subfolder. Only when it returns
        // false does the activity finish.
        if (!fileManagerFragement.onBackPressed()) {
            super.onBackPressed();
        }
        // The exit animation is set whether the fragment consumed the press or the activity
        // closed.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause of this screen sets the static flag on Home.
        Home.isAdShowenNewLogic = true;
    }

}
