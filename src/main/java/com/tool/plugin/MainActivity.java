/*
 * Activity that hosts the Unity player and offers public helper methods: locale country, asset
 * length and bytes, free storage, notification state, settings and browser intents, and
 * display-cutout insets. onCreate registers the context with AssetsHelper before the base class
 * sets up. getObbFileData opens an entry of the main APK expansion zip under its "assets/" folder.
 * getAssetData and AssetsHelper use it as the fallback when an asset cannot be opened.
 */
package com.tool.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;

import androidx.core.app.NotificationManagerCompat;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.linecorp.trident.unity.TridentUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MainActivity extends TridentUnityPlayerActivity {
    private static String TAG = "plugin";

    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read once at creation. Later locale changes are not reflected by getCountry.
        country = Locale.getDefault().getCountry();

        // Any player left in the inherited field is quit and cleared before super.onCreate runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // Must precede any AssetsHelper file access, which reads the static context and asset
        // manager.
        AssetsHelper.Init(this);
        super.onCreate(savedInstanceState);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Uses available() as the length and returns 0 on any failure, including a missing asset. It
     * does not consult the expansion file.
     */
    public int getAssetLength(String path) {
        try {
            InputStream inputStream = getResources().getAssets().open(path);
            int length = inputStream.available();
            inputStream.close();
            return length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Checks only the APK assets. An empty asset counts as missing.
     */
    public boolean existFile(String path) {
        try {
            InputStream inputStream = getResources().getAssets().open(path);
            int length = inputStream.available();
            inputStream.close();
            return (length > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] getAssetData(String path) {
        byte[] buffer = null;
        try {
            Log.v(TAG, String.format("getAssetData %s", path));
            InputStream inputStream = getResources().getAssets().open(path);
            try (inputStream) {
                if (inputStream != null && inputStream.available() > 0) {
                    byte[] data = new byte[inputStream.available()];
                    inputStream.read(data);
                    buffer = data;
                }
            }
            // Returns even when buffer is still null for an empty asset. Only an exception reaches
            // the expansion-file fallback below.
            return buffer;
        } catch (Exception e) {
            Log.d("unity", "load Stream failed:" + path + e.getMessage());
        }

        // Reached only when the asset could not be opened or read.
        InputStream inputStream = MainActivity.getObbFileData(this, path);
        if ( inputStream == null ) {
           return null;
        }

        try (inputStream) {
            if (inputStream.available() > 0) {
                buffer = new byte[inputStream.available()];
                // readFully keeps reading until the array is full, since a zip entry stream may
                // return fewer bytes per read.
                new DataInputStream(inputStream).readFully(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    public long getAvailableSize() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes();
        } catch (Throwable e) {
            // Any failure, including a Throwable, reports 1024 bytes instead of propagating.
            return 1024;
        }
    }

    public void returnNotificationState(String gameObjectName, String messageName, String message) {
        // The message goes to the named method on the named game object.
        UnityPlayer.UnitySendMessage(gameObjectName, messageName, message);
    }

    public void goToAppSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Request code 1 is the value onActivityResult would receive.
        startActivityForResult(intent, 1);
    }

    public void checkNotificationState() {
        NotificationManagerCompat notificationManagerCompat =  NotificationManagerCompat.from(MainActivity.this);
        boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
        // The flag is sent as the text "true" or "false".
        returnNotificationState("AndroidMessageManagerBehaviour", "getAndroidNotificationStateCallback", isEnabled + "");
    }

    public long getAvailableInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so large volumes do not overflow: 1,000,000 blocks × 4096
            // bytes gives 4,096,000,000.
            return availableBlocks * blockSize;
    }

    public void openBrowser(String link) {
        startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }


    // 是否为刘海屏
    public boolean isNotch() {
        boolean ret = false;
        try {
            // Below API 28 (P) the result stays false. getRootWindowInsets returns null for a view
            // not yet attached, and that exception is swallowed, also giving false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ret = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
            }
        } catch (Exception e) {

        }
        return ret;
    }
    // 1.左边安全区域的距离
    public int getSafeInsetLeft() {
        //判断是否是刘海屏
        if(!isNotch()) {
            return 0;
        }

        int safeInsetLeft=0;
        // When isNotch is true, the API level is already 28 or higher, so the other three getters
        // skip this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout!=null){
                Log.e("TAG","SafeInsetLeft:"+displayCutout.getSafeInsetLeft());
                safeInsetLeft = displayCutout.getSafeInsetLeft();
            }else{
                Log.e("TAG","Notch screen SafeInsetLeft:"+safeInsetLeft);
            }
        }
        return safeInsetLeft;
    }
    // 2.右边安全区域的距离
    public int getSafeInsetRight() {
        //判断是否是刘海屏
        if(!isNotch()) {
            return 0;
        }

        int safeInsetRight=0;

        // The cutout is read again and can differ from the one isNotch saw, hence the second null
        // check.
        DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();	if (displayCutout!=null){
            Log.e("TAG","SafeInsetRight:"+displayCutout.getSafeInsetRight());
            safeInsetRight = displayCutout.getSafeInsetRight();
        }
        return safeInsetRight;
    }
    // 3.上边安全区域的距离
    public int getSafeInsetTop() {
        //判断是否是刘海屏
        if(!isNotch()) {
            return 0;
        }
        int safeInsetTop=0;

        DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();	if (displayCutout!=null){
            Log.e("TAG","SafeInsetTop:"+displayCutout.getSafeInsetTop());
            safeInsetTop = displayCutout.getSafeInsetTop();
        }
        return safeInsetTop;
    }
    // 4.下边安全区域的距离
    public int getSafeInsetBottom() {
        //判断是否是刘海屏
        if(!isNotch()) {
            return 0;
        }
        int safeInsetBottom=0;

        DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();	if (displayCutout!=null){
            Log.e("TAG","SafeInsetBottom:"+displayCutout.getSafeInsetBottom());
            safeInsetBottom = displayCutout.getSafeInsetBottom();
        }
        return safeInsetBottom;
    }

    public static InputStream getObbFileData(Context context, String path) {
        try {
            // Falls back to 1 when the package lookup fails, which selects that version's
            // expansion file.
            int versionCode = 1;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Asks for the main expansion file at versionCode, with 0 as the patch version.
            ZipResourceFile zipResourceFile = APKExpansionSupport.getAPKExpansionZipFile(context, versionCode, 0);
            if ( zipResourceFile == null ) {
                Log.v(TAG, "zipFile is null");
                return null;
            }
            // Entries are stored under "assets/", mirroring APK asset paths. A missing entry
            // yields null, and that null is returned.
            InputStream inputStream = zipResourceFile.getInputStream("assets/" + path);
            if (inputStream == null) {
                Log.v(TAG, "InputStream is null");
            }
            return inputStream;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
