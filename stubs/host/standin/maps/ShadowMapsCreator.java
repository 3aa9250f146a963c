package standin.maps;

import android.content.Context;

import com.google.android.gms.maps.internal.zze;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of the one place in the maps SDK (play-services-maps 17.0.0, class {@code zzbz}) that
 * asks Google Play services for the maps module's creator (the remote context's
 * {@code ICreator}): it hands the SDK the creator of the Google Maps stand-in instead
 * ({@link MapsStandIn}). Registered in robolectric.properties.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
public class ShadowMapsCreator {

    @Implementation
    protected static zze zza(Context context) {
        // Context unused; real code fetches it remotely.
        return MapsStandIn.creator();
    }
}
