package com.evsania.statissdk.config;

/**
 * 统计SDK的运行配置：上传地址、每批条数、最近的经纬度
 */
public class StatisConfig {
    public static String uploadUrl;
    public static int uploadThreshold = 10;
    public static String longitude = "";
    public static String latitude = "";
}
