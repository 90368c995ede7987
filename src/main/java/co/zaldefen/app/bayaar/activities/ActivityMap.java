/*
 * Runs the screen of a trip in progress: onCreate reads the trip extras, falls back to
 * TripPreferences for a missing room or owner flag, places the map, the actions fragment and the
 * info tab, starts or saves the running trip, asks for the trip detail and starts writing the GPS
 * track. The map and the trip detail arrive asynchronously and in either order, so both onMapReady
 * and refreshTrip call showDestinations, which draws only once a map exists. Each server call
 * builds a fresh TripApiClient with the token header, a label string and a callback whose result
 * lands in fields such as trip, roomId, destinations and weatherItems. Starting or ending the trip
 * saves or clears TripPreferences, adds a marker row to the local scrapbook database and sets the
 * activity result; ending also opens the scoring screen and closes this one.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessenger;
import app.chat.SqliteHelper;
import app.chat.WebSocketProvider;
import app.chat.listeners.PacketSource;
import app.chat.packets.PacketFactory;
import app.chat.packets.TripApiClient;
import app.model.Bounds;
import app.model.Candidate;
import app.model.Itinerary;
import app.model.Record;
import app.model.Zone;
import app.ui.adapters.WeatherAdapter;
import app.ui.common.TripPreferences;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FragmentChat;
import co.zaldefen.app.bayaar.fragments.FragmentCheckList;
import co.zaldefen.app.bayaar.fragments.FragmentScrapBookContent;
import co.zaldefen.app.bayaar.fragments.FragmentTripActions;
import co.zaldefen.app.bayaar.fragments.FragmentTripInfo;
import co.zaldefen.app.bayaar.services.LocationService;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-trip hub. The map shows the trip's destinations; FragmentTripActions sits under it and
 * forwards weather, road, map style and edit to this screen; the lower container shows one of the
 * trip fragments (info, chat, checklist, scrapbook) at a time.
 *
 * TRIP_STATE 3 means a planned trip to start on opening, 1 a running trip. The running trip is kept
 * in TripPreferences, which ActivitySplash and ActivityMain read to come back here. The result
 * carries TRIP_STATE 1 after a start and 4 after the end, with TRIP_ID and TRIP_POSITION.
 */
public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Request code of the share location screen; onActivityResult acts on a result only when it
     * carries this code and RESULT_OK.
     */
    private static final int SHARE_LOCATION_REQUEST = 2000;

    ImageView backImage;
    TextView tripNameText;
    TextView tabInfoText;
    TextView tabChatText;
    TextView tabCheckListText;
    TextView tabScrapBookText;
    TextView addTextText;
    TextView addMediaText;
    TextView addPlaceText;
    TextView addVoiceText;
    TextView shareLocationText;
    TextView endTripText;
    RecyclerView weatherList;
    WeatherAdapter weatherAdapter;
    /**
     * Backing list of weatherAdapter; it is refilled in place, never replaced, because the adapter
     * was built around this same list object.
     */
    ArrayList<Bounds> weatherItems = new ArrayList<>();

    /**
     * Set in onMapReady; while it is null, showDestinations draws nothing.
     */
    private GoogleMap googleMap;
    private int tripId;
    /**
     * 3 when a planned trip is opened, set to 1 once startTrip succeeds and to 4 in finishTrip;
     * returnTripState sends it back to the caller.
     */
    private int tripState;
    /**
     * The caller's list position, passed back unchanged in the result; -1 when no TRIP_POSITION
     * extra was given.
     */
    private int tripPosition;
    private String tripName;
    /**
     * Chat room of the trip, used by the chat tab and as the target of shared locations;
     * refreshTrip may replace it with the server's room.
     */
    private String roomId;
    /**
     * Decides in endTrip whether the server is told the trip has ended.
     */
    private boolean isOwner;
    /**
     * Null until the trip detail arrives; offline it stays null.
     */
    private Itinerary trip;
    /**
     * Starts empty, is replaced by the TRIP_DESTINATIONS extra when present, then by the
     * destinations of each loaded trip detail.
     */
    private List<Zone> destinations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Bundle extras = getIntent().getExtras();
        // The screen requires extras: getExtras returns null when the starting intent has none,
        // and these reads would then throw.
        tripId = extras.getInt("TRIP_ID");
        tripState = extras.getInt("TRIP_STATE");
        tripPosition = extras.getInt("TRIP_POSITION", -1);
        tripName = extras.getString("TRIP_NAME");
        // Built with this trip's id; its saved room and owner flag serve as fallbacks for the
        // extras below.
        TripPreferences tripPreferences = new TripPreferences(this, tripId);
        // ActivityMain sends an empty room and ActivitySplash no owner flag; both then come from
        // the saved running trip.
        roomId = extras.getString("ROOM_ID", "");
        // A missing ROOM_ID also yields "" through the default, so both cases fall back to the
        // saved room.
        if (roomId.equals("")) {
            roomId = tripPreferences.getRoomId();
        }
        isOwner = extras.getBoolean("IS_OWNER", tripPreferences.isOwner());
        String destinationsJson = extras.getString("TRIP_DESTINATIONS");
        if (destinationsJson != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds Zone objects
            // rather than maps, matching fields by the server key names.
            destinations = new Gson().fromJson(destinationsJson, new TypeToken<List<Zone>>() {
            }.getType());
        }

        // Views are bound before anything that writes to them, such as refreshTrip setting
        // tripNameText.
        initViews();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; until then googleMap stays null.
        mapFragment.getMapAsync(this);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The actions fragment has its own container and stays for the life of the screen, while
        // showFragment swaps only the lower container.
        fm.replace(R.id.fragmentTripActions, new FragmentTripActions());
        fm.commit();
        // Info is the tab shown on opening.
        showFragment(new FragmentTripInfo());

        // A planned trip is started on the server, and its callback saves it as running; any other
        // state counts as running and is saved here unless TripPreferences already marks this trip
        // as current.
        if (tripState == 3) {
            startTrip();
        } else if (!tripPreferences.isCurrentTrip()) {
            saveRunningTrip();
        }
        // Null requests the trip detail; the name and markers follow when the reply comes back
        // into refreshTrip.
        refreshTrip(null);
        // Recording starts only if fine location permission is already granted; nothing here asks
        // for it.
        recordTrack();
    }

    private void initViews() {
        backImage = findViewById(R.id.imgBack);
        tripNameText = findViewById(R.id.txtTripName);
        tabInfoText = findViewById(R.id.txtTabInfo);
        tabChatText = findViewById(R.id.txtTabChat);
        tabCheckListText = findViewById(R.id.txtTabCheckList);
        tabScrapBookText = findViewById(R.id.txtTabScrapBook);
        addTextText = findViewById(R.id.txtAddText);
        addMediaText = findViewById(R.id.txtAddMedia);
        addPlaceText = findViewById(R.id.txtAddPlace);
        addVoiceText = findViewById(R.id.txtAddVoice);
        shareLocationText = findViewById(R.id.txtShareLocation);
        endTripText = findViewById(R.id.txtEndTrip);
        weatherList = findViewById(R.id.rcvWeather);

        backImage.setOnClickListener(this);
        tabInfoText.setOnClickListener(this);
        tabChatText.setOnClickListener(this);
        tabCheckListText.setOnClickListener(this);
        tabScrapBookText.setOnClickListener(this);
        addTextText.setOnClickListener(this);
        addMediaText.setOnClickListener(this);
        addPlaceText.setOnClickListener(this);
        addVoiceText.setOnClickListener(this);
        shareLocationText.setOnClickListener(this);
        endTripText.setOnClickListener(this);

        // The name from the extras shows at once; refreshTrip later replaces it with the server's
        // title.
        tripNameText.setText(tripName);

        weatherAdapter = new WeatherAdapter(this, weatherItems);
        weatherList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weatherList.setAdapter(weatherAdapter);
        // The forecast strip starts hidden; showWeather shows it once a forecast arrives and hides
        // it on the next call.
        weatherList.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Loads the JSON map style kept in res/raw.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        // The my-location layer is turned on only when fine location is granted; coarse alone
        // leaves it off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // Draws destinations that arrived before the map was ready.
        showDestinations();
    }

    @Override
    public void onClick(View v) {
        // Tabs replace the lower container; the four add buttons open ActivityAddContent on form 1
        // text, 2 media, 3 place or 4 voice.
        switch (v.getId()) {
            case R.id.imgBack:
                // Leaves without touching the trip; the caller gets whatever result
                // returnTripState last set, or none.
                finish();
                break;
            case R.id.txtTabInfo:
                showFragment(new FragmentTripInfo());
                break;
            case R.id.txtTabChat:
                FragmentChat chatFragment = new FragmentChat();
                showFragment(chatFragment);
                // setThreadId asks for the first page over the socket the fragment takes in
                // onCreateView, so the fragment's view must exist first.
                getSupportFragmentManager().executePendingTransactions();
                chatFragment.setThreadId(roomId);
                break;
            case R.id.txtTabCheckList:
                // The checklist appears only after its items load from the server.
                showCheckList();
                break;
            case R.id.txtTabScrapBook:
                FragmentScrapBookContent scrapBookFragment = new FragmentScrapBookContent();
                Bundle args = new Bundle();
                // The scrapbook fragment reads the trip id as a string from param1.
                args.putString("param1", String.valueOf(tripId));
                scrapBookFragment.setArguments(args);
                showFragment(scrapBookFragment);
                break;
            case R.id.txtAddText:
                openAddContent(1);
                break;
            case R.id.txtAddMedia:
                openAddContent(2);
                break;
            case R.id.txtAddPlace:
                openAddContent(3);
                break;
            case R.id.txtAddVoice:
                openAddContent(4);
                break;
            case R.id.txtShareLocation:
                // The chosen location comes back through onActivityResult with this request code.
                startActivityForResult(new Intent(this, ActivityShareLocation.class), SHARE_LOCATION_REQUEST);
                break;
            case R.id.txtEndTrip:
                endTrip();
                break;
        }
    }

    /**
     * The place form (START_VIEW 3) also gets the device location as "lat,lng"; without a known
     * location it is not opened.
     */
    private void openAddContent(int startView) {
        Intent intent = new Intent(this, ActivityAddContent.class);
        intent.putExtra("START_VIEW", startView);
        // Sent as a string, unlike the int TRIP_ID this screen receives.
        intent.putExtra("INTENT_TRIP_ID", String.valueOf(tripId));
        intent.putExtra("INTENT_TRIP_NAME", tripName);
        if (startView == 3) {
            Location location = getLastLocation();
            if (location == null) {
                return;
            }
            // For example latitude 24.5 and longitude 54.3 give "24.5,54.3".
            intent.putExtra("LOCATION_DATA", location.getLatitude() + "," + location.getLongitude());
        }
        startActivity(intent);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in the lower container, and without a back stack
        // entry Back leaves the screen rather than the tab; commit runs later, so callers needing
        // the view at once must execute pending transactions, as the chat tab does.
        fm.replace(R.id.fragment, fragment);
        fm.commit();
    }

    /**
     * The checklist fragment takes the trip's members and its saved items as JSON, so the items
     * are loaded first.
     */
    private void showCheckList() {
        TripApiClient.ResponseCallback itemsCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T result, String nextPage) {
                // For this call the client hands back an ArrayList of Candidate; the cast is
                // unchecked.
                ArrayList<Candidate> items = (ArrayList<Candidate>) result;
                Gson gson = new Gson();
                FragmentCheckList checkListFragment = new FragmentCheckList();
                Bundle args = new Bundle();
                // Before the trip detail arrives an empty member list is sent, so the checklist
                // still opens.
                args.putString("param1", gson.toJson(trip != null ? trip.getAssignments() : new ArrayList<Itinerary.Assignment>()));
                args.putString("param2", gson.toJson(items));
                args.putString("param3", String.valueOf(tripId));
                checkListFragment.setArguments(args);
                // Shown when the reply arrives, replacing whichever tab is in the container at
                // that moment.
                showFragment(checkListFragment);
            }

            // On failure the current tab stays and no message appears.
            @Override
            public void onError(String message) {
            }
        };
        TripApiClient client = new TripApiClient(this);
        client.setHeaders(headers());
        // The argument is a label string, as in the other calls here; the token itself travels in
        // the header built by headers().
        client.setAuthToken("getCheckLists");
        client.setTargetId(String.valueOf(tripId));
        client.setListener(itemsCallback);
        client.getTripItems();
    }

    public int getTripId() {
        return tripId;
    }

    /**
     * With null the trip detail is loaded again (after an edit, or at start) and passed back in
     * here; with a trip the name and the destination markers are shown from it.
     */
    public void refreshTrip(Itinerary loadedTrip) {
        if (loadedTrip == null) {
            TripApiClient.ResponseCallback detailCallback = new TripApiClient.ResponseCallback() {
                @Override
                public <T> void onResult(T result, String nextPage) {
                    // The loaded detail comes back into this method as a non-null trip and takes
                    // the second branch.
                    refreshTrip((Itinerary) result);
                }

                @Override
                public void onError(String message) {
                }
            };
            TripApiClient client = new TripApiClient(this);
            client.setHeaders(headers());
            client.setAuthToken("GetTrip");
            client.setTargetId(String.valueOf(tripId));
            client.setListener(detailCallback);
            client.getTripDetail();
            return;
        }
        // Kept so that the checklist tab can read the trip's members later.
        trip = loadedTrip;
        tripName = trip.getTitle();
        tripNameText.setText(tripName);
        // A null room in the detail keeps the room from the extras or preferences.
        if (trip.getRoomId() != null) {
            roomId = trip.getRoomId();
        }
        // An edited name or room reaches the saved running trip too.
        if (new TripPreferences(this, tripId).isCurrentTrip()) {
            saveRunningTrip();
        }
        // The server's list replaces any destinations given in the extras.
        destinations = trip.getDestinations();
        showDestinations();
    }

    /**
     * One marker per destination. Runs again once the map is ready, since the destinations may
     * arrive first.
     */
    private void showDestinations() {
        if (googleMap == null) {
            return;
        }
        // clear removes every marker and also any road lines drawn by showRoad.
        googleMap.clear();
        for (Zone destination : destinations) {
            LatLng latLng = new LatLng(destination.getLat(), destination.getLng());
            googleMap.addMarker(new MarkerOptions().position(latLng).title(destination.getName()));
            // Each marker moves the camera in turn, so it ends on the last destination; an empty
            // list leaves the camera where it is.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void changeMapStyle() {
        // Toggles normal and satellite; any other map type, such as terrain, goes to normal.
        if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Today's forecast at the device location, in the strip under the map. A second tap hides it.
     */
    public void showWeather() {
        // A tap while the strip shows only hides it, with no request.
        if (weatherList.getVisibility() == View.VISIBLE) {
            weatherList.setVisibility(View.GONE);
            return;
        }
        Location location = getLastLocation();
        // Without a cached location nothing is requested and the strip stays hidden.
        if (location == null) {
            return;
        }
        // Start and end are the same day in yyyy/MM/dd form, so the forecast covers today only.
        String today = new DateFormatter().format("yyyy/MM/dd", System.currentTimeMillis());
        JSONObject body = new JSONObject();
        try {
            JSONObject point = new JSONObject();
            point.put("lattitude", location.getLatitude());
            point.put("longitude", location.getLongitude());
            JSONArray points = new JSONArray();
            points.put(point);
            body.put("start_date", today);
            body.put("end_date", today);
            body.put("points", points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient.ResponseCallback weatherCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T result, String nextPage) {
                weatherItems.clear();
                // Refilled in place so the adapter, holding this same list, sees the new items.
                weatherItems.addAll((ArrayList<Bounds>) result);
                weatherAdapter.notifyDataSetChanged();
                // The strip becomes visible only after a forecast arrives; a failed request leaves
                // it hidden.
                weatherList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String message) {
            }
        };
        TripApiClient client = new TripApiClient(this);
        client.setHeaders(headers());
        client.setBody(body);
        client.setAuthToken("GetWeatherFromService");
        client.setListener(weatherCallback);
        client.getWeather();
    }

    /**
     * Draws the road from the device location through the destinations, the last destination
     * being the end and the others waypoints.
     */
    public void showRoad() {
        Location location = getLastLocation();
        // A road needs a starting point and at least one destination.
        if (location == null || destinations.size() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONObject origin = new JSONObject();
            origin.put("lattitude", location.getLatitude());
            origin.put("longitude", location.getLongitude());
            body.put("origin", origin);
            JSONObject destination = new JSONObject();
            // With destinations A, B and C, C becomes the destination and A, B the waypoints in
            // list order; a single destination leaves the waypoint array empty.
            destination.put("lattitude", destinations.get(destinations.size() - 1).getLat());
            destination.put("longitude", destinations.get(destinations.size() - 1).getLng());
            body.put("destination", destination);
            JSONArray waypoints = new JSONArray();
            for (int i = 0; i < destinations.size() - 1; i++) {
                JSONObject waypoint = new JSONObject();
                waypoint.put("lattitude", destinations.get(i).getLat());
                waypoint.put("longitude", destinations.get(i).getLng());
                waypoints.put(waypoint);
            }
            body.put("waypoints", waypoints);
            body.put("optimize", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient.RoutesCallback routesCallback = new TripApiClient.RoutesCallback() {
            @Override
            public <T> void onRoutes(T result, Long distance, String path) {
                // Each returned point list becomes its own accent-coloured geodesic line, 10
                // pixels wide; further taps add more lines until showDestinations clears the map.
                for (List<LatLng> points : (ArrayList<List<LatLng>>) result) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.width(10.0F);
                    lineOptions.color(getResources().getColor(R.color.colorAccent));
                    lineOptions.geodesic(true);
                    lineOptions.addAll(points);
                    googleMap.addPolyline(lineOptions);
                }
            }
        };
        TripApiClient client = new TripApiClient(this);
        client.setHeaders(headers());
        client.setBody(body);
        client.setAuthToken("getRout");
        client.setRoutesListener(routesCallback);
        client.getRoute();
    }

    private void startTrip() {
        TripApiClient.ResponseCallback startCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T result, String nextPage) {
                // Only after the server accepts the start does the trip become running: saved in
                // TripPreferences, given a start row in the scrapbook and reported to the caller
                // as state 1.
                tripState = 1;
                saveRunningTrip();
                markTrip();
                returnTripState();
            }

            // On failure the trip stays at state 3 and nothing is saved.
            @Override
            public void onError(String message) {
            }
        };
        TripApiClient client = new TripApiClient(this);
        client.setHeaders(headers());
        client.setAuthToken("startTrip");
        client.setTargetId(String.valueOf(tripId));
        client.setListener(startCallback);
        client.postMemberAction();
    }

    /**
     * Only the owner ends the trip on the server; a guest just leaves it on this device.
     */
    private void endTrip() {
        if (!isOwner) {
            finishTrip();
            return;
        }
        TripApiClient.ResponseCallback endCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T result, String nextPage) {
                // The owner's screen closes only after the server accepts the end; on failure it
                // stays open and the trip stays running.
                finishTrip();
            }

            @Override
            public void onError(String message) {
            }
        };
        TripApiClient client = new TripApiClient(this);
        client.setHeaders(headers());
        client.setAuthToken("endTrip");
        client.setTargetId(String.valueOf(tripId));
        client.setListener(endCallback);
        client.postTripAction();
    }

    /**
     * Stops live sharing, forgets the running trip and goes on to scoring it.
     */
    private void finishTrip() {
        LocationService.setStopRequested(true);
        // Built without a trip id; clear drops the saved running trip, so splash and main no
        // longer bring the user back here.
        new TripPreferences(this).clear();
        // Writes the end row with the current time, matching the start row from startTrip.
        markTrip();
        tripState = 4;
        // The result is set before finish so that the caller receives state 4.
        returnTripState();
        Intent intent = new Intent(this, ActivityGiveScore.class);
        intent.putExtra("TRIP_ID", String.valueOf(tripId));
        startActivity(intent);
        // finish leads to onDestroy, which stops the track updates.
        finish();
    }

    /**
     * The trip's start and end in the local scrapbook: rows with no title or text, which
     * ActivityCreateScrapBook reads as the first and last (the trip's duration) and leaves out.
     */
    private void markTrip() {
        SqliteHelper helper = new SqliteHelper();
        helper.setDbPath(new StorageHelper(this).getDatabaseDir().getAbsolutePath());
        helper.setDbName("trip.sqlite");
        helper.setSql(ActivityCreateScrapBook.CREATE_TRIP_TABLE);
        helper.createTable();
        // When the database cannot be opened, no marker row is written.
        if (helper.getDatabase() != null) {
            // post_number is one more than the highest in the whole table, or 1 when it is empty,
            // so a highest of 7 gives 8; the date is stored as epoch milliseconds in text.
            helper.getDatabase().execSQL("INSERT INTO trip (trip_id,trip_name,post_date,post_number,post_title,post_text) "
                    + "VALUES (?,?,?,(SELECT IFNULL(MAX(post_number),0)+1 FROM trip),'','')",
                    new Object[]{String.valueOf(tripId), tripName, String.valueOf(System.currentTimeMillis())});
        }
    }

    /**
     * The trip's track: while the hub is open, each position the device reports goes into the GPX
     * file that the scrapbook reads and uploads ("<tripId><userId>.gpx" in the gpx folder), before
     * its closing tags, so that the file is whole after every point.
     */
    private final LocationListener trackListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every write ends with these closing tags, and the next write seeks back over them.
            String end = "</trkseg></trk></gpx>";
            File file = new File(new StorageHelper(ActivityMap.this).getGpxDir(), tripId + App.getFileNameSuffix() + ".gpx");
            try (RandomAccessFile gpx = new RandomAccessFile(file, "rw")) {
                // Only an empty file gets the XML header and opening tags before its first point.
                String start = gpx.length() == 0 ? "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>" : "";
                // In a file of length n the last 21 bytes, the closing tags, are overwritten by
                // the new point plus the tags again; Math.max keeps a shorter file at offset 0.
                gpx.seek(Math.max(0, gpx.length() - end.length()));
                // The file is opened and closed on every fix, and try-with-resources closes it
                // even when the write fails.
                gpx.write((start + "<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\"><ele>"
                        + location.getAltitude() + "</ele></trkpt>" + end).getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Abstract in LocationListener before API 30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void recordTrack() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Picks the best enabled provider with no requirements; when none is enabled no track
            // is recorded.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            // Fixes arrive no more often than about every 5 seconds and only after about 10 metres
            // of movement.
            if (provider != null) locationManager.requestLocationUpdates(provider, 5000, 10f, trackListener);
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(trackListener);
        super.onDestroy();
    }

    private void saveRunningTrip() {
        TripPreferences tripPreferences = new TripPreferences(this, tripId);
        // Marks this trip as the running one; the room and owner flag saved next are what onCreate
        // falls back to when the extras lack them.
        tripPreferences.saveCurrentTripId();
        tripPreferences.setTripName(tripName);
        tripPreferences.setRoomId(roomId);
        tripPreferences.setOwner(isOwner);
    }

    private void returnTripState() {
        Intent data = new Intent();
        data.putExtra("TRIP_STATE", tripState);
        data.putExtra("TRIP_ID", tripId);
        data.putExtra("TRIP_POSITION", tripPosition);
        // setResult only records the result; the caller receives it when the screen finishes,
        // through end trip or Back.
        setResult(Activity.RESULT_OK, data);
    }

    private HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        // Built anew on each call, so every request carries the token App holds at that moment.
        headers.put(App.TOKEN_HEADER, App.getToken());
        return headers;
    }

    /**
     * Null without location permission or without a cached location.
     */
    private Location getLastLocation() {
        // Either fine or coarse permission is enough here, while onMapReady and recordTrack
        // require fine.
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
        // Returns only a cached fix without asking for a new one, so it can be null or old.
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * The shared location ("lat,lng,LIVE|CURRENT") goes to the trip's chat room as a
     * coordinate_request; offline it waits in ChatMessenger's queue. Live updates after this one
     * come from LocationService.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result is ignored; the data intent is read only on RESULT_OK.
        if (requestCode == SHARE_LOCATION_REQUEST && resultCode == Activity.RESULT_OK) {
            Record r = new Record();
            // Title carries the location string, summary the room, and author the user id followed
            // by the epoch milliseconds, so user 42 at 1000 gives "421000".
            r.setTitle(data.getStringExtra("result"));
            r.setSummary(roomId);
            r.setAuthor(String.valueOf(App.getUserId()) + System.currentTimeMillis());
            PacketSource packet = new PacketFactory().create("coordinate_request", r);
            // the chat tab, when shown, shows it as the user's own message, as its send button does
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (shown instanceof FragmentChat)
                ((FragmentChat) shown).handleChatPacket(packet.toJson(), false);
            // Chooses between sending at once and queueing for later.
            if (App.socketConnected) {
                WebSocket socket = WebSocketProvider.getSocket(this);
                // The packet's JSON is sent as text over the shared socket from WebSocketProvider.
                socket.send(packet.toJson().toString());
            } else {
                ChatMessenger chatMessenger = new ChatMessenger(this);
                chatMessenger.setMessage(packet.toJson().toString());
                chatMessenger.saveMessage();
            }
        }
    }
}
