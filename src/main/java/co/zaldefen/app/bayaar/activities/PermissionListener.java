package co.zaldefen.app.bayaar.activities;

import com.google.android.gms.maps.GoogleMap;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Shows the user's location on ActivitySeeTrip's map once the location and storage permissions
 * are all granted.
 */
public class PermissionListener implements MultiplePermissionsListener {

    private final GoogleMap googleMap;

    /**
     * The screen passes itself and its map; only the map is used.
     */
    public PermissionListener(ActivitySeeTrip activity, GoogleMap googleMap) {
        this(googleMap);
    }

    PermissionListener(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
