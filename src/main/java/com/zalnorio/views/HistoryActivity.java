/*
 * Hosts FragmentHistory in the R.id.main slot of its layout and reports a History screen view to
 * analytics. Before each resume it picks the passcode check activity from the passcodeLock flag in
 * dm_preferences and hands it to the SessionFragmentActivity base.
 */
package com.zalnorio.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HistoryActivity extends SessionFragmentActivity {

    private SharedPreferences prefs;
    /**
     * Only assigned on a first creation; after recreation the restored fragment is not stored
     * here.
     */
    private FragmentHistory fragmentHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // The fragment is added on the first onCreate; a recreated activity gets it back from the
        // saved state.
        if (savedInstanceState == null) {
            fragmentHistory = new FragmentHistory();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main, fragmentHistory);
            transaction.commit();
        }
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);

        Tracker t = ((DMApplication) getApplication()).getTracker();
        t.setScreenName("History");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume(), so the base class resumes with the current choice. With the
        // flag off, the login activity is cleared to null.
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
        // Sets the shared static flag on Home each time this screen pauses.
        Home.isAdShowenNewLogic = true;
    }

}
