/*
 * Places the app's files in a GalrerelRec folder at the top of external storage and writes byte
 * arrays to them, creating the folder as needed.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app, such as error_log.txt, in its folder on the external storage.
 */
public class FileUtils {

    public static File getFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "GalrerelRec");
        // mkdirs runs on every call and its result is ignored; an existing folder is no error.
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Failures are only printed, so a failed log write never breaks its caller.
     */
    public static void write(byte[] bytes, String name, boolean append) {
        // With append false the file is cut to zero before writing; try-with-resources closes the
        // stream even if write fails.
        try (FileOutputStream out = new FileOutputStream(getFile(name), append)) {
            out.write(bytes);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
