package co.zaldefen.app.bayaar.activities;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shows the user's location on ActivityCreateScrapBook's map once the location and storage
 * permissions are all granted (as PermissionListener does for ActivitySeeTrip).
 */
public class MapPermissionListener extends PermissionListener {

    /**
     * The screen passes itself and its map; only the map is used.
     */
    public MapPermissionListener(ActivityCreateScrapBook activity, GoogleMap googleMap) {
        super(googleMap);
    }
}
