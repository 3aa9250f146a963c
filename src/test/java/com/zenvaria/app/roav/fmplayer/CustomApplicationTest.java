package com.zenvaria.app.roav.fmplayer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;

import com.nortetia.roav.location.notification.LocationNotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    /**
     * The parking-spot location service (started when a Spectrum connects) builds its notification
     * from what the Application set: the colour is a colour resource, as the builder reads it.
     */
    @Test
    public void locationNotificationBuildsFromTheApplicationsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new LocationNotificationBuilder().configNotification(app);
        assertEquals(0xFF1E88E5, notification.color);
    }
}
