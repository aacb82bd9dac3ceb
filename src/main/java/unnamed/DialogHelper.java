/*
 * Shows the app's alert dialogs: plain messages titled with the app name, and an OK or Cancel
 * confirmation that reports the choice through Callback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrerel.rec.R;

public class DialogHelper {

    public static void showStartDialog(Activity activity) {
        // Start and exit dialogs only inform: their OK button just closes them.
        showMessage(activity, R.string.start_dialog_message);
    }

    public static void showExitDialog(Activity activity) {
        showMessage(activity, R.string.exit_dialog_message);
    }

    /**
     * OK tells the callback onConfirmed, Cancel onCancelled.
     */
    public static void showConfirmDialog(Context context, int messageId, final Callback callback) {
        // Closing the dialog with Back or a touch outside it calls neither onConfirmed nor
        // onCancelled.
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelled();
                    }
                })
                .show();
    }

    private static void showMessage(Activity activity, int messageId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface Callback {
        void onConfirmed();

        void onCancelled();
    }
}
