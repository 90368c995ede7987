/*
 * Lets the user add a place to a trip, or edit or delete places already stored for it, in a local
 * SQLite file named trip.sqlite, and attach photos or picked images to a new place. newInstance
 * puts a "lat,lng" string, a trip id and a third string into the arguments. onCreate reads them
 * back, onCreateView builds a LatLng from the static coordinates, and bindViews wires the views,
 * fetches place types through PlaceApi and loads the trip's stored places into a list. Camera and
 * picker results arrive in onActivityResult, which appends file paths to mediaPaths and shows them
 * in a grid. The add button inserts a new place row plus one trip_media row per media path, or,
 * after a stored place's description was tapped, updates that place instead.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import app.ui.adapters.PlaceAdapter2;
import app.ui.adapters.MediaGridAdapter;
import app.ui.adapters.TypefaceArrayAdapter;
import app.chat.listeners.FlagProvider;
import app.chat.packets.PlaceApi;
import app.chat.SqliteHelper;
import app.model.Place2;
import app.model.PlaceSummary;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

/**
 * Acts as click listener for the add button, as item listener for the media grid and as place
 * listener for the stored places list. onItemClick tells the grid and list cases apart by the id
 * of the clicked view.
 */
public class AddPlaceFragment extends Fragment implements View.OnClickListener, FlagProvider, MediaGridAdapter.OnItemClickListener, PlaceAdapter2.OnPlaceClickListener {

    /**
     * Bundle keys under which newInstance stores its three strings; the first must be a
     * comma-separated latitude and longitude.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Absolute path of the public DCIM directory, fixed when the class loads; createMediaFile puts
     * camera files under its Camera subfolder and the capture handlers rebuild stored paths from
     * it.
     */
    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private String tripId;
    private MaterialRatingBar ratingBar;
    private Spinner typeSpinner;
    /**
     * Built in onCreateView from the static latitude and longitude and read by insertPlace for
     * place_lat and place_lng, so it holds whatever coordinates were current when the view was
     * last created.
     */
    private static LatLng placeLocation;
    private EditText titleField, descField;
    private Button addButton;
    ImageView backImage;
    /**
     * Created in onCreate from the context; every SQL helper here takes its storage directory as
     * the folder that holds trip.sqlite.
     */
    StorageHelper storageHelper;
    FloatingActionButton mediaFab;
    FABRevealMenu revealMenu;
    /**
     * Static, so the coordinates set by the most recent newInstance call, or read back from the
     * arguments in onCreate, are the ones that insertPlace stores, whichever instance is showing.
     */
    static double latitude, longitude;
    /**
     * Content URI of the file the camera was asked to write; saved in onSaveInstanceState and
     * restored in onCreate, so a photo result can still find its file if the fragment is recreated
     * while the camera runs.
     */
    private Uri mediaUri;
    private GridView mediaGrid;
    private MediaGridAdapter mediaAdapter;
    /**
     * Set once a stored place's description is tapped; it switches the add button from insertPlace
     * to updatePlace on selectedIndex.
     */
    private boolean editing = false;
    /**
     * Id of the type chosen in the spinner, taken from placeTypes rather than the spinner
     * position; stays 0 until a selection is made.
     */
    private int placeType = 0;
    /**
     * Rating from the bar, or the grade of the place picked for editing; written as text into
     * place_grade.
     */
    private float grade = 0f;
    /**
     * File paths of photos and picked images in the order added; the grid shows this list and
     * insertPlace writes one trip_media row per entry.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * placeTypes and placeTypeNames are filled in the same order by loadPlaceTypes, so one spinner
     * position indexes the matching entry in both.
     */
    ArrayList<PlaceSummary> placeTypes = new ArrayList<>();
    ArrayList<String> placeTypeNames = new ArrayList<>();

    RecyclerView placesList;
    PlaceAdapter2 placesAdapter;
    TypefaceArrayAdapter typeAdapter;
    /**
     * Stored places for the trip in cursor order; positions passed to updatePlace and deletePlace
     * index this list, and the entry is removed from it after the SQL runs.
     */
    ArrayList<Place2> places = new ArrayList<>();
    /**
     * Position in places chosen for editing; -1 until a description is tapped, which also sets
     * editing, so updatePlace only sees a chosen position.
     */
    int selectedIndex = -1;


    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Looks up and wires the layout's views, starts the remote type fetch, asks for camera and
     * storage permissions if any is missing, and attaches the places adapter before loadPlaces so
     * rows read from the cursor have an adapter to notify.
     */
    private void bindViews(View view) {

        ratingBar = view.findViewById(R.id.placeMaterialRatingBar);
        ViewGroup typeLayout = view.findViewById(R.id.layoutPlaceType);
        TextView txtPlaceActionTitle = view.findViewById(R.id.txtPlaceActionTitle);
        typeSpinner = view.findViewById(R.id.static_spinner);
        titleField = view.findViewById(R.id.edtAddPlaceTitle);
        descField = view.findViewById(R.id.edtAddPlaceDesc);
        addButton = view.findViewById(R.id.btnAddPlace);
        mediaFab = view.findViewById(R.id.fabAddPlaceMedia);
        mediaGrid = view.findViewById(R.id.gridAddMedia);
        backImage = view.findViewById(R.id.imgBack);

        addButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Needs typeSpinner already bound, since the listener sets the spinner's adapter when the
        // types arrive.
        loadPlaceTypes();
        // Keeps grade in step with the bar so insertPlace and updatePlace read the latest rating.
        ratingBar.setOnRatingChangeListener((ratingBar1, rating) -> grade = rating);


        // A view holds one click listener, so this replaces the fragment set just above for
        // imgBack; tapping it finishes the activity directly.
        view.findViewById(R.id.imgBack).setOnClickListener(view12 -> {

            if (getActivity() != null)
                getActivity().finish();
        });

        revealMenu = view.findViewById(R.id.fabMenu);

        // The reveal menu is inflated and anchored only when both it and the fab exist in the
        // layout; any exception while doing so is printed and leaves the menu unbound.
        try {

            if (mediaFab != null && revealMenu != null) {

                View menu = View.inflate(getContext(), R.layout.layout_menu_add_media,
                        null);
                setupMediaMenu(menu);
                revealMenu.setCustomView(menu);
                revealMenu.bindAnchorView(mediaFab);

            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // hasPermissions returns false if any of these three is not granted, and then all three
        // are requested together under request code 1.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!hasPermissions(getContext(), permissions)) {

            ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), permissions, 1);
        }

        placesList = view.findViewById(R.id.rcvPlaces);
        placesList.setLayoutManager(new LinearLayoutManager(getContext()));
        placesAdapter = new PlaceAdapter2(getContext(), places);
        placesAdapter.setOnPlaceClickListener(this);
        placesList.setAdapter(placesAdapter);

        // Uses the tripId read in onCreate; sqlText turns a missing id into the literal 'null', so
        // the query still runs and matches rows saved with that same text.
        loadPlaces(tripId);
    }

    /**
     * Photo closes the menu and launches the camera only if the device reports a camera feature,
     * the file entry closes the menu and opens the picker, and the video entry is hidden.
     */
    private void setupMediaMenu(View view) {

        if (view != null) {

            ViewGroup camera = view.findViewById(R.id.layoutPhoto);
            ViewGroup file = view.findViewById(R.id.layoutAddFile);
            ViewGroup video = view.findViewById(R.id.layoutVideo);


            camera.setOnClickListener(v -> {

                revealMenu.closeMenu();

                if (hasCamera()) {

                    launchCamera();
                }

            });

            video.setVisibility(View.GONE);

            file.setOnClickListener(v -> {

                revealMenu.closeMenu();
                openFilePicker();

            });

        }

    }

    /**
     * Writes the edited title, description and grade over the stored row whose id matches
     * places[position] within the current trip, then drops that entry from the list and the
     * adapter. Quotes are doubled, so a title It's becomes 'It''s' in the statement. Type and
     * coordinates stay as stored, and position must be a valid index into places.
     */
    private void updatePlace(int position) {

        SqliteHelper helper = new SqliteHelper();
        helper.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        helper.setDbName("trip.sqlite");
        helper.setSql("UPDATE place SET " +
                "place_title='" + titleField.getText().toString().replace("'", "''") + "'," +
                "place_desc='" + descField.getText().toString().replace("'", "''") + "'," +
                "place_grade='" + grade + "' " +
                "WHERE trip_id=" + sqlText(tripId) + " AND id=" + places.get(position).getId()
        );
        helper.update();

        places.remove(position);
        placesAdapter.notifyItemRemoved(position);
    }

    /**
     * Creates the place table if missing, inserts a row for the current form, then selects every
     * post_number in trip_media so the callback can number the media. id is an INTEGER primary key
     * given no value, so SQLite assigns it. placeLocation must already be set by onCreateView.
     */
    private void insertPlace() {

        // CREATE IF NOT EXIST
        SqliteHelper createPlaceTable = new SqliteHelper();
        createPlaceTable.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        createPlaceTable.setDbName("trip.sqlite");
        createPlaceTable.setSql("CREATE TABLE IF NOT EXISTS place" +
                " (" +
                "  id INTEGER NOT NULL," +
                "  trip_id TEXT NOT NULL," +
                "  media_resource INTEGER NOT NULL," +
                "  place_title TEXT," +
                "  place_desc TEXT," +
                "  place_type INTEGER," +
                "  place_grade TEXT," +
                "  place_lat TEXT," +
                "  place_lng TEXT," +
                "  place_add_time TEXT," +
                "  PRIMARY KEY(id)" +
                ")"
        );

        createPlaceTable.createTable();

        // Epoch milliseconds as text, shared by the place row and every media row from this save.
        String sqliteTime = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // single quotes are doubled so the text stays inside the SQL literal
        String placeTitle = titleField.getText().toString().replace("'", "''");
        String placeDesc = descField.getText().toString().replace("'", "''");

        SqliteHelper sqlPlace = new SqliteHelper();
        sqlPlace.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        sqlPlace.setDbName("trip.sqlite");
        sqlPlace.setSql("INSERT INTO place " +
                "(trip_id,media_resource,place_title," +
                "place_desc,place_type,place_grade,place_lat," +
                "place_lng,place_add_time)" +
                "VALUES " +
                "(" + sqlText(tripId) + ",'" + 2 + "','" + placeTitle + "'," +
                "'" + placeDesc + "','" + placeType + "','" + grade + "','" + placeLocation.latitude + "'," +
                "'" + placeLocation.longitude + "','" + sqliteTime + "')"
        );

        sqlPlace.insert();


        // HANDLE MEDIA
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {

                // GET NUMBER
                int postCount = 0;
                if (cursor != null) {

                    while (cursor.moveToNext()) {

                        if (postCount < cursor.getInt(cursor.getColumnIndex("post_number"))) {

                            postCount = cursor.getInt(cursor.getColumnIndex("post_number"));
                        }

                    }

                    postCount++;
                    cursor.close();
                }

                // CREATE MEDIA TABLE
                SqliteHelper createTripMediaTable = new SqliteHelper();
                createTripMediaTable.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
                createTripMediaTable.setDbName("trip.sqlite");
                // trip_media rows carry only the trip id, the time, the post number and the path;
                // they hold no place id.
                createTripMediaTable.setSql("CREATE TABLE IF NOT EXISTS trip_media (" +
                        "" + "  id INTEGER NOT NULL PRIMARY KEY," + "  trip_id TEXT NOT NULL," + "  media_resource INTEGER NOT NULL," + "  post_date TEXT," + "  post_number INTEGER," + "  post_media TEXT" + "  )"
                );
                createTripMediaTable.createTable();

                // One insert per path; with an empty mediaPaths no rows are written but the
                // activity still finishes.
                for (String media : mediaPaths) {

                    SqliteHelper sqlPlaceMedia = new SqliteHelper();
                    sqlPlaceMedia.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
                    sqlPlaceMedia.setDbName("trip.sqlite");
                    sqlPlaceMedia.setSql("INSERT INTO trip_media " +
                            "(trip_id,media_resource,post_date," +
                            "post_number,post_media)" +
                            "VALUES " + "(" + sqlText(tripId) + ",'" + 3 + "','" + sqliteTime + "'," +
                            "'" + postCount + "'," + sqlText(media) + ")"
                    );

                    sqlPlaceMedia.insert();
                }

                // The save screen ends only after the media rows are written.
                getActivity().finish();
            }

            // Reports the failure with a toast only while the fragment still has a context; the
            // place row inserted above stays in the table.
            @Override
            public void onError(String error) {

                if (getContext() != null)
                    Toast.makeText(getContext(), "Sorry! Failed to save place media", Toast.LENGTH_SHORT).show();
            }
        };

        // The select runs last; the callback above does the remaining media work once it has the
        // cursor.
        SqliteHelper getPieceNumber = new SqliteHelper();
        getPieceNumber.setCallback(callback);
        getPieceNumber.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        getPieceNumber.setDbName("trip.sqlite");
        getPieceNumber.setSql("SELECT post_number FROM trip_media");
        getPieceNumber.select();

    }

    /**
     * Reads arguments before any view exists: the first string is split at the comma into the
     * static coordinates, so "35.7,51.4" gives 35.7 and 51.4, and the second becomes tripId. A
     * string without a comma or with a non-numeric part throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            String param1 = getArguments().getString(ARG_PARAM1);
            if (param1 != null) {
                String[] location = param1.split(",");
                latitude = Double.parseDouble(location[0]);
                longitude = Double.parseDouble(location[1]);
            }
            tripId = getArguments().getString(ARG_PARAM2);
            getArguments().getString(ARG_PARAM3);

        }

        storageHelper = new StorageHelper(getContext());

        if (savedInstanceState != null)
            mediaUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Asks a camera app to write the photo into a fresh DCIM/Camera file through the FileProvider
     * URI, with request code 100 routed back to onPhotoCaptured. If no file could be named it
     * shows a toast and starts nothing.
     */
    private void launchCamera() {

        Intent intent = new Intent
                (MediaStore.ACTION_IMAGE_CAPTURE);

        mediaUri = createMediaUri(1);  // create a file to save the image
        if (mediaUri == null) {
            Toast.makeText(getContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);  // set the image file name
        startActivityForResult(intent,
                100);
    }

    /**
     * Fetches place types through PlaceApi with one parameter taken from App. The result handed to
     * onResult is cast to a list of PlaceSummary, appended to placeTypes, and its names feed a new
     * spinner adapter. Errors are ignored, leaving the spinner empty and placeType at 0.
     */
    private void loadPlaceTypes() {

        PlaceApi.PlaceListener listener = new PlaceApi.PlaceListener() {
            @Override
            public <T> void onResult(T result) {

                ArrayList<PlaceSummary> types = (ArrayList<PlaceSummary>) result;
                placeTypes.addAll(types);

                for (int i = 0; i < placeTypes.size(); i++) {

                    placeTypeNames.add(placeTypes.get(i).getName());
                }

                typeAdapter = new TypefaceArrayAdapter(getContext(),
                        android.R.layout.simple_spinner_item,
                        placeTypeNames
                );

                // Specify the layout to use when the list of choices appears
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Apply the adapter to the spinner
                typeSpinner.setAdapter(typeAdapter);
                typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    //The AdapterView where the selection happened,The view within the AdapterView that was clicked,The position of the view in the adapter,The row id of the item that is selected
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // Spinner position i matches placeTypes[i] because the names were added in
                        // the same order.
                        placeType = placeTypes.get(i).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }

            @Override
            public void onError(String error) {

            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put(App.paramKey, App.getParamValue());
        PlaceApi api = new PlaceApi(getContext());
        api.setParams(params);
        api.setListener(listener);
        api.fetchPlaces();
    }

    /**
     * Makes the grid visible and gives it a new adapter over mediaPaths with this fragment as its
     * item listener; the adapter is held only in a local variable.
     */
    private void showMediaGrid() {

        mediaGrid.setVisibility(View.VISIBLE); // show grid view
        MediaGridAdapter gridAdapter = new MediaGridAdapter(getActivity(), mediaPaths);
        gridAdapter.setOnItemClickListener(this);
        mediaGrid.setAdapter(gridAdapter);

        gridAdapter.notifyDataSetInvalidated();

        mediaGrid.setOnItemClickListener((parent, v, position, id) -> {

        });

    }

    /**
     * Reports whether the package manager lists the camera feature; getContext() must be non-null
     * here.
     */
    private boolean hasCamera() {

        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            return true;

        } else {
            return false;
        }

    }

    /**
     * Only the add button is handled: it saves through insertPlace for a new place or updatePlace
     * for the chosen one, then finishes the activity straight away.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnAddPlace) {

            if (!editing) {

                insertPlace();
            } else {

                updatePlace(selectedIndex);
            }

            getActivity().finish();
        }
    }

    public AddPlaceFragment() {
        // Required empty public constructor
    }

    /**
     * Besides storing the three strings, parses param1 into the static coordinates at once, so
     * param1 must be non-null and of the form "lat,lng"; null throws NullPointerException and a
     * value without a comma throws ArrayIndexOutOfBoundsException.
     */
    public static AddPlaceFragment newInstance(String param1, String param2, String param3) {
        AddPlaceFragment fragment = new AddPlaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        String[] location = param1.split(",");
        latitude = Double.parseDouble(location[0]);
        longitude = Double.parseDouble(location[1]);

        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The authority is the package name plus ".provider". Type 1 gives a .jpg and type 2 a .mp4.
     * Any other type, or a failed mkdirs, makes createMediaFile return null and this return null.
     */
    public Uri createMediaUri(int type) {

        // The file is only named, not created; the camera app writes to it through the URI.
        File mediaFile = createMediaFile(type);
        if (mediaFile == null)
            return null;

        return FileProvider.getUriForFile(
                Objects.requireNonNull(getContext()),

                getContext().getApplicationContext().getPackageName()
                        + ".provider",

                mediaFile);
    }

    /**
     * Appends one Place2 per stored row of the trip to places, notifying the adapter after each.
     * Coordinates and grade are stored as text and parsed back, so non-numeric text makes
     * parseDouble or parseFloat throw. The cursor is used without a null check and closed at the
     * end.
     */
    private void loadPlaces(String tripId) {

        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {

                while (cursor.moveToNext()) {

                    Place2 place = new Place2();
                    place.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    place.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("place_lng"))));
                    place.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("place_lat"))));
                    place.setTitle(cursor.getString(cursor.getColumnIndex("place_title")));
                    place.setDescription(cursor.getString(cursor.getColumnIndex("place_desc")));
                    place.setAddTime(cursor.getString(cursor.getColumnIndex("place_add_time")));
                    // insertPlace wrote grade as Java float text, such as "3.5", which parseFloat
                    // reads back unchanged.
                    place.setGrade(Float.parseFloat(cursor.getString(cursor.getColumnIndex("place_grade"))));
                    place.setType(cursor.getInt(cursor.getColumnIndex("place_type")));

                    places.add(place);
                    placesAdapter.notifyItemInserted(places.size() - 1);
                }

                cursor.close();
            }

            @Override
            public void onError(String error) {

            }
        };

        SqliteHelper getPlaces = new SqliteHelper();
        getPlaces.setCallback(callback);
        getPlaces.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        getPlaces.setDbName("trip.sqlite");
        getPlaces.setSql("SELECT * FROM place WHERE trip_id=" + sqlText(tripId));
        getPlaces.select();
    }

    /**
     * Finishing the activity is the whole effect, and the caller always gets false.
     */
    @Override
    public boolean isReady() {

        getActivity().finish();
        return false;
    }

    /**
     * Deletes the row whose id matches places[position] within the current trip, then removes that
     * entry from the list and the adapter; trip_media rows are not touched.
     */
    private void deletePlace(int position) {

        SqliteHelper helper = new SqliteHelper();
        helper.setDbPath(storageHelper.getStorageDir().getAbsolutePath());
        helper.setDbName("trip.sqlite");
        helper.setSql("DELETE FROM place WHERE trip_id=" + sqlText(tripId) + " AND id=" + places.get(position).getId());
        helper.delete();
        places.remove(position);
        placesAdapter.notifyItemRemoved(position);
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any inside, so abc becomes
     * 'abc'; String.valueOf turns null into the text null, giving 'null' instead of failing.
     */
    private static String sqlText(String value) {

        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Clears any views already in the container before inflating, and fixes placeLocation from the
     * static coordinates current at this moment; the inflated layout is not attached to the
     * container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container != null)
            container.removeAllViews();

        placeLocation = new LatLng(latitude, longitude);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_place, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * A grid thumbnail removes that media path and redraws the grid, btnCancel asks for
     * confirmation and deletes the place, txtPlaceDesc loads that place into the form for editing,
     * and imgBack finishes the activity. position indexes mediaPaths in the first case and places
     * in the others.
     */
    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {

            case R.id.grid_item_image: {

                mediaPaths.remove(position);
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                } else
                    showMediaGrid();
            }
            break;

            case R.id.btnCancel: {

                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                dialog.setConfirmText(getResources().getString(R.string.yes));
                dialog.setTitleText(getResources().getString(R.string.removePlace));
                // Deletion runs only on confirm; cancelling or dismissing leaves the row and the
                // list as they were.
                dialog.setConfirmClickListener(sweetAlertDialog -> {

                    deletePlace(position);
                    dialog.dismissWithAnimation();
                });
                dialog.setCancelable(true);
                dialog.show();

            }
            break;

            case R.id.txtPlaceDesc: {

                // Only title, description and grade are copied into the form, the same columns
                // updatePlace writes.
                editing = true;
                titleField.setText(places.get(position).getTitle());
                descField.setText(places.get(position).getDescription());
                selectedIndex = position;
                grade = places.get(position).getGrade();
                ratingBar.setRating(grade);

            }
            break;

            case R.id.imgBack: {

                if (getActivity() != null)
                    getActivity().finish();
            }
            break;

            default:
                break;
        }

    }

    /**
     * Names a timestamped file in DCIM/Camera, creating the folder if needed: type 1 gives
     * IMG_yyyyMMdd_HHmmss.jpg and type 2 VID_yyyyMMdd_HHmmss.mp4. Two calls within the same second
     * produce the same name.
     */
    private static File createMediaFile(int type) {

        File mediaDir = new File(dcimPath + "/Camera/");

        if (!mediaDir.exists()) {

            if (!mediaDir.mkdirs()) {

                return null;
            }
        }

        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date
                        ());
        File mediaFile;

        // Create the media file name
        if (type == 1) {

            mediaFile = new File(mediaDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        } else if (type == 2) {

            mediaFile = new File(mediaDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

        } else {

            return null;
        }

        return mediaFile;
    }

    /**
     * Turns the camera's URI back into a DCIM file path and adds it to the grid. A null mediaUri
     * is caught by the NullPointerException handler and only logged.
     */
    private void onPhotoCaptured() {

        try {

            BitmapFactory.Options options = new
                    BitmapFactory.Options();  // down-sizing the image
            options.inSampleSize = 8;
            BitmapFactory.decodeFile(mediaUri.getPath(), options);
            File file = new File(mediaUri.getPath());
            String filePath = file.getPath();
            // The text after DCIM in the URI path is appended to dcimPath, so a path ending in
            // /DCIM/Camera/IMG_x.jpg yields dcimPath followed by /Camera/IMG_x.jpg.
            String path = filePath.split("DCIM")[1];
            mediaPaths.add(dcimPath + path);

            if (mediaAdapter != null) {

                mediaAdapter.notifyDataSetChanged();
            } else
                showMediaGrid();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path rebuild as onPhotoCaptured without the decode; any exception, including a path
     * with no DCIM part, is caught and logged, leaving mediaPaths unchanged.
     */
    private void onVideoCaptured() {

        try {

            File file = new File(mediaUri.getPath());
            String filePath = file.getPath();
            String path = filePath.split("DCIM")[1];
            mediaPaths.add(dcimPath + path);

            if (mediaAdapter != null) {

                mediaAdapter.notifyDataSetChanged();
            } else
                showMediaGrid();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Routes results by request code: 100 for the camera photo, 200 for video and 1000 for the
     * file picker. The three checks are independent, and the superclass is called afterwards in
     * every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100) {

            if (resultCode ==
                    RESULT_OK) {

                onPhotoCaptured();

            } else if
            (resultCode ==
                    RESULT_CANCELED) {

                Toast.makeText(getContext(),
                        "User cancelled image capture",
                        Toast.LENGTH_SHORT)
                        .show();

            } else {

                Toast.makeText(getContext(),
                        "Sorry! Failed to capture image",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        if (requestCode == 200) {

            if (resultCode ==
                    RESULT_OK) {

                onVideoCaptured();

            } else if
            (resultCode ==
                    RESULT_CANCELED) {

                Toast.makeText(getContext(),
                        "User cancelled video recording",
                        Toast.LENGTH_SHORT)
                        .show();

            } else {

                Toast.makeText(getContext(),
                        "Sorry! Failed to record video",
                        Toast.LENGTH_SHORT)
                        .show();
            }

        }

        // Unlike the camera codes the result code is not checked here; only a non-null intent is
        // needed, and its MEDIA_FILES paths are appended before the grid is refreshed.
        if (requestCode == 1000 && data != null) {

            ArrayList<com.jaiselrahman.filepicker.model.MediaFile>
                    documentPaths = data.getParcelableArrayListExtra("MEDIA_FILES");

            for (com.jaiselrahman.filepicker.model.MediaFile

                    file :

                    documentPaths) {

                mediaPaths.add(file.getPath());
            }
            if (mediaAdapter != null) {

                mediaAdapter.notifyDataSetChanged();
            } else
                showMediaGrid();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false at the first permission not granted and true otherwise, which includes a null
     * context, a null array or an empty one.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores mediaUri, possibly null, under the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file uri in bundle
        outState.putParcelable("file_uri", mediaUri);
    }

    /**
     * Starts the picker with request code 1000, showing images only, letting it check permissions
     * itself and skipping zero-size files; the chosen files come back as MEDIA_FILES in
     * onActivityResult.
     */
    private void openFilePicker() {

        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        com.jaiselrahman.filepicker.config.Configurations.Builder builder = new com.jaiselrahman.filepicker.config.Configurations.Builder();
        builder.setCheckPermission(true);
        builder.setShowImages(true);
        builder.setShowFiles(false);
        builder.setShowVideos(false);
        builder.setSkipZeroSizeFiles(true);
        intent.putExtra("CONFIGS", builder.build());
        startActivityForResult(intent, 1000);

    }
}
