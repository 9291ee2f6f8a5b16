/*
 * Settings read by the event log uploader: debug switch, Android context and upload URL prefix.
 */
package com.gg.sdk.event.log;

import android.content.Context;

public class GGLogEventConfig {
    public boolean debug;
    public Context context;
    // 上传地址前缀，以 / 结尾
    public String baseUrl;
}
