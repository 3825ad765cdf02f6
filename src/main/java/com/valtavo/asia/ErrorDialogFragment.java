/*
 * SHOWS A ONE-BUTTON ALERT. ITS TEXT COMES FROM THE ERROR_KEY ARGUMENT, OR IS DEFAULT_ERROR WHEN
 * THAT KEY IS ABSENT OR NULL.
 */
package com.valtavo.asia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {
    public static final String ERROR_KEY = "ERROR_KEY";
    public static final String DEFAULT_ERROR = "ERROR";
    private String message;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // SETARGUMENTS MUST BE CALLED BEFORE THE DIALOG IS SHOWN, BECAUSE GETARGUMENTS IS
        // DEREFERENCED HERE.
        if (getArguments().getString(ERROR_KEY) != null)
            message = getArguments().getString(ERROR_KEY);
        else
            message = DEFAULT_ERROR;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // AN ALERTDIALOG BUTTON DISMISSES THE DIALOG BY ITSELF, SO THE BODY NEEDS
                    // NOTHING.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        return builder.create();
    }
}
