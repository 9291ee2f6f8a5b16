/*
 * Exposes asset reading and zip extraction through integer handles: New stores an instance in a
 * static map keyed by its hash code, and each static method looks the handle up and forwards to
 * that instance. An unknown handle gets 0, 1, false or null instead of an error. Init must run
 * first, because open, ReadFile and ListFiles use the static context and asset manager. open reads
 * from the app's assets and falls back to the APK expansion file. StarUnzip extracts on a new
 * thread, and the Get methods read volatile fields so another thread can poll its progress.
 */
package com.tool.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsHelper implements Runnable {
    private static Context mContext = null;
    private static AssetManager mAssetManger = null;
    private InputStream inputStream = null;
    /**
     * Starts at 1. unzip replaces it with the count read from the unZipKey file and turns 0 into
     * 1, so after that read progress/total has a nonzero divisor.
     */
    private volatile int total = 1;
    /**
     * Written only by the extraction thread, once per entry. Directory entries count too.
     */
    private volatile int progress;
    private String zipFile;
    private String destFolder;
    private byte key;
    private String preffix = "";
    /**
     * Despite the name, it is matched as a suffix. Entries ending with it are treated as
     * XOR-encoded.
     */
    private String excludePreffix;
    /**
     * AssetsHelper does not override hashCode, so keys come from Object.hashCode. A handle stays
     * valid until Destroy removes it.
     */
    private static HashMap<Integer, AssetsHelper> instances = new HashMap<>();
    private String unZipKey;
    /**
     * Stays null unless run catches an exception, which makes a null value the success signal.
     */
    private volatile String unzipExceptionInfo;

    /**
     * Called from MainActivity.onCreate. Every static file access below depends on these two
     * fields.
     */
    public static void Init(Context context) {
        mContext = context;
        mAssetManger = context.getAssets();
    }

    public static int New() {
        AssetsHelper assets = new AssetsHelper();
        int id = assets.hashCode();
        instances.put(id, assets);
        return id;
    }

    /**
     * Closes the stream before dropping the handle. An unknown id is ignored.
     */
    public static void Destroy(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            assets.close();
            instances.remove(id);
        }
    }

    public static boolean Open(int id, String path) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.open(path);
        }
        return false;
    }

    /**
     * Unlike Destroy, this keeps the handle, so Open can reuse it.
     */
    public static void Close(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            assets.close();
        }
    }

    public static int Available(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.available();
        }
        return 0;
    }

    public static byte[] Buffer(int id, int length) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.buffer(length);
        }
        return null;
    }

    public static byte[] Buffer2(int id, int offset, int length) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.buffer(offset, length);
        }
        return null;
    }

    /**
     * Only thread start-up can fail here. Errors during extraction appear later through
     * GetUnzipExceptionInfo.
     */
    public static void StarUnzip(int id, String zipFile, String destFolder, String unZipKey, String preffix, byte key, String excludePreffix) {
        if (instances.containsKey(id)) {
            AssetsHelper assetsHelper = instances.get(id);
            try {
                assetsHelper.starUnzip(zipFile, destFolder, unZipKey, preffix, key, excludePreffix);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int GetUnZipTotalFileCount(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.total;
        }
        // For an unknown handle this and GetUnZipCompleteFileCount both report 1, so a ratio of
        // the two reads as finished.
        return 1;
    }

    public static int GetUnZipCompleteFileCount(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.progress;
        }
        return 1;
    }

    public static String GetUnzipExceptionInfo(int id) {
        if (instances.containsKey(id)) {
            AssetsHelper assets = instances.get(id);
            return assets.unzipExceptionInfo;
        }
        return null;
    }

    public boolean open(String path) {
        // A handle holds at most one stream, so the previous one is released first.
        this.close();

        try {
            this.inputStream = mAssetManger.open(path);
            // An asset that reports zero available bytes is treated as absent and looked up in the
            // expansion file.
            if (this.inputStream == null || this.inputStream.available() == 0) {    // assets中没有内容时从obb中读取
                this.close();
                this.inputStream = MainActivity.getObbFileData(mContext, path);
            }
        } catch (IOException e) {
            // A missing asset throws here, which sends the lookup to the expansion file.
            this.inputStream = MainActivity.getObbFileData(mContext, path);
        }

        return (this.inputStream != null);
    }

    public void close() {
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
            }
            this.inputStream = null;
        }
    }

    public int available() {
        if (this.inputStream != null) {
            try {
                return this.inputStream.available();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    /**
     * Reads at most length bytes in one call. A short read is copied into a smaller array, e.g.
     * length 100 with 40 bytes read gives a 40-byte array.
     */
    public byte[] buffer(int offset, int length) {
        if (this.inputStream != null) {
            try {
                byte[] first = new byte[length];
                int readed = this.inputStream.read(first, offset, length);
                // End of stream (-1) or a read of nothing both give null.
                if (readed <= 0) {
                    return null;
                } else if (readed < length) {
                    byte[] last = new byte[readed];
                    for (int i = 0; i < readed; i++) {
                        last[i] = first[i];
                    }
                    return last;
                } else {
                    return first;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * The size is capped by available(), e.g. available 300 and length 4096 gives a 300-byte
     * array, trimmed to the bytes that one read gives. When available is 0, read returns 0 and the
     * result is null.
     */
    public byte[] buffer(int length) {
        if (this.inputStream != null) {
            try {
                int available = this.inputStream.available();
                int size = (available < length) ? available : length;
                byte[] first = new byte[size];
                int readed = this.inputStream.read(first);
                if (readed <= 0) {
                    return null;
                }
                return (readed < size) ? Arrays.copyOf(first, readed) : first;
            } catch (IOException e) {
                return null;
            }
        }

        return null;
    }

    public void starUnzip(String zipFile, String destFolder, String unZipKey, String preffix, byte key, String excludePreffix) throws IOException {
        // The fields are set before Thread.start, so the new thread sees them in run.
        this.zipFile = zipFile;
        this.destFolder = destFolder;
        this.key = key;
        this.preffix = preffix;
        this.unZipKey = unZipKey;
        this.excludePreffix = excludePreffix;

        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // Any exception, including a bad count format, stops extraction here. progress keeps
            // the value it had reached.
            unzip(this.zipFile, this.destFolder);
        } catch (Exception e) {
            e.printStackTrace();
            unzipExceptionInfo = e.getMessage();
        }
    }

    /**
     * Only the first length bytes change. Applying the same key twice restores the data, e.g. 0x41
     * ^ 0x20 = 0x61 and 0x61 ^ 0x20 = 0x41.
     */
    public static void XOREncryption(byte[] bytes, byte key, int length) {
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte)(bytes[i] ^ key);
        }
    }

    /**
     * Reads the whole file, as many bytes as available() reports, and decodes it with the platform
     * default charset. Returns null when neither the asset nor the expansion file has content.
     */
    public static String ReadFile(String path) throws IOException{
        InputStream inputStream = null;
        try {
            inputStream = mAssetManger.open(path);
            if (inputStream == null || inputStream.available() == 0) {
                if (inputStream != null) {
                    inputStream.close();
                }
                inputStream = MainActivity.getObbFileData(mContext, path);
            }
        } catch (IOException e) {
            inputStream = MainActivity.getObbFileData(mContext, path);
        }

        if (inputStream != null) {
            if (inputStream.available() != 0) {
                String s;
                try {
                    byte[] first = new byte[inputStream.available()];
                    new DataInputStream(inputStream).readFully(first);
                    s = new String(first);
                } catch (IOException e) {
                    inputStream.close();
                    return null;
                }
                inputStream.close();
                return s;
            }
            inputStream.close();
        }
        return null;
    }

    public void unzip(String zipFile, String unzipLocation) throws IOException, InterruptedException
    {
        boolean encrypted = false;

        this.open(zipFile);
        ZipInputStream zipStream = new ZipInputStream(this.inputStream);
        this.total = 0;
        this.progress = 0;

        // The file holds the entry count as text. A null or non-numeric text throws
        // NumberFormatException, which run records.
        if (this.unZipKey != null) {
            String totalString = AssetsHelper.ReadFile(this.unZipKey);
            this.total = Integer.valueOf(totalString);
        }
        if (this.total == 0) {
            this.total = 1;
        }
        zipStream.close();

        File unzipFile = new File(unzipLocation);
        if (!unzipFile.exists()) {
            unzipFile.mkdirs();
        } else {
            // File.delete removes only a file or an empty directory, and mkdirs then recreates it.
            unzipFile.delete();
            unzipFile.mkdirs();
        }

        this.open(zipFile);
        zipStream = new ZipInputStream(this.inputStream);
        byte[] buffer = new byte[4096];
        int length;
        // Resolved once, so each entry path can be compared against it after canonicalisation.
        String destPath = unzipFile.getCanonicalPath();

        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipStream.getNextEntry()) != null)
            {
                String zipEntryName = zipEntry.getName();
                // replace removes every occurrence, not just a leading one: with preffix "data/",
                // "data/a/x.bin" becomes "a/x.bin".
                zipEntryName = zipEntryName.replace(this.preffix, "");
                // With suffix ".enc", "a/x.bin.enc" is marked encrypted and becomes "a/x.bin".
                // Every occurrence of the suffix is removed.
                encrypted = zipEntryName.endsWith(this.excludePreffix);
                if (encrypted) {
                    zipEntryName = zipEntryName.replace(this.excludePreffix, "");
                }
                // sv.json先解压为tmp，全部解压完成后再复制为sv.json
                if (zipEntryName.contains("sv.json")) {
                    // The test is contains, so any name holding that text maps to the same root
                    // file, and a later match overwrites an earlier one.
                    zipEntryName = "tmp";
                }

                File file = new File(unzipLocation + File.separator + zipEntryName);
                // An entry may not leave the destination folder, e.g. through ".." segments.
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("zip entry outside the destination: " + zipEntry.getName());
                }
                // Entries may arrive without their directory entries, so parent folders are
                // created on demand.
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (! zipEntry.isDirectory()) {
                    Log.d("unzip", "Unzipping to " + file.getAbsolutePath());
                    // Each entry gets its own output stream, closed by try-with-resources even
                    // when a read fails.
                    try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                        while ((length = zipStream.read(buffer)) > 0) {
                            // A key of 0 means none; keys 0x80 to 0xFF decode as well.
                            if (this.key != 0 && encrypted) {
                                AssetsHelper.XOREncryption(buffer, this.key, length);
                            }
                            fileOutput.write(buffer, 0, length);
                        }
                    }
                } else {
                    file.mkdirs();
                }

                zipStream.closeEntry();
                // Incremented only after the entry is fully written, so a poller never counts a
                // half-written file.
                this.progress += 1;
            }
        } finally {
            // Runs on success and on failure, releasing both the zip stream and the handle's
            // stream.
            zipStream.close();
            this.close();
        }

        Log.d("unzip", "total = " + this.total + " ,progress = " + this.progress);

        File tmpFile = new File(unzipLocation + File.separator + "tmp");
        if (!tmpFile.exists()) {
            Log.d("unzip", "miss sv tmp file");
            // Returning here leaves unzipExceptionInfo null, so a zip without that entry still
            // reads as success.
            return;
        } else {
            File unzipVsfile = new File(unzipLocation + File.separator + "sv.json");
            // The temporary file is copied byte for byte and left in place afterwards.
            try (FileOutputStream vsOutputStream = new FileOutputStream(unzipVsfile);
                 FileInputStream tmpInputStream = new FileInputStream(tmpFile)) {
                byte[] buf = new byte[1024];
                while ((length = tmpInputStream.read(buf)) > 0) {
                    vsOutputStream.write(buf, 0, length);
                }
            }

            Log.d("unzip", "success!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Recurses through the asset tree. Any path whose listing is empty, a file or an empty folder,
     * is logged as a leaf.
     */
    public static void ListFiles(String path) {
        String[] stringArray;
        try {
            stringArray = mAssetManger.list(path);
        } catch (IOException e) {
            return;
        }

        if (stringArray.length > 0) {
            for(String file : stringArray) {
                // At the root the child name is used alone, avoiding a leading slash.
                if ("".equals(path))
                    ListFiles(file);
                else
                    ListFiles(path + "/" + file);
            }
        } else {
            Log.d("file-name", path);
        }
    }
}
