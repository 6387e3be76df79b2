/*
 * Contract the base activities consult to choose launch and restart screens.
 */
package com.android.customtools;

import android.app.Activity;

public interface LaunchRouter {

    public boolean shouldGoToLaunch();
    public Class getLaunchActivity();
    public Class getRestartActivity();
    public void bindActivity(Activity activity);
}
