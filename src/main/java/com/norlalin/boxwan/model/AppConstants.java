/*
 * Holds the default channel, product and page flags, copied from ProductInfo when the class loads,
 * plus the default server hosts that AppSettings falls back to when no host is saved in its
 * preferences.
 */
package com.norlalin.boxwan.model;

public class AppConstants {

    //属性说明
    /* channel Id 渠道ID */
    /* product 产品ID */
    /* xxxxxHost 各种http地址 */

    public static String channelId = ProductInfo.DEFAULT_channelId;//从ProductInfo里取值
    public static String product = ProductInfo.DEFAULT_product;
    public static boolean needToLocateToAppPage = ProductInfo.isNeedToLocateToAppPage;
    public static boolean needToShowAppPage = ProductInfo.isNeedToShowAppPage;


    public static final String registHost = "http://uuas.example";
    public static final String checkGamesUpdateHost = "http://gameupgrade.example";
    public static final String hotGamesHost = "http://api.example";
    public static final String clientUpdateHost = "http://upgrade.example";
    public static final String uploadStartsHost = "http://api.example";
    public static final String uploadAppListHost = "http://api.example";
    public static final String pushMessageHost = "http://api.example";
    public static final String downloadServerHost = "http://api.example";
}
