package standin.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of {@link GoogleApiAvailability#isGooglePlayServicesAvailable(Context)}, the app's check
 * for Google Play services: the phone has them, installed and current ({@code SUCCESS}), as the
 * phones the app is made for do (its maps run on {@link MapsStandIn}). Only this answer: nothing
 * else of Play services is faked (no package, certificate or service), so a {@code GoogleApiClient}
 * finds no service and stays unconnected. Robolectric's own shadows-playservices can't load beside
 * Robolectric 4.18.1. Registered in robolectric.properties.
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Fixed answer; the real method checks installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
