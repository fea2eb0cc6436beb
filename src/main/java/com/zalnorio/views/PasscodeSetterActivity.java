package com.zalnorio.views;

import android.content.Intent;

import com.zalnorio.R;

/**
 * Sets a new 4-digit passcode: it is entered, then entered again; a different confirmation starts
 * over. The result carries the int extras "passcode" and "protectedPasscode" (the same code locks
 * the protected folder). Back cancels.
 */
public class PasscodeSetterActivity extends CheckPasscodeActivity {

    /**
     * -1 means the first entry has not been made yet.
     */
    private int firstEntry = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.passcode_setter_activity;
    }

    @Override
    protected void onPasscodeEntered(int passcode) {
        if (firstEntry < 0) {
            firstEntry = passcode;
            passcodeTitle.setText(R.string.confirm_passcode);
            error.setText("");
        } else if (passcode == firstEntry) {
            finishWithResult(RESULT_OK, new Intent().putExtra("passcode", passcode)
                    .putExtra("protectedPasscode", passcode));
        } else {
            // On a mismatch both entries must be typed again.
            firstEntry = -1;
            passcodeTitle.setText(R.string.enter_passcode);
            error.setText(R.string.passcode_and_confimation_not_the_same);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels here, even without "cancelable". The session time is still stamped,
        // and the result carries no data.
        finishWithResult(RESULT_CANCELED, null);
    }
}
