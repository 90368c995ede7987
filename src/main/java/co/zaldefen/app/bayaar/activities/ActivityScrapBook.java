/*
 * Shows one shared trip as a scrapbook: a map with the recorded GPX track, the trip's facts, a
 * strip of members and the list of posted events, plus bookmark, comments and profile actions.
 * onCreate reads the trip and user ids from the launching intent and starts the map. initViews
 * then fires three background requests for trip details, payments and scrapbook content, and their
 * callbacks post back to the main-thread handler to fill the shared trip, members and events
 * fields. The GPX download starts only after onMapReady has stored the map; its parsed points
 * become a polyline with lowest and highest altitude markers.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.views.PriceReportDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import app.ui.adapters.ScrapbookAdapter2;
import app.ui.adapters.TripMemberAdapter2;
import app.ui.common.MediaOpener;
import app.chat.packets.AccountRequest;
import app.chat.packets.AccountRequest.AccountCallback;
import app.chat.packets.GpxParser;
import app.chat.packets.ScrapBookApi;
import app.chat.packets.ScrapBookApi.ScrapBookListener;
import app.chat.packets.TripApiClient;
import app.chat.packets.TripApiClient.ResponseCallback;
import app.chat.packets.UserApiClient;
import app.chat.packets.UserApiClient.ProfileCallback;
import app.model.Itinerary;
import app.model.Journey;
import app.model.Payment;
import app.model.Profile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityScrapBook extends FragmentActivity
        implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        LocationListener,
        ScrapbookAdapter2.OnScrapbookClickListener {

    private RecyclerView eventList;
    private RecyclerView memberList;
    private TripMemberAdapter2 memberAdapter;
    private ScrapbookAdapter2 eventAdapter;
    private TextView durationText, budgetText, descriptionText, expenseText, placeText;

    ImageView backButton, bookmarkButton, commentsButton;

    ProgressBar progressBar;

    StorageHelper storage;

    /**
     * Ids read from the launching intent; each stays 0 when the extra or the whole bundle is
     * missing. favId is the id sent when removing the bookmark.
     */
    int tripId, userId, favId;

    String tripName;

    TextView usernameText, nameText, memberCountText;

    CircularImageView senderImage;

    /**
     * Holds the latest trip response. It starts as an empty object so the bookmark click can read
     * isOpen before loadTrip answers, and its open flag doubles as the bookmark state.
     */
    private Itinerary trip = new Itinerary();

    /**
     * The adapters are given these same list objects, so filling a list and notifying its adapter
     * is how rows appear.
     */
    private ArrayList<Journey> events = new ArrayList<>();
    private ArrayList<Profile> members = new ArrayList<>();

    /**
     * Authorization header filled in initViews and used by the cost request and both bookmark
     * requests; the other loaders build their own copy.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * background callbacks run on the main looper, where views may be touched.
     */
    Handler handler = new Handler();

    /* region map */
    private MapView mapView;
    private GoogleMap googleMap;
    /* endregion */

    /**
     * region GPX
     */
    double minAltitude, maxAltitude;
    /* endregion */

    double totalCost = 0;

    /**
     * Reads the extras before initViews, because initViews shows tripName and uses tripId for
     * every request. getMapAsync hands the map to onMapReady later, and onMapReady in turn starts
     * the GPX download. The sender profile is only requested when a user id was passed, since 0
     * means it was missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrap_book);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getInt("USER_ID");
            tripName = bundle.getString("TRIP_NAME");
            tripId = bundle.getInt("TRIP_ID");
            favId = bundle.getInt("FAV_ID");
        }

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its host's lifecycle forwarded, starting with onCreate here and continuing
        // in onResume, onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        try {
            // A failure here is printed and the activity carries on without stopping.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();

        if (userId != 0)
            loadUser(String.valueOf(userId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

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

    private void initViews() {

        storage = new StorageHelper(this);

        usernameText = (TextView) findViewById(R.id.txtScrapBookUsername);
        senderImage = (CircularImageView) findViewById(R.id.imgScrapBookSender);
        nameText = (TextView) findViewById(R.id.txtScrapBookName);
        memberCountText = (TextView) findViewById(R.id.txtTripMemberCount);
        backButton = (ImageView) findViewById(R.id.imgBack);
        bookmarkButton = (ImageView) findViewById(R.id.imgBookMark);
        // Hidden again when the GPX download finishes or fails.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        commentsButton = (ImageView) findViewById(R.id.imgComments);


        backButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        senderImage.setOnClickListener(this);
        commentsButton.setOnClickListener(this);

        nameText.setText(tripName);

        // The header must be in place before the threads below start, because loadCost sends this
        // same map.
        headers.put(App.AUTH_HEADER, App.getToken());

        durationText = (TextView) findViewById(R.id.txtScrapBookDuration);
        budgetText = (TextView) findViewById(R.id.txtScrapBookBudget);
        descriptionText = (TextView) findViewById(R.id.txtScrapBookDescription);
        expenseText = (TextView) findViewById(R.id.txtScrapBookExpanse);
        placeText = (TextView) findViewById(R.id.txtScrapBookPlace);
        placeText.setOnClickListener(this);

        // Each request runs on its own thread, so the three answers can arrive in any order. The
        // adapters created below are assigned before any posted runnable runs, because posts wait
        // until onCreate has returned to the main looper.
        new Thread(() -> loadTrip(String.valueOf(tripId))).start();
        new Thread(() -> loadCost(String.valueOf(tripId))).start();
        new Thread(() -> loadMembers(String.valueOf(tripId))).start();

        memberList = (RecyclerView) findViewById(R.id.rcvScrapBookMember);
        // Horizontal and reversed, so items are laid out starting from the end side; the setter
        // repeats the constructor flag.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        memberList.setLayoutManager(layoutManager);
        memberAdapter = new TripMemberAdapter2(this, members);
        memberList.setAdapter(memberAdapter);

        eventList = (RecyclerView) findViewById(R.id.rcvScrapBookEvents);
        eventList.setLayoutManager(new LinearLayoutManager(this));
        eventAdapter = new ScrapbookAdapter2(this, events);
        eventAdapter.setOnScrapbookClickListener(this);
        eventList.setAdapter(eventAdapter);

        // Opens the price report dialog once for each member whose rank equals the current user
        // id. With no match, or before the trip response has filled members, the click does
        // nothing.
        expenseText.setOnClickListener(v -> {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getRank() == App.getUserId()) {
                    new PriceReportDialog().show2(this, null, this, tripId);
                }
            }
        });
    }

    /**
     * Requests the trip's scrapbook content with a body of the form {"trip":[tripId]}. The
     * journeys in the answer are appended to events and sorted by Journey's natural order, and
     * then the adapter is refreshed on the main thread. Errors are ignored.
     */
    private void loadMembers(String tripId) {

        ScrapBookListener listener = new ScrapBookListener() {
            @Override
            public <T> void onResult(T result) {
                ArrayList<Journey> journeyArray = (ArrayList<Journey>) result;
                events.addAll(journeyArray);
                Collections.sort(events);
                handler.post(() -> {
                    eventAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onProgress(long byteRead) {

            }

            @Override
            public void onError(String error) {
            }
        };

        JSONArray tripArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            // tripId comes from String.valueOf of an int, so parsing cannot fail here.
            tripArray.put(Integer.parseInt(tripId));
            jsonObject.put("trip", tripArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ScrapBookApi api = new ScrapBookApi(this);
        api.setMethod("getContent");
        api.setListener(listener);
        api.setHeaders(headers);
        api.setBody(jsonObject);
        api.setId(Integer.parseInt(tripId));
        api.requestContent();
    }

    /**
     * Fetches one user's profile and shows its avatar through Picasso and its username in the
     * header. Errors are ignored, leaving the views as laid out.
     */
    private void loadUser(String contactId) {

        ProfileCallback profileCallback = new ProfileCallback() {
            @Override
            public void onProfile(Profile user) {
                Picasso.get().load(user.getAvatarUrl()).into(senderImage);
                usernameText.setText(user.getUsername());
            }

            @Override
            public void onError(String error) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.AUTH_HEADER, App.getToken());

        UserApiClient api = new UserApiClient(this);
        api.setMethod("getUser");
        api.setCallback(profileCallback);
        api.setHeaders(headers);
        api.setId(contactId);
        api.requestUser();
    }

    /**
     * Downloads the trip's GPX file into the storage directory, under a name built from the
     * current user id and the trip id. It then parses that file on a new thread and posts the
     * drawing back through a handler made in onResult. The camera moves to the first point.
     */
    private void loadGpx(int id) {

        String fileName = App.getUserId() + id + "GPX.gpx";

        ScrapBookListener listener = new ScrapBookListener() {
            @Override
            public <T> void onResult(T result) {
                progressBar.setVisibility(View.GONE);
                Handler handler = new Handler();
                // parse the downloaded file off the main thread
                Thread thread = new Thread(() -> {

                    // The path is rebuilt from the same directory and fileName given to the
                    // download, so it finds the file that api.download wrote.
                    File newFile = new File(storage.getDirectory().getAbsolutePath() + "/" + fileName);

                    if (newFile.exists()) {
                        List<Location> locations = GpxParser.parse(newFile);
                        handler.post(() -> {
                            // A null or empty parse result skips both drawing and the camera move,
                            // and a missing file skips parsing altogether.
                            if (locations != null && locations.size() > 0) {
                                drawTrack(locations);
                                moveCamera(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                            }
                        });
                    }

                });
                thread.start();
            }

            @Override
            public void onProgress(long byteRead) {

            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.AUTH_HEADER, App.getToken());
        ScrapBookApi api = new ScrapBookApi(this);
        api.setMethod("GetGPX");
        api.setListener(listener);
        api.setId(id);
        api.setHeaders(headers);
        api.setFileName(fileName);
        api.setDirectory(storage.getDirectory().getAbsolutePath());
        api.download();
    }

    /**
     * Fetches the trip and replaces the trip field. Then, on the main thread, it binds the trip's
     * facts, appends each assignment's profile to members one insert at a time, and shows the
     * member count.
     */
    private void loadTrip(String id) {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public <T> void onSuccess(T response, String subject) {
                trip = (Itinerary) response;

                handler.post(() -> {
                    bindTrip(trip);
                    // Members are only appended here, and the cost display and click checks read
                    // them, so those checks see the current user only after this runnable has run.
                    for (int i = 0; i < trip.getAssignments().size(); i++) {
                        members.add(trip.getAssignments().get(i).getProfile());
                        memberAdapter.notifyItemInserted(members.size() - 1);
                    }
                    memberCountText.setText(String.valueOf(members.size()));
                });
            }

            @Override
            public void onFail(String error) {
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.AUTH_HEADER, App.getToken());

        TripApiClient api = new TripApiClient(this);
        api.setHeaders(headers);
        api.setMethod("GetTrip");
        api.setId(id);
        api.setCallback(responseCallback);
        api.requestTrip();
    }

    /**
     * Sums the trip's payment amounts into totalCost and shows the total followed by the Toman
     * string; for example, payments of 1000 and 500 give 1500.0 and that suffix. The text is
     * underlined when a member's rank equals the current user id at the moment the post runs.
     * Otherwise it is shown plain.
     */
    private void loadCost(String tripId) {

        AccountCallback accountCallback = new AccountCallback() {
            @Override
            public <T> void onSuccess(T response) {
                ArrayList<Payment> payments = (ArrayList<Payment>) response;
                for (Payment payment : payments) {
                    totalCost += payment.getAmount();
                }

                handler.post(() -> {
                    String amount = totalCost + getResources().getString(R.string.Toman);
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getRank() == App.getUserId()) {
                            SpannableString content = new SpannableString(amount);
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            expenseText.setText(content);
                            // Leaving the runnable here keeps the plain text below from
                            // overwriting the underlined one.
                            return;
                        }
                    }
                    expenseText.setText(amount);
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        };

        AccountRequest accountRequest = new AccountRequest(this);
        accountRequest.setTripId(tripId);
        accountRequest.setCallback(accountCallback);
        accountRequest.setMethod("getCost");
        accountRequest.setHeaders(headers);
        accountRequest.requestCost();
    }

    /**
     * Opens the first segment's media only when that segment's length is 5 or 2. The two checks
     * cannot both match, so at most one open happens, and rows with no segments do nothing.
     */
    @Override
    public void onScrapbookClick(View view, int position) {
        if (events.get(position).getSegments().size() > 0) {
            if (events.get(position).getSegments().get(0).getLength() == 5) {
                MediaOpener.open(events.get(position).getSegments().get(0).getKind(), this);
            }
            if (events.get(position).getSegments().get(0).getLength() == 2)
                MediaOpener.open(events.get(position).getSegments().get(0).getKind(), this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts the points screen, with the trip id, for every member whose rank matches the
            // current user id.
            case R.id.txtScrapBookPlace:
                for (int i = 0; i < members.size(); i++) {
                    String message = "onClick: " + members.get(i).getRank();
                    if (members.get(i).getRank() == App.getUserId()) {
                        Intent intent = new Intent(this, ActivityShowUserPoints.class);
                        intent.putExtra("TRIP_ID", tripId);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.imgScrapBookSender:
                Intent profileIntent = new Intent(this, ActivityProfile.class);
                // Passes the userId from the intent, which is the same id whose profile loadUser
                // shows.
                profileIntent.putExtra("PROFILE_ID", userId);
                startActivity(profileIntent);
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgBookMark:

                String message = "onClick: " + headers.toString();
                ResponseCallback responseCallback = new ResponseCallback() {
                    @Override
                    public <T> void onSuccess(T response, String subject) {
                        // A success switches the icon and flag to the opposite state.
                        // A failure always resets both to the inactive state.
                        if (!trip.isOpen()) {
                            bookmarkButton.setImageResource(R.drawable.ic_bookmark_active);
                            trip.setOpen(true);
                        } else {
                            bookmarkButton.setImageResource(R.drawable.ic_bookmark);
                            trip.setOpen(false);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        bookmarkButton.setImageResource(R.drawable.ic_bookmark);
                        trip.setOpen(false);
                    }
                };

                JSONObject json = new JSONObject();

                try {
                    json.put("travel", tripId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is chosen by the current open flag. When the trip is not open it is
                // added with the body {"travel": tripId}; otherwise favId is sent for removal.
                if (!trip.isOpen()) {
                    TripApiClient api = new TripApiClient(this);
                    api.setHeaders(headers);
                    api.setBody(json);
                    api.setMethod("AddToFav");
                    api.setCallback(responseCallback);
                    api.addFavorite();
                } else {
                    TripApiClient api = new TripApiClient(this);
                    api.setHeaders(headers);
                    api.setId(String.valueOf(favId));
                    api.setMethod("AddToFav");
                    api.setCallback(responseCallback);
                    api.removeFavorite();
                }
                break;
            case R.id.imgComments:
                Intent intent = new Intent(this, ActivityComment.class);
                intent.putExtra("TRIP_ID", tripId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fills the summary views from a trip. The day count is daysBetween(region, notes) plus one,
     * so equal dates show one day. The budget text is getTimestamp() followed by the Toman string,
     * the description is getOwner(), and the place count is the number of legs.
     */
    private void bindTrip(Itinerary trip) {
        int days = (int) daysBetween(trip.getRegion(), trip.getNotes()) + 1;
        String dayString = days + getResources().getString(R.string.day);
        durationText.setText(dayString);

        String cost = trip.getTimestamp() + getResources().getString(R.string.Toman);
        budgetText.setText(cost);

        descriptionText.setText(trip.getOwner());
        String place = String.valueOf(trip.getLegs().size());
        placeText.setText(place);

        if (trip.isOpen())
            bookmarkButton.setImageResource(R.drawable.ic_bookmark_active);
        else
            bookmarkButton.setImageResource(R.drawable.ic_bookmark);

    }

    public enum Visibility {
        PRIVATE, PUBLIC
    }

    /**
     * Parses both strings as yyyy/MM/dd and returns the whole days from last to start. If start is
     * three days after last, the difference is 259,200,000 ms, and dividing by 86,400,000 gives 3.
     * A later last date gives a negative count, and an unparsable date also leaves the difference
     * at 0.
     */
    private float daysBetween(String start, String last) {
        long difference = 0;
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");

        try {
            Date nowDate = date.parse(start);
            Date myDate = date.parse(last);
            difference = nowDate.getTime() - myDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // a missing date counts as no difference
        }

        // The divisor is 86,400,000, which fits in an int. The division is long integer division
        // done before widening to float, so fractions of a day are dropped.
        return difference / (1000 * 60 * 60 * 24);
    }

    /**
     * region MAP & GPX
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stores the map before starting the GPX thread, because drawTrack and moveCamera use this
        // field and are reached only through that download.
        this.googleMap = googleMap;
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

        Thread thread = new Thread(() -> loadGpx(tripId));
        thread.start();

    }

    /**
     * Adds each location as a point of one geodesic polyline while tracking the lowest and highest
     * altitudes and their positions. Strict comparisons keep the first point of a tie: altitudes
     * 100, 250, 80, 250 put the max marker on the second point and the min marker on the third.
     * Titles cast the altitude to long, so 80.7 shows as "Low - 80".
     */
    private void drawTrack(List<Location> locations) {
        // Starting from the extreme float values lets the first point with a finite altitude set
        // both the min and the max.
        maxAltitude = -Float.MAX_VALUE;
        minAltitude = Float.MAX_VALUE;
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(getResources().getColor(R.color.yellowTANGERINE));
        polylineOptions.geodesic(true);
        LatLng minLatLng = null, maxLatLng = null;
        for (int i = 0; i < locations.size(); i++) {

            polylineOptions.add(new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude()));

            if (locations.get(i).getAltitude() > maxAltitude) {
                maxAltitude = locations.get(i).getAltitude();
                maxLatLng = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
            }
            if (locations.get(i).getAltitude() < minAltitude) {
                minAltitude = locations.get(i).getAltitude();
                minLatLng = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
            }

        }

        // Create marker object.
        if (minLatLng != null) {
            MarkerOptions marker = new MarkerOptions();

            marker.position(minLatLng);
            marker.title("Low - " + (long) minAltitude);
            marker.icon(createMarkerIcon(this, R.drawable.min_pin));

            googleMap.addMarker(marker);
        }
        if (maxLatLng != null) {
            MarkerOptions marker = new MarkerOptions();

            marker.position(maxLatLng);
            marker.title("Max - " + (long) maxAltitude);
            marker.icon(createMarkerIcon(this, R.drawable.max_pin));

            googleMap.addMarker(marker);
        }

        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Draws the drawable scaled into a 50 by 75 pixel bitmap, so both altitude pins come out the
     * same size, and wraps it as a marker icon.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        drawable.setBounds(0, 0, 50, 75);
        Bitmap bitmap = Bitmap.createBitmap(50, 75, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        // Create the actual icon.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Animates to the given point at zoom level 14; googleMap must already have been set by
     * onMapReady.
     */
    public void moveCamera(double latitude, double longitude) {
        LatLng pos = new LatLng(latitude, longitude);
        CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
        cameraPosition.target(pos);
        cameraPosition.zoom(14);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
        googleMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onCameraMoveStarted(int i) {

    }

    /**
     * Returning false lets the map apply its default marker click behaviour, which centres on the
     * marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Location updates are accepted but ignored; the track on the map comes only from the GPX
     * file.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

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

    /* endregion */

}
