/*
 * Keeps the client's persistent settings in the private "settings" SharedPreferences file and
 * builds the request URL for each server endpoint. The constructor loads every value once into
 * fields, with defaults for missing keys, and resets state when the stored version differs from
 * the running one. Each setter updates its field and commits the same key at once, so the key
 * strings in the constructor and in the setters must stay identical. The URL builders join a host,
 * a path and the shared query from appendCommonParams, which reads
 * GameClientApplication.deviceInfo and the current network type.
 */
package com.norlalin.boxwan.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.model.game.GameManager;

import java.lang.reflect.Field;

public class AppSettings {

    private static final String TAG = AppSettings.class.getSimpleName();//使用类的简单名称作为TAG

    /**
     * Prefs are read only in the constructor; getters return the cached fields, so changes
     * committed through another AppSettings instance are not seen here.
     */
    private SharedPreferences prefs;

    //默认值：15分钟
    private long dataExchangeInterval;
    //默认值：30天
    private long applistUploadInterval;
    //默认值：1天
    private long pushMessageInterval;

    //上次数据交换时间
    private long lastDataExchangeTime;
    //上次上传游戏列表时间
    private long lastApplistUploadTime;
    //上次获取推送时间
    private long lastPushMessageTime;

    private String webPageUrl;

    private String registHost;
    private String checkGamesUpdateHost;
    private String hotGamesHost;
    private String clientUpdateHost;
    private String uploadStartsHost;
    private String uploadAppListHost;
    private String pushMessageHost;
    private String downloadServerHost;

    private String version;

    //默认的安装目录
    private String installPath;

    private boolean appFirstRun;
    private boolean hintOnDownloadFinish;
    private boolean deleteFileOnInstallFinished;

    private boolean firstShowWebDownload;

    private boolean innerApkExtracted;



    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Intervals are in milliseconds: 1000*60*15 = 900000, i.e. 15 minutes.
        dataExchangeInterval = prefs.getLong("dataExchangeInterval", 1000 * 60 * 15);
        // 30 days is 2592000000 ms, beyond the int maximum 2147483647, so the 1000L literal keeps
        // the product in long arithmetic; the 15-minute and one-day defaults fit in int.
        applistUploadInterval = prefs.getLong("applistUploadInterval", 1000L * 60 * 60 * 24 * 30);
        // The key is "getPushMessageInterval", not the field name; setPushMessageInterval writes
        // the same key.
        pushMessageInterval = prefs.getLong("getPushMessageInterval", 1000 * 60 * 60 * 24);

        // Zero means the action has not happened yet; these times are also sent as LAST_TIME in
        // the URLs.
        lastDataExchangeTime = prefs.getLong("lastDataExchangeTime", 0);
        lastApplistUploadTime = prefs.getLong("lastApplistUploadTime", 0);
        // Key "lastGetPushMessageTime" pairs with setLastPushMessageTime.
        lastPushMessageTime = prefs.getLong("lastGetPushMessageTime", 0);

        webPageUrl = prefs.getString("webPageUrl", "http://box.example");

        // Each host uses a "host_" key and falls back to the matching AppConstants default until a
        // setter saves a non-blank value.
        registHost = prefs.getString("host_regist", AppConstants.registHost);
        checkGamesUpdateHost = prefs.getString("host_checkGamesUpdate", AppConstants.checkGamesUpdateHost);
        hotGamesHost = prefs.getString("host_getHotGames", AppConstants.hotGamesHost);
        clientUpdateHost = prefs.getString("host_checkClientUpdate", AppConstants.clientUpdateHost);
        uploadStartsHost = prefs.getString("host_uploadStarts", AppConstants.uploadStartsHost);
        uploadAppListHost = prefs.getString("host_uploadAppList", AppConstants.uploadAppListHost);
        pushMessageHost = prefs.getString("host_getPushMessage", AppConstants.pushMessageHost);
        downloadServerHost = prefs.getString("host_downloadServer", AppConstants.downloadServerHost);

        version = prefs.getString("version", null);
        // No stored version means no earlier run left one: state is reset as if the previous
        // version were "0.0", then the running version is saved.
        if (version == null) {
            clearState(context, "0.0");
            setVersion(GameClientApplication.deviceInfo.VERSION);
        } else if (ClientUpdateManager.isVersionNewer(version, GameClientApplication.deviceInfo.VERSION)) {
            clearState(context, version);
            setVersion(GameClientApplication.deviceInfo.VERSION);
        } else if (ClientUpdateManager.isVersionNewer(GameClientApplication.deviceInfo.VERSION, version)) {
            clearState(context, version);
            setVersion(GameClientApplication.deviceInfo.VERSION);
        }

        // Stays null until setInstallPath stores a non-blank path.
        installPath = prefs.getString("installPath", null);

        appFirstRun = prefs.getBoolean("isAppFirstRun", true);
        innerApkExtracted = prefs.getBoolean("isInnerApkExtracted", false);
        hintOnDownloadFinish = prefs.getBoolean("isHintOnDownloadFinish", true);
        deleteFileOnInstallFinished = prefs.getBoolean("isDeleteFileOnInstallFinished", true);

        firstShowWebDownload = prefs.getBoolean("isFirstShowWebDownload", true);
    }

    /**
     * Zeroes lastDataExchangeTime so the next exchange sends LAST_TIME=0. It wipes all game data
     * through GameManager only when isVersionNewer(previousVersion, "1.1.0") holds.
     */
    private void clearState(Context context, String previousVersion) {
        LogUtil.logWarning(TAG, "............clearState");
        setLastDataExchangeTime(0);
        if (ClientUpdateManager.isVersionNewer(previousVersion, "1.1.0")) {
            GameManager.clearAllGameData(context);
        }
    }

    //校验这个设置是否为空
    public static boolean isBlank(String item) {
        // Null, empty and whitespace-only strings such as "  " count as blank; every string setter
        // uses this to ignore such values and keep the old one.
        return item == null || item.trim().length() < 1;
    }

    //设置常用的http传送参数
    private void appendCommonParams(StringBuffer buffer, long lastRunTime) {

        // Always opens the query with '?', so the buffer must hold only host and path before this
        // call. The result looks like
        // "?PRODUCT=p&FROM=f&UUID=u&VERSION=v&VERSION_CODE=c&LAST_TIME=0&NET_TYPE=unknow_", with
        // values appended as they are, without percent-encoding.
        buffer.append('?')
                .append("PRODUCT=").append(GameClientApplication.deviceInfo.PRODUCT).append('&')
                .append("FROM=").append(GameClientApplication.deviceInfo.FROM).append('&')
                .append("UUID=").append(GameClientApplication.deviceInfo.UUID).append('&')
                .append("VERSION=").append(GameClientApplication.deviceInfo.VERSION).append('&')
                .append("VERSION_CODE=").append(GameClientApplication.deviceInfo.VERSION_CODE).append('&')
                .append("LAST_TIME=").append(lastRunTime);

        // Used when there is no connectivity service, no active network, or the network is not
        // available.
        String netType = "unknow_";
        ConnectivityManager manager = (ConnectivityManager) GameClientApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                // Joins type and subtype names with an underscore, e.g. type "MOBILE" with subtype
                // "LTE" gives "MOBILE_LTE"; String.valueOf turns a null type name into "null".
                netType = new StringBuilder(String.valueOf(info.getTypeName())).append("_").append(info.getSubtypeName()).toString();
                LogUtil.logDebug("net", "new work type = " + netType);
            }

        }
        buffer.append('&').append("NET_TYPE=").append(netType);
    }


    /* 对网络访问的url编码 */
    private String encodeUrl(String url) {
        // Only spaces are replaced; every other character, including '&' or non-ASCII text inside
        // parameter values, passes through unchanged.
        String encodedUrl = url.replace(" ", "%20");
        LogUtil.logDebug(TAG, "encoded url = " + encodedUrl);
        return encodedUrl;
    }

    public boolean isInnerApkExtracted() {
        return innerApkExtracted;
    }

    /* 判断是删除文件还是保存文件 */
    public boolean isDeleteFileOnInstallFinished() {
        return deleteFileOnInstallFinished;
    }

    /* 首次取值后置为false */
    public boolean consumeFirstShowWebDownload() {
        // Returns true on the first call ever and false afterwards, because the false flag is
        // committed to prefs and survives restarts.
        boolean consumed = false;
        if (firstShowWebDownload) {
            setFirstShowWebDownload(false);
            consumed = true;
        }
        return consumed;
    }

    /* 通过下载服务器host生成下载url */
    public String getDownloadUrl(String url, boolean firstRequest) {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getDownloadServerHost()).append("/download");
        // LAST_TIME here is lastPushMessageTime, not lastDataExchangeTime.
        appendCommonParams(stringBuffer, getLastPushMessageTime());

        // TYPE=0 marks a first request, TYPE=1 any later one.
        if (firstRequest) {
            stringBuffer.append("&TYPE=0");
        } else {
            stringBuffer.append("&TYPE=1");
        }

        stringBuffer.append("&URL=").append(Uri.encode(url));

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    /* 间隔率 */
    public void setDataExchangeInterval(long dataExchangeInterval) {
        this.dataExchangeInterval = dataExchangeInterval;
        // commit writes to disk before returning; unlike the host setters, the interval setters
        // store any value, zero or negative included.
        prefs.edit().putLong("dataExchangeInterval", dataExchangeInterval).commit();
    }

    /* 安装路径 */
    public void setInstallPath(String installPath) {
        // Blank paths are ignored, so a stored path cannot be cleared through this setter.
        if (!isBlank(installPath)) {
            this.installPath = installPath;
            prefs.edit().putString("installPath", installPath).commit();
        }
    }

    public void setHintOnDownloadFinish(boolean hintOnDownloadFinish) {
        this.hintOnDownloadFinish = hintOnDownloadFinish;
        prefs.edit().putBoolean("isHintOnDownloadFinish", hintOnDownloadFinish).commit();
    }

    public boolean isAppFirstRun() {
        return appFirstRun;
    }

    public void markAppNotFirstRun() {
        // Only the stored flag changes; appFirstRun in this instance keeps the value read at
        // construction, so isAppFirstRun returns that value until a new AppSettings is built.
        prefs.edit().putBoolean("isAppFirstRun", false).commit();
    }

    public void setApplistUploadInterval(long applistUploadInterval) {
        this.applistUploadInterval = applistUploadInterval;
        prefs.edit().putLong("applistUploadInterval", applistUploadInterval).commit();
    }

    public void setRegistHost(String registHost) {
        if (!isBlank(registHost)) {
            this.registHost = registHost;
            prefs.edit().putString("host_regist", registHost).commit();
        }
    }

    public void setInnerApkExtracted(boolean innerApkExtracted) {
        this.innerApkExtracted = innerApkExtracted;
        prefs.edit().putBoolean("isInnerApkExtracted", innerApkExtracted).commit();
    }

    /* 通过设置 里面的 registHost 去寻找网络路径 */
    /* 通过反射拼接设备信息参数 */
    public String getRegisterUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getRegistHost()).append("/register");

        int index = 0;
        // Every declared field of DeviceInfo, in the order reflection returns them, becomes a
        // name=value pair; the first pair gets '?' and the rest '&'.
        Field[] fields = DeviceInfo.class.getDeclaredFields();
        for (Field field : fields) {
            if (index == 0) {
                stringBuffer.append('?');
            } else {
                stringBuffer.append('&');
            }
            ++index;
            try {
                // The name and '=' are appended before field.get runs, so if reading the value
                // throws, the pair stays with an empty value and the loop goes on to the next
                // field.
                stringBuffer.append(field.getName()).append('=')
                        .append(field.get(GameClientApplication.deviceInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    public void setPushMessageInterval(long pushMessageInterval) {
        this.pushMessageInterval = pushMessageInterval;
        prefs.edit().putLong("getPushMessageInterval", pushMessageInterval).commit();
    }

    public void setCheckGamesUpdateHost(String checkGamesUpdateHost) {
        if (!isBlank(checkGamesUpdateHost)) {
            this.checkGamesUpdateHost = checkGamesUpdateHost;
            prefs.edit().putString("host_checkGamesUpdate", checkGamesUpdateHost).commit();
        }
    }

    public void setDeleteFileOnInstallFinished(boolean deleteFileOnInstallFinished) {
        this.deleteFileOnInstallFinished = deleteFileOnInstallFinished;
        prefs.edit().putBoolean("isDeleteFileOnInstallFinished", deleteFileOnInstallFinished).commit();
    }

    public String getGameUpgradeUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getCheckGamesUpdateHost()).append("/gameupgrade");
        // The game-upgrade, game, client-upgrade and gamestat URLs all report lastDataExchangeTime
        // as LAST_TIME.
        appendCommonParams(stringBuffer, getLastDataExchangeTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    /* 最后数据交换时间 */
    public void setLastDataExchangeTime(long lastDataExchangeTime) {
        this.lastDataExchangeTime = lastDataExchangeTime;
        prefs.edit().putLong("lastDataExchangeTime", lastDataExchangeTime).commit();
    }

    public void setHotGamesHost(String hotGamesHost) {
        if (!isBlank(hotGamesHost)) {
            this.hotGamesHost = hotGamesHost;
            prefs.edit().putString("host_getHotGames", hotGamesHost).commit();
        }
    }

    public void setFirstShowWebDownload(boolean firstShowWebDownload) {
        this.firstShowWebDownload = firstShowWebDownload;
        prefs.edit().putBoolean("isFirstShowWebDownload", firstShowWebDownload).commit();
    }

    public String getGameUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getHotGamesHost()).append("/game");
        appendCommonParams(stringBuffer, getLastDataExchangeTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;

    }

    public void setLastApplistUploadTime(long lastApplistUploadTime) {
        this.lastApplistUploadTime = lastApplistUploadTime;
        prefs.edit().putLong("lastApplistUploadTime", lastApplistUploadTime).commit();
    }

    public void setClientUpdateHost(String clientUpdateHost) {
        if (!isBlank(clientUpdateHost)) {
            this.clientUpdateHost = clientUpdateHost;
            prefs.edit().putString("host_checkClientUpdate", clientUpdateHost).commit();
        }
    }

    public String getUpgradeUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        // This path ends with a slash, so the query reads ".../upgrade/?PRODUCT=...".
        stringBuffer.append(getClientUpdateHost()).append("/upgrade/");
        appendCommonParams(stringBuffer, getLastDataExchangeTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    public void setLastPushMessageTime(long lastPushMessageTime) {
        this.lastPushMessageTime = lastPushMessageTime;
        prefs.edit().putLong("lastGetPushMessageTime", lastPushMessageTime).commit();
    }

    public void setUploadStartsHost(String uploadStartsHost) {
        if (!isBlank(uploadStartsHost)) {
            this.uploadStartsHost = uploadStartsHost;
            prefs.edit().putString("host_uploadStarts", uploadStartsHost).commit();
        }
    }

    public String getGameStatUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getUploadStartsHost()).append("/gamestat");
        appendCommonParams(stringBuffer, getLastDataExchangeTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    public void setUploadAppListHost(String uploadAppListHost) {
        if (!isBlank(uploadAppListHost)) {
            this.uploadAppListHost = uploadAppListHost;
            prefs.edit().putString("host_uploadAppList", uploadAppListHost).commit();
        }
    }

    public String getAppListUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getUploadAppListHost()).append("/applist");
        // The app-list URL reports lastApplistUploadTime instead.
        appendCommonParams(stringBuffer, getLastApplistUploadTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;

    }

    public void setPushMessageHost(String pushMessageHost) {
        if (!isBlank(pushMessageHost)) {
            this.pushMessageHost = pushMessageHost;
            prefs.edit().putString("host_getPushMessage", pushMessageHost).commit();
        }
    }

    public String getPushUrl() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getPushMessageHost()).append("/push");
        // The push URL reports lastPushMessageTime.
        appendCommonParams(stringBuffer, getLastPushMessageTime());

        String generatedUrl = encodeUrl(stringBuffer.toString());
        return generatedUrl;
    }

    public void setDownloadServerHost(String downloadServerHost) {
        if (!isBlank(downloadServerHost)) {
            this.downloadServerHost = downloadServerHost;
            prefs.edit().putString("host_downloadServer", downloadServerHost).commit();
        }
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setVersion(String version) {
        // Blank versions are ignored; the constructor passes deviceInfo.VERSION here after
        // clearState.
        if (!isBlank(version)) {
            this.version = version;
            prefs.edit().putString("version", version).commit();
        }
    }

    public String getRegistHost() {
        return registHost;
    }

    public void setWebPageUrl(String webPageUrl) {
        if (!isBlank(webPageUrl)) {
            this.webPageUrl = webPageUrl;
            prefs.edit().putString("webPageUrl", webPageUrl).commit();
        }
    }

    public String getCheckGamesUpdateHost() {
        return checkGamesUpdateHost;
    }

    public String getHotGamesHost() {
        return hotGamesHost;
    }

    public String getClientUpdateHost() {
        return clientUpdateHost;
    }

    public String getUploadStartsHost() {
        return uploadStartsHost;
    }

    public String getUploadAppListHost() {
        return uploadAppListHost;
    }

    public String getPushMessageHost() {
        return pushMessageHost;
    }

    public String getDownloadServerHost() {
        return downloadServerHost;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public long getDataExchangeInterval() {
        return dataExchangeInterval;
    }

    public long getApplistUploadInterval() {
        return applistUploadInterval;
    }

    public long getPushMessageInterval() {
        return pushMessageInterval;
    }

    public long getLastDataExchangeTime() {
        return lastDataExchangeTime;
    }

    public long getLastApplistUploadTime() {
        return lastApplistUploadTime;
    }

    public long getLastPushMessageTime() {
        return lastPushMessageTime;
    }

    public boolean isHintOnDownloadFinish() {
        return hintOnDownloadFinish;
    }

}
