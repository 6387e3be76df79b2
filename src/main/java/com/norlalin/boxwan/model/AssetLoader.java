/*
 * Lazily creates one shared loader over the application's AssetManager and hands out raw streams
 * and decoded bitmaps from the APK's assets folder. getInstance needs
 * GameClientApplication.instance to be set before its first call.
 */
package com.norlalin.boxwan.model;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {

    public static final String TAG = AssetLoader.class.getSimpleName();//获得本类的简单名称作为TAG

    private AssetManager assets;

    private static AssetLoader instance;

    //获取单例
    public static AssetLoader getInstance() {
        if (instance == null) {
            instance = new AssetLoader();
        }
        return instance;
    }

    private AssetLoader() {
        this.assets = GameClientApplication.instance.getAssets();
    }

    //获得Assets的输入流
    public InputStream openStream(String resourceName) throws IOException {
        LogUtil.logDebug(TAG, "getResourceAsStream, fileName = " + resourceName);
        // The caller owns the returned stream and must close it.
        return assets.open(resourceName);
    }

    //取出Assets根目录的文件转成位图
    public Bitmap decodeBitmap(String resourceName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = assets.open(resourceName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {

        } finally {
            try {
                is.close();
            } catch (Exception e2) {
            }
        }
        return bitmap;
    }

}
