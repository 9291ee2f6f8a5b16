/*
 * Shared singleton of session settings; volatile fields make each write visible to other threads.
 */
package com.tools.iap.utils;

public class IapConfig {
    public final static IapConfig INSTANCE = new IapConfig();
    
    // 设备ID
    public volatile String deviceId;
    
    // 用户ID
    public volatile String userId;
    
    public volatile String sessionToken;

    // 支付服务器地址，以 / 结尾
    public volatile String baseUrl;

    public volatile String appId;
    
}
