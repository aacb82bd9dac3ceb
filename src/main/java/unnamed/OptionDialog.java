/*
 * Shows a two-button dialog that records the user's recording choice in RecordSettings before
 * telling the caller. Each button sets only its own flag to true and leaves the other flag as it
 * was, so after two dialogs both flags can be on.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrerel.rec.R;

/**
 * Asks which of the two recording choices is on. The chosen one is stored as enabled, then the
 * callback hears onEnabled for the first choice and onDisabled for the second.
 */
public class OptionDialog {

    public static void show(final Context context, final Callback callback) {
        // Dismissing the dialog without a button writes no flag and calls neither callback method.
        new AlertDialog.Builder(context)
                .setTitle(R.string.option_title)
                .setPositiveButton(R.string.first_choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the callback runs, so a callback that reads
                        // RecordSettings already sees it.
                        RecordSettings.setFirstChoiceEnabled(context, true);
                        callback.onEnabled();
                    }
                })
                .setNegativeButton(R.string.second_choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecordSettings.setSecondChoiceEnabled(context, true);
                        callback.onDisabled();
                    }
                })
                .show();
    }

    public interface Callback {
        void onEnabled();

        void onDisabled();
    }
}
