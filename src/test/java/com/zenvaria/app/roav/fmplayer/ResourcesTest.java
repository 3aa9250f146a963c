package com.zenvaria.app.roav.fmplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** The resources linked by aapt reach the app through the manifest, under each package's R. */
    @Test
    public void readsLinkedResources() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name),
                app.getString(com.qc.app.common.R.string.app_name));
        assertEquals("com.zenvaria.app.roav.fmplayer", app.getPackageName());
    }
}
