package com.norlalin.boxwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(GameClientApplication.class, app.getClass());
        GameClientActivity activity = Robolectric.buildActivity(GameClientActivity.class).create().get();
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
    }
}
