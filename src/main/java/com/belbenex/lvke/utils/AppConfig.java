package com.belbenex.lvke.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbenex.lvke.R;

/**
 * 全局配置：服务器地址、第三方 app id 和 SharedPreferences 中的键。
 * 地址不写在代码里：候选域名来自设置（系统属性 lvke.api_hosts，否则资源 R.array.api_hosts），
 * 由 DomainSwitcher 选出可用的一个后经 setApiBaseUrl 写入。
 */
public class AppConfig {

    /**
     * 候选域名（按顺序探测），由 loadSettings 填入
     */
    public static String[] apiHosts;
    /**
     * 当前使用的域名，例如 "http://host:port"，其余接口地址由它拼出
     */
    public static String apiBaseUrl;
    /**
     * 游记接口 {apiBaseUrl}/api/202/travel_diary_v2.php
     */
    public static String diaryApiUrl;
    /**
     * 景区/话题接口 {apiBaseUrl}/api/private_scenic/scenic_v2.php
     */
    public static String scenicApiUrl;

    /**
     * 微信开放平台 app id（资源 R.string.wx_app_id）
     */
    public static String wxAppId;
    /**
     * 视频上传用的 OSS endpoint（系统属性 lvke.oss_endpoint，否则资源 R.string.oss_endpoint）
     */
    public static String ossEndpoint;

    /**
     * App.onCreate 中打开的设置文件
     */
    public static SharedPreferences prefs;
    /**
     * app_init 下发的服务功能开关（setting.originalPic == 1）
     */
    public static boolean featureEnabled;
    /**
     * 当前使用的 app 令牌，由 LoadingActivity 在 app_init 之后写入
     */
    public static String emptyValue = "";

    // prefs 中的键
    public static String localUploadOriginalKey = "local_upload_original";
    public static String privacyAgreedKey = "privacy_agreed";
    public static String firstOpenKey = "first_open";
    /** 流量统计 {"wifi_send":…,"wifi_receive":…,"mobile_send":…,"mobile_receive":…}（字节） */
    public static String TRAFFIC_STATS = "traffic_stats";

    /**
     * Reads the settings the code must not hard-wire. The system property, where set, takes the
     * place of the resource. Until a domain check succeeds, the first host is used.
     */
    public static void loadSettings(Context context) {
        String hosts = System.getProperty("lvke.api_hosts");
        if (hosts != null && hosts.trim().length() > 0) {
            apiHosts = hosts.trim().split("\\s*,\\s*");
        } else {
            apiHosts = context.getResources().getStringArray(R.array.api_hosts);
        }
        if (apiHosts.length > 0) {
            setApiBaseUrl(apiHosts[0]);
        }

        wxAppId = context.getString(R.string.wx_app_id);

        String endpoint = System.getProperty("lvke.oss_endpoint");
        ossEndpoint = endpoint != null && endpoint.length() > 0 ? endpoint : context.getString(R.string.oss_endpoint);
    }

    /**
     * Switches every API address to the given domain; paths are appended as they are.
     */
    public static void setApiBaseUrl(String domain) {
        apiBaseUrl = domain;
        diaryApiUrl = domain + "/api/202/travel_diary_v2.php";
        scenicApiUrl = domain + "/api/private_scenic/scenic_v2.php";
    }
}
