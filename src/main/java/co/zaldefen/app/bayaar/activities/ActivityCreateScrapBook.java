/*
 * Shows one trip's scrapbook, a timeline of posts with media plus members, places, expenses and a
 * GPS track on a map, and saves edits to the server. When the map is ready it fetches the trip
 * details and checks trip.sqlite. If there are local rows for the trip, places, media, posts and a
 * GPX file are read locally; otherwise cost, posts and the GPX track are downloaded. Capture and
 * picker results replace the media of the post at selectedPosition. Accept starts the trip, place,
 * post and GPX uploads, whose callbacks set shared flags and counters; finishIfSaved ends the
 * activity once places, media and GPX are done.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.exifinterface.media.ExifInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.utilities.ImageUtils;
import co.zaldefen.app.bayaar.views.CircleBubbleTransformation;
import co.zaldefen.app.bayaar.views.PriceReportDialog;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.karumi.dexter.Dexter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.ui.adapters.TripContentAdapter;
import app.ui.adapters.TripMemberAdapter3;
import app.ui.common.TripPreferences;
import app.chat.packets.AccountRequest;
import app.chat.packets.GpxParser;
import app.chat.packets.ScrapBookApi;
import app.chat.packets.TripApiClient;
import app.chat.SqliteHelper;
import app.model.Journey;
import app.model.Segment;
import app.model.Payment;
import app.model.Itinerary;
import app.model.Tag;
import app.model.Recorder;
import app.model.Profile;
import app.model.Place2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateScrapBook extends AppCompatActivity implements View.OnClickListener, TripContentAdapter.TripContentItemClickListener, TripMemberAdapter3.TripMemberItemClickListener {
    private static final String TAG = "ActivityCreateScrapBook";
    /** The local table of the trip's posts, made by whichever of saveMediaRecord, checkTripExists and the hub's end of trip runs first. */
    static final String CREATE_TRIP_TABLE = "CREATE TABLE IF NOT EXISTS trip (" +
            "  id INTEGER NOT NULL PRIMARY KEY," +
            "  trip_id TEXT NOT NULL," +
            "  trip_name TEXT," +
            "  post_date TEXT," +
            "  post_number INTEGER," +
            "  post_title TEXT," +
            "  post_text TEXT" +
            "  )";
    /**
     * Value of the VIEW_MODE extra that opens the trip read-only. onCreate disables the text
     * fields and hides accept, privacy and the map, and posts loaded from the database are marked
     * read-only. Only in this mode are camera and video results written to the local database.
     * Without the extra, mode keeps its default 0 and editing is allowed.
     */
    public static int VIEW_ONLY_MODE = 1;
    public static String VIEW_MODE_EXTRA = "VIEW_MODE";
    /**
     * Absolute path of the public DCIM directory, computed once when the class loads.
     * createMediaFile puts new captures under its Camera subfolder. The capture handlers rebuild a
     * file path by joining this value with the part of the URI path that follows "DCIM".
     */
    private final static String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath();
    TextView heightText, minHeightText, expenseText, distanceText;
    FloatingActionButton addContentButton;
    MapView mapView;
    String tripId;
    private GoogleMap googleMap;
    ImageView backImage;
    TripContentAdapter contentAdapter;
    TripMemberAdapter3 memberAdapter;
    RecyclerView timelineView, memberView;
    Button acceptButton;
    ImageButton addMemberButton;
    ViewGroup rootLayout, privacyLayout;
    ProgressBar loadingBar, saveProgressBar;
    /**
     * selectedPosition is the index of the post in contents whose media a later camera, video or
     * picker result replaces; onItemClick sets it before launching any of them. mode is 0 unless
     * the VIEW_MODE extra is present.
     */
    int selectedPosition, mode;
    /**
     * Content URI of the file the camera writes to. It is saved in onSaveInstanceState and
     * restored in onCreate, so a result that arrives after the activity was recreated still finds
     * its target.
     */
    private Uri photoUri;
    ProgressBar mapProgressBar;
    /**
     * Set by drawTrack: it starts from -Float.MAX_VALUE and ends at the highest altitude in the
     * track; minAltitude works the same way for the lowest.
     */
    double maxAltitude;
    SegmentedButtonGroup privacyGroup;
    double minAltitude;
    EditText titleEdit, descriptionEdit, budgetEdit;
    TextView timeText, placeText;
    /**
     * Posts shown by contentAdapter, which is built over this list; every add, remove or edit here
     * is followed by a notify call so the timeline matches.
     */
    ArrayList<Journey> contents = new ArrayList<>();
    /**
     * Media rows from trip_media, filled by loadMedia and attached to posts by equal post number
     * in loadTripContents.
     */
    ArrayList<Segment> mediaItems = new ArrayList<>();
    /**
     * Members shown by memberAdapter, kept index for index with trip.getMembers(): addMember
     * appends to both and removeMember removes the same index from both.
     */
    ArrayList<Itinerary.Assignment> members = new ArrayList<>();
    /**
     * Places read by loadPlaces; their count is shown in placeText, and on accept each one is
     * uploaded or counted as saved.
     */
    ArrayList<Place2> places = new ArrayList<>();
    /**
     * Replaced by the server's copy in fetchTrip; saveTrip reads the plan times, destinations and
     * tags from it, and the save loop looks up the user's member id in its members.
     */
    Itinerary trip = new Itinerary();
    StorageHelper storage = new StorageHelper(this);
    /**
     * Lets accept start a save only once; it is cleared when a save starts and set again in
     * finishIfSaved when all parts are done.
     */
    boolean canSubmit = true;
    /**
     * Header map holding the auth token, filled in bindViews and passed to most server requests in
     * this class.
     */
    HashMap<String, String> requestParams = new HashMap<>();
    /**
     * The first four flags are each set once their part of a save ends, whether it succeeded or
     * failed. tripExists stays true until checkTripExists finds no local rows for the trip, and
     * that choice decides how accept uploads places, posts and the GPX track.
     */
    boolean tripSaved = false, placesSaved = false, mediaSaved = false, gpxSaved = false, tripExists = true;
    /**
     * Created when the activity is constructed, so it posts to the main thread; loadTripCost uses
     * it to set the expense text from its callback.
     */
    Handler handler = new Handler();
    /**
     * Set by the privacy buttons; on accept, PUBLIC also sends requestPublicTrip.
     */
    TripPrivacy privacy = TripPrivacy.PUBLIC;
    /**
     * totalDistance adds up track segment lengths in meters in loadLocalTrip; totalCost adds up
     * payment amounts in loadTripCost. Neither is reset in this class, so a repeated load adds to
     * the earlier total.
     */
    double totalDistance = 0, totalCost = 0;
    /**
     * Holds each Picasso Target created by addThumbnailMarker. Picasso keeps only a weak reference
     * to a Target, so without this list a thumbnail could be collected before its marker is added.
     */
    final ArrayList<Target> pendingTargets = new ArrayList<>();
    /**
     * Save progress is completedRequests * 100 / pendingRequests. pendingRequests starts at 2, and
     * the save adds one per place and one per post; for example, 1 place and 2 posts give 5, and 3
     * updates show 300 / 5 = 60 percent. contentsDone and placesDone count finished posts and
     * places.
     */
    int pendingRequests = 2, completedRequests = 0, contentsDone = 0, placesDone = 0;

    /**
     * All data loading waits for getMapAsync, because loadPlaces, loadMedia and drawTrack add
     * markers and lines to googleMap, which is only set in that callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the capture target so a camera result after recreation can still be handled.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("file_uri");
        }
        setContentView(R.layout.activity_create_scrap_book);
        // Several requests later parse this with Integer.parseInt, so it must hold a decimal
        // integer.
        tripId = getIntent().getStringExtra("TRIP_ID");
        if (getIntent().hasExtra(VIEW_MODE_EXTRA)) {
            mode = getIntent().getExtras().getInt(VIEW_MODE_EXTRA);
        }
        bindViews();
        mapView = findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded to it; onCreate with the saved state
        // and onResume are forwarded here.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // If Maps cannot be initialized, the exception is only printed and the activity goes on.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            // Asks at once for location and storage permissions; MapPermissionListener gets the
            // outcome together with the map.
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MapPermissionListener(this, googleMap)).check();

            // Both start here one after the other, and nothing in this class orders their results:
            // trip details, members and the local-or-server choice can arrive in either order.
            fetchTrip(tripId);
            checkTripExists(tripId);

            // Read-only mode is applied after loading has started, so the loads run the same way
            // in both modes.
            if (mode == VIEW_ONLY_MODE) {
                budgetEdit.setEnabled(false);
                descriptionEdit.setEnabled(false);
                expenseText.setEnabled(false);
                titleEdit.setEnabled(false);
                acceptButton.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.GONE);
                if (mapView != null) {
                    mapView.setVisibility(View.GONE);
                    mapProgressBar.setVisibility(View.GONE);
                }

            }

        });

    }

    /**
     * Records one media file as a new post in the local database. It makes sure the trip table
     * exists, reads every post_number, and only in the query callback inserts a trip row with the
     * next number. It then inserts a trip_media row with the same number and date, which is how
     * loadTripContents later matches the media to that post.
     */
    private void saveMediaRecord(String image) {
        Log.d(TAG, "addFile: " + image);

        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        sqliteHelper.setSql(CREATE_TRIP_TABLE);
        // The SELECT below needs the table to exist even for a trip that has no rows yet.
        sqliteHelper.createTable();

        // Milliseconds since the epoch as text; both rows share it as post_date, and showDuration
        // and the save loop read it back with Long.parseLong.
        String currentDateTimeString = String.valueOf(Calendar.getInstance().getTimeInMillis());

        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                // The read has no trip filter, so order becomes one more than the highest
                // post_number of all trips. For example, existing numbers 1 and 3 give 4, and an
                // empty table gives 1; if the cursor is null, order stays 0.
                int order = 0;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (order < cursor.getInt(cursor.getColumnIndex("post_number"))) {
                            order = cursor.getInt(cursor.getColumnIndex("post_number"));
                        }
                    }
                    order++;
                    cursor.close();
                }

                SqliteHelper sqliteHelper2 = new SqliteHelper();
                sqliteHelper2.setDbPath(storage.getDbDir().getAbsolutePath());
                sqliteHelper2.setDbName("trip.sqlite");
                // Text values go through sqlEscapeString; the timestamp and order are built here.
                // String.valueOf turns a null title into the text "null". Post title and text
                // start empty.
                sqliteHelper2.setSql("INSERT INTO trip (" +
                        "trip_id" +
                        ",trip_name" +
                        ",post_date" +
                        ",post_number" +
                        ",post_title" +
                        ",post_text" +
                        ")" +
                        "VALUES " +
                        "(" + DatabaseUtils.sqlEscapeString(tripId) +
                        "," + DatabaseUtils.sqlEscapeString(String.valueOf(trip.getTitle())) +
                        ",'" + currentDateTimeString + "'" +
                        ",'" + order + "'" +

                        ",''" +
                        ",''" +
                        ")");
                sqliteHelper2.insert();

                SqliteHelper sqliteHelper3 = new SqliteHelper();
                sqliteHelper3.setDbPath(storage.getDbDir().getAbsolutePath());
                sqliteHelper3.setDbName("trip.sqlite");
                // trip_media is created on demand, here rather than with the trip table.
                sqliteHelper3.setSql("CREATE TABLE IF NOT EXISTS trip_media (" +
                        "  id INTEGER NOT NULL PRIMARY KEY," +
                        "  media_resource INTEGER NOT NULL," +
                        "  trip_id TEXT NOT NULL," +
                        "  post_date TEXT," +
                        "  post_number INTEGER," +
                        "  post_media TEXT" +
                        "  )");
                sqliteHelper3.createTable();
                // 5 marks a video, 4 an image
                int type = FilenameUtils.getExtension(image).equals("mp4") ? 5 : 4;
                type = FilenameUtils.getExtension(image).equals("jpg")
                        || FilenameUtils.getExtension(image).equals("png") ? 4 : type;
                SqliteHelper sqliteHelper4 = new SqliteHelper();
                sqliteHelper4.setDbPath(storage.getDbDir().getAbsolutePath());
                sqliteHelper4.setDbName("trip.sqlite");
                sqliteHelper4.setSql("INSERT INTO trip_media (" +
                        "media_resource" +
                        ",trip_id" +
                        ",post_date" +
                        ",post_number" +
                        ",post_media" +
                        ")" +
                        "VALUES " +
                        "('" + type + "'" +
                        "," + DatabaseUtils.sqlEscapeString(tripId) +
                        ",'" + currentDateTimeString + "'" +
                        ",'" + order + "'" +
                        "," + DatabaseUtils.sqlEscapeString(image) +
                        ")");
                sqliteHelper4.insert();
                // The EXIF position is only logged here; callers that want a map marker read it
                // themselves.
                try {
                    double[] location = new ExifInterface(image).getLatLong();
                    if (location != null) {
                        Log.d(TAG, "onData LAT: " + location[0]);
                        Log.d(TAG, "onData LNG: " + location[1]);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "onData: " + e.getMessage());
                }

            }

            @Override
            public void onError(String error) {

            }
        };

        // This read starts the whole chain: the inserts above run only in its callback, after the
        // current post numbers are known.
        SqliteHelper sqliteHelperRead = new SqliteHelper();
        sqliteHelperRead.setCallback(callback);
        sqliteHelperRead.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelperRead.setDbName("trip.sqlite");
        sqliteHelperRead.setSql("SELECT post_number FROM trip");

        sqliteHelperRead.select();
    }

    /**
     * Runs from finishIfSaved after a save of a trip that had local rows, clearing its rows from
     * four tables. A SQLiteException in any step is printed and skips the deletes after it.
     */
    private void deleteTripRecords(String tripId) {
        // delete the trip's rows from the trip, place, price and trip_media tables
        try {
            SqliteHelper sqliteHelper3 = new SqliteHelper();
            sqliteHelper3.setDbPath(storage.getDbDir().getAbsolutePath());
            sqliteHelper3.setDbName("trip.sqlite");
            sqliteHelper3.setSql("DELETE FROM trip WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
            sqliteHelper3.delete();

            SqliteHelper sqliteHelper4 = new SqliteHelper();
            sqliteHelper4.setDbPath(storage.getDbDir().getAbsolutePath());
            sqliteHelper4.setDbName("trip.sqlite");
            sqliteHelper4.setSql("DELETE FROM place WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
            sqliteHelper4.delete();

            SqliteHelper sqliteHelper5 = new SqliteHelper();
            sqliteHelper5.setDbPath(storage.getDbDir().getAbsolutePath());
            sqliteHelper5.setDbName("trip.sqlite");
            sqliteHelper5.setSql("DELETE FROM price WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
            sqliteHelper5.delete();

            SqliteHelper sqliteHelper6 = new SqliteHelper();
            sqliteHelper6.setDbPath(storage.getDbDir().getAbsolutePath());
            sqliteHelper6.setDbName("trip.sqlite");
            sqliteHelper6.setSql("DELETE FROM trip_media WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
            sqliteHelper6.delete();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for the trip's payments and shows their sum followed by the currency string.
     * Because totalCost is a double, payments of 1500 and 2500 show as "4000.0" followed by that
     * string. Errors and progress are ignored.
     */
    private void loadTripCost(String tripId) {
        AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T result) {
                // Unchecked cast: the request is expected to return an ArrayList of Payment.
                ArrayList<Payment> payments = (ArrayList<Payment>) result;
                for (Payment payment : payments) {
                    totalCost += payment.getAmount();
                }
                // Posted through the main-thread handler, so the text is set there whatever thread
                // runs the callback.
                handler.post(() -> {
                    String text = totalCost + getResources().getString(R.string.Toman);
                    expenseText.setText(text);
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
        accountRequest.setCallback(callback);
        accountRequest.setAction("getCost");
        accountRequest.setHeaders(requestParams);
        accountRequest.fetchList();
    }


    /**
     * Runs when local rows exist. It loads places and media if their tables exist (media loading
     * goes on to build the posts) and sums the local expenses. On a background thread it then
     * reads the GPX file named by the trip id followed by the user id, draws it, and adds up its
     * segment lengths.
     */
    private void loadLocalTrip(String tripId) {
        SqliteHelper helper = new SqliteHelper();
        if (helper.tableExists("place")) {
            loadPlaces(tripId);
        }

        if (new SqliteHelper().tableExists("trip_media")) {
            loadMedia(tripId);
        }

        loadTotalExpense();
        Handler handler = new Handler();
        new Thread(() -> {
            TripPreferences preferences = new TripPreferences(this);
            // For trip "12" and user 7 the file is "127.gpx" in the gpx directory.
            String path = tripId + App.getUserId();
            Log.d(TAG, "getDataFromDatabase: " + storage.getGpxDir().getAbsolutePath() + "/" + path + ".gpx");
            File file = new File(storage.getGpxDir().getAbsolutePath() + "/" + path + ".gpx");

            if (file.exists()) {
                List<Location> locations = GpxParser.parse(file);
                // distanceBetween writes the meters into distance[0]; the one array is reused for
                // every pair.
                float[] distance = new float[1];

                if (locations != null) {
                    handler.post(() -> drawTrack(locations));
                    // Sums consecutive pairs only: 3 points give the segments a-b and b-c.
                    for (int i = 0; i < locations.size() - 1; i++) {
                        int next = i + 1;
                        if (next <= locations.size() - 1) {
                            Location.distanceBetween(locations.get(i).getLatitude(), locations.get(i).getLongitude(),
                                    locations.get(next).getLatitude(), locations.get(next).getLongitude(), distance);

                            totalDistance += distance[0];
                        }
                    }

                    // Shown as whole meters, with the fraction cut off by the long cast.
                    handler.post(() -> distanceText.setText(String.valueOf((long) totalDistance)));
                }
            }
        }).start();
    }

    /**
     * Runs when no local rows exist. Cost, posts and the GPX track are each fetched on their own
     * new thread, so Integer.parseInt on the id also runs on that thread.
     */
    private void fetchTripData(String tripId) {
        new Thread(() -> loadTripCost(tripId)).start();
        new Thread(() -> fetchContents(tripId)).start();
        new Thread(() -> downloadGpx(Integer.parseInt(tripId))).start();
    }

    /**
     * Downloads the trip's GPX file into the gpx directory under the user id followed by the trip
     * id, so user 7 and trip 12 give "712.gpx". Parsing runs on a new thread, and drawing is
     * posted back through a handler made in onResult.
     */
    private void downloadGpx(int tripId) {
        String filename = App.getUserId() + tripId + ".gpx";
        ScrapBookApi.ScrapBookListener listener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T object) {
                // The loading bar is hidden on both result and error, so a failed download leaves
                // no spinner.
                loadingBar.setVisibility(View.GONE);
                Handler handler = new Handler();
                new Thread(() -> {
                    File file = new File(storage.getGpxDir().getAbsolutePath() + "/" + filename);
                    if (file.exists()) {
                        List<Location> locations = GpxParser.parse(file);
                        handler.post(() -> {
                            // A missing or empty track draws nothing, and the map progress bar
                            // stays visible.
                            if (locations != null && locations.size() > 0) {
                                drawTrack(locations);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(String error) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(long downloadedBytes) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.AUTH_HEADER, App.getToken());
        ScrapBookApi api = new ScrapBookApi(this);
        api.setAction("GetGPX");
        api.setListener(listener);
        api.setTripId(tripId);
        api.setHeaders(headers);
        api.setFileName(filename);
        api.setDirectory(storage.getGpxDir().getAbsolutePath());
        api.download();
    }

    /**
     * Gets the trip from the server. On success it replaces trip, fills the text fields, and
     * appends each member to members, telling the adapter about each insertion at the end.
     * Failures are only logged.
     */
    private void fetchTrip(String tripId) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                trip = (Itinerary) result;
                bindTripInfo(trip);
                for (int i = 0; i < trip.getMembers().size(); i++) {
                    members.add(trip.getMembers().get(i));
                    memberAdapter.notifyItemInserted(members.size() - 1);
                }
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onFail: " + message);
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.AUTH_HEADER, App.getToken());
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setHeaders(headers);
        apiClient.setAction("GetTrip");
        apiClient.setTargetId(tripId);
        apiClient.setCallback(callback);
        apiClient.getTrip();
    }

    /**
     * Builds posts from the trip's local rows and shows the time from the first row to the last.
     * It then drops the first and last rows and attaches to each remaining post the media rows
     * with the same post number. For example, rows numbered 1 to 4 leave posts 2 and 3. loadMedia
     * calls this after filling mediaItems.
     */
    private void loadTripContents(String tripId) {
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Journey journey = new Journey();
                    journey.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    journey.setPostNumber(cursor.getInt(cursor.getColumnIndex("post_number")));
                    journey.setTitle(cursor.getString(cursor.getColumnIndex("post_title")));
                    journey.setText(cursor.getString(cursor.getColumnIndex("post_text")));
                    journey.setDate(cursor.getString(cursor.getColumnIndex("post_date")));
                    journey.setTripName(cursor.getString(cursor.getColumnIndex("trip_name")));
                    journey.setTripId(cursor.getString(cursor.getColumnIndex("trip_id")));
                    // Read-only mode carries into each post, so the adapter can block edits per
                    // item.
                    if (mode == VIEW_ONLY_MODE) {
                        journey.setReadOnly(true);
                    }
                    contents.add(journey);
                }
                cursor.close();
                // First and last follow the order in which the query returns rows, since the
                // SELECT has no ORDER BY.
                Journey firstJourney = contents.get(0);
                Journey lastJourney = contents.get(contents.size() - 1);
                showDuration(firstJourney, lastJourney);

                if (contents.size() == 0) {
                    mediaSaved = true;
                    finishIfSaved();
                }
                // One row leaves an empty timeline; with two or more, both ends are removed and
                // the middle ones remain.
                if (contents.size() == 1) {
                    contents.remove(0);
                }
                if (contents.size() >= 2) {
                    contents.remove(contents.size() - 1);
                    contents.remove(0);
                }

                if (contents != null) {
                    for (int i = 0; i < contents.size(); i++) {
                        ArrayList<Segment> items = contents.get(i).getMedia();
                        // Each media row whose post number matches is appended to that post's
                        // media list; a post with no match keeps whatever list it had.
                        for (Segment item : mediaItems) {
                            if (contents.get(i).getPostNumber() == item.getPostNumber()) {
                                items.add(item);
                            }
                        }
                        contents.get(i).setMedia(items);
                        contentAdapter.notifyItemInserted(i);
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        };

        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setCallback(callback);
        sqliteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        sqliteHelper.setSql("SELECT * FROM trip WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));

        sqliteHelper.select();
    }

    /**
     * Fetches the trip's posts from the server with the body {"trip":[id]}, adds them to contents,
     * and sorts with Journey's own ordering. Every post except the last after sorting is marked as
     * synced. Failures are only logged.
     */
    private void fetchContents(String tripId) {
        ScrapBookApi.ScrapBookListener listener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T object) {
                ArrayList<Journey> result = (ArrayList<Journey>) object;
                contents.addAll(result);
                Collections.sort(contents);
                // The loop stops one short of the end: with 3 posts, indexes 0 and 1 are marked
                // synced and index 2 is not.
                for (int i = 0; i < contents.size() - 1; i++) {
                    contents.get(i).setSynced(true);
                }
                contentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onFail: " + message);
            }

            @Override
            public void onProgress(long downloadedBytes) {

            }
        };

        JSONObject body = new JSONObject();
        JSONArray trip = new JSONArray();
        try {
            // For trip "12" the body becomes {"trip":[12]}.
            trip.put(Integer.parseInt(tripId));
            body.put("trip", trip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ScrapBookApi api = new ScrapBookApi(this);
        api.setAction("getContent");
        api.setListener(listener);
        api.setHeaders(requestParams);
        api.setBody(body);
        api.setTripId(Integer.parseInt(tripId));
        api.fetchContent();
    }

    /**
     * Reads the trip's media rows into mediaItems, adding a round thumbnail marker for each image
     * whose EXIF data holds a position. It then calls loadTripContents, so posts are built only
     * after all their media is known.
     */
    private void loadMedia(String tripId) {
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Segment item = new Segment();
                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setMediaType(cursor.getInt(cursor.getColumnIndex("media_resource")));
                    item.setTripId(cursor.getString(cursor.getColumnIndex("trip_id")));
                    item.setPostNumber(cursor.getInt(cursor.getColumnIndex("post_number")));
                    item.setPath(cursor.getString(cursor.getColumnIndex("post_media")));
                    item.setDate(cursor.getString(cursor.getColumnIndex("post_date")));

                    // Only type 4, images, are checked for EXIF; other types get no marker.
                    if (item.getMediaType() == 4) {
                        try {
                            double[] location = new ExifInterface(item.getPath()).getLatLong();

                            if (location != null) {
                                LatLng pos = new LatLng(location[0], location[1]);
                                addThumbnailMarker(item.getPath(), pos);
                            }
                        } catch (IOException e) {
                            Log.d(TAG, "onData: " + e.getMessage());
                        }

                    }

                    mediaItems.add(item);
                }
                cursor.close();
                Log.d(TAG, "onData: " + mediaItems.size());
                loadTripContents(tripId);
            }

            @Override
            public void onError(String error) {

            }
        };
        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setCallback(callback);
        sqliteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        sqliteHelper.setSql("SELECT * FROM trip_media WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));

        sqliteHelper.select();
    }

    /**
     * Creates the trip table if needed and then asks whether any row carries this trip id. A row
     * means the local load and tripExists true; no row means the server fetch and tripExists
     * false. Accept later uses that flag to choose between new uploads and updates of server
     * posts.
     */
    private void checkTripExists(String tripId) {
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                if (cursor.moveToNext()) {
                    loadLocalTrip(tripId);
                    tripExists = true;
                } else {
                    fetchTripData(tripId);
                    tripExists = false;

                }

                cursor.close();
            }

            @Override
            public void onError(String error) {

            }
        };
        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        // One helper runs both statements: the create first, then its SQL is replaced by the
        // select that drives the callback.
        sqliteHelper.setSql(CREATE_TRIP_TABLE);
        sqliteHelper.createTable();
        sqliteHelper.setSql("SELECT * FROM trip WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
        sqliteHelper.setCallback(callback);
        sqliteHelper.select();
    }

    /**
     * Asks the server to make the trip public. Its outcome is ignored and counts toward neither
     * save progress nor finishing.
     */
    private void requestPublicTrip(String tripId) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {

            }

            @Override
            public void onError(String message) {

            }
        };
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setHeaders(requestParams);
        apiClient.setTargetId(tripId);
        apiClient.setAction("requestPublicTrip");
        apiClient.setCallback(callback);
        apiClient.requestPublic();
    }

    /**
     * Called whenever one part of a save ends. Each call counts one progress step. It finishes
     * with RESULT_OK and result "UPDATED" only when the GPX, media and places flags are all set;
     * tripSaved is logged but not checked. For a trip with local rows, those rows are deleted
     * first.
     */
    private void finishIfSaved() {
        Log.d(TAG, "finishSaving: trip " + tripSaved);
        Log.d(TAG, "finishSaving: place " + placesSaved);
        Log.d(TAG, "finishSaving: media " + mediaSaved);
        Log.d(TAG, "finishSaving: gpx " + gpxSaved);

        updateProgress();

        if (gpxSaved && mediaSaved && placesSaved) {
            canSubmit = true;
            loadingBar.setVisibility(View.GONE);
            if (tripExists) {
                deleteTripRecords(tripId);
            }
            Intent intent = new Intent();
            intent.putExtra("result", "UPDATED");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Adds up price_expense for the trip's local prices and shows the sum. With GROUP BY
     * price_date and a bare column, SQLite returns one row per date with the value from one row of
     * that group. For example, 100 and 200 on one date and 50 on another add 50 to only one of 100
     * or 200.
     */
    private void loadTotalExpense() {
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                long expense = 0L;
                while (cursor.moveToNext()) {
                    // Each value is stored as text and must parse as a whole number for
                    // Long.parseLong.
                    expense += Long.parseLong(cursor.getString(cursor.getColumnIndex("price_expense")));
                }
                cursor.close();
                expenseText.setText(String.valueOf(expense));
            }

            @Override
            public void onError(String error) {

            }
        };
        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        sqliteHelper.setSql("SELECT price_expense " +
                "FROM (" +
                "SELECT * FROM price WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId) + ") " +
                "GROUP BY price_date");
        sqliteHelper.setCallback(callback);
        sqliteHelper.select();
    }


    /**
     * Must run before any loading, because the callbacks write into these views and adapters. It
     * also puts the auth token into requestParams, reading it once at this point.
     */
    private void bindViews() {
        titleEdit = findViewById(R.id.edtCreateScrapBookTitle);
        descriptionEdit = findViewById(R.id.edtCreateScrapBookDescription);
        budgetEdit = findViewById(R.id.edtCreateScrapBookBudget);
        timeText = findViewById(R.id.txtCreateScrapBookTime);
        placeText = findViewById(R.id.txtCreateScrapBookPlace);
        minHeightText = findViewById(R.id.txtCreateScrapBookMinHeight);
        heightText = findViewById(R.id.txtCreateScrapBookHeight);
        timelineView = findViewById(R.id.rcvCreateScrapBookTimeLine);
        memberView = findViewById(R.id.rcvCreateScrapBookMemeber);
        addMemberButton = findViewById(R.id.btnCreateScrapBookAddTripMember);
        distanceText = findViewById(R.id.txtCreateScrapBookDistance);
        acceptButton = findViewById(R.id.btnAcceptScrapBook);
        saveProgressBar = findViewById(R.id.progress);
        saveProgressBar.setProgress(0);
        saveProgressBar.setVisibility(View.GONE);
        mapProgressBar = findViewById(R.id.progressMap);
        privacyGroup = findViewById(R.id.sbTripPrivacy);
        addContentButton = findViewById(R.id.fabAddTripContent);
        expenseText = findViewById(R.id.edtCreateScrapBookExpense);
        rootLayout = findViewById(R.id.layoutScrapBook);
        loadingBar = findViewById(R.id.progressBar);
        backImage = findViewById(R.id.imgBack);
        privacyLayout = findViewById(R.id.peivacyLayout);

        addMemberButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        addContentButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        expenseText.setOnClickListener(this);
        placeText.setOnClickListener(this);
        requestParams.put(App.AUTH_HEADER, App.getToken());

        timelineView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the contents field itself, so later changes to that list reach
        // the timeline through notify calls.
        contentAdapter = new TripContentAdapter(this, contents, this);
        contentAdapter.setListener(this);
        timelineView.setAdapter(contentAdapter);

        memberView.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new TripMemberAdapter3(this, members);
        memberAdapter.setListener(this);
        memberView.setAdapter(memberAdapter);

        // Button 0 gives PUBLIC and 1 gives PRIVATE; any other position leaves the choice as it
        // was.
        privacyGroup.setOnPositionChangedListener(position -> {
            switch (position) {
                case 0:
                    privacy = TripPrivacy.PUBLIC;
                    break;
                case 1:
                    privacy = TripPrivacy.PRIVATE;
                    break;
            }
        });
    }

    /**
     * Handles a camera result. It rebuilds the file path under DCIM_PATH, replaces the selected
     * post's media with one image item, stores it locally in read-only mode, and adds a thumbnail
     * marker when the photo's EXIF data holds a position.
     */
    private void handleImageResult() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of each side, so a 4000x3000 photo comes out 500x375.
            options.inSampleSize = 8;

            Bitmap thumbnail = BitmapFactory.decodeFile(photoUri.getPath(), options);
            String path = new File(photoUri.getPath()).getPath();
            // The URI path must contain "DCIM". A path ending in /DCIM/Camera/IMG_1.jpg leaves
            // "/Camera/IMG_1.jpg", which is appended to DCIM_PATH.
            String[] files = path.split("DCIM");
            path = files[1];
            ArrayList<Segment> items = contents.get(selectedPosition).getMedia();
            Segment item = new Segment();
            item.setPath(DCIM_PATH + path);
            item.setMediaType(4);

            // The local database records the full path, and only in read-only mode.
            if (mode == VIEW_ONLY_MODE) {
                saveMediaRecord(item.getPath());
            }

            double[] location = new ExifInterface(item.getPath()).getLatLong();
            if (location != null) {
                LatLng pos = new LatLng(location[0], location[1]);
                addThumbnailMarker(item.getPath(), pos);
            }

            // Clearing first means a post holds exactly one media item after a capture.
            items.clear();
            items.add(item);
            contentAdapter.notifyItemChanged(selectedPosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a video result the same way as an image, with type 5 and no EXIF lookup; the local
     * record is written after the timeline update, and any exception is printed.
     */
    private void handleVideoResult() {
        try {
            String path = new File(photoUri.getPath()).getPath();
            String[] files = path.split("DCIM");
            path = files[1];

            ArrayList<Segment> items = contents.get(selectedPosition).getMedia();
            Segment item = new Segment();
            item.setPath(DCIM_PATH + path);
            item.setMediaType(5);
            items.clear();
            items.add(item);
            contentAdapter.notifyItemChanged(selectedPosition);

            if (mode == VIEW_ONLY_MODE) {
                saveMediaRecord(item.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts one completed step and sets the save bar to the whole percent of pendingRequests, for
     * example 2 of 5 giving 40.
     */
    private void updateProgress() {
        completedRequests++;
        int progress = (completedRequests * 100) / pendingRequests;

        // The animated form of setProgress exists only from API 24, so older versions set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            saveProgressBar.setProgress(progress, true);
        } else {
            saveProgressBar.setProgress(progress);
        }
    }

    /**
     * Sends the edited title, description and budget, together with the stored plan times,
     * destinations and tags, as an UpdateTrip request. Success and error both set tripSaved and
     * call finishIfSaved, so a failed update does not hold up finishing.
     */
    private void saveTrip() {
        JSONObject data = new JSONObject();

        try {

            data.put("name", titleEdit.getText().toString());
            data.put("description", descriptionEdit.getText().toString());
            // An empty budget is sent as 0; any other text is parsed with Integer.parseInt.
            if (!budgetEdit.getText().toString().equals("")) {
                data.put("budget", Integer.parseInt(budgetEdit.getText().toString()));
            } else {
                data.put("budget", 0);
            }

            data.put("plan_start_time", trip.getCode());
            // The label is compared with the text "null"; when it holds that text, the region is
            // sent as the plan end time instead.
            if (!trip.getLabel().equals("null")) {
                data.put("plan_end_time", trip.getLabel());
            } else {
                data.put("plan_end_time", trip.getRegion());
            }

            data.put("end_time", trip.getRegion());
            data.put("start_time", trip.getNotes());
            data.put("destinations", trip.getLegs());
            JSONArray tags = new JSONArray();

            Log.d(TAG, "updateTripData: " + trip.getStops().size());

            // Each stop is cast to Tag and only its id is sent, so stops with ids 3 and 8 give
            // [3,8].
            for (int i = 0; i < trip.getStops().size(); i++) {
                tags.put(((Tag) trip.getStops().get(i)).getId());
            }

            data.put("travel_type", tags);

            Log.d(TAG, "updateTripData: " + data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T createResult, String message) {
                Log.d(TAG, "onSaveData: " + createResult.toString());
                tripSaved = true;
                finishIfSaved();
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onSaveFAil: " + message);
                tripSaved = true;
                finishIfSaved();
            }


        };

        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setCallback(callback);
        apiClient.setTargetId(tripId);
        apiClient.setAction("UpdateTrip");
        apiClient.setHeaders(requestParams);
        apiClient.setBody(data);
        apiClient.updateStatus();
    }

    /**
     * Request codes: 1000 returns chosen friends, 3000 the camera, 4000 the video recorder and
     * 2000 the file picker; they must match the startActivityForResult calls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The friends screen returns a JSON array of Profile; each profile is added with its
            // own server request.
            String result = data.getStringExtra("result");
            Gson gson = new Gson();
            ArrayList<Profile> profiles = gson.fromJson(result, new TypeToken<ArrayList<Profile>>() {
            }.getType());
            for (Profile profile : profiles) {
                addMember(profile, Integer.parseInt(tripId));
            }

        }
        if (requestCode == 3000) {
            if (resultCode == RESULT_OK) {
                handleImageResult();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 4000) {
            if (resultCode == RESULT_OK) {
                handleVideoResult();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User cancelled video recording", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        }

        // Only a null intent is checked here, not resultCode. Each picked file replaces the
        // selected post's media, and the picker allows one file.
        if (requestCode == 2000) {
            if (data != null) {
                ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                for (MediaFile mediaFile : mediaFiles) {

                    // the extension tells a video from an image
                    String extension = "";
                    // A dot at index 0 or no dot leaves the extension empty. The test below is
                    // case-sensitive, so "clip.MP4" and extension-less files are treated as
                    // images.
                    if (mediaFile.getPath().lastIndexOf('.') > 0) {
                        extension = mediaFile.getPath().substring(mediaFile.getPath().lastIndexOf('.') + 1);
                        Log.d(TAG, "onActivityResult: " + extension);
                    }

                    if (extension.equals("mp4")) {
                        ArrayList<Segment> items = contents.get(selectedPosition).getMedia();
                        Segment item = new Segment();
                        item.setPath(mediaFile.getPath());
                        item.setMediaType(5);
                        items.clear();
                        items.add(item);
                        contentAdapter.notifyItemChanged(selectedPosition);

                    } else {
                        ArrayList<Segment> items = contents.get(selectedPosition).getMedia();
                        Segment item = new Segment();
                        item.setPath(mediaFile.getPath());
                        item.setMediaType(4);

                        // A picked image gets a map marker when its EXIF data holds a position; a
                        // read error is printed and the item is still added.
                        try {
                            double[] location = new ExifInterface(item.getPath()).getLatLong();
                            if (location != null) {
                                LatLng pos = new LatLng(location[0], location[1]);
                                addThumbnailMarker(item.getPath(), pos);
                            }
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                        items.clear();
                        items.add(item);
                        contentAdapter.notifyItemChanged(selectedPosition);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The current members go to the friends screen as JSON under SELECTED_USER; the answer
            // comes back with code 1000.
            case R.id.btnCreateScrapBookAddTripMember:
                Intent friendsIntent = new Intent(this, ActivityFriends.class);
                Gson gson2 = new Gson();
                String jsonMembers = gson2.toJson(members);
                friendsIntent.putExtra("SELECTED_USER", jsonMembers);

                startActivityForResult(friendsIntent, 1000);
                break;
            case R.id.btnAcceptScrapBook:
                // The loading bar is shown on every press, even when a save is already running and
                // canSubmit blocks a new one.
                loadingBar.setVisibility(View.VISIBLE);
                if (canSubmit) {

                    if (privacy == TripPrivacy.PUBLIC) {
                        requestPublicTrip(tripId);
                    }
                    saveProgressBar.setVisibility(View.VISIBLE);
                    canSubmit = false;
                    saveTrip();

                    // Each place adds one pending step. For a trip with local rows each place is
                    // uploaded; otherwise each is marked saved at once, calling finishIfSaved once
                    // per place.
                    if (places.size() > 0) {
                        for (int i = 0; i < places.size(); i++) {
                            pendingRequests++;
                            if (tripExists) {
                                uploadPlace(places.get(i));
                            } else {
                                placesSaved = true;
                                finishIfSaved();
                            }

                        }
                    } else {
                        placesSaved = true;
                        finishIfSaved();
                    }

                    // Member id of the current user, found by matching App.getUserId() with each
                    // member's profile rank. It stays -1 when no member matches, and then the GPX
                    // upload is skipped.
                    int ownerRank = -1;

                    // No posts means the media part is done at once.
                    if (contents.size() == 0) {
                        mediaSaved = true;
                        finishIfSaved();
                    } else {

                        for (int i = 0; i < contents.size(); i++) {
                            pendingRequests++;
                            // A server-loaded trip with a post number other than 0 is updated in
                            // place if modified, or counted as done if not. Every other post, from
                            // a local trip or with number 0, is uploaded as new content with its
                            // files.
                            if (!tripExists && (contents.get(i).getPostNumber() != 0)) {
                                if (contents.get(i).isModified()) {
                                    try {
                                        JSONObject body = new JSONObject();
                                        // find the current user's member id in the trip members

                                        for (int j = 0; j < trip.getMembers().size(); j++) {
                                            if (App.getUserId() == trip.getMembers().get(j).getProfile().getRank()) {
                                                ownerRank = trip.getMembers().get(j).getId();
                                                body.put("member", ownerRank);
                                            }
                                        }


                                        // Both tcid and id carry the content id of the existing
                                        // post.
                                        body.put("trip", Integer.valueOf(tripId));
                                        body.put("tcid", contents.get(i).getContentId());
                                        body.put("id", contents.get(i).getContentId());
                                        // Text posts send their text; all others send their title
                                        // as the text.
                                        if (contents.get(i).isText()) {
                                            body.put("text", contents.get(i).getText());
                                        } else {
                                            body.put("text", contents.get(i).getTitle());
                                        }

                                        body.put("title", contents.get(i).getTitle());
                                        // A date in the form yyyy/MM/dd becomes yyyy-MM-dd.
                                        body.put("date", contents.get(i).getDate().replace("/", "-"));
                                        body.put("is_text", contents.get(i).isText());
                                        body.put("is_image", contents.get(i).isImage());
                                        body.put("is_video", contents.get(i).isVideo());
                                        body.put("is_audio", contents.get(i).isAudio());

                                        body.put("is_default", contents.get(i).isDefault());

                                        Log.d(TAG, "on item update: " + contents.get(i).getContentId() + "-" + contents.get(i).isDefault());

                                        updateTripContent(body, contents.get(i).getContentId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An unmodified post counts as done without a request; if it
                                    // is the last to finish, it also sets mediaSaved and adds an
                                    // extra progress step.
                                    contentsDone++;
                                    if (contentsDone == contents.size()) {
                                        mediaSaved = true;
                                        finishIfSaved();
                                        updateProgress();
                                    }

                                }


                            } else {

                                Recorder recorder = new Recorder();


                                for (int j = 0; j < trip.getMembers().size(); j++) {
                                    if (App.getUserId() == trip.getMembers().get(j).getProfile().getRank()) {
                                        ownerRank = trip.getMembers().get(j).getId();
                                        recorder.setMemberId(ownerRank);
                                    }
                                }

                                recorder.setTripId(Integer.valueOf(tripId));
                                recorder.setText(contents.get(i).getText());
                                recorder.setDefault(contents.get(i).isDefault());
                                recorder.setTitle(contents.get(i).getTitle());
                                // The date must be milliseconds, as set by the add button and
                                // saveMediaRecord. The fourth space-separated part of
                                // Date.toString() is HH:mm:ss, so the sent value reads yyyy-MM-dd
                                // HH:mm:ss.
                                Date date = new Date(Long.parseLong(contents.get(i).getDate()));
                                String time = date.toString().split(" ")[3];
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                String currentDateandTime = sdf.format(date);
                                recorder.setDate(currentDateandTime.replace("/", "-") + " " + time);

                                ArrayList<Segment> items = contents.get(i).getMedia();
                                ArrayList<File> files = new ArrayList<>();
                                // A post without media is sent as a text post.
                                if (items.size() == 0) {
                                    recorder.setIsText(true);
                                }

                                for (Segment item : items) {
                                    File file = new File(item.getPath());
                                    // Type 2 is sent as audio, 4 as an image that ImageUtils
                                    // compresses first, and 5 as video; any other type adds no
                                    // file. Each media post sends its title as its text.
                                    switch (item.getMediaType()) {
                                        case 2:
                                            recorder.setIsAudio(true);
                                            files.add(file);
                                            recorder.setText(contents.get(i).getTitle());
                                            break;

                                        case 4:
                                            recorder.setIsImage(true);
                                            files.add(ImageUtils.compressImage(file));
                                            recorder.setText(contents.get(i).getTitle());
                                            break;

                                        case 5:
                                            recorder.setIsVideo(true);
                                            files.add(file);
                                            recorder.setText(contents.get(i).getTitle());
                                            break;

                                    }
                                }

                                // One upload per post, carrying all its files; its callback counts
                                // the post as done.
                                uploadMedia(files, recorder);

                            }
                        }
                    }

                    // The GPX file is only uploaded for a trip with local rows when the user's
                    // member id was found; its name is the trip id, App.getFileNameSuffix() and
                    // ".gpx". Every other case marks the GPX part as done at once.
                    if (ownerRank != -1) {
                        if (tripExists) {
                            File file = new File(storage.getGpxDir().getAbsolutePath() + "/" + tripId + App.getFileNameSuffix() + ".gpx");
                            uploadGpx(tripId, ownerRank, file);
                        } else {
                            gpxSaved = true;
                            finishIfSaved();
                        }

                    } else {
                        gpxSaved = true;
                        finishIfSaved();
                    }

                }


                break;
            // A new empty post is dated now in milliseconds, appended, and scrolled into view; it
            // stays local until the next save.
            case R.id.fabAddTripContent:
                Journey journey = new Journey();
                long date = System.currentTimeMillis();
                journey.setDate(String.valueOf(date));
                contents.add(journey);
                contentAdapter.notifyItemInserted(contents.size() - 1);
                timelineView.scrollToPosition(contents.size() - 1);
                break;

            case R.id.edtCreateScrapBookExpense:
                // Opens the expense dialog for this trip; its id must parse as an integer.
                new PriceReportDialog().show2(this, null, this, Integer.parseInt(tripId));
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtCreateScrapBookPlace:
                // The places map screen receives the trip id and the current places as JSON.
                Intent mapIntent = new Intent(this, ActivityShowUserPoints.class);
                mapIntent.putExtra("TRIP_ID", Integer.parseInt(tripId));
                mapIntent.putExtra("PLACES", new Gson().toJson(places));
                startActivity(mapIntent);
                break;
        }
    }

    /**
     * Stores the capture target so onCreate can restore it after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("file_uri", photoUri);
    }

    /**
     * Receives clicks from both adapters, so position is a member index for the member cancel
     * button and a post index for the rest; it is stored as selectedPosition in every case.
     */
    @Override
    public void onItemClick(View view, final int position) {
        selectedPosition = position;
        switch (view.getId()) {
            case R.id.btnTripMemberCancel:
                // Only a non-owner can be removed, and only outside read-only mode; the other
                // cases show which rule blocked the removal.
                if (!trip.getMembers().get(position).isOwner() && mode != VIEW_ONLY_MODE) {
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                    dialog.setConfirmText(getResources().getString(R.string.yes));
                    dialog.setCancelText(getResources().getString(R.string.no));
                    dialog.setTitleText(getResources().getString(R.string.removeFriend));
                    dialog.setConfirmClickListener(sweetAlertDialog -> {
                        removeMember(trip.getMembers().get(position).getId(), tripId, position);
                        dialog.dismissWithAnimation();
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    if (mode != VIEW_ONLY_MODE) {
                        SnackbarHelper.showSnackbar(rootLayout, getResources().getString(R.string.OwnerCanNotDelete), 0);
                    } else {
                        SnackbarHelper.showSnackbar(rootLayout, getResources().getString(R.string.noEditAtSee), 0);
                    }
                }

                break;
            // Video, photo and file picks all target the post at selectedPosition when their
            // results come back.
            case R.id.layoutVideo:
                launchVideoCapture(position);
                break;
            case R.id.layoutPhoto:
                launchImageCapture(position);
                break;
            case R.id.layoutAddFile:
                launchFilePicker(position);

                break;
            case R.id.btnTripContentCancel:
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                dialog.setConfirmText(getResources().getString(R.string.yes));
                dialog.setTitleText(getResources().getString(R.string.removeCheckList));
                dialog.setConfirmClickListener(sweetAlertDialog -> {
                    dialog.dismiss();
                    // A post from a local trip is only removed from the list; a server post goes
                    // through deleteContent, which removes it whether the request succeeds or
                    // fails.
                    if (tripExists) {
                        contents.remove(position);
                        contentAdapter.notifyItemRemoved(position);
                        contentAdapter.notifyDataSetChanged();
                    } else {
                        Log.d(TAG, "onItemClick: " + contents.get(position).getContentId());
                        deleteContent(contents.get(position).getContentId(), position);
                    }

                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            // Every post is cleared first, so the toggle below turns !false into true: after a
            // click exactly the clicked post is the default.
            case R.id.checkBoxDefaultImage:
                for (int i = 0; i < contents.size(); i++) {
                    contents.get(i).setDefault(false);
                }
                contents.get(position).setDefault(!contents.get(position).isDefault());
                Log.d(TAG, "onItemClick: " + position + " - " + contents.get(position).isDefault());
                contentAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sends friend_id as the profile's rank. On success the member is built from the profile and
     * the "memberID" in the JSON reply; optInt gives 0 when that key is absent. Errors are
     * ignored.
     */
    private void addMember(Profile profile, int tripId) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                Log.d(TAG, "MEMBER: " + result.toString());
                // The new member goes into both lists, which removeMember keeps in the same order.
                Itinerary.Assignment member = new Itinerary.Assignment();
                member.setPosition(((JSONObject) result).optInt("memberID"));
                member.setProfile(profile);
                members.add(member);
                trip.getMembers().add(member);
                memberAdapter.notifyItemInserted(members.size() - 1);
            }

            @Override
            public void onError(String message) {

            }
        };
        JSONObject data = new JSONObject();
        try {
            data.put("friend_id", profile.getRank());
            Log.d(TAG, "add Member: " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setBody(data);
        apiClient.setCallback(callback);
        apiClient.setHeaders(requestParams);
        apiClient.setTargetId(String.valueOf(tripId));
        apiClient.setAction("add MEMBER");
        apiClient.addMember();
    }

    /**
     * Removes the member at position from members and trip.getMembers() only after the server
     * confirms; on error it only logs, and the lists stay as they are.
     */
    private void removeMember(int assignment, String tripId, int position) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                Log.d(TAG, "MEMBER: " + result.toString());
                members.remove(position);
                memberAdapter.notifyItemRemoved(position);
                trip.getMembers().remove(position);

            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onFail: " + message);
            }
        };
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setCallback(callback);
        apiClient.setHeaders(requestParams);
        apiClient.setTargetId(String.valueOf(tripId));
        apiClient.setMemberId(String.valueOf(assignment));
        apiClient.setAction("remove MEMBER");
        apiClient.removeMember();
    }

    /**
     * The post at position is removed locally on success and on error alike, so the timeline drops
     * it even if the server kept it.
     */
    private void deleteContent(int cid, int position) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                contents.remove(position);
                contentAdapter.notifyItemRemoved(position);
                contentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                contents.remove(position);
                contentAdapter.notifyItemRemoved(position);
                contentAdapter.notifyDataSetChanged();
            }
        };
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setCallback(callback);
        apiClient.setHeaders(requestParams);
        apiClient.setContentId(cid);
        apiClient.setAction("deleteContent");
        apiClient.deleteContent();
    }

    /**
     * The camera writes the photo to the URI given as EXTRA_OUTPUT and replies with code 3000; if
     * no target file can be made, a toast is shown and nothing starts.
     */
    private void launchImageCapture(int position) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = createMediaUri(4);
        if (photoUri == null) {
            Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 3000);
    }

    private void launchVideoCapture(int position) {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        photoUri = createMediaUri(5);
        if (photoUri == null) {
            Toast.makeText(this, "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            return;
        }
        // EXTRA_VIDEO_QUALITY 1 asks the recorder for high quality.
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(captureIntent, 4000);
    }

    /**
     * The authority is the package name plus ".provider" and must match the FileProvider declared
     * for this app. A null file from createMediaFile makes this return null.
     */
    public Uri createMediaUri(int type) {
        File mediaFile = createMediaFile(type);
        if (mediaFile == null) {
            return null;
        }
        return FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".provider",
                mediaFile);
    }

    /**
     * Builds a path under DCIM/Camera named IMG_yyyyMMdd_HHmmss.jpg for type 4 or
     * VID_yyyyMMdd_HHmmss.mp4 for type 5. Any other type, or a Camera folder that cannot be
     * created, gives null. The file itself is not created here, and two captures in the same
     * second get the same name.
     */
    private static File createMediaFile(int type) {
        File mediaStorageDir = new File(DCIM_PATH + "/Camera/");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + DCIM_PATH + " directory");
                return null;
            }
        }

        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == 4) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 5) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Builds a Place2 from each of the trip's local place rows, adds a titled marker for it, and
     * shows the count. Coordinates and grade are stored as text and parsed, so a non-numeric value
     * throws. With no rows the places part of a save counts as done at once.
     */
    private void loadPlaces(String tripId) {

        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Place2 place = new Place2();
                    place.setLng(Double.parseDouble(cursor.getString(cursor.getColumnIndex("place_lng"))));
                    place.setLat(Double.parseDouble(cursor.getString(cursor.getColumnIndex("place_lat"))));
                    place.setTitle(cursor.getString(cursor.getColumnIndex("place_title")));
                    place.setDescription(cursor.getString(cursor.getColumnIndex("place_desc")));
                    place.setAddTime(cursor.getString(cursor.getColumnIndex("place_add_time")));
                    place.setGrade(Float.parseFloat(cursor.getString(cursor.getColumnIndex("place_grade"))));
                    place.setType(cursor.getInt(cursor.getColumnIndex("place_type")));

                    MarkerOptions marker = new MarkerOptions();
                    marker.position(new LatLng(place.getLat(), place.getLng()));
                    marker.title(place.getTitle());
                    googleMap.addMarker(marker);

                    places.add(place);

                }
                cursor.close();
                if (places.size() == 0) {
                    placesSaved = true;
                    finishIfSaved();
                }

                placeText.setText(String.valueOf(places.size()));
            }

            @Override
            public void onError(String error) {

            }
        };

        SqliteHelper sqLiteHelper = new SqliteHelper();
        sqLiteHelper.setCallback(callback);
        sqLiteHelper.setDbPath(storage.getDbDir().getAbsolutePath());
        sqLiteHelper.setDbName("trip.sqlite");
        sqLiteHelper.setSql("SELECT * FROM place WHERE trip_id=" + DatabaseUtils.sqlEscapeString(tripId));
        sqLiteHelper.select();
    }

    /**
     * Opens the file picker for a single image or video, skipping zero-size files; the choice
     * comes back with code 2000.
     */
    private void launchFilePicker(int position) {
        // Launch file picker
        Intent intent = new Intent(this, FilePickerActivity.class);
        Configurations.Builder builder = new Configurations.Builder();
        builder.setCheckPermission(true);

        builder.setShowImages(true);
        builder.setShowFiles(false);
        builder.setShowVideos(true);
        builder.setMaxSelection(1);
        builder.setSkipZeroSizeFiles(true);

        intent.putExtra("CONFIGS", builder.build());

        startActivityForResult(intent, 2000);

    }

    /**
     * Loads the image file through Picasso, crops it to 196x196, shapes it with
     * CircleBubbleTransformation, and uses the result as the icon of a marker at position. A
     * failed load adds no marker.
     */
    private void addThumbnailMarker(String path, final LatLng position) {
        Target markerTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                GoogleMap map = googleMap;
                MarkerOptions marker = new MarkerOptions();
                marker.position(position);
                marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                map.addMarker(marker);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }


            @Override
            public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
            }
        };

        // The Target is kept in pendingTargets before loading starts, so it stays referenced until
        // Picasso delivers the bitmap.
        pendingTargets.add(markerTarget);
        Uri uri = Uri.fromFile(new File(path));
        RequestCreator markerRequest = Picasso.get().load(uri);
        markerRequest.resize(196, 196);
        markerRequest.centerCrop();
        markerRequest.transform(new CircleBubbleTransformation(this));

        markerRequest.into(markerTarget);

    }

    /**
     * Each place counts once, when its link succeeds or fails or its upload fails; the places are
     * saved once all of them are counted.
     */
    private void countPlaceDone() {
        placesDone++;
        if (placesDone == places.size()) {
            placesSaved = true;
            finishIfSaved();
        }
    }

    /**
     * Links a place created by uploadPlace, given by its server id, to the trip. Success and error
     * both count the place as done, so a failed link does not hold up finishing.
     */
    private void addPlaceToServer(int rank, int tripId) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                Log.d(TAG, "PLACE: " + result.toString());
                countPlaceDone();
            }

            @Override
            public void onError(String message) {
                countPlaceDone();

            }
        };
        JSONObject data = new JSONObject();

        try {
            data.put("mode", "Tran");
            data.put("place", rank);
            data.put("travel", tripId);
            data.put("for_place", tripId);
            data.put("for_trip", tripId);
            Log.d(TAG, "createTrip: " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setBody(data);
        apiClient.setCallback(callback);
        apiClient.setHeaders(requestParams);
        apiClient.setAction("add places");
        apiClient.setTargetId(String.valueOf(tripId));
        apiClient.linkPlace();
    }

    /**
     * Fills the form from the server trip: the description comes from getOwner, the budget from
     * getTimestamp as text, and the place count from the size of getRoutes.
     */
    private void bindTripInfo(Itinerary trip) {
        titleEdit.setText(trip.getTitle());
        descriptionEdit.setText(trip.getOwner());
        budgetEdit.setText(String.valueOf(trip.getTimestamp()));
        placeText.setText(String.valueOf(trip.getRoutes().size()));
    }

    /**
     * Both dates are milliseconds as text. The gap is split into days, hours, minutes and seconds,
     * and the last three are padded to two digits. For example, 93784000 ms is 1 day, 2 h, 3 min
     * and 4 s, shown as "1:02:03:04".
     */
    private void showDuration(Journey firstJourney, Journey lastJourney) {
        long firstDate = Long.parseLong(firstJourney.getDate());
        long lastDate = Long.parseLong(lastJourney.getDate());
        long difference = lastDate - firstDate;
        int Seconds = (int) (difference / 1000) % 60;
        int Minutes = (int) ((difference / (1000 * 60)) % 60);
        int Hours = (int) ((difference / (1000 * 60 * 60)) % 24);
        int Days = (int) ((difference / (1000 * 60 * 60 * 24)));

        String s = String.valueOf(Seconds);
        String m = String.valueOf(Minutes);
        String h = String.valueOf(Hours);
        String d = String.valueOf(Days);

        if (Seconds < 10) {
            s = "0" + s;
        }
        if (Minutes < 10) {
            m = "0" + m;
        }
        if (Hours < 10) {
            h = "0" + h;
        }

        String time = d + ":" + h + ":" + m + ":" + s;
        timeText.setText(time);
    }

    /**
     * Draws the track as a 10-pixel geodesic line and marks its highest and lowest points. It
     * shows both altitudes as whole numbers, centers the camera on the first point, and hides the
     * map progress bar even when there is no track.
     */
    private void drawTrack(List<Location> loc) {
        // Starting at the float extremes lets the first point set both values. Strict comparisons
        // keep the first of equal altitudes, so altitudes 100, 250, 250, 80 put the high marker on
        // the second point and the low marker on the fourth.
        maxAltitude = -Float.MAX_VALUE;
        minAltitude = Float.MAX_VALUE;

        LatLng max = null, min = null;
        PolylineOptions options = new PolylineOptions();
        options.width(10.0F);
        options.color(getResources().getColor(R.color.yellowTANGERINE));
        options.geodesic(true);

        if (loc != null) {

            for (int i = 0; i < loc.size(); i++) {

                options.add(new LatLng(loc.get(i).getLatitude(), loc.get(i).getLongitude()));

                if (loc.get(i).getAltitude() > maxAltitude) {
                    maxAltitude = loc.get(i).getAltitude();
                    max = new LatLng(loc.get(i).getLatitude(), loc.get(i).getLongitude());
                }

                if (loc.get(i).getAltitude() < minAltitude) {
                    minAltitude = loc.get(i).getAltitude();
                    min = new LatLng(loc.get(i).getLatitude(), loc.get(i).getLongitude());
                }

            }
        }

        if (min != null) {

            MarkerOptions markerMin = new MarkerOptions();
            markerMin.position(min);
            markerMin.title("Low - " + (long) minAltitude);
            markerMin.icon(createMarkerIcon(this, R.drawable.min_pin));

            googleMap.addMarker(markerMin);
        }

        if (max != null) {

            MarkerOptions markerMax = new MarkerOptions();
            markerMax.position(max);
            markerMax.title("Max - " + (long) maxAltitude);
            markerMax.icon(createMarkerIcon(this, R.drawable.max_pin));

            googleMap.addMarker(markerMax);
        }

        if (loc != null) {

            googleMap.addPolyline(options);
            heightText.setText(String.valueOf((int) maxAltitude));
            minHeightText.setText(String.valueOf((int) minAltitude));
            if (loc.size() > 0) {
                moveCameraTo(loc.get(0));
            }

        }

        mapProgressBar.animate().scaleX(0).scaleY(0).setDuration(250).start();
        mapProgressBar.setVisibility(View.GONE);

    }

    /**
     * Uploads one new post with its files. Success and error both count the post as done and add a
     * progress step; when contentsDone reaches the number of posts, mediaSaved is set and
     * finishIfSaved runs.
     */
    private void uploadMedia(ArrayList<File> files, Recorder recorder) {
        ScrapBookApi.ScrapBookListener listener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T object) {
                Log.d(TAG, "onData: " + object.toString());
                contentsDone++;
                if (contentsDone == contents.size()) {
                    mediaSaved = true;
                    finishIfSaved();
                }
                updateProgress();
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "onFail: " + error);
                contentsDone++;
                if (contentsDone == contents.size()) {
                    mediaSaved = true;
                    finishIfSaved();
                }
                updateProgress();
            }

            @Override
            public void onProgress(long downloadedBytes) {
                // Progress is only logged, under the first file's name; a text post with no files
                // logs nothing.
                if (files.size() > 0) {
                    Log.d(TAG, "onProgress: " + files.get(0).getName() + " - " + downloadedBytes);
                }

            }
        };

        ScrapBookApi api = new ScrapBookApi(this);
        api.setListener(listener);
        api.setRecorder(recorder);
        api.setHeaders(requestParams);
        api.setFiles(files);
        api.uploadContent();
    }


    /**
     * Sends changes to an existing server post. Like uploadMedia, both outcomes count the post as
     * done and add a progress step, and the last one sets mediaSaved.
     */
    private void updateTripContent(JSONObject body, int id) {
        ScrapBookApi.ScrapBookListener listener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T object) {
                Log.d(TAG, "onData: " + object.toString());
                contentsDone++;
                if (contentsDone == contents.size()) {
                    mediaSaved = true;
                    finishIfSaved();
                }

                updateProgress();
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "onFail: " + error);
                contentsDone++;
                if (contentsDone == contents.size()) {
                    mediaSaved = true;
                    finishIfSaved();
                }
                updateProgress();
            }

            @Override
            public void onProgress(long downloadedBytes) {

            }
        };

        ScrapBookApi api = new ScrapBookApi(this);
        api.setListener(listener);
        api.setBody(body);
        api.setHeaders(requestParams);
        api.setContentId(id);
        api.setTripId(Integer.parseInt(tripId));
        api.updateContent();
    }

    /**
     * Creates a place on the server. The reply text is parsed as the new place's id and passed to
     * addPlaceToServer, so a reply of "42" links place 42. An error counts the place as done right
     * away.
     */
    private void uploadPlace(Place2 place) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                String rank = result.toString();
                Log.d(TAG, "add places " + rank);
                addPlaceToServer(Integer.parseInt(rank), Integer.parseInt(tripId));
            }

            @Override
            public void onError(String message) {
                countPlaceDone();
            }
        };

        JSONObject data = new JSONObject();

        try {
            data.put("title", place.getTitle());
            data.put("description", place.getDescription());
            data.put("lat", place.getLat());
            data.put("lng", place.getLng());
            data.put("creator", App.getUserId());
            data.put("rate", place.getRate());
            data.put("ptype", place.getPlaceType());
            data.put("for_place", Integer.parseInt(tripId));
            data.put("for_trip", Integer.parseInt(tripId));
            Log.d(TAG, "createTrip: " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setBody(data);
        apiClient.setCallback(callback);
        apiClient.setHeaders(requestParams);
        apiClient.setAction("add places");
        apiClient.createPlace();
    }

    /**
     * Uploads the GPX file with the uploading member's id in a Recorder; success and error both
     * set gpxSaved and call finishIfSaved.
     */
    private void uploadGpx(String id, int member, File gpxFile) {
        ScrapBookApi.ScrapBookListener listener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T object) {
                Log.d(TAG, "onGPX: " + object.toString());
                gpxSaved = true;
                finishIfSaved();
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "onFailGPX: " + error);
                gpxSaved = true;
                finishIfSaved();
            }

            @Override
            public void onProgress(long downloadedBytes) {
            }
        };

        Recorder recorder = new Recorder();
        recorder.setGpxMemberId(member);

        ScrapBookApi api = new ScrapBookApi(this);
        api.setListener(listener);
        api.setRecorder(recorder);
        api.setHeaders(requestParams);
        api.setTripId(Integer.parseInt(id));
        api.setFile(gpxFile);
        api.uploadGpx();
    }

    /**
     * Draws the drawable into a 50x75 ARGB bitmap and turns it into a marker icon; drawTrack uses
     * it for the high and low pins.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int drawable) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, drawable);
        vectorDrawable.setBounds(0, 0, 50, 75);
        Bitmap bitmap = Bitmap.createBitmap(50, 75, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Animates the camera to the point at zoom 14; a null location is ignored.
     */
    public void moveCameraTo(Location loc) {
        if (loc != null) {
            double lati = loc.getLatitude();
            double lngi = loc.getLongitude();
            LatLng coordinate = new LatLng(lati, lngi);
            CameraPosition.Builder builder = new CameraPosition.Builder();

            builder.target(coordinate);
            builder.zoom(14.0F);
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(builder.build());
            googleMap.animateCamera(cu);
        }
    }

    /**
     * The privacy buttons set only PUBLIC and PRIVATE, and only PUBLIC changes what a save sends.
     */
    enum TripPrivacy {
        PUBLIC,
        PRIVATE,
        TRIPMEMBERS
    }

}
