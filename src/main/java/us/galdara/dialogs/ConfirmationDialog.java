/*
 * Asks the user to confirm before closing an activity, using a non-cancelable alert with a custom
 * styled title. OK finishes the given activity, and Cancel only closes the dialog.
 */
package us.galdara.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import us.galdara.R;

public class ConfirmationDialog {

    /**
     * The builder and title view are built from context, while only activity is finished. show()
     * displays the dialog and returns at once without waiting for a choice.
     */
    public static void showConfirmationDialog(final Activity activity, Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.DialogSlideAnim);
        
        adb.setMessage(R.string.strConfirmation);
        // The back key cannot dismiss the dialog, so it closes only through one of its two
        // buttons.
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });
        // AlertDialog closes itself after a button click, so this empty handler just closes the
        // prompt and leaves the activity running.
        adb.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nothing to do
            }
        });
        
        TextView ctitle = new TextView(context);
        ctitle.setText(R.string.confirmation);
        ctitle.setBackgroundColor(Color.DKGRAY);
        ctitle.setPadding(10, 10, 10, 10);
        ctitle.setGravity(Gravity.CENTER);
        ctitle.setTextColor(Color.WHITE);
        ctitle.setTextSize(20);
        
        adb.setCustomTitle(ctitle);
        
        adb.show();
    }
}
