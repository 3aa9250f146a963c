package standin.maps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the maps module of Google Play services, which draws Google's maps on a phone:
 * its creator hands the maps SDK a fragment delegate per map fragment (each with a
 * {@link StandInMap}), the camera updates and the marker icons. Each delegate serves the SDK's
 * interface through a proxy that forwards to the stand-in's method of the same name and
 * parameters; a member the stand-in doesn't have fails loudly. {@link #describe} and
 * {@link #drag} serve the host's screen print and its {@code drag} action.
 */
public class MapsStandIn {
    private static zze creator;

    public static synchronized zze creator() {
        if (creator == null) creator = serve(zze.class, new Creator());
        return creator;
    }

    /** A proxy of {@code type} whose calls go to {@code standIn}'s public method of the same name and parameters. */
    static <T> T serve(Class<T> type, Object standIn) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(standIn, args);
            }
            try {
                return standIn.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(standIn, args);
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException("the maps stand-in has no " + type.getSimpleName() + "." + method.getName());
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    /** The module's creator (ICreator). */
    public static class Creator {
        /** newMapFragmentDelegate: a map for a map fragment of this activity. */
        public IMapFragmentDelegate zzc(IObjectWrapper activity) {
            return serve(IMapFragmentDelegate.class, new FragmentDelegate());
        }

        /** newCameraUpdateFactoryDelegate. */
        public ICameraUpdateFactoryDelegate zze() {
            return serve(ICameraUpdateFactoryDelegate.class, new CameraUpdates());
        }

        /** newBitmapDescriptorFactoryDelegate. */
        public com.google.android.gms.internal.maps.zze zzf() {
            return serve(com.google.android.gms.internal.maps.zze.class, new Icons());
        }
    }

    /** A camera update is the change it makes to the camera it is applied to. */
    public static class CameraUpdates {
        public IObjectWrapper newLatLng(LatLng target) {
            return ObjectWrapper.wrap((UnaryOperator<CameraPosition>) camera -> new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
        }

        public IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
            return ObjectWrapper.wrap((UnaryOperator<CameraPosition>) camera -> new CameraPosition(target, zoom, camera.tilt, camera.bearing));
        }
    }

    /** Marker icons: the icon is what it was made from (a resource id or a bitmap). */
    public static class Icons {
        /** fromResource */
        public IObjectWrapper zza(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        /** fromBitmap */
        public IObjectWrapper zza(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }
    }

    /** The delegate of one map fragment: its map, its view, and the map handed to getMapAsync's callbacks once there. */
    public static class FragmentDelegate {
        private final StandInMap map = new StandInMap();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean destroyed;

        public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle saved) {
        }

        public void onCreate(Bundle saved) {
        }

        public IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle saved) {
            return ObjectWrapper.wrap(new StandInMap.Surface(((android.view.LayoutInflater) ObjectWrapper.unwrap(inflater)).getContext(), map));
        }

        /** The map is ready once the main thread runs on, as the SDK calls back on it. */
        public void getMapAsync(zzap callback) {
            main.post(() -> {
                if (destroyed) return;
                try {
                    callback.zza(serve(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, map));
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        /**
         * These lifecycle calls are ignored, and nothing is written to the saved-state bundle. The
         * real module's delegate drives its map view through them.
         */
        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onSaveInstanceState(Bundle out) {
        }

        public void onDestroyView() {
        }

        public void onDestroy() {
            destroyed = true;
        }
    }

    /** The line the host prints for a map's view: its type, camera, settings and markers; null for any other view. */
    public static String describe(View v) {
        return v instanceof StandInMap.Surface ? ((StandInMap.Surface) v).map.describe() : null;
    }

    /**
     * The host's {@code drag <lat> <lng>}: a finger drags the map shown under {@code root} until
     * that point is under its centre (the camera's target), at the same zoom. False without a map.
     */
    public static boolean drag(View root, double lat, double lng) {
        StandInMap.Surface surface = shownSurface(root);
        if (surface == null) return false;
        surface.map.dragTo(new LatLng(lat, lng));
        return true;
    }

    private static StandInMap.Surface shownSurface(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (v instanceof StandInMap.Surface) return (StandInMap.Surface) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            StandInMap.Surface found = shownSurface(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
