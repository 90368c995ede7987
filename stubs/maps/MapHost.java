// Stand-in for the map renderer that Google Play services gives on a device: a GoogleMap over a recording delegate.
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One map as the app drew it: the markers and polylines it added, where its camera went, and the
 * listeners it set, which {@link #click} and {@link #clickMarker} reach as a user's tap would.
 * The maps library talks to the renderer through its delegate interfaces; each is answered here
 * by a proxy that keeps what it is told.
 */
public class MapHost implements InvocationHandler {
    /** Every map handed to the app, oldest first. */
    public static final List<MapHost> maps = new ArrayList<>();

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final Map<String, Object> listeners = new HashMap<>();
    private final List<Object> markerDelegates = new ArrayList<>();

    /** A new map for the app, with the library's camera and icon factories answered too. */
    static GoogleMap newMap() {
        installFactories();
        MapHost host = new MapHost();
        maps.add(host);
        return new GoogleMap(proxy(IGoogleMapDelegate.class, host));
    }

    /** Answers the library's camera and icon factories: each update or icon keeps what it was made from. */
    static void installFactories() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(a)));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, (p, m, a) -> ObjectWrapper.wrap(a)));
    }

    /** The last map handed to the app. */
    public static MapHost last() {
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    /** A tap on the map at the point. */
    public void click(LatLng point) throws Exception {
        call(listeners.get("setOnMapClickListener"), point);
    }

    /** A long press on the map at the point. */
    public void longClick(LatLng point) throws Exception {
        call(listeners.get("setOnMapLongClickListener"), point);
    }

    /** A tap on the index-th marker the app added. */
    public void clickMarker(int index) throws Exception {
        call(listeners.get("setOnMarkerClickListener"), markerDelegates.get(index));
    }

    private static void call(Object listener, Object argument) throws Exception {
        if (listener != null) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(argument)) {
                    method.setAccessible(true);
                    method.invoke(listener, argument);
                    return;
                }
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("addMarker")) {
            MarkerOptions options = (MarkerOptions) args[0];
            markers.add(options);
            Object marker = proxy(method.getReturnType(), new Properties(options));
            markerDelegates.add(marker);
            return marker;
        }
        if (name.equals("addPolyline")) {
            polylines.add((PolylineOptions) args[0]);
            return proxy(method.getReturnType(), new Properties(args[0]));
        }
        if (name.equals("clear")) {
            markers.clear();
            polylines.clear();
            markerDelegates.clear();
            return null;
        }
        if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
            move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            return null;
        }
        if (name.equals("getCameraPosition")) {
            return camera;
        }
        if (name.startsWith("setOn") && args.length == 1) {
            listeners.put(name, args[0]);
            return null;
        }
        return answer(method);
    }

    /** Moves the camera as the camera factory call with these arguments asked. */
    private void move(Object[] update) {
        Object first = update == null || update.length == 0 ? null : update[0];
        if (first instanceof CameraPosition) {
            camera = (CameraPosition) first;
        } else if (first instanceof LatLng) {
            float zoom = update.length > 1 && update[1] instanceof Float ? (Float) update[1] : camera.zoom;
            camera = new CameraPosition((LatLng) first, zoom, 0, 0);
        } else if (first instanceof LatLngBounds) {
            camera = new CameraPosition(((LatLngBounds) first).getCenter(), camera.zoom, 0, 0);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return p == a[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(p));
                }
            }
            return handler.invoke(p, m, a);
        });
    }

    /** A default answer of the method's type: nothing for values, a quiet delegate for interfaces. */
    static Object answer(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type.isInterface() && type != IObjectWrapper.class && type.getName().startsWith("com.google.android.gms")) {
            return proxy(type, new Properties(null));
        }
        return null;
    }

    /** A marker or polyline: starts from its options, keeps what it is set to and gives it back. */
    static class Properties implements InvocationHandler {
        private final Map<String, Object> values = new HashMap<>();

        Properties(Object options) {
            if (options instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) options;
                values.put("Position", marker.getPosition());
                values.put("Title", marker.getTitle());
                values.put("Snippet", marker.getSnippet());
                values.put("Visible", marker.isVisible());
            } else if (options instanceof PolylineOptions) {
                values.put("Points", ((PolylineOptions) options).getPoints());
            }
            values.put("Id", "id" + System.identityHashCode(this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length == 1) {
                values.put(name.substring(3), args[0]);
                return null;
            }
            String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (key != null && values.containsKey(key) && (args == null || args.length == 0)) {
                return values.get(key);
            }
            if (method.getReturnType() == boolean.class && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if (method.getReturnType() == int.class && (args == null || args.length == 0)) {
                return System.identityHashCode(proxy);
            }
            return answer(method);
        }
    }
}
