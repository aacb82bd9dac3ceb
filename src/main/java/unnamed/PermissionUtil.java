/*
 * Checks an app-op permission for this app's own uid through AppOpsManager's integer
 * checkOpNoThrow overload, found by reflection.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class PermissionUtil {

    /**
     * Checks an app op by its number, such as 27 for record-audio: 0 when granted, 1 when refused
     * and -1 when it can't be told.
     */
    public static int checkPermission(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Any failure of the lookup or the call, such as the method not existing, lands in the
            // catch and gives -1.
            int mode = (Integer) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(manager, op, Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return 0;
            }
            // Any other mode, such as MODE_DEFAULT, also gives -1.
            return mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED ? 1 : -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }
}
