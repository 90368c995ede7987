// Stand-in for the map renderer of Google Play services: MapsInitializer under Robolectric.
package maps;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Sets up the library's factories as the renderer would, and reports success. */
@Implements(MapsInitializer.class)
public class ShadowMapsInitializer {
    @Implementation
    protected static int initialize(Context context) {
        MapHost.installFactories();
        return 0;
    }
}
