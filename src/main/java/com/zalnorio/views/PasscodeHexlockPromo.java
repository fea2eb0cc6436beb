/*
 * Promotes an external lock app as an alternative to the built-in passcode, in one of two modes
 * chosen by the boolean extra upgradeToHexlock. In upgrade mode the texts switch to upgrade
 * wording and the second button acts as cancel. The main button then hands off to the external app
 * and switches off both passcode locks in dm_preferences, returns RESULT_OK and broadcasts
 * upgradeToHexlockNotification. Otherwise the main button only hands off to the external app,
 * while the second button opens PasscodeSetterActivity. onActivityResult stores the values
 * returned from that activity and turns both locks on.
 */
package com.zalnorio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class PasscodeHexlockPromo extends Activity {

    public static final String tag = "PasscodeHexlockPromo";

    /**
     * Request code tested in onActivityResult; this screen itself starts PasscodeSetterActivity
     * with code 1.
     */
    private static final int CHECK_PASSCODE_REQUEST = 2;

    private SharedPreferences prefs;
    private LinearLayout hexlockButton;
    private TextView stardarPasscodeButton;
    private TextView passcodeHexlockButtonTitle;
    private TextView passcodeTitle;

    /**
     * Name of the preferences file where back() stamps the time of leaving; it is a different file
     * from the dm_preferences file held in prefs.
     */
    public static final String SESSION_PREFERENCES_NAME = "session_preferences_name";
    public static final String TIME_PREFERENCES_NAME = "time_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_hexlock_promo);

        Tracker t = ((DMApplication) getApplication()).getTracker();
        t.setScreenName("PasscodeHexlockPromo");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Plays the left slide pair as this screen appears.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);

        passcodeTitle = (TextView) findViewById(R.id.passcode_hexlock_title);
        passcodeHexlockButtonTitle = (TextView) findViewById(R.id.passcode_hexlock_button_text);

        stardarPasscodeButton = (TextView) findViewById(R.id.passcode_hexlock_standar_button);
        hexlockButton = (LinearLayout) findViewById(R.id.passcode_hexlock_button);
        hexlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("hexlock_promo")
                        .setAction("download_button").setLabel("click").build());
                // Upgrade mode needs extras present and upgradeToHexlock true; a missing key falls
                // to the plain path.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("upgradeToHexlock")
                        && getIntent().getExtras().getBoolean("upgradeToHexlock")) {
                    Home.showOtherMindgeekApp(getApplication(), "com.ixravel.hexlock", "passcode");

                    SharedPreferences.Editor editor = getSharedPreferences("dm_preferences",
                            MODE_PRIVATE).edit();
                    // Both lock flags go off together and security_mode is set to 1. commit writes
                    // them synchronously before the toast and the broadcast.
                    editor.putBoolean("passcodeLock", false);
                    editor.putBoolean("protectedFolderPasscodeLock", false);
                    editor.putInt("security_mode", 1);
                    editor.commit();

                    Toast.makeText(getApplicationContext(),
                            R.string.passcode_lock_successfully_disabled, Toast.LENGTH_SHORT).show();

                    setResult(Activity.RESULT_OK, new Intent());

                    // PasscodeHexlockStandard registers for this action, so any running instance
                    // of it finishes itself on receiving it.
                    sendBroadcast(new Intent("upgradeToHexlockNotification"));

                    finish();
                } else {
                    Home.showOtherMindgeekApp(getApplication(), "com.ixravel.hexlock", "passcode");
                    finish();
                }
            }
        });

        // Relabels the title, the main button and the second button for upgrade mode; without the
        // extra the layout's own texts stay.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("upgradeToHexlock")
                && getIntent().getExtras().getBoolean("upgradeToHexlock")) {
            passcodeTitle.setText(getResources().getString(R.string.passcode_hexlock_upgrade_title));
            passcodeHexlockButtonTitle.setText(getResources().getString(R.string.passcode_hexlock_upgrade_button));
            stardarPasscodeButton.setText(getResources().getString(R.string.cancel));
        }
        stardarPasscodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("upgradeToHexlock")
                        && getIntent().getExtras().getBoolean("upgradeToHexlock")) {
                    // In upgrade mode the second button is cancel: it goes back with the right
                    // slide pair and sends no analytics event.
                    onBackPressed();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                } else {
                    Tracker t = ((DMApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("hexlock_promo")
                            .setAction("standard_passcode_button").setLabel("click").build());
                    Intent intent = new Intent(getApplicationContext(),
                            PasscodeSetterActivity.class);
                    // Starts the setter with passcodeLock 0 and request code 1; its result comes
                    // back through onActivityResult.
                    intent.putExtra("passcodeLock", 0);

                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * Stamps the current time in milliseconds under time_name in the session preferences, then
     * goes back with the right slide pair. The local prefs here shadows the dm_preferences field.
     */
    public void back(View v) {
        final SharedPreferences prefs = getSharedPreferences(
                SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
        editor.commit();
        onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "onActivityResult");

        // A result that carries both passcode and protectedPasscode is taken as a newly set
        // passcode, whatever the request or result code.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("passcode")
                && data.getExtras().containsKey("protectedPasscode")) {

            int passcode = data.getExtras().getInt("passcode");
            int protectedPasscode = data.getExtras().getInt("protectedPasscode");

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("passcodeLockValue", passcode);
            editor.putInt("protectedFolderPasscodeLockValue", protectedPasscode);
            // Both locks are switched on with their values and security_mode 1 in one commit, and
            // then this screen closes.
            editor.putBoolean("passcodeLock", true);
            editor.putBoolean("protectedFolderPasscodeLock", true);
            editor.putInt("security_mode", 1);
            editor.commit();
            Log.e("Alden", "Passcode lock added ...");
            Log.i(tag, "passcode stored");
            Log.i(tag, "protected passcode stored");

            Toast.makeText(getApplicationContext(), R.string.passcode_lock_successfully_enabled,
                    Toast.LENGTH_SHORT).show();
            onBackPressed();

        } else if (requestCode != CHECK_PASSCODE_REQUEST || resultCode != Activity.RESULT_OK
                || data.getExtras() == null || !data.getExtras().containsKey("cancel")
                || !data.getExtras().getBoolean("cancel")) {
            // Reached by any other result unless it is request 2 with RESULT_OK and cancel true.
            // For example, a request 1 result without passcode extras has requestCode != 2 and is
            // logged as a canceled set.
            Tracker t = ((DMApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("passcode").setAction("set")
                    .setLabel("canceled").build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the shared static flag on Home whenever this screen pauses.
        Home.isAdShowenNewLogic = true;
    }

}
