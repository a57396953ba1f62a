/*
 * Shows a one-button alert with a title and a message, and adds a success or fail icon only when a
 * status is given.
 */
package com.beltavia.Login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.beltavia.R;

public class AlertDialogManager {
    // Method to display simple Alert Dialog
    public void showAlertDialog(Context context, String title, String message,Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);

        // A null status leaves the icon off; true picks the success drawable and false picks the
        // fail drawable.
        if(status != null){
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
        }

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // The listener does nothing, so pressing OK only dismisses the dialog.
            public void onClick(DialogInterface dialog, int which) {}
        });

        alertDialog.show();
    }
}
