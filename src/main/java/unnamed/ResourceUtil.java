/*
 * Builds paths of image files in the app's external folder.
 */
package unnamed;

public class ResourceUtil {

    /**
     * The path of a configurable image, such as prologue_bg_image_portrait, in the app's folder.
     */
    public static String getImagePath(String name) {
        // The name gets ".png" added; FileUtils.getFile creates the folder as a side effect.
        return FileUtils.getFile(name + ".png").getPath();
    }
}
