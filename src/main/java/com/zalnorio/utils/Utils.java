package com.zalnorio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Utils {

    /**
     * Builds and shows a confirmation dialog. A null listener just closes the dialog.
     */
    public static AlertDialog createConfirmDialog(Activity activity, String message, String title,
                                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog is already showing when returned; keep the reference only to dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        dialog.show();
        return dialog;
    }
}
