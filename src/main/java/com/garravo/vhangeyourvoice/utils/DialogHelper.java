/*
 * Builds the app's common dialogs and converts dp to pixels. The methods only create the dialogs;
 * showing them is left to the caller, except where noted.
 */
package com.garravo.vhangeyourvoice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DialogHelper {

    /**
     * A dialog with a positive button that calls the listener and a negative one that closes it.
     */
    public static AlertDialog createDialog(Activity activity, String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveListener) {
        // Passing null as the negative listener still dismisses the dialog on that button.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, null)
                .create();
    }

    /**
     * A message with an OK button.
     */
    public static AlertDialog createDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * ProgressDialog is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean indeterminate) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        // Not cancelable, so Back does not close it; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The message comes from a string resource id, while the title is a plain string.
     */
    public static AlertDialog createMessageDialog(Context context, String title, int messageId) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static float dpToPx(float dp, Context context) {
        // Multiplies dp by the screen density and does not round; at density 2.0, 16 dp gives 32.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
