/*
 * Lets the user turn off the built-in passcode and, when a remote flag read through GTMUtils
 * allows it, offers an upgrade to an external lock app. Both actions first go through
 * CheckPasscodeActivity as cancelable checks. onActivityResult tells them apart by request code: 2
 * for disabling and 99 for the promo, which then opens PasscodeHexlockPromo in upgrade mode. A
 * receiver for upgradeToHexlockNotification, registered in onCreate and unregistered in onDestroy,
 * finishes this screen when the promo completes an upgrade. prefs here is the session preferences
 * file, stamped with the current time, while passcode flags are written to dm_preferences.
 */
package com.zalnorio.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.GTMUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class PasscodeHexlockStandard extends Activity {

    public static final String tag = "PasscodeHexlockStandard";

    private static final int CHECK_PASSCODE_REQUEST = 2;
    private static final int CHECK_PASSCODE_PROMO = 99;

    private SharedPreferences prefs;
    private RelativeLayout hexlockLayout;
    private CheckBox passcodeLock;
    public static final String SESSION_PREFERENCES_NAME = "session_preferences_name";
    public static final String TIME_PREFERENCES_NAME = "time_name";

    /**
     * Lives from onCreate to onDestroy. The two calls must stay paired, since unregistering a
     * receiver that was never registered throws.
     */
    private BroadcastReceiver upgradeToHexlockReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_hexlock_standard);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        passcodeLock = (CheckBox) findViewById(R.id.passcodeLock);
        prefs = getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);

        upgradeToHexlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(upgradeToHexlockReceiver,
                new IntentFilter("upgradeToHexlockNotification"));

        hexlockLayout = (RelativeLayout) findViewById(R.id.hexlock_layout);
        // Hidden by default; shown below only when the flag applies and the external app is not
        // installed.
        hexlockLayout.setVisibility(View.GONE);

        // Non-premium users follow HexLock_PasscodePromo_isActive and premium users
        // HexLock_PasscodePromo_isActive_Premium. The click listener is attached whenever the flag
        // is true, even if the row stays hidden.
        if ((!DMApplication.isPremium() && GTMUtils
                .getBooleanValueFromKey("HexLock_PasscodePromo_isActive"))
                || (DMApplication.isPremium() && GTMUtils
                .getBooleanValueFromKey("HexLock_PasscodePromo_isActive_Premium"))) {
            if (Home.appInstalled(this, "com.ixravel.hexlock")) {
                hexlockLayout.setVisibility(View.GONE);
            } else {
                hexlockLayout.setVisibility(View.VISIBLE);
            }

            hexlockLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker t = ((DMApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("hexlock_promo_second_view")
                            .setAction("upgrade_to_hexlock_button").setLabel("click").build());
                    Intent intent = new Intent(getApplicationContext(), CheckPasscodeActivity.class);
                    intent.putExtra("cancelable", true);
                    intent.putExtra("checkPromo", true);
                    // The result under code 99 opens the promo screen in upgrade mode.
                    startActivityForResult(intent, CHECK_PASSCODE_PROMO);
                }
            });
        }
    }

    /**
     * Starts a cancelable passcode check flagged disablePasscode; the outcome is handled under
     * request code 2.
     */
    public void passcodeLock(View view) {
        Log.i(tag, "passcodeLock");
        Intent intent = new Intent(getApplicationContext(), CheckPasscodeActivity.class);
        intent.putExtra("cancelable", true);
        intent.putExtra("disablePasscode", true);
        startActivityForResult(intent, CHECK_PASSCODE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "onActivityResult");

        // The cancel case must be tested first, because it also matches request 2 with RESULT_OK
        // and would otherwise fall into the disabling branch below.
        if (requestCode == CHECK_PASSCODE_REQUEST && resultCode == Activity.RESULT_OK
                && data.getExtras() != null && data.getExtras().containsKey("cancel")
                && data.getExtras().getBoolean("cancel")) {
            // A cancelled check leaves the lock on, so the box is checked again.
            passcodeLock.setChecked(true);
        } else if (requestCode == CHECK_PASSCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.i(tag, "CHECK_PASSCODE_REQUEST");
            SharedPreferences.Editor editor = getSharedPreferences("dm_preferences", MODE_PRIVATE)
                    .edit();
            // Turns off both locks and sets security_mode 1 in dm_preferences, then unchecks the
            // box and leaves the screen.
            editor.putBoolean("passcodeLock", false);
            editor.putBoolean("protectedFolderPasscodeLock", false);
            editor.putInt("security_mode", 1);
            editor.commit();
            passcodeLock.setChecked(false);
            Toast.makeText(getApplicationContext(),
                    R.string.passcode_lock_successfully_disabled, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (requestCode == CHECK_PASSCODE_PROMO && resultCode == Activity.RESULT_OK) {
            Log.i(tag, "CHECK_PASSCODE_PROMO");
            Intent intent = new Intent(getApplicationContext(),
                    PasscodeHexlockPromo.class);
            intent.putExtra("upgradeToHexlock", true);
            startActivity(intent);
        } else {
            // Any other outcome, such as RESULT_CANCELED for either request code, is logged as a
            // canceled passcode set.
            Tracker t = ((DMApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("passcode").setAction("set")
                    .setLabel("canceled").build());
        }
    }

    public void back(View v) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
        editor.commit();
        onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onPause() {
        // The time stamp is written on pause, on resume and on back alike, so it holds the latest
        // of these moments.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
        editor.commit();
        super.onPause();
        Home.isAdShowenNewLogic = true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(upgradeToHexlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
        editor.commit();
        super.onResume();
    }

}
