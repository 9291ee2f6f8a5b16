// Small working replacement for the APK expansion zip library's reader (not on Maven Central).
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String path) throws IOException {
        zipFile = new ZipFile(path);
    }

    /**
     * The entry's stream, or null when the file has no such entry.
     */
    public InputStream getInputStream(String entryPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
