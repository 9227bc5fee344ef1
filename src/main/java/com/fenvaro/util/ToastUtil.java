/*
 * Shows a short toast, or an alert dialog with a single button, for the given text.
 */
package com.fenvaro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showShortMsg(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context ctx, String msg) {
        // A null context skips the alert, and a null message shows as empty.
        if (ctx == null) {
            return;
        }
        // The button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(ctx).setMessage(msg == null ? "" : msg).setPositiveButton("确定", null).show();
    }
}
