/*
 * Creates MainActivity through Robolectric's launch lifecycle and prepares what the calls read: an
 * expansion-file entry, fixed storage figures and enabled notifications. It then prints what each
 * game-facing method returns. After that it exercises AssetsHelper's integer handles: one to open
 * and read an asset, and one to unzip data.zip into the files directory while polling its progress
 * counters until they match or an error is reported.
 */
package com.tool.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import testsupport.Obb;

/**
 * Starts the game's activity as Android does, then calls what the game's scripts call.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // setup() takes the activity through creation to a resumed, visible state before any
        // method is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Obb.write(activity, "assets/only_obb.txt", "text from the expansion file");
        // Arguments are block count, free blocks and available blocks: 1000 blocks in all for the
        // data directory, 300 free, 200 available to the app.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        // Set before checkNotificationState so that call sees notifications enabled.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);

        System.out.println("getCountry: " + activity.getCountry());
        System.out.println("getAssetLength(hello.txt): " + activity.getAssetLength("hello.txt"));
        System.out.println("existFile(empty.txt): " + activity.existFile("empty.txt"));
        // Reads the name that Obb.write placed above.
        System.out.println("getAssetData(only_obb.txt): " + new String(activity.getAssetData("only_obb.txt")));
        System.out.println("getAvailableSize: " + activity.getAvailableSize());
        System.out.println("getAvailableInternalMemorySize: " + activity.getAvailableInternalMemorySize());
        activity.checkNotificationState();
        activity.openBrowser("https://example.com/");
        // getNextStartedActivity returns the intent that openBrowser started, or null if none was
        // started.
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        System.out.println("isNotch: " + activity.isNotch() + ", safe top: " + activity.getSafeInsetTop());

        // New() returns a handle that every later call names; Destroy releases it once reading is
        // done.
        int id = AssetsHelper.New();
        System.out.println("Open(hello.txt): " + AssetsHelper.Open(id, "hello.txt")
                + ", Available: " + AssetsHelper.Available(id)
                + ", Buffer: " + new String(AssetsHelper.Buffer(id, 64)));
        AssetsHelper.Destroy(id);

        File dest = new File(activity.getFilesDir(), "patch");
        int unzip = AssetsHelper.New();
        AssetsHelper.StarUnzip(unzip, "data.zip", dest.getPath(), "unzip_count.txt", "pre/", (byte) 0x21, ".x");
        // Polls every 20 ms until all files are counted done or an exception is recorded, so a
        // reported failure also ends the wait.
        while (AssetsHelper.GetUnZipCompleteFileCount(unzip) < AssetsHelper.GetUnZipTotalFileCount(unzip)
                && AssetsHelper.GetUnzipExceptionInfo(unzip) == null) {
            System.out.println("unzip progress: " + AssetsHelper.GetUnZipCompleteFileCount(unzip)
                    + "/" + AssetsHelper.GetUnZipTotalFileCount(unzip));
            Thread.sleep(20);
        }
        // Extra pause after the counters match, before the destination is listed.
        Thread.sleep(200);
        System.out.println("unzipped: " + Arrays.toString(dest.list()));
        System.out.println("ReadFile(unzip_count.txt): " + AssetsHelper.ReadFile("unzip_count.txt"));
        AssetsHelper.ListFiles("");
        // Runs main-looper tasks that the calls above posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
