/*
 * Opens another installed app by package name, or brings this app's main screen back to the front.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.galrerel.rec.ui.activity.ActivityMain;

public class AppLauncher {

    /**
     * Brings the app forward through its launch intent; an app without one is not opened.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Starting an activity from a context that is not an activity needs a new task.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openSelf(Context context) {
        // Reuses a running ActivityMain by moving it to the front instead of stacking a second
        // one.
        context.startActivity(new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
