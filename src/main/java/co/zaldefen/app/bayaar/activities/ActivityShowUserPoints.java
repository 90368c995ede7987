/*
 * Shows places on a Google map, with a horizontal list of places and a row of category filters.
 * onCreate only requests the map. The rest starts in onMapReady: it reads an optional trip id and
 * a JSON place list from the intent, binds the views, asks for permissions, and fetches the
 * categories and the user's places from PlaceApi. allPlaces holds every loaded place, and
 * filteredPlaces, which backs the list adapter, holds the ones shown. Each marker's snippet stores
 * the place's index in filteredPlaces, so tapping a marker scrolls the list, and scrolling the
 * list moves the camera to the first visible place.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.chat.packets.PlaceApi;
import app.model.Place2;
import app.model.PlaceSummary;
import app.ui.adapters.FilterPlaceAdapter;
import app.ui.adapters.PlaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowUserPoints extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
        , View.OnClickListener
        , PlaceAdapter.OnItemClickListener
        , FilterPlaceAdapter.OnItemClickListener {

    TextView noDataText;
    ProgressBar progressBar;
    /**
     * A single scroller reused for every marker tap; its target position is reset before each
     * scroll.
     */
    RecyclerView.SmoothScroller smoothScroller;

    ImageView backButton;

    RecyclerView placesRecycler;
    RecyclerView filterRecycler;

    PlaceAdapter placesAdapter;
    FilterPlaceAdapter filterAdapter;
    LinearLayoutManager placesLayoutManager;

    /**
     * -1 means no trip id was given. onMapReady may overwrite it from the intent.
     */
    int tripId = -1;

    /**
     * allPlaces is never filtered. filteredPlaces is cleared and refilled in place so that
     * placesAdapter, which holds this same list, sees the changes.
     */
    ArrayList<Place2> allPlaces = new ArrayList<>();
    ArrayList<Place2> filteredPlaces = new ArrayList<>();
    ArrayList<PlaceSummary> filters = new ArrayList<>();
    String placesJson;

    /**
     * Null until onMapReady sets it. moveCamera, addMarker and setupMapUi all depend on it being
     * set.
     */
    private GoogleMap googleMap;

    /**
     * Requests the categories, appends them to filters (the list filterAdapter holds) and
     * refreshes the row. A failure leaves the row empty.
     */
    private void loadFilters() {

        PlaceApi.PlaceListener placeListener = new PlaceApi.PlaceListener() {
            @Override
            public <T> void onSuccess(T result) {
                // The cast expects PlaceApi to hand back an ArrayList of PlaceSummary for a
                // category request.
                ArrayList<PlaceSummary> summaries = (ArrayList<PlaceSummary>) result;

                filters.addAll(summaries);
                filterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());

        PlaceApi serviceClient = new PlaceApi(this);
        serviceClient.setHeaders(headers);
        serviceClient.setListener(placeListener);
        serviceClient.fetchCategories();
    }

    /**
     * Required by View.OnClickListener. No view registers this activity as its click listener
     * here; the back button has its own listener below.
     */
    @Override
    public void onClick(View v) {

    }

    private void initViews() {

        noDataText = (TextView) findViewById(R.id.txtNoData);
        backButton = (ImageView) findViewById(R.id.imgBack);
        placesRecycler = (RecyclerView) findViewById(R.id.rcvUserPlaces);
        filterRecycler = (RecyclerView) findViewById(R.id.rcvPlaceFilter);
        progressBar = (ProgressBar) findViewById(R.id.progressLoadData);

        // user places
        placesAdapter = new PlaceAdapter(this, filteredPlaces);
        placesAdapter.setOnItemClickListener(this);
        // The third constructor argument already reverses the layout, and setReverseLayout(true)
        // sets the same thing again. In a horizontal list, reversed means items run from right to
        // left.
        placesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        // Created once here and used by the marker tap handler in setupMapUi.
        smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(this);
        placesLayoutManager.setReverseLayout(true);
        placesRecycler.setLayoutManager(placesLayoutManager);
        placesRecycler.setAdapter(placesAdapter);

        //Places filter
        filterRecycler = (RecyclerView) findViewById(R.id.rcvPlaceFilter);
        filterAdapter = new FilterPlaceAdapter(this, filters);
        filterAdapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManagerNew = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        layoutManagerNew.setReverseLayout(true);
        filterRecycler.setLayoutManager(layoutManagerNew);
        filterRecycler.setAdapter(filterAdapter);

        placesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll re-centres the map on the first visible place.
                // findFirstVisibleItemPosition returns -1 when nothing is visible, and the check
                // skips that case.
                int itemPosition = placesLayoutManager.findFirstVisibleItemPosition();

                if (itemPosition >= 0) {

                    // The position indexes filteredPlaces, because that is the list the adapter
                    // shows.
                    LatLng latLng = new LatLng(filteredPlaces.get(itemPosition).getLatitude(),
                            filteredPlaces.get(itemPosition).getLongitude());

                    moveCamera(latLng);
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs only after every requested permission is granted. It turns on the my-location layer
     * with its button hidden, and makes marker taps scroll the place list.
     */
    private void setupMapUi() {

        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.getMyLocation();

        // marker click listener
        googleMap.setOnMarkerClickListener(marker -> {

            // The snippet holds the markerId given to addMarker, which is the place's position in
            // filteredPlaces, so parsing it gives the list position. Returning false lets the map
            // also apply its default tap handling, which centres on the marker and shows its info
            // window.
            smoothScroller.setTargetPosition(Integer.parseInt(marker.getSnippet()));
            placesLayoutManager.startSmoothScroll(smoothScroller);

            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_user_points);

        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map))
                .getMapAsync((OnMapReadyCallback) this);
    }

    /**
     * All further setup waits for this callback, so the views, permission request and network
     * loads only start once a map object exists.
     */
    @TargetApi(26)
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        googleMap.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(this,
                R.raw.map_style));

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // A bundle without TRIP_ID gives 0, not -1. So whenever extras are present, the
            // trip-based request below is used unless TRIP_ID is itself -1.
            tripId = bundle.getInt("TRIP_ID");
            placesJson = bundle.getString("PLACES");

            if (placesJson != null) {

                ArrayList<Place2> places = new ArrayList<>();
                com.google.gson.Gson gson = new com.google.gson.Gson();

                // The TypeToken keeps the element type for Gson, which the plain class literal
                // would lose through erasure.
                places = (ArrayList<Place2>) gson.fromJson(placesJson, new com.google.gson.reflect.TypeToken<List<Place2>>() {
                }.getType());

                // Places from the intent only reach filteredPlaces, and so the list and the
                // markers, when loadUserPlaces succeeds, because its callback copies all of
                // allPlaces.
                allPlaces.addAll(places);
            }
        }


        // Called after googleMap is set, because the scroll listener installed here moves the
        // camera.
        initViews();

        googleMap.getUiSettings().setCompassEnabled(true);

        // setupMapUi runs only if all three permissions are granted. Denying either storage
        // permission therefore also leaves the location layer and marker scrolling off.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            setupMapUi();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission dialog without showing a
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).check();

        loadFilters();

        // Both branches pass the same tripId. The boolean only matters when tripId is -1, where
        // true is sent as is_owner.
        if (tripId != -1) {
            loadUserPlaces(tripId, false);
        } else {
            loadUserPlaces(tripId, true);
        }
    }

    /**
     * Animates to the given point at zoom 14. A null point is ignored.
     */
    public void moveCamera(LatLng latLng) {

        if (latLng != null) {

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(latLng);
            builder.zoom(14.0F);
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(builder.build());
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Adds one marker whose snippet stores markerId as text for the tap handler. Each call also
     * pans the camera to its marker, so over a loop the last call's animation is the one that ends
     * on screen.
     */
    private void addMarker(Place2 placeSummery, int markerId) {

        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(placeSummery.getLatitude(), placeSummery.getLongitude());
        markerOptions.position(latLng);
        markerOptions.title(placeSummery.getTitle());
        markerOptions.snippet(String.valueOf(markerId));

        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        googleMap.addMarker(markerOptions);
    }

    /**
     * The request body holds either for_trip or is_owner, never both. For example, tripId 7 gives
     * {"for_trip":7}, and tripId -1 with state true gives {"is_owner":true}.
     */
    private void loadUserPlaces(int tripId, boolean state) {

        JSONObject requestBody = new JSONObject();

        try {

            if (tripId != -1) {
                requestBody.put("for_trip", tripId);
            } else {
                requestBody.put("is_owner", state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());

        String message = "getUserPlaces: " + requestBody.toString();

        PlaceApi.PlaceListener placeListener = new PlaceApi.PlaceListener() {
            @Override
            public <T> void onSuccess(T result) {

                progressBar.setVisibility(View.GONE);

                // Server places are appended after any places parsed from the intent, then all of
                // allPlaces is copied into filteredPlaces. Markers are numbered 0, 1, 2… in the
                // same order, so snippets match list positions.
                allPlaces.addAll((ArrayList<Place2>) result);
                filteredPlaces.addAll(allPlaces);
                placesAdapter.notifyDataSetChanged();

                for (int i = 0; i < filteredPlaces.size(); i++) {
                    addMarker(filteredPlaces.get(i), i);
                }

                // The no-data text appears only when neither the intent nor the server supplied
                // any place.
                if (allPlaces.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String error) {

                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        };

        PlaceApi serviceClient = new PlaceApi(this);
        serviceClient.setListener(placeListener);
        serviceClient.setHeaders(headers);
        serviceClient.setBody(requestBody);
        serviceClient.setTag("searchPlace");
        serviceClient.searchPlaces();
    }

    @Override
    public void onItemClick(View view, int position, int itemType) {

        // Only itemType 1 moves the camera. position indexes filteredPlaces, the adapter's list.
        if (itemType == 1) {

            LatLng latLng = new LatLng(filteredPlaces.get(position).getLatitude(),
                    filteredPlaces.get(position).getLongitude());
            moveCamera(latLng);

        }
    }

    /**
     * Toggles the tapped category, then rebuilds filteredPlaces from allPlaces. A place is kept
     * for each selected category whose id equals the place's category id. If nothing is selected,
     * every place is shown; if something is selected but matches no place, the list stays empty.
     * Example: with categories 3 and 5, selecting 5 keeps only category-5 places, and deselecting
     * it brings every place back.
     */
    @Override  // filters click
    public void onItemClick(View view, int position) {

        filters.get(position).setSelected(!filters.get(position).isSelected());
        filterAdapter.notifyItemChanged(position);

        filteredPlaces.clear();

        boolean isFilterChecked = false;

        for (int filter = 0; filter < filters.size(); filter++) {

            for (int place = 0; place < allPlaces.size(); place++) {

                // This flag is set inside the place loop, so it only becomes true when allPlaces
                // is non-empty. With no places the fallback below runs and adds nothing.
                if (filters.get(filter).isSelected()) {
                    isFilterChecked = true;
                }

                if (allPlaces.get(place).getCategoryId() == filters.get(filter).getId()) {

                    if (filters.get(filter).isSelected()) {
                        filteredPlaces.add(allPlaces.get(place));
                    }
                }
            }
        }

        if (filteredPlaces.size() == 0 && !isFilterChecked) {

            filteredPlaces.addAll(allPlaces);

            if (allPlaces.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        placesAdapter.notifyDataSetChanged();

        // All markers are removed and added again, so their snippet indexes match the new
        // positions in filteredPlaces.
        googleMap.clear();

        for (int j = 0; j < filteredPlaces.size(); j++) {
            addMarker(filteredPlaces.get(j), j);
        }
    }

    /**
     * Marker taps are handled by the lambda set in setupMapUi. This override is not registered
     * with the map here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
