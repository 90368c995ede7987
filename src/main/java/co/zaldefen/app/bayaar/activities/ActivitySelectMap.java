/*
 * Lets the user pick a point on a map and returns it to the caller as a "lat,lng" string under the
 * result extra. onCreate requests fine location and storage permissions with request code 1 and
 * asks for the map. onMapReady binds the back and check buttons. Once location permission is
 * granted, it also enables the my-location layer, installs the tap handler and moves the camera to
 * the last known location. If the permission answer arrives after the map is ready, onMapReady
 * runs again.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.zaldefen.app.bayaar.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivitySelectMap extends FragmentActivity implements
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    private GoogleMap googleMap;
    ImageView backButton, checkButton;
    /**
     * The last tapped point; null until the first tap, which keeps the check button from returning
     * anything.
     */
    LatLng selectedLatLng;


    /**
     * Falls back to (0, 0) when no provider is enabled or the provider has no cached fix. It is
     * called only after onMapReady has confirmed a location permission.
     */
    private LatLng getLastKnownLatLng() {
        LatLng latLng = new LatLng(0, 0);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    @Override
    public void onClick(View view) {
        // Back returns RESULT_CANCELED with an empty intent. Check returns, for example,
        // "35.7,51.4" for a tap at that point, and does nothing before the first tap.
        if (view.getId() == R.id.imgBack) {
            this.setResult(Activity.RESULT_CANCELED, new Intent());
            this.finish();
        }
        if (view.getId() == R.id.imgCheck && selectedLatLng != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", selectedLatLng.latitude + "," + selectedLatLng.longitude);
            this.setResult(Activity.RESULT_OK, resultIntent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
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
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        backButton = findViewById(R.id.imgBack);
        checkButton = findViewById(R.id.imgCheck);
        backButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // Without fine or coarse location the buttons are bound, but there is no tap handler and
        // the camera stays where it is until a permission result reruns this method.
        if (checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getMyLocation();

        // A tap on the map replaces the marker and remembers the point
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first keeps a single marker on the map.
                ActivitySelectMap.this.googleMap.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.title("");
                markerOptions.snippet("");
                ActivitySelectMap.this.googleMap.addMarker(markerOptions);
                selectedLatLng = latLng;
            }
        });
        CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
        cameraPosition.target(getLastKnownLatLng());
        cameraPosition.zoom(14.0f);
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
        ActivitySelectMap.this.googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && googleMap != null) {
            onMapReady(googleMap);
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty list counts as granted.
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
        // Returning false keeps the map's default marker click behaviour.
        return false;
    }
}
