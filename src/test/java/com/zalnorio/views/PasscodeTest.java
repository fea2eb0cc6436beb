package com.zalnorio.views;

import static com.zalnorio.views.SettingsTest.click;
import static com.zalnorio.views.SettingsTest.dm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Each of the four boxes takes one digit, so code needs at least four characters. Filling the
     * fourth box is what submits.
     */
    static void type(Activity screen, String code) {
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        for (int i = 0; i < ids.length; i++)
            ((EditText) screen.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }

    static String error(Activity screen) {
        return ((TextView) screen.findViewById(R.id.error)).getText().toString();
    }

    /** Opens the screen that the activity asked for with startActivityForResult and returns it. */
    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type, int requestCode) {
        // startActivityForResult is also recorded as a plain start. Draining it here keeps later
        // getNextStartedActivity checks from seeing this screen.
        shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // A request started from a fragment carries the fragment's index in the upper 16 bits. The
        // code asked for is in the lower 16.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the finished screen's result back to the activity that asked for it. */
    static void answer(Activity to, ActivityController<?> screen) {
        // Only a screen that finished itself is answered, as the platform would.
        assertTrue(screen.get().isFinishing());
        ShadowActivity finished = shadowOf(screen.get());
        // The result goes back under the same intent, so the asking screen's onActivityResult gets
        // its request code.
        shadowOf(to).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    /** The session's stamp of when the app was last left. */
    static void stampLeft(long millisAgo) {
        // Backdating by millisAgo makes the app see that much time away. The file and key must
        // match the app's session preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE).edit()
                .putLong("time_name", System.currentTimeMillis() - millisAgo).commit();
    }

    /** The screen asks for the code; the login closes without it, and the screen asks again. */
    static void askedAgainAfterALoginWithoutTheCode(ActivityController<? extends Activity> screen) {
        ActivityController<CheckPasscodeActivity> check = opened(screen.get(), CheckPasscodeActivity.class, 12);
        // The order follows the platform: the asker pauses under the login, gets the result, then
        // resumes, and that resume checks the time away again.
        screen.pause();
        check.get().finish();
        answer(screen.get(), check);
        screen.resume();
        // A login closed without the code leaves the lock up, so the resume asks again.
        opened(screen.get(), CheckPasscodeActivity.class, 12);
    }

    static void lockWith(int passcode) {
        dm().edit().putBoolean("passcodeLock", true).putInt("passcodeLockValue", passcode).commit();
    }

    @Test
    public void passcodeSetInSettingsIsAskedWhenTheUserComesBack() {
        ActivityController<SettingsActivity> settings = SettingsTest.openSettings();
        click(settings, R.id.passcodeLock);
        ActivityController<PasscodeSetterActivity> setter = opened(settings.get(), PasscodeSetterActivity.class, 1);
        type(setter.get(), "1234");
        type(setter.get(), "1234");
        answer(settings.get(), setter);
        assertTrue(dm().getBoolean("passcodeLock", false));
        assertTrue(((CheckBox) settings.get().findViewById(R.id.passcodeLock)).isChecked());
        SettingsTest.closeSettings(settings);
        // Going to settings and back is not leaving the app, so Home must not ask for the code.
        assertNull(shadowOf(SettingsTest.home.get()).getNextStartedActivity());

        Home home = SettingsTest.home.pause().stop().get();
        // A minute away is past both limits tested below.
        stampLeft(60000);
        SettingsTest.home.restart().resume();
        ActivityController<CheckPasscodeActivity> check = opened(home, CheckPasscodeActivity.class, 12);
        SettingsTest.home.pause();
        type(check.get(), "1234");
        answer(home, check);
        SettingsTest.home.resume();
        // After the right code, the resume that follows asks nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMismatchedConfirmationAndAWrongCodeAreRefused() {
        ActivityController<PasscodeSetterActivity> setter = Robolectric.buildActivity(PasscodeSetterActivity.class).setup();
        type(setter.get(), "1234");
        assertEquals(setter.get().getString(R.string.confirm_passcode),
                ((TextView) setter.get().findViewById(R.id.passcodeTitle)).getText().toString());
        type(setter.get(), "4321");
        assertFalse(setter.get().isFinishing());
        // A mismatch keeps the screen open and starts over, so the next two entries are a new code
        // and its confirmation.
        assertEquals(setter.get().getString(R.string.passcode_and_confimation_not_the_same), error(setter.get()));
        type(setter.get(), "5555");
        type(setter.get(), "5555");
        assertEquals(5555, shadowOf(setter.get()).getResultIntent().getIntExtra("passcode", 0));

        lockWith(5555);
        ActivityController<CheckPasscodeActivity> login = Robolectric.buildActivity(CheckPasscodeActivity.class).setup();
        type(login.get(), "1234");
        assertFalse(login.get().isFinishing());
        assertEquals(login.get().getString(R.string.passcode_incorrect), error(login.get()));
        // As the login screen, back can't get past it.
        login.get().onBackPressed();
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void settingsAsksAgainAfterTwoSecondsAwayAndHomeAfterHalfASecondUnlessUnlockedOnce() {
        lockWith(1234);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        settings.pause();
        // 1000 ms is under settings' two-second limit. The 2500 ms below is over it.
        stampLeft(1000);
        settings.resume();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        settings.pause();
        stampLeft(2500);
        settings.resume();
        askedAgainAfterALoginWithoutTheCode(settings);

        Host.serve(DownloadService.class);
        // Home is built step by step so the stamp can be set before the first resume, making that
        // resume count as no time away.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class)).create().start().postCreate(null);
        stampLeft(0);
        home.resume().visible();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause();
        stampLeft(800);
        // With lock cleared, 800 ms away, over Home's half second, passes without asking. The next
        // 800 ms asks again, so clearing it lets one resume through only.
        home.get().lock = false;
        home.resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause();
        stampLeft(800);
        home.resume();
        askedAgainAfterALoginWithoutTheCode(home);
    }

    @Test
    public void untickingThePasscodeInSettingsAsksForItFirst() {
        lockWith(1234);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CheckBox box = (CheckBox) settings.get().findViewById(R.id.passcodeLock);
        // The click alone keeps the box ticked. Only the right code under request 2 turns the lock
        // off.
        box.performClick();
        assertTrue(box.isChecked());
        ActivityController<CheckPasscodeActivity> check = opened(settings.get(), CheckPasscodeActivity.class, 2);
        // Unlike the login, this check can be backed out of, and doing so leaves the lock on.
        check.get().onBackPressed();
        answer(settings.get(), check);
        assertTrue(dm().getBoolean("passcodeLock", false));
        assertTrue(box.isChecked());

        box.performClick();
        check = opened(settings.get(), CheckPasscodeActivity.class, 2);
        type(check.get(), "1234");
        answer(settings.get(), check);
        assertFalse(dm().getBoolean("passcodeLock", true));
        assertFalse(box.isChecked());
        assertEquals(settings.get().getString(R.string.passcode_lock_successfully_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHexlockPromoOffersHexlockOrSetsTheBuiltInPasscode() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(settings, R.id.passcode_layout);
        // With no lock set, the passcode row opens the promo rather than the standard screen.
        Intent promoIntent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PasscodeHexlockPromo.class.getName(), promoIntent.getComponent().getClassName());
        ActivityController<PasscodeHexlockPromo> promo = Robolectric.buildActivity(PasscodeHexlockPromo.class, promoIntent).setup();
        // The built-in option opens the setter under request 1, as settings' own box does.
        click(promo, R.id.passcode_hexlock_standar_button);
        ActivityController<PasscodeSetterActivity> setter = opened(promo.get(), PasscodeSetterActivity.class, 1);
        type(setter.get(), "2468");
        type(setter.get(), "2468");
        answer(promo.get(), setter);
        assertTrue(dm().getBoolean("passcodeLock", false));
        assertEquals(2468, dm().getInt("passcodeLockValue", 0));
        assertTrue(promo.get().isFinishing());
        // Pausing and resuming makes settings show the lock the promo's setter stored while
        // settings was behind.
        settings.pause().resume();
        assertTrue(((CheckBox) settings.get().findViewById(R.id.passcodeLock)).isChecked());

        promo = Robolectric.buildActivity(PasscodeHexlockPromo.class, promoIntent).setup();
        click(promo, R.id.passcode_hexlock_button);
        // The store link is started through the application, not the promo activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.ixravel.hexlock"));
        assertTrue(promo.get().isFinishing());
        // Going to the store leaves the built-in lock as it was.
        assertTrue(dm().getBoolean("passcodeLock", false));
    }

    @Test
    public void theStandardScreenTurnsTheLockOffOrMovesToHexlockAfterTheCode() {
        lockWith(1234);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(settings, R.id.passcode_layout);
        Intent standardIntent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PasscodeHexlockStandard.class.getName(), standardIntent.getComponent().getClassName());

        // Upgrade: the code, then the promo in its upgrade form turns the built-in lock off and closes both screens.
        ActivityController<PasscodeHexlockStandard> standard = Robolectric.buildActivity(PasscodeHexlockStandard.class, standardIntent).setup();
        click(standard, R.id.hexlock_layout);
        // Request 99 leads to the upgrade and request 2 to turning the lock off, and each result
        // is handled by its code.
        ActivityController<CheckPasscodeActivity> check = opened(standard.get(), CheckPasscodeActivity.class, 99);
        type(check.get(), "1234");
        answer(standard.get(), check);
        Intent upgradeIntent = shadowOf(standard.get()).getNextStartedActivity();
        ActivityController<PasscodeHexlockPromo> upgrade = Robolectric.buildActivity(PasscodeHexlockPromo.class, upgradeIntent).setup();
        assertEquals(upgrade.get().getString(R.string.passcode_hexlock_upgrade_title),
                ((TextView) upgrade.get().findViewById(R.id.passcode_hexlock_title)).getText().toString());
        click(upgrade, R.id.passcode_hexlock_button);
        // Idling runs the posted work that clears the lock and closes both screens.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dm().getBoolean("passcodeLock", true));
        assertTrue(upgrade.get().isFinishing());
        assertTrue(standard.get().isFinishing());

        // Turning it off: the code first, a wrong one leaves the lock on.
        lockWith(1234);
        standard = Robolectric.buildActivity(PasscodeHexlockStandard.class, standardIntent).setup();
        click(standard, R.id.passcodeLock);
        check = opened(standard.get(), CheckPasscodeActivity.class, 2);
        // A wrong code keeps the check open and changes nothing stored.
        type(check.get(), "0000");
        assertTrue(dm().getBoolean("passcodeLock", false));
        type(check.get(), "1234");
        answer(standard.get(), check);
        assertFalse(dm().getBoolean("passcodeLock", true));
        assertTrue(standard.get().isFinishing());
    }
}
