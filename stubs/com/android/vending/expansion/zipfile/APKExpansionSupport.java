// Small working replacement for the APK expansion zip library (not on Maven Central): finds the
// main expansion file on the shared storage.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens Android/obb/<package>/main.<mainVersion>.<package>.obb, or gives null when it is
     * absent.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        File main = new File(dir, "main." + mainVersion + "." + packageName + ".obb");
        return main.isFile() ? new ZipResourceFile(main.getPath()) : null;
    }
}
