/*
 * Robolectric tests of MainActivity after a full launch: the country it records, the UnityPlayer
 * content view, AssetsHelper being ready, and the asset helpers that read from bundled assets or
 * from the expansion file written by Obb.write. Other tests check free-space figures against a
 * registered StatFs, the notification-state messages sent to the game, the intents for app
 * settings and the browser, and that without a display cutout every safe inset is 0.
 */
package com.tool.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import testsupport.Obb;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchRecordsCountryShowsPlayerAndInitialisesAssets() throws Exception {
        assertEquals(Locale.getDefault().getCountry(), activity.getCountry());
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        // ReadFile works with no further setup, so launching the activity must initialise
        // AssetsHelper.
        assertEquals("hello asset", AssetsHelper.ReadFile("hello.txt"));
    }

    @Test
    public void assetQueriesFallBackToTheExpansionFileOnlyForMissingAssets() throws Exception {
        String big = Obb.text(100000);
        Obb.write(activity, "assets/only_obb.txt", "from obb", "assets/empty.txt", "obb copy", "assets/big.txt", big);
        assertEquals(11, activity.getAssetLength("hello.txt"));
        // A missing asset has length 0 rather than failing.
        assertEquals(0, activity.getAssetLength("missing.txt"));
        assertTrue(activity.existFile("hello.txt"));
        // existFile looks only at assets and treats an empty asset as absent, even when an OBB
        // copy exists.
        assertFalse(activity.existFile("empty.txt"));
        assertFalse(activity.existFile("only_obb.txt"));
        assertArrayEquals("hello asset".getBytes(StandardCharsets.UTF_8), activity.getAssetData("hello.txt"));
        // Unlike AssetsHelper.Open, getAssetData does not fall back for an empty asset; it falls
        // back only when the asset is missing.
        assertNull(activity.getAssetData("empty.txt"));
        assertArrayEquals("from obb".getBytes(StandardCharsets.UTF_8), activity.getAssetData("only_obb.txt"));
        // The whole 100000-character entry comes back in one call.
        assertArrayEquals(big.getBytes(StandardCharsets.UTF_8), activity.getAssetData("big.txt"));
        assertNull(activity.getAssetData("nowhere.txt"));
    }

    @Test
    public void obbFileDataReadsEntriesUnderAssetsAndIsNullWithoutTheFile() throws Exception {
        // Returns null before any expansion file exists.
        assertNull(MainActivity.getObbFileData(activity, "only_obb.txt"));
        Obb.write(activity, "assets/only_obb.txt", "from obb");
        InputStream in = MainActivity.getObbFileData(activity, "only_obb.txt");
        // The name is looked up under the assets/ folder inside the file.
        assertEquals("from obb", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertNull(MainActivity.getObbFileData(activity, "other.txt"));
    }

    @Test
    public void availableSizesComeFromTheDataPartition() {
        // Registers 1000 blocks, 300 free and 200 available for the data directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        // Both sizes use available blocks, not free ones: 200 blocks times a block size of 4096
        // bytes.
        assertEquals(200L * 4096, activity.getAvailableSize());
        assertEquals(200L * 4096, activity.getAvailableInternalMemorySize());
    }

    @Test
    public void notificationStateIsSentToTheGame() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationsEnabled(true);
        activity.checkNotificationState();
        shadowOf(manager).setNotificationsEnabled(false);
        activity.checkNotificationState();
        // Collects every line logged under the Unity tag, one per message sent to the game.
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.append(item.msg).append('\n');
        }
        String call = "UnitySendMessage AndroidMessageManagerBehaviour.getAndroidNotificationStateCallback";
        // One callback per check, carrying the enabled state at that moment.
        assertEquals(call + "(true)\n" + call + "(false)\n", sent.toString());
    }

    @Test
    public void settingsPageAndBrowserAreStarted() {
        activity.goToAppSettingPage();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package URI.
        assertEquals("package:com.tool.plugin", settings.getDataString());
        activity.openBrowser("https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void noCutoutMeansNoNotchAndZeroInsets() {
        assertFalse(activity.isNotch());
        assertEquals(0, activity.getSafeInsetLeft());
        assertEquals(0, activity.getSafeInsetRight());
        assertEquals(0, activity.getSafeInsetTop());
        assertEquals(0, activity.getSafeInsetBottom());
        // An activity that is only created, never started or shown, must also report 0 rather than
        // fail.
        MainActivity unattached = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(0, unattached.getSafeInsetRight());
        assertEquals(0, unattached.getSafeInsetTop());
        assertEquals(0, unattached.getSafeInsetBottom());
    }
}
