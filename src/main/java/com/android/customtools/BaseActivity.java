/*
 * Base activity holding one static LaunchRouter shared by every subclass. setLaunchRouter installs
 * it, and each onResume hands the resumed activity to the router's bindActivity.
 */
package com.android.customtools;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norlalin.boxwan.LogUtil;

public class BaseActivity extends FragmentActivity {

    protected static LaunchRouter launchRouter = null;

    public static final String ACTIVITY_TAG = BaseActivity.class.getSimpleName();



    /**
     * 设置全局路由，用于分发启动Activity
     * @param launchRouter
     */
    public static final void setLaunchRouter(LaunchRouter launchRouter){
        BaseActivity.launchRouter = launchRouter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug(ACTIVITY_TAG,ACTIVITY_TAG+".onCreate()...");
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The router stays null until setLaunchRouter runs, so activities resumed before then are
        // not reported.
        if(launchRouter != null){
            launchRouter.bindActivity(this);
        }
    }
}
