/*
 * Robolectric tests for the static AssetsHelper handle API on a launched MainActivity: New returns
 * an int handle that Open, Buffer, Buffer2, Available, Close and Destroy act on. Reads come from
 * bundled assets, falling back to entries written by Obb.write when an asset is missing or empty.
 * The tests also cover StarUnzip's background extraction with its progress counters and error
 * text, ReadFile, and ListFiles, which logs each name under the file-name tag.
 */
package com.tool.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Obb;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class AssetsHelperTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void handlesReadAnAssetThenTheExpansionFile() throws Exception {
        String big = Obb.text(100000);
        // Writes an entry that exists only in the expansion file, an OBB copy of the empty asset,
        // and a 100000-character text.
        Obb.write(activity, "assets/only_obb.txt", "from obb", "assets/empty.txt", "obb copy", "assets/big.txt", big);
        int id = AssetsHelper.New();
        assertTrue(AssetsHelper.Open(id, "hello.txt"));
        // hello.txt holds the 11 bytes of "hello asset".
        assertEquals(11, AssetsHelper.Available(id));
        assertArrayEquals(bytes("hello"), AssetsHelper.Buffer(id, 5));
        // Buffer2 continues from the current position: after 5 bytes it returns " as", and a
        // 4096-byte request returns only the 3 bytes left.
        assertArrayEquals(bytes(" as"), AssetsHelper.Buffer2(id, 0, 3));
        assertArrayEquals(bytes("set"), AssetsHelper.Buffer2(id, 0, 4096));
        // At the end of the data Buffer returns null.
        assertNull(AssetsHelper.Buffer(id, 10));
        assertTrue(AssetsHelper.Open(id, "empty.txt"));
        // An empty asset falls through to its OBB entry.
        assertArrayEquals(bytes("obb copy"), AssetsHelper.Buffer(id, 100));
        assertTrue(AssetsHelper.Open(id, "big.txt"));
        byte[] part = AssetsHelper.Buffer(id, 100000);
        // A large read may return fewer bytes than asked for, so only the prefix actually returned
        // is compared.
        assertArrayEquals(Arrays.copyOf(bytes(big), part.length), part);
        assertTrue(AssetsHelper.Open(id, "only_obb.txt"));
        AssetsHelper.Close(id);
        // After Close the handle reports 0 available bytes but can still be reopened until
        // Destroy.
        assertEquals(0, AssetsHelper.Available(id));
        assertFalse(AssetsHelper.Open(id, "nowhere.txt"));
        AssetsHelper.Destroy(id);
        // After Destroy the handle is unusable: Open fails and Buffer returns null.
        assertFalse(AssetsHelper.Open(id, "hello.txt"));
        assertNull(AssetsHelper.Buffer(id, 1));
    }

    @Test
    public void starUnzipExtractsDecodesAndReportsProgress() throws Exception {
        File dest = new File(activity.getFilesDir(), "unzipped");
        int id = AssetsHelper.New();
        // Arguments are the zip asset, destination, count file, a prefix, a key byte and a suffix;
        // extraction runs in the background, hence the wait on sv.json.
        AssetsHelper.StarUnzip(id, "data.zip", dest.getPath(), "unzip_count.txt", "pre/", (byte) 0x21, ".x");
        Waits.until(() -> new File(dest, "sv.json").length() > 0);
        assertEquals(4, AssetsHelper.GetUnZipTotalFileCount(id));
        assertEquals(4, AssetsHelper.GetUnZipCompleteFileCount(id));
        assertEquals("plain text", read(new File(dest, "readme.txt")));
        // dir/secret.bin is expected to come out as plain text.
        assertEquals("top secret", read(new File(dest, "dir/secret.bin")));
        assertEquals("{\"v\":1}", read(new File(dest, "sv.json")));
        // tmp ends up with the same content as sv.json.
        assertEquals("{\"v\":1}", read(new File(dest, "tmp")));
        assertNull(AssetsHelper.GetUnzipExceptionInfo(id));
    }

    @Test
    public void starUnzipWithoutTheCountFileRecordsTheError() throws Exception {
        int id = AssetsHelper.New();
        AssetsHelper.StarUnzip(id, "data.zip", activity.getFilesDir() + "/x", "missing_count.txt", "pre/", (byte) 0x21, ".x");
        Waits.until(() -> AssetsHelper.GetUnzipExceptionInfo(id) != null);
        // A missing count file leaves the parse error's message as the handle's exception info.
        assertEquals("Cannot parse null string", AssetsHelper.GetUnzipExceptionInfo(id));
        // An id one past the newest handle reports a total of 1.
        assertEquals(1, AssetsHelper.GetUnZipTotalFileCount(AssetsHelper.New() + 1));
    }

    @Test
    public void readFileAndListFiles() throws Exception {
        assertEquals("4", AssetsHelper.ReadFile("unzip_count.txt"));
        String big = Obb.text(100000);
        Obb.write(activity, "assets/big.txt", big);
        // ReadFile returns the whole big OBB entry in one call.
        assertEquals(big, AssetsHelper.ReadFile("big.txt"));
        // An empty asset with no OBB entry reads as null.
        assertNull(AssetsHelper.ReadFile("empty.txt"));
        AssetsHelper.ListFiles("");
        List<String> listed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("file-name")) {
            listed.add(item.msg);
        }
        assertTrue(listed.toString(), listed.containsAll(List.of("hello.txt", "empty.txt", "data.zip", "unzip_count.txt")));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
