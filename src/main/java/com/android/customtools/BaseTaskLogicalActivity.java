/*
 * Activity base whose onCreate asks the shared LaunchRouter whether to show this screen or
 * redirect. An intent with app_restart true opens the router's restart activity and closes this
 * one, and app_exit true just closes it. When shouldGoToLaunch is true, the user is sent to the
 * launch activity. Otherwise the subclass builds its content in initActivity, and any exception
 * there replaces the content with a scrollable stack trace.
 */
package com.android.customtools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlalin.boxwan.LogUtil;

public abstract class BaseTaskLogicalActivity extends BaseActivity {


    protected abstract void initActivity(Bundle savedInstanceState);

    /**
     * Closes this activity and starts the router's launch activity with FLAG_ACTIVITY_CLEAR_TOP
     * and app_restart set; launchRouter must be non-null here. When the launch activity is itself
     * a subclass, its onCreate sees app_restart and forwards to the restart activity.
     */
    protected void gotoLaunchActivity(){
        LogUtil.logWarning(TASK_ACTIVITY_TAG,"...........gotoLaunchActivity");
        finish();
        Intent mainIntent = new Intent(this, launchRouter.getLaunchActivity());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("app_restart", true);
        startActivity(mainIntent);
    }

    public static final String TASK_ACTIVITY_TAG = BaseTaskLogicalActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug(TASK_ACTIVITY_TAG, TASK_ACTIVITY_TAG + ".onCreate()...");

        super.onCreate(savedInstanceState);
        // With no router, initActivity never runs and the activity stays empty.
        if(launchRouter != null){
            // Checked before app_exit, so an intent carrying both extras takes the restart path.
            if (getIntent().getBooleanExtra("app_restart", false)) {
                startActivity(new Intent(this, launchRouter.getRestartActivity()));
                finish();
            }else if(getIntent().getBooleanExtra("app_exit", false)){
                finish();
            }else if(launchRouter.shouldGoToLaunch()){
                gotoLaunchActivity();
            }else{
                try {
                    initActivity(savedInstanceState);
                } catch (Exception e) {
                    // show the failure with its stack trace instead of the activity content
                    LogUtil.logWarning(TASK_ACTIVITY_TAG, "...........initActivity() fail");
                    ScrollView scrollView = new ScrollView(this);
                    scrollView.setBackgroundColor(0xFFFFF6D9);
                    // Exception text first, then each stack frame on its own line.
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append(e.toString());
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    for (StackTraceElement track : stackTrace) {
                        errorMsg.append(track.toString()).append('\n');
                    }
                    TextView textView = new TextView(this);
                    textView.setTextColor(Color.BLACK);
                    textView.setText(errorMsg);
                    scrollView.addView(textView);
                    setContentView(scrollView);
                }
            }

        }
    }
}
