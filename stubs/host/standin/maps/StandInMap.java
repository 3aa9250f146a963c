package standin.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

/**
 * A Google map of the maps stand-in (what the SDK's {@code GoogleMap} wraps): it keeps what the
 * app tells it (the camera after moveCamera/animateCamera, the markers, the map type, the UI
 * settings, the my-location layer) and computes from that what the app asks: the projection is
 * Web Mercator at the camera's zoom (a world 256 dp wide at zoom 0) over its view's size, centred
 * on the camera's target. Its view ({@link Surface}) is a plain view that draws no map.
 */
public class StandInMap {
    private static final String[] TYPES = {"none", "normal", "satellite", "terrain", "hybrid"};

    /** Where Google's maps open when nobody placed the camera: (0, 0), the whole world. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = 1;
    private boolean myLocation;
    private final Settings settings = new Settings();
    private final List<Marker> markers = new ArrayList<>();
    private Surface surface;

    public CameraPosition getCameraPosition() {
        return camera;
    }

    @SuppressWarnings("unchecked")
    public void moveCamera(IObjectWrapper update) {
        camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update)).apply(camera);
    }

    /** The camera is where the animation ends (the host's clock doesn't draw frames). */
    public void animateCamera(IObjectWrapper update) {
        moveCamera(update);
    }

    public zzt addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return MapsStandIn.serve(zzt.class, marker);
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
    }

    public IUiSettingsDelegate getUiSettings() {
        return MapsStandIn.serve(IUiSettingsDelegate.class, settings);
    }

    /** A projection of the map as it is now (it doesn't follow later camera moves, as Google's doesn't). */
    public IProjectionDelegate getProjection() {
        float density = surface == null ? 1 : surface.getResources().getDisplayMetrics().density;
        return MapsStandIn.serve(IProjectionDelegate.class, new Projection(camera, surface == null ? 0 : surface.getWidth(),
                surface == null ? 0 : surface.getHeight(), density));
    }

    void dragTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
    }

    String describe() {
        StringBuilder line = new StringBuilder("(map: ").append(mapType >= 0 && mapType < TYPES.length ? TYPES[mapType] : "type " + mapType)
                .append(", camera ").append(latLng(camera.target)).append(" zoom ").append(number(camera.zoom))
                .append(camera.bearing == 0 ? "" : " bearing " + number(camera.bearing))
                .append(", my location ").append(myLocation ? "on" : "off")
                .append(", zoom buttons ").append(settings.zoomControls ? "on" : "off")
                .append(", indoor level picker ").append(settings.indoorLevelPicker ? "on" : "off")
                .append("; markers:");
        if (markers.isEmpty()) line.append(" none");
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            line.append(i == 0 ? " " : ", ").append(latLng(m.position)).append(m.rotation == 0 ? "" : " rotated " + number(m.rotation));
        }
        return line.append(")").toString();
    }

    private static String latLng(LatLng p) {
        return String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude);
    }

    private static String number(float f) {
        return new java.math.BigDecimal(String.format(Locale.US, "%.2f", f)).stripTrailingZeros().toPlainString();
    }

    /** Web Mercator over a view {@code width} x {@code height} px, centred on the camera's target (its bearing is 0: no update the app uses turns it). */
    public static class Projection {
        private final LatLng target;
        private final double world;
        private final int width, height;

        /**
         * Only the camera's target and zoom shape this projection, so its tilt is dropped as well.
         * Google's projection takes the tilt into account.
         */
        Projection(CameraPosition camera, int width, int height, float density) {
            this.target = camera.target;
            this.world = 256 * density * Math.pow(2, camera.zoom);
            this.width = width;
            this.height = height;
        }

        private double x(double lng) {
            return (lng + 180) / 360 * world;
        }

        private double y(double lat) {
            double sin = Math.sin(Math.toRadians(lat));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }

        public IObjectWrapper toScreenLocation(LatLng p) {
            return ObjectWrapper.wrap(new Point((int) Math.round(x(p.longitude) - x(target.longitude) + width / 2.0),
                    (int) Math.round(y(p.latitude) - y(target.latitude) + height / 2.0)));
        }

        public LatLng fromScreenLocation(IObjectWrapper screen) {
            Point p = (Point) ObjectWrapper.unwrap(screen);
            double wx = x(target.longitude) + p.x - width / 2.0;
            double wy = y(target.latitude) + p.y - height / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
            return new LatLng(lat, wx / world * 360 - 180);
        }
    }

    /** The map's UI settings that the app sets (Google's defaults: both on). */
    public static class Settings {
        boolean zoomControls = true, indoorLevelPicker = true;

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControls = enabled;
        }

        public void setIndoorLevelPickerEnabled(boolean enabled) {
            indoorLevelPicker = enabled;
        }
    }

    /** A marker on the map: where it is, turned how, with which icon and anchor. */
    public class Marker {
        LatLng position;
        float rotation;
        Object icon;
        float anchorU, anchorV;

        Marker(MarkerOptions options) {
            position = options.getPosition();
            rotation = options.getRotation();
            icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
        }

        public void remove() {
            markers.remove(this);
        }

        public void setPosition(LatLng p) {
            position = p;
        }

        public void setRotation(float degrees) {
            rotation = degrees;
        }

        /** setIcon */
        public void zzg(IObjectWrapper descriptor) {
            icon = descriptor == null ? null : ObjectWrapper.unwrap(descriptor);
        }

        public void setAnchor(float u, float v) {
            anchorU = u;
            anchorV = v;
        }
    }

    /** The map's view: a plain view (no map drawn) whose size the projection spans. */
    public static class Surface extends View {
        final StandInMap map;

        Surface(Context context, StandInMap map) {
            super(context);
            this.map = map;
            map.surface = this;
        }
    }
}
