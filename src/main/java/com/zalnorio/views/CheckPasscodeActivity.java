package com.zalnorio.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.utils.SessionActivity;

import java.util.Date;

/**
 * Asks for the 4-digit passcode stored by Settings and answers RESULT_OK when it matches. It is
 * also the login screen of SessionActivity and SessionFragmentActivity. With the extra
 * "cancelable", back answers RESULT_OK with the extra "cancel"; without it, back leaves the app
 * with the lock still showing.
 */
public class CheckPasscodeActivity extends Activity {

    /**
     * Changed by PasscodeSetterActivity between the first entry and its confirmation.
     */
    protected TextView passcodeTitle;
    protected TextView error;
    private EditText[] digits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        passcodeTitle = (TextView) findViewById(R.id.passcodeTitle);
        error = (TextView) findViewById(R.id.error);
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        digits = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            digits[i] = (EditText) findViewById(ids[i]);
        }
        for (int i = 0; i < ids.length; i++) {
            // Captured per box: each filled box moves focus to the next one, and the last box
            // submits.
            final int next = i + 1;
            digits[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the boxes in submit fires this with empty text. Returning here
                    // keeps that from moving focus or submitting again.
                    if (s.length() == 0) {
                        return;
                    }
                    if (next < digits.length) {
                        digits[next].requestFocus();
                    } else {
                        submit();
                    }
                }
            });
        }
    }

    protected int getLayoutId() {
        return R.layout.check_passcode_activity;
    }

    private void submit() {
        StringBuilder code = new StringBuilder();
        for (EditText digit : digits) {
            code.append(digit.getText());
        }
        // The code is read before the boxes are cleared, so a wrong entry always starts over at
        // the first box.
        for (EditText digit : digits) {
            digit.setText("");
        }
        digits[0].requestFocus();
        // If a box is empty, the code has fewer than four characters and is ignored. Leading zeros
        // vanish in the int: "0042" becomes 42, which is what it is compared with.
        if (code.length() == digits.length) {
            onPasscodeEntered(Integer.parseInt(code.toString()));
        }
    }

    protected void onPasscodeEntered(int passcode) {
        int stored = getSharedPreferences("dm_preferences", MODE_PRIVATE)
                .getInt("passcodeLockValue", -1);
        if (passcode == stored) {
            finishWithResult(RESULT_OK, new Intent());
        } else {
            error.setText(R.string.passcode_incorrect);
        }
    }

    /**
     * Stamps the session time first, so that the caller's session check does not ask for the
     * passcode again when it resumes.
     */
    protected void finishWithResult(int resultCode, Intent data) {
        getSharedPreferences(SessionActivity.SESSION_PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putLong(SessionActivity.TIME_PREFERENCES_NAME, new Date().getTime()).commit();
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("cancelable", false)) {
            finishWithResult(RESULT_OK, new Intent().putExtra("cancel", true));
        } else {
            // The activity stays on top of the task, so the lock is still showing when the app
            // returns.
            moveTaskToBack(true);
        }
    }
}
