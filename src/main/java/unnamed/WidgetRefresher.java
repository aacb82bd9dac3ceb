/*
 * Asks the process's window manager to drop the cached drawing memory of all its windows.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.view.WindowManagerGlobal;

public class WidgetRefresher {

    /**
     * Frees the drawing memory of the overlay windows; each is drawn anew when it next shows.
     */
    public static void refresh(Context context) {
        // WindowManagerGlobal is a hidden platform class; the level asks for the most that can go.
        WindowManagerGlobal.getInstance().trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }
}
