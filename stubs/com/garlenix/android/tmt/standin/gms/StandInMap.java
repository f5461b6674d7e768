// Stand-in for the Google Maps renderer (Play services), which is not on this machine: the delegate of a real
// GoogleMap that keeps what the app draws (markers, lines, camera, ...) so a test can read it back; it draws nothing.
package com.garlenix.android.tmt.standin.gms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;

import com.garlenix.android.tmt.standin.gms.StandInFactories.CameraMove;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzbu;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * What the app drew on a map of the stand-in, for tests: {@code StandInMap.of(googleMap)}. The lists hold what is on
 * the map now (removed objects and those cleared are gone) as the real Marker, Polyline, Circle and TileOverlay.
 */
public final class StandInMap {
    /** The colour of every snapshot (a plain map background). */
    public static final int SNAPSHOT_COLOR = 0xFFE5E3DF;
    /**
     * The zoom range is fixed at 2 to 21 here, whereas the real renderer's maximum zoom varies
     * with the map type and the place shown. Every camera move is clamped to this range.
     */
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final Supplier<View> view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = new HashMap<>(); // setX(value) on the map: map type, listeners, ...
    private final Map<String, Object> uiSettings = new HashMap<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private LatLngBounds cameraBounds;

    private StandInMap(Supplier<View> view) {
        this.view = view;
        settings.put("MapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    /** A real GoogleMap on a new stand-in delegate; the map's size is that of {@code view} once laid out. */
    static GoogleMap newMap(Supplier<View> view) {
        StandInFactories.install();
        return new GoogleMap((IGoogleMapDelegate) new StandInMap(view).new MapDelegate().proxy);
    }

    /** The stand-in behind a map that SupportMapFragment.getMapAsync handed over. */
    public static StandInMap of(GoogleMap map) {
        try {
            for (Field field : GoogleMap.class.getDeclaredFields()) {
                if (field.getType() == IGoogleMapDelegate.class) {
                    field.setAccessible(true);
                    return ((MapDelegate) Proxy.getInvocationHandler(field.get(map))).state();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("GoogleMap has no delegate field");
    }

    public List<Marker> markers() {
        return onMap(Kind.MARKER, Marker.class);
    }

    public List<Polyline> polylines() {
        return onMap(Kind.POLYLINE, Polyline.class);
    }

    public List<Circle> circles() {
        return onMap(Kind.CIRCLE, Circle.class);
    }

    public List<TileOverlay> tileOverlays() {
        return onMap(Kind.TILE_OVERLAY, TileOverlay.class);
    }

    public TileProvider tileProvider(TileOverlay overlay) {
        return (TileProvider) find(overlay).values.get("tileProvider");
    }

    /** How the marker's icon was made: "resource:ID", "defaultMarker", "defaultMarker:HUE", "bitmap:WxH", ... */
    public String icon(Marker marker) {
        Object icon = find(marker).values.get("icon");
        return icon == null ? null : ObjectWrapper.unwrap((IObjectWrapper) icon);
    }

    public int mapType() {
        return (Integer) settings.get("MapType");
    }

    public boolean trafficEnabled() {
        return Boolean.TRUE.equals(settings.get("TrafficEnabled"));
    }

    public LatLng cameraTarget() {
        return camera.target;
    }

    public float cameraZoom() {
        return camera.zoom;
    }

    /** The bounds of the newLatLngBounds update the camera is at, null once another update moved it. */
    public LatLngBounds cameraBounds() {
        return cameraBounds;
    }

    /** The listener, adapter or callback of this type that the app set on the map (setOnMarkerDragListener, ...). */
    public <T> T listener(Class<T> type) {
        try {
            for (Object wrapper : settings.values()) {
                for (Field field : wrapper == null ? new Field[0] : wrapper.getClass().getDeclaredFields()) {
                    if (field.getType() == type) {
                        field.setAccessible(true);
                        return type.cast(field.get(wrapper));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private <T> List<T> onMap(Kind kind, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind == kind && !d.removed) {
                list.add(type.cast(d.model()));
            }
        }
        return list;
    }

    /** The drawn object a Marker, Polyline, ... wraps (their equals asks the delegate: see Drawn). */
    private Drawn find(Object model) {
        for (Drawn d : drawn) {
            if (model.equals(d.model())) {
                return d;
            }
        }
        throw new IllegalArgumentException(model + " was not drawn on this map");
    }

    private void move(IObjectWrapper update) {
        CameraMove move = ObjectWrapper.unwrap(update);
        LatLng target = camera.target;
        float zoom = camera.zoom + move.zoomBy();
        if (move.bounds() != null) {
            int[] size = size();
            target = move.bounds().getCenter();
            zoom = fitZoom(move.bounds(), move.width() > 0 ? move.width() : size[0],
                    move.height() > 0 ? move.height() : size[1], move.padding());
        } else {
            target = move.target() != null ? move.target() : target;
            zoom = move.zoom() != null ? move.zoom() : zoom;
        }
        cameraBounds = move.bounds();
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
    }

    /** The map's size in pixels: its view's once laid out, else the screen's. */
    private int[] size() {
        View v = view.get();
        if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
            return new int[] {v.getWidth(), v.getHeight()};
        }
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        return new int[] {screen.widthPixels, screen.heightPixels};
    }

    // Web Mercator: the world is one square, x and y in 0..1 from the north-west corner, 256 * 2^zoom pixels wide

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static float fitZoom(LatLngBounds bounds, int width, int height, int padding) {
        double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double scale = Math.min(Math.max(1, width - 2 * padding) / Math.max(dx < 0 ? dx + 1 : dx, 1e-9),
                Math.max(1, height - 2 * padding) / Math.max(dy, 1e-9));
        return (float) (Math.log(scale / 256) / Math.log(2));
    }

    /** The map's delegate: what GoogleMap calls. */
    private final class MapDelegate extends Delegate {
        private final Object uiSettingsDelegate = new Delegate(IUiSettingsDelegate.class) {
            @Override
            Object answer(String method, Object[] a) {
                return property(uiSettings, method, a);
            }
        }.proxy;

        MapDelegate() {
            super(IGoogleMapDelegate.class);
        }

        StandInMap state() {
            return StandInMap.this;
        }

        @Override
        Object answer(String method, Object[] a) {
            switch (method) {
                case "addMarker": return add(Kind.MARKER, a[0]);
                case "addPolyline": return add(Kind.POLYLINE, a[0]);
                case "addCircle": return add(Kind.CIRCLE, a[0]);
                case "addTileOverlay": return add(Kind.TILE_OVERLAY, a[0]);
                case "clear":
                    drawn.forEach(d -> d.removed = true);
                    return null;
                case "moveCamera":
                // The camera jumps to its new position at once. On a real map, animateCamera moves
                // it over time, so a camera read straight after the call may not yet show the new
                // position there.
                case "animateCamera":
                    move((IObjectWrapper) a[0]);
                    return null;
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move((IObjectWrapper) a[0]);
                    zzd callback = (zzd) a[a.length - 1]; // zzc: CancelableCallback.onFinish
                    // onFinish is posted to run on the next turn of the main loop after the
                    // instant move. Unlike a real animation, it is never interrupted, so the
                    // callback's onCancel is never called.
                    later(callback, () -> callback.zzc());
                    return null;
                case "getCameraPosition": return camera;
                case "getMaxZoomLevel": return MAX_ZOOM;
                case "getMinZoomLevel": return MIN_ZOOM;
                case "getProjection": return new ProjectionDelegate(camera, size()).proxy;
                case "getUiSettings": return uiSettingsDelegate;
                case "setOnMapLoadedCallback":
                    zzan loaded = (zzan) a[0]; // zzb: OnMapLoadedCallback.onMapLoaded
                    // The loaded callback is posted as soon as it is set, whether or not anything
                    // is shown. The real map calls it only once it has finished rendering.
                    later(loaded, () -> loaded.zzb());
                    return property(settings, method, a);
                case "snapshot":
                case "snapshotForTest":
                    zzbu ready = (zzbu) a[0]; // zzb: SnapshotReadyCallback.onSnapshotReady
                    Bitmap given = a.length > 1 && a[1] != null ? ObjectWrapper.unwrap((IObjectWrapper) a[1]) : null;
                    // A snapshot is never the drawn map. It is a given mutable bitmap, or a new
                    // 256x256 one, filled with SNAPSHOT_COLOR. The real map renders its contents
                    // at the map's own size.
                    Bitmap bitmap = given != null && given.isMutable()
                            ? given : Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(SNAPSHOT_COLOR);
                    later(ready, () -> ready.zzb(bitmap));
                    return null;
                default: return property(settings, method, a);
            }
        }

        private Object add(Kind kind, Object options) {
            Drawn d = new Drawn(kind, options, kind.idPrefix + drawn.stream().filter(o -> o.kind == kind).count());
            drawn.add(d);
            return d.proxy;
        }
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    /** Calls the library's wrapper of an app callback, if any, later on the main thread as the renderer would. */
    private void later(Object wrapper, RemoteCall call) {
        if (wrapper != null) {
            main.post(() -> {
                try {
                    call.run();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Which obfuscated method of a drawn object's delegate stands for which property (javap -c of model.Marker...). */
    private enum Kind {
        MARKER(zzx.class, "m", "zzi zzu position", "zzl zzy title", "zzk zzw snippet", "zzG zzz visible",
                "zzs icon", "zzh zzx tag", "zzD zzq draggable", "zzd zzo alpha", "zze zzv rotation", "zzf zzA zIndex",
                "zzE zzr flat", "zzF infoWindowShown", "zzB showInfoWindow", "zzm hideInfoWindow",
                "zzj id", "zzn remove", "zzC equals", "zzg hashCode"),
        POLYLINE(zzad.class, "pl", "zzn zzv points", "zzf zzq color", "zzd zzz width", "zzE zzy visible",
                "zzi zzx tag", "zzC zzp clickable", "zzD zzs geodesic", "zze zzA zIndex", "zzg zzt jointType",
                "zzk zzw startCap", "zzj zzr endCap", "zzm zzu pattern", "zzl id", "zzo remove", "zzB equals",
                "zzh hashCode"),
        CIRCLE(zzl.class, "ci", "zzk zzo center", "zzd zzr radius", "zzh zzs strokeColor", "zzg zzq fillColor",
                "zze zzu strokeWidth", "zzA zzw visible", "zzj zzv tag", "zzz zzp clickable", "zzf zzx zIndex",
                "zzm zzt strokePattern", "zzl id", "zzn remove", "zzy equals", "zzi hashCode"),
        TILE_OVERLAY(zzag.class, "to", "zzp zzl visible", "zzd zzk transparency", "zze zzm zIndex",
                "zzo zzj fadeIn", "zzg id", "zzi remove", "zzn equals", "zzf hashCode");

        final Class<?> delegate;
        final String idPrefix;
        final Map<String, String> properties = new HashMap<>();

        Kind(Class<?> delegate, String idPrefix, String... methodsThenProperty) {
            this.delegate = delegate;
            this.idPrefix = idPrefix;
            for (String line : methodsThenProperty) {
                String[] words = line.split(" ");
                for (int i = 0; i < words.length - 1; i++) {
                    properties.put(words[i], words[words.length - 1]);
                }
            }
        }
    }

    /** A marker, polyline, circle or tile overlay: its properties start as its options' getX() and isX(). */
    private final class Drawn extends Delegate {
        final Kind kind;
        final String id;
        final Map<String, Object> values = new HashMap<>();
        boolean removed;

        Drawn(Kind kind, Object options, String id) {
            super(kind.delegate);
            this.kind = kind;
            this.id = id;
            for (Method getter : options.getClass().getDeclaredMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                int modifiers = getter.getModifiers();
                if (prefix > 0 && name.length() > prefix && getter.getParameterCount() == 0
                        && Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
                    try {
                        values.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                                kept(getter.invoke(options)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        /** The real Marker, Polyline, Circle or TileOverlay on this delegate. */
        Object model() {
            switch (kind) {
                case MARKER: return new Marker((zzx) proxy);
                case POLYLINE: return new Polyline((zzad) proxy);
                case CIRCLE: return new Circle((zzl) proxy);
                default: return new TileOverlay((zzag) proxy);
            }
        }

        @Override
        Object answer(String method, Object[] a) {
            String property = kind.properties.get(method);
            if (property == null) {
                return null;
            }
            switch (property) {
                case "id": return id;
                case "equals": return a[0] == proxy;
                case "hashCode": return System.identityHashCode(proxy);
                case "remove":
                    removed = true;
                    values.put("infoWindowShown", false);
                    return null;
                case "showInfoWindow": // one info window at a time
                    drawn.stream().filter(d -> d.kind == kind).forEach(d -> d.values.put("infoWindowShown", d == this));
                    return null;
                case "hideInfoWindow":
                    values.put("infoWindowShown", false);
                    return null;
                default:
                    if (a.length == 0) {
                        return values.get(property);
                    }
                    values.put(property, a.length == 1 ? kept(a[0]) : List.of(a));
                    return null;
            }
        }

        /** A copy of a list (the app may reuse its own), a BitmapDescriptor as the wrapper its delegate uses. */
        private Object kept(Object value) {
            if (value instanceof List) {
                return new ArrayList<>((List<?>) value);
            }
            return value instanceof BitmapDescriptor ? ((BitmapDescriptor) value).zza() : value;
        }
    }

    /** A Projection at the camera and map size of the moment it was asked for. */
    private static final class ProjectionDelegate extends Delegate {
        private final CameraPosition camera;
        private final int width, height;
        private final double world;

        /**
         * This projection uses only the camera's target and zoom and ignores tilt and bearing, so
         * its points differ from the real map's once the camera is tilted or rotated.
         */
        ProjectionDelegate(CameraPosition camera, int[] size) {
            super(IProjectionDelegate.class);
            this.camera = camera;
            this.width = size[0];
            this.height = size[1];
            this.world = 256 * Math.pow(2, camera.zoom);
        }

        @Override
        Object answer(String method, Object[] a) {
            switch (method) {
                case "toScreenLocation":
                    LatLng at = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point(
                            (int) Math.round((x(at.longitude) - x(camera.target.longitude)) * world + width / 2.0),
                            (int) Math.round((y(at.latitude) - y(camera.target.latitude)) * world + height / 2.0)));
                case "fromScreenLocation": {
                    Point p = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return at(p.x, p.y);
                }
                case "getVisibleRegion": {
                    LatLng nearLeft = at(0, height), farRight = at(width, 0);
                    return new VisibleRegion(nearLeft, at(width, height), at(0, 0), farRight,
                            new LatLngBounds(nearLeft, farRight));
                }
                default: return null;
            }
        }

        private LatLng at(int px, int py) {
            return latLng(x(camera.target.longitude) + (px - width / 2.0) / world,
                    y(camera.target.latitude) + (py - height / 2.0) / world);
        }
    }
}
