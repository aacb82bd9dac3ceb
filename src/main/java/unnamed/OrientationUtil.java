/*
 * Reads the current screen orientation from the resources' configuration.
 */
package unnamed;

import android.content.Context;

public class OrientationUtil {

    /**
     * The current orientation, Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getRotation(Context context) {
        // The value is read fresh on every call, so it follows rotation changes.
        return context.getResources().getConfiguration().orientation;
    }
}
