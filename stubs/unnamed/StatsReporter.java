package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the usage-stats service the app reports to; it only logs each report.
 */
public class StatsReporter {

    public static void reportStop(Context context, boolean byUser, int seconds) {
        Log.i("StatsReporter", "stop: byUser=" + byUser + ", seconds=" + seconds);
    }
}
