/*
 * Shows a FragmentFiles list in the shared file manager layout and keeps the fragment reference
 * for back handling. On each resume the same passcodeLock preference decides whether a passcode
 * check is required. showPaymentOptionsDialog shows no dialog itself; it ends this screen and
 * hands a result code back to whichever activity started it.
 */
package com.zalnorio.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;

public class FilesActivity extends SessionFragmentActivity {

    /**
     * Created on first launch or looked up after recreation; onBackPressed relies on it.
     */
    private FragmentFiles fragmentFiles;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Unlike FileManagerActivity, the fragment gets no arguments here.
            fragmentFiles = new FragmentFiles();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main, fragmentFiles);
            transaction.commit();
        } else {
            fragmentFiles = (FragmentFiles) getSupportFragmentManager().findFragmentById(R.id.main);
        }

        // login preference
        prefs = this.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {

        // A passcode check is required only when passcodeLock is stored as true, and the choice is
        // made before super.onResume() runs.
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
    public void onPause() {
        super.onPause();
        // Sets Home's static flag on every pause, as FileManagerActivity does.
        Home.isAdShowenNewLogic = true;
    }

    @Override
    public void onBackPressed() {
        // The fragment clears a search first; the screen closes when it returns false.
        if (!fragmentFiles.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Sets result code 41414 and finishes, so an activity that started this one for a result gets
     * that code in onActivityResult.
     */
    public void showPaymentOptionsDialog() {
        Home.isAdShowenNewLogic = true;
        setResult(41414);
        finish();
    }
}
