/*
 * Shows the user's position on a map and returns it under the result extra as "lat,lng,TYPE",
 * either as a one-off location or as a live share. onCreate records the activity in
 * App.currentActivity, requests location and storage permissions with code 1, and asks for the
 * map. With location permission, onMapReady binds the two choice layouts, styles the map and calls
 * moveCameraToCurrentLocation, the only place currentLatLng is set. The live choice also flags
 * LocationService for live sharing and starts it as a foreground service.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.services.LocationService;
import co.zaldefen.app.bayaar.utilities.App;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityShareLocation extends FragmentActivity implements
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    Intent locationServiceIntent;
    PowerManager powerManager;
    /**
     * Set only from the last known location. Map taps do not change it, so the returned point is
     * the device's position and not a tapped one.
     */
    LatLng currentLatLng;
    ViewGroup locationLayout, liveLocationLayout;
    private GoogleMap googleMap;

    /**
     * Returns null without fine or coarse location, when no provider is enabled, or when the
     * provider has no cached fix.
     */
    private Location getLastLocation() {
        Location location = null;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return null;
        }
        location = locationManager.getLastKnownLocation(provider);
        return location;
    }

    /**
     * Called from onMapReady, so the layouts respond only once the map exists; the rerun after a
     * permission result binds them again.
     */
    private void bindViews() {
        locationLayout = findViewById(R.id.layoutLocation);
        liveLocationLayout=findViewById(R.id.layoutLiveLocation);
        locationLayout.setOnClickListener(this);
        liveLocationLayout.setOnClickListener(this);
        locationServiceIntent = new Intent(this, LocationService.class);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BAYAAR:SHARELOCATION");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        bindViews();
        // Without location permission the method stops after binding views. currentLatLng then
        // stays null and clicks are ignored until the permission result reruns this method.
        if (checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        this.googleMap.getMyLocation();
        // A tap replaces any marker with the custom icon; it only marks the map and does not feed
        // the result.
        this.googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener) latLng -> {
            ActivityShareLocation.this.googleMap.clear();
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            markerOptions.title("");
            markerOptions.snippet("");
            markerOptions.icon(createMarkerIcon(this, R.drawable.marker));
            ActivityShareLocation.this.googleMap.addMarker(markerOptions);
        });
        moveCameraToCurrentLocation();
    }
    /**
     * Centres the camera at zoom 14 on the last known fix and records that fix as currentLatLng;
     * without a fix nothing changes.
     */
    public void moveCameraToCurrentLocation() {
        Location currentLocation = getLastLocation();
        if (currentLocation != null) {
            double lat = currentLocation.getLatitude();
            double lng = currentLocation.getLongitude();
            currentLatLng = new LatLng(lat, lng);
            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            cameraPosition.target(currentLatLng);
            cameraPosition.zoom(14.0f);
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
            googleMap.animateCamera(cameraUpdate);
            Handler handler = new Handler();
        }
    }
    @Override
    public void onClick(View v) {
        // Without a known position neither option can build its result, so clicks are ignored.
        if (currentLatLng == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutLocation:
                Intent resultIntent = new Intent();
                // The enum name is the third field, e.g. "35.7,51.4,CURRENT".
                resultIntent.putExtra("result", currentLatLng.latitude + "," + currentLatLng.longitude+","+ LocationType.CURRENT);
                this.setResult(Activity.RESULT_OK, resultIntent);
                this.finish();
                break;
            case R.id.layoutLiveLocation:
                Intent resultIntent1 = new Intent();
                resultIntent1.putExtra("result", currentLatLng.latitude + "," + currentLatLng.longitude+","+LocationType.LIVE);
                this.setResult(Activity.RESULT_OK, resultIntent1);
                // The service's static flags are set before the service is started: any earlier
                // stop request is cleared and live sharing is turned on.
                LocationService.setStopRequested(false);
                LocationService.setLiveSharing(Boolean.valueOf(true));
                this.startForegroundService(locationServiceIntent);
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);
        // App.currentActivity is set here and again in onResume, so it points at this screen while
        // it is in front.
        App.currentActivity = this;
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getView();
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.currentActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns map setup when the permission answer arrives, provided the map is already ready.
        if (requestCode == 1 && googleMap != null) {
            onMapReady(googleMap);
        }
    }

    /**
     * Returns false at the first permission that is not granted; a null context or array, or an
     * empty list, counts as granted.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    // Draws the drawable resource into a bitmap usable as a marker icon
    private BitmapDescriptor createMarkerIcon(Context context, int resource) {
        Drawable drawable = ContextCompat.getDrawable(context, resource);
        drawable.setBounds(
                0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight()
        );
        // The bitmap takes the drawable's intrinsic size, which must be positive because
        // createBitmap rejects zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * The constant's name becomes the third comma-separated field of the result.
     */
    public enum LocationType{
        LIVE,CURRENT
    }
}
