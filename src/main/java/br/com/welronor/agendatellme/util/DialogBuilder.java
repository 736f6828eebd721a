/*
 * Shows an alert dialog in one call. It is either a notice with a single OK button that only
 * closes it, or a yes/no question whose buttons run the given listeners.
 */
package br.com.welronor.agendatellme.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // Either listener may be null, and that button then only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, yes).setNegativeButton(android.R.string.no, no).show();
    }
}
