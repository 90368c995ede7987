/*
 * Shows one trip, identified by the TRIPID extra, and draws its stops and a road route on an
 * embedded map. onCreate reads the id and calls bindViews, which starts loadTrip. The trip
 * response fills tripUsers with the signed-in user's assignment and then starts loadCheckLists and
 * showTrip; showTrip issues one place lookup per route through loadRoutePoint. Those lookups
 * finish in any order, so each one inserts its point into routePoints at its trip position, and
 * resolvedOrders is kept parallel to it. Markers go through addMarker, which does nothing until
 * the map callback has set googleMap; that callback then re-adds markers for the points already
 * resolved.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DecimalInputFilter;
import co.zaldefen.app.bayaar.utilities.TextFormatter;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;

import app.chat.packets.PlaceApi;
import app.chat.packets.TripApiClient;
import app.model.Candidate;
import app.model.Itinerary;
import app.model.Place2;
import app.model.Tag;
import app.model.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySeeTrip extends AppCompatActivity implements View.OnClickListener {
    TextView tripNameView, tripTypeView, tripTagView, tripStartView, tripEndView, budgetView, destinationView;
    ImageView backButton, drawRouteButton;
    TextView  tripMembersView, checkListView, descriptionView;
    /**
     * Resolved stops in trip order. Each Zone holds latitude in offset and longitude in size, as
     * set in loadRoutePoint.
     */
    ArrayList<Zone> routePoints = new ArrayList<>();
    /**
     * Set from the TRIPID extra in onCreate before bindViews, because bindViews starts loadTrip
     * with it.
     */
    String tripId = "";
    /**
     * Place names in the order the lookups answered, which is not necessarily trip order.
     */
    StringBuilder destinationNames = new StringBuilder();
    /**
     * Checklist items filtered to the current user; replaced on each successful loadCheckLists and
     * passed as JSON to the checklist screen.
     */
    ArrayList<Candidate>checkLists= new ArrayList<>();
    /**
     * Assignments of the signed-in user, collected in loadTrip; element 0 is what loadCheckLists
     * filters by.
     */
    ArrayList<Itinerary.Assignment>tripUsers= new ArrayList<>();
    /** The trip order of each entry of routePoints, in the same order. */
    ArrayList<Integer> resolvedOrders = new ArrayList<>();
    /**
     * Null until the getMapAsync callback in onCreate assigns it; addMarker skips its work while
     * it is null.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    /**
     * Returns the last fix cached by the best enabled provider. Returns null when, on API 23 and
     * above, neither fine nor coarse location is granted, when no provider is enabled, or when the
     * provider has no cached fix. No new fix is requested.
     */
    private Location getCurrentLocation() {
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (provider == null) {
            return null;
        }
        location = locationManager.getLastKnownLocation(provider);
        return location;
    }

    /**
     * Binds the views and click handlers, then starts the trip request, so tripId must already be
     * set.
     */
    private void bindViews() {
        tripNameView = findViewById(R.id.txtTripName);
        tripTypeView = findViewById(R.id.txtTripType);
        tripTagView = findViewById(R.id.txtTripTag);
        tripStartView = findViewById(R.id.txtTripStart);
        tripEndView = findViewById(R.id.txtTripEnd);
        budgetView = findViewById(R.id.txtTripBudget);
        destinationView = findViewById(R.id.txtTripDestination);
        tripMembersView = findViewById(R.id.txtTripMember);
        backButton = findViewById(R.id.imgBack);
        checkListView = findViewById(R.id.txtTripCheckList);
        drawRouteButton = findViewById(R.id.imgDrawRoute);
        descriptionView = findViewById(R.id.txtTripDesc);
        backButton.setOnClickListener(this);
        checkListView.setOnClickListener(this);
        drawRouteButton.setOnClickListener(this);
        loadTrip(tripId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1000 is the checklist screen started from onClick. On its return the
        // checklist is fetched again whatever the result code, so edits made there show up here.
        if (requestCode==1000){
            loadCheckLists(tripId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the routing request. The origin is the device's last known location, the destination
     * is the last point in routePoints, every earlier point is a waypoint, and optimize is set.
     * With three resolved stops A, B and C, the body has origin=device, waypoints [A, B] and
     * destination C. Without a known location the method returns before touching the map.
     */
    private void drawRoute() {
        Location location = getCurrentLocation();
        if (location == null) {
            return;
        }
        // Removes earlier route lines and markers before the new route is drawn.
        googleMap.clear();
        JSONObject jsonObject = new JSONObject();
        JSONObject originPlace = new JSONObject();
        JSONObject destinationPlace = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            originPlace.put("lattitude", location.getLatitude());
            originPlace.put("longitude", location.getLongitude());
            jsonObject.put("origin", originPlace);

            // routePoints keeps the trip's stop order, so this is the last resolved stop of the
            // trip.
            destinationPlace.put("lattitude", routePoints.get(routePoints.size() - 1).getOffset());
            destinationPlace.put("longitude", routePoints.get(routePoints.size() - 1).getSize());
            jsonObject.put("destination", destinationPlace);

            // All points except the last one are sent as waypoints
            for (int i = 0; i < routePoints.size() - 1; i++) {
                JSONObject place = new JSONObject();
                place.put("lattitude", routePoints.get(i).getOffset());
                place.put("longitude", routePoints.get(i).getSize());
                jsonArray.put(place);
            }
            jsonObject.put("waypoints", jsonArray);
            jsonObject.put("optimize", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is a list of legs, each a list of points. The camera fits the first point of
        // the first leg and the last point of the last leg, then every leg is drawn as its own
        // polyline.
        TripApiClient.RoutesCallback getRouteListener = new TripApiClient.RoutesCallback() {
            @Override
            public <T> void onSuccess(T data, Long date, String message) {
                ArrayList<List<LatLng>> routes = (ArrayList<List<LatLng>>) data;
                List<LatLng> lastRoute = routes.get(routes.size() - 1);
                zoomToBounds(routes.get(0).get(0), lastRoute.get(lastRoute.size() - 1));
                for (int i = 0; i < routes.size(); i++) {
                    drawPolyline(routes.get(i));
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        // Every request in this class sends the session token under App.TOKEN_KEY as a header.
        params.put(App.TOKEN_KEY, App.getToken());

        if (routePoints.size()>0){
        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setRoutesListener(getRouteListener);
        tripApiClient.setHeaders(params);
        tripApiClient.setBody(jsonObject);
        tripApiClient.setAuthToken("getRout");
        tripApiClient.getRoute();
        // Puts back, for each resolved stop, the markers that clear removed.
        for (Zone point : routePoints) {
            addMarker(new LatLng(point.getOffset(), point.getSize()), point.getName());
        }}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtTripCheckList:
                String s="onClick: "+checkLists.size();
                // Passes tripUsers and checkLists as Gson JSON strings, together with the trip id.
                // Request code 1000 triggers the reload in onActivityResult.
                Intent intent1 =new Intent(this, ActivityChecklist_dep.class);
                Gson gson=new Gson();
                String users= gson.toJson(tripUsers);
                String checklist= gson.toJson(checkLists);
                intent1.putExtra("USERS",users);
                intent1.putExtra("CHECKLIST_DATA",checklist);
                intent1.putExtra("TRIPID",tripId);
                this.startActivityForResult(intent1,1000);
                break;
            case R.id.imgDrawRoute:
                // drawRoute reads the last element, so it runs only when at least one stop has
                // resolved.
                if (routePoints.size() > 0)
                    drawRoute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_trip);
        // The launching intent must carry extras with TRIPID. The id is set before bindViews,
        // which uses it to start loadTrip.
        tripId = getIntent().getExtras().getString("TRIPID");
        bindViews();
        mapView = findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls forwarded to it; onCreate and onResume are
        // forwarded here, the others in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;

            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            // Trip and place responses may arrive before the map is ready, in which case addMarker
            // dropped their markers; this loop re-adds markers for every point resolved so far.
            for (Zone point : routePoints) {
                addMarker(new LatLng(point.getOffset(), point.getSize()), point.getName());
            }

            // Requests fine location and storage permissions through Dexter; the answer goes to
            // PermissionListener, which is given this activity and the map.
            Dexter.withActivity(ActivitySeeTrip.this).withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new PermissionListener(ActivitySeeTrip.this, googleMap))
                    .check();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Pause and destroy are forwarded to the MapView before the activity's own handling.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Fills the views from the trip, then starts one coordinate lookup per route.
     */
    private void showTrip(Itinerary data) {
        tripNameView.setText(data.getTitle());
        tripTagView.setText(data.getCategory());
        tripStartView.setText(data.getCode());
        tripEndView.setText(data.getLabel());
        descriptionView.setText(data.getOwner());
        // The budget text is the timestamp value followed by the currency string resource.
        String initBudget = data.getTimestamp() + " " + getResources().getString(R.string.Toman);
        budgetView.setText(initBudget);
        budgetView.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        try {
            // Reads back the budget text just set and reformats it. The prefix rules below act on
            // that text before commas are stripped and TextFormatter.formatNumber is applied. A
            // budget of 1500 gives "1500 " plus the currency string, which matches neither rule
            // and goes straight to formatNumber.
            String originalString = budgetView.getText().toString();

            if (originalString != null && !originalString.equals("")) {

                if (originalString.startsWith(".")) {
                    // A leading dot becomes "0."
                    budgetView.setText("0.");
                }

                if (originalString.startsWith("0") && !originalString.startsWith("0.")) {
                    // A leading zero without a dot clears the text
                    budgetView.setText("");
                }

                String cleanString = budgetView.getText().toString().replaceAll(",", "");

                if (!originalString.equals("")) {
                    budgetView.setText(TextFormatter.formatNumber(cleanString));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Member names are joined with a trailing comma, e.g. "A,B,".
        ArrayList<Itinerary.Assignment> members = data.getAssignments();
        StringBuilder users=new StringBuilder();
        for (Itinerary.Assignment member:members
        ) {
          users.append(member.getProfile().getName()+",");
        }
        tripMembersView.setText(users.toString());

        // One place lookup per route. Each result is placed in routePoints in trip order and
        // appended to the destination text when it arrives.
        for (Zone route : data.getRoutes()
        ) {
            // indexOf returns the first equal route, and that index becomes the stop's trip order.
            loadRoutePoint(route, data.getRoutes().indexOf(route));
        }
        // The type text is each stop label followed by " ,", then the category pieces separated by
        // " ,". Stops X and Y with category "c1,c2" give "X ,Y ,c1 ,c2". The view is set inside
        // each loop, so it ends up holding the full string.
        StringBuilder types = new StringBuilder();
        for (Tag type : data.getStops()) {
            types.append(type.getLabel() + " ,");
            tripTypeView.setText(types);
        }
        if (!data.getCategory().equals("")) {
            String[] categories = data.getCategory().split(",");
            for (int i = 0; i < categories.length; i++) {
                if (i != categories.length - 1)
                    types.append(categories[i] + " ,");
                else
                    types.append(categories[i]);
                tripTypeView.setText(types);
            }
        }
    }

    /**
     * Keeps the current list until the response arrives, then replaces it. On failure the
     * previous list stays.
     */
    private void loadCheckLists(String tripid) {
        TripApiClient.ResponseCallback getItemsListener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, String message) {
                // The list is cleared before the user check, so when no assignment was collected
                // for the current user it ends up empty.
                checkLists.clear();
                if (tripUsers.isEmpty()) {
                    return;
                }
                ArrayList<Candidate>myList= (ArrayList<Candidate>) data;
                // Keep only the items that belong to the current user
                for (int i = 0; i < myList.size(); i++) {
                    String s="onData: "+myList.get(i).getDepth()+" _ "+tripUsers.get(0).getPosition();
                    // An item belongs to the user when its depth equals the position of the first
                    // collected assignment.
                    if (myList.get(i).getDepth()== tripUsers.get(0).getPosition()){
                        checkLists.add(myList.get(i));
                    }
                }
            }

            @Override
            public void onFailure(String message) {

            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put(App.TOKEN_KEY, App.getToken());
        TripApiClient tripApiClient = new TripApiClient(ActivitySeeTrip.this);
        tripApiClient.setHeaders(params);
        tripApiClient.setListener(getItemsListener);
        tripApiClient.setTargetId(tripid);
        tripApiClient.setAuthToken("getCheckLists");
        tripApiClient.getTripItems();
    }

    /**
     * Adds a titled marker and pans the camera to it, so after several calls the camera rests on
     * the last point added. While the map is not ready the call is dropped, and onCreate's map
     * callback replays the markers from routePoints.
     */
    private void addMarker(LatLng latLng, String name) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(name);

        if (googleMap == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.addMarker(markerOptions);
    }

    /**
     * Looks up the place whose id is route.getIndex() and inserts it in trip order as a Zone
     * holding latitude and longitude. Destination names accumulate with a trailing " , ", e.g.
     * "A , B , ".
     */
    private void loadRoutePoint(Zone route, int order) {
        PlaceApi.PlaceListener getPlaceDetailsListener = new PlaceApi.PlaceListener() {
            @Override
            public <T> void onSuccess(T o) {
                Place2 placeData = (Place2) o;
                Zone routePoint = new Zone();
                routePoint.setIndex(placeData.getId());
                routePoint.setName(placeData.getName());
                routePoint.setOffset(placeData.getLatitude());
                routePoint.setSize(placeData.getLongitude());
                // Finds the first slot whose order is not smaller than this one and inserts there,
                // which keeps routePoints sorted by trip order. Orders arriving as 2, 0, 1 give
                // resolvedOrders [2], then [0, 2], then [0, 1, 2]. An order equal to an existing
                // one is inserted ahead of it.
                int position = 0;
                while (position < resolvedOrders.size() && resolvedOrders.get(position) < order) {
                    position++;
                }
                routePoints.add(position, routePoint);
                // Both lists are updated at the same index so that resolvedOrders stays parallel
                // to routePoints.
                resolvedOrders.add(position, order);
                LatLng latLng = new LatLng(routePoint.getOffset(), routePoint.getSize());
                addMarker(latLng, routePoint.getName());
                // Names are appended as lookups answer, so this text can list stops in a different
                // order from the map.
                destinationNames.append(placeData.getName() + " , ");
                destinationView.setText(destinationNames);
            }

            // A failed lookup leaves its stop out of routePoints and out of the destination text.
            @Override
            public void onFailure(String errorMsg) {
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put(App.TOKEN_KEY, App.getToken());
        PlaceApi placeApi = new PlaceApi(this);
        placeApi.setParams(params);
        placeApi.setToken("GetTrip");
        placeApi.setPlaceId(String.valueOf(route.getIndex()));
        placeApi.setListener(getPlaceDetailsListener);
        placeApi.loadPlace();
    }

    private void loadTrip(String tripId) {
        TripApiClient.ResponseCallback getTripDetailsListener = new TripApiClient.ResponseCallback() {
                    @Override
                    public <T> void onSuccess(T o, String message) {
                        Itinerary data = (Itinerary) o;
                        ArrayList<Itinerary.Assignment>users=data.getAssignments();
                        // Remember the current user's assignment
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getProfile().getId()==App.getUserId())
                                tripUsers.add(users.get(i));
                        }
                        // tripUsers is filled before this call starts, so it is complete when the
                        // checklist response is filtered by its first element.
                        loadCheckLists(ActivitySeeTrip.this.tripId);
                        showTrip(data);
                    }

                    // On failure no trip data is shown and no place lookups start.
                    @Override
                    public void onFailure(String errorMsg) {
                    }
                };
                HashMap<String, String> params = new HashMap<>();
                params.put(App.TOKEN_KEY, App.getToken());
                TripApiClient placeApi = new TripApiClient(this);
                placeApi.setHeaders(params);
                placeApi.setAuthToken("GetTrip");
                placeApi.setTargetId(tripId);
                placeApi.setListener(getTripDetailsListener);
                placeApi.getTripDetail();
    }

    private void zoomToBounds(LatLng sourceLocation, LatLng destinationLocation) {
        // Fit the camera to both points

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(sourceLocation);
        builder.include(destinationLocation);
        // A padding of 50 pixels keeps both end points away from the map edge.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Draws one leg as a 10-pixel geodesic line in the accent colour; each call adds a separate
     * polyline.
     */
    private void drawPolyline(List<LatLng> points) {
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.width(10.0F);
        lineOptions.color(getResources().getColor(R.color.colorAccent));
        lineOptions.geodesic(true);
        for (int i = 0; i < points.size(); i++) {
            lineOptions.add(points.get(i));
        }
        googleMap.addPolyline(lineOptions);
    }

}
