/*
 * Returns the absolute path of the device's shared external storage root.
 */
package util;

import android.os.Environment;

public final class FileUtils {

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
