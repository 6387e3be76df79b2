/*
 * Reads an APK file on disk without installing it and returns its icon, label, package name and
 * version as an ApkInfo. parse calls the platform's hidden package parser by reflection to get the
 * ApplicationInfo. It then builds a Resources object over a fresh AssetManager pointed at the APK,
 * so the APK's own resource ids resolve, and asks PackageManager for the version fields. Any
 * failure along the way yields null instead of an exception.
 */
package com.norlalin.boxwan.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkInfo {

    //安装包的图标
    public Drawable icon;

    //安装包的文字标识
    public String label;
    //安装包的包名
    public String packageName;
    //安装包的版本号名
    public String versionName;
    //安装包的版本号
    public String versionCode;



    //利用Java的反射获得安装包的信息
    public static ApkInfo parse(Context context, String apkPath) {
        // 判断是否为null或空串
        if (apkPath == null || apkPath.trim().length() == 0) {
            return null;
        }
        // 获取文件
        File apkFile = new File(apkPath);
        // 是否是apk文件
        if (!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")) {
            // Rejected when the file is missing or the path does not end in ".apk" in any letter
            // case; for example "Game.APK" passes.
            return null;
        }

        try {

                Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
                Object packageParser = packageParserClass.getConstructor().newInstance();

                Method method = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
                // Flags 0 asks for no extra parsing; a null result means the file could not be
                // parsed, and parse returns null.
                Object packageObj = method.invoke(packageParser, new File(apkPath), 0);
                if (packageObj == null) return null;


                // 应用程序信息类
                Field appInfoFld = packageObj.getClass().getDeclaredField("applicationInfo");
                if (appInfoFld.get(packageObj) == null) {
                    return null;
                }
                ApplicationInfo info = (ApplicationInfo) appInfoFld.get(packageObj);

                Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                Object assetMag = assetMagCls.newInstance();
                Method assetMag_addAssertPath = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
                // Adding the APK path is what lets newRes resolve info.icon and info.labelRes,
                // which are ids inside the APK, not inside this app.
                assetMag_addAssertPath.invoke(assetMag, apkPath);

                //新建Resource 对象
                Class<Resources> resCls = Resources.class;
                Resources oldRes = context.getResources();
                // Display metrics and configuration come from the caller's context, so drawables
                // and text are picked for the current screen and locale.
                Constructor<Resources> resourcesConstructor = resCls.getConstructor(assetMag.getClass(), oldRes.getDisplayMetrics().getClass(), oldRes.getConfiguration().getClass());
                Resources newRes = resourcesConstructor.newInstance(assetMag, oldRes.getDisplayMetrics(), oldRes.getConfiguration());


                String versionCode;
                ApkInfo apkInfo = new ApkInfo();
                if (info != null) {
                    // A resource id of 0 means no icon was declared, so icon stays null.
                    if (info.icon != 0) { 
                        apkInfo.setIcon(newRes.getDrawable(info.icon));
                    }
                    if (info.labelRes != 0) {
                        apkInfo.setLabel((String) newRes.getText(info.labelRes));
                    } else {//直接读取安装包的名字字段作为安装包的Label
                        String name = apkFile.getName();
                        // Falls back to the file name without its last extension, e.g.
                        // "/sdcard/game.apk" gives "game".
                        apkInfo.setLabel(name.substring(0, name.lastIndexOf(".")));
                    }
                    apkInfo.setPackageName(info.packageName);
                    PackageManager pm = context.getPackageManager();
                    // If the archive cannot be read here, versionName and versionCode stay null
                    // while the other fields are still filled.
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        apkInfo.setVersionName(packageInfo.versionName);
                        // Stored as decimal text, e.g. versionCode 42 becomes "42".
                        versionCode = packageInfo.versionCode + "";
                        apkInfo.setVersionCode(versionCode);
                    }
                    return apkInfo;
                }
                return null;


        } catch (Exception e) {
            // Reflection errors, where these hidden members differ, and resource lookup errors all
            // end here as null.
            return null;
        }
    }

    private void setVersionCode(String version) {
        this.versionCode = version;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
