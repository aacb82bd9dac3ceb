/*
 * Shows a short toast from a string resource.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
