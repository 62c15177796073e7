package com.tallavel.gridphoto.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Shows a spinner with the message that the user can not cancel.
     */
    public static Dialog showLoadingDialog(Context context, String message) {
        // true makes the spinner indeterminate; false makes it not cancelable.
        return ProgressDialog.show(context, null, message, true, false);
    }

    public static void dismissDialog(Dialog dialog) {
        // Does nothing for null or a closed dialog, so it may be called twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
