/*
 * Formats a byte count as a short human-readable size.
 */
package unnamed;

import java.util.Locale;

public class FormatUtils {

    /**
     * 1536 bytes give "1.5 KB"; sizes under 1 KB stay in bytes.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // The highest set bit divided by 10 picks the unit: 5,000,000 has bit 22, so unit 2 gives
        // "4.8 MB"; negative counts fall into the bytes branch above.
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.US, "%.1f %sB", bytes / (double) (1L << (unit * 10)), "KMGTPE".charAt(unit - 1));
    }
}
