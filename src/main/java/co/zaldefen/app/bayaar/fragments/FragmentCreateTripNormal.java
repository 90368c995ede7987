/*
 * Runs a form for creating a trip or editing an existing one: title, dates, trip types,
 * destinations, members, checklists and budget, with a map and a per-destination weather panel.
 * The date pickers show Persian dates, while startDate and endDate keep Gregorian "y/m/d" strings
 * made by DateFormatter. Destinations come from a place search popup, a map long-press or the
 * map-picker activity. All of them go into one shared destinations list that backs both
 * destination adapters and the map markers. On submit, sendCreateTrip (when tripId is "0") or
 * updateTrip posts the trip, then starts ListenerThreads that add members and places, while
 * syncChecklistMembers maps checklist users to member ids. Each thread reports to onThread, which
 * calls finishCreateTrip once the place, checklist and member done flags are all set.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.ui.adapters.DestinationAdapter;
import app.ui.adapters.DestinationAdapter2;
import app.ui.adapters.TripMemberAdapter3;
import app.ui.adapters.TripTypeAdapter;
import app.ui.adapters.WeatherAdapter;
import app.ui.common.ErrorCodePresenter;
import app.ui.common.PresenterFactory;
import app.ui.common.SwipeDeleteCallback;
import app.chat.listeners.CompleteListener;
import app.chat.listeners.DoneListener;
import app.chat.listeners.FlagProvider;
import app.chat.listeners.ThreadListener;
import app.chat.listeners.ViewHolderListener;
import app.model.Bounds;
import app.model.Candidate;
import app.model.Itinerary;
import app.model.Place2;
import app.model.Profile;
import app.model.Tag;
import app.model.Zone;
import app.chat.packets.PlaceApi;
import app.chat.packets.TripApiClient;
import app.chat.ListenerThread;
import app.chat.SqliteHelper;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityChecklist_dep;
import co.zaldefen.app.bayaar.activities.ActivityCreateTrip;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivitySelectMap;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.views.BudgetDialog;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCreateTripNormal extends Fragment implements
        DestinationAdapter.DestinationItemClickListener,
        View.OnClickListener,
        DoneListener,
        FlagProvider,
        PopupMenu.OnMenuItemClickListener,
        TripTypeAdapter.OnItemClickListener,
        View.OnFocusChangeListener,
        TripMemberAdapter3.TripMemberItemClickListener,
        BudgetDialog.OnBudgetSetListener,
        DestinationAdapter2.OnItemClickListener,
        ThreadListener,
        ViewHolderListener,
        CompleteListener,
        LocationListener,
        OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener {
    /**
     * "0" means a new trip. Any other value comes from the "param1" argument in onCreate and is
     * passed to Integer.parseInt in initViews, onClick and validateTripForm, so it has to be
     * numeric text.
     */
    private String tripId="0";
    /**
     * Holds the fix read by getCurrentLocation when the add-destination button is pressed; when it
     * is null the button falls back to a recent GPS fix or to live location updates.
     */
    Location lastLocation;
    /**
     * True only while the requestLocationUpdates calls from onClick are pending. onLocationChanged
     * acts only when this is set, and both onLocationChanged and onDetach clear it.
     */
    boolean locationRequested=false;
    private MapView mapView;
    /**
     * Stays null until onMapReady's permission check passes. onItemClick, onMenuItemClick,
     * finishCreateTrip, onActivityResult, fillTrip and onMapLongClick test it before touching the
     * map.
     */
    private GoogleMap googleMap;
    /**
     * Records the last camera target set by moveCameraTo.
     */
    LatLng currentLatLng;
    private RecyclerView tripTypeRecycler;
    private RecyclerView destinationRecycler;
    private RecyclerView memberRecycler;
    private RecyclerView recommendRecycler;
    private RecyclerView weatherRecycler;
    /**
     * recommendAdapter and destinationAdapter both wrap the same destinations list, which is why
     * every insert or removal below notifies both of them.
     */
    private DestinationAdapter recommendAdapter;
    private DestinationAdapter2 destinationAdapter;
    private TripTypeAdapter tripTypeAdapter;
    private TripMemberAdapter3 memberAdapter;
    private WeatherAdapter weatherAdapter;
    private Button walletButton;
    private Button checkListButton;
    private Button createTripButton;
    private ImageButton tripTypeButton;
    private ImageButton addDestinationButton;
    private ImageButton addMemberButton;
    private ViewGroup createTripLayout;
    private ViewGroup routingLayout;
    private TextView noWeatherView;
    private TextView drawRouteButton;
    private ProgressBar progressBar;
    private ProgressBar destinationProgress;
    private EditText tripTitleEdit;
    private EditText destinationEdit;
    private EditText tagEdit;
    private EditText descEdit;
    private EditText tripTypeEdit;
    private EditText memberEdit;
    private TextView startDateView;
    private TextView endDateView;
    private TextView currentLocationView;
    private TextView durationView;
    /**
     * Blocks a second submit while one is running. onClick clears it; it is set back on failed
     * validation, in onFail of the create or update request, and in finishCreateTrip.
     */
    private boolean canSubmit = true;
    /**
     * Tracks whether destinationEdit is empty. The text watcher in initViews keeps it current, and
     * onClick uses it to choose between a place search and the map-picker activity.
     */
    private boolean destinationEmpty = true;
    /**
     * Ordered trip stops. List position drives the letter label from reindexDestinations, the
     * weather request index and, through that label, the priority sent to the server.
     */
    private ArrayList<Zone> destinations = new ArrayList<>();
    /**
     * Each destination added from search, the map picker or a long-press is appended here when
     * tripId is not null.
     */
    private ArrayList<Zone> newDestinations = new ArrayList<>();
    /**
     * Filled from the server in edit mode and replaced by the checklist activity result (request
     * 2000). syncChecklistMembers rewrites each item's member field and posts the items that have
     * id -1.
     */
    private ArrayList<Candidate> checkLists = new ArrayList<>();
    /**
     * Holds the latest place-search response. Popup item order is i+1, so onMenuItemClick reads
     * entry order-1: the third item maps to index 2.
     */
    private ArrayList<Place2> searchResults = new ArrayList<>();
    private ArrayList<Tag> tripTypes = new ArrayList<>();
    /**
     * Tags with a non-zero id are server trip types and go into "travel_type". Id 0 marks a
     * free-text type whose name goes into the comma-joined "tags" string.
     */
    private ArrayList<Tag> selectedTripTypes = new ArrayList<>();
    /**
     * Profiles picked in edit mode. updateTrip adds only these, and addMember compares
     * memberSavedCount with this list's size when isEdit is set.
     */
    private ArrayList<Profile> newMembers = new ArrayList<>();
    /**
     * Assignments shown in the member list. In create mode every entry is posted after the trip
     * exists; in edit mode this list is only displayed and removed from.
     */
    private ArrayList<Itinerary.Assignment> members = new ArrayList<>();
    private ArrayList<Bounds> weatherItems = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Zero counts as "no budget". validateTripForm rejects it with code 1024 and opens the budget
     * dialog; onBudgetSet and fillTrip set it.
     */
    private long budget = 0;
    /**
     * Empty means not chosen. The value is the Gregorian "y/m/d" text from DateFormatter, not the
     * Persian text shown in startDateView.
     */
    private String startDate = "";
    private String endDate = "";
    private TextView distanceView;
    StorageHelper dbFileHelper;
    HashMap<String, String> authHeaders = new HashMap<>();
    boolean isEdit = false;
    /**
     * Counts successful addMember responses. When it reaches members.size() (create) or
     * newMembers.size() (edit), checklist sync starts for the trip.
     */
    int memberSavedCount = 0;
    /**
     * onThread calls finishCreateTrip when placeThreadDone, checkListThreadDone and
     * memberThreadDone are all true.
     */
    private boolean placeThreadDone = false;
    private boolean checkListThreadDone = false;
    private boolean memberThreadDone = false;
    /**
     * Id read from "result.id" in the create response. It stays 0 if that field is missing or the
     * JSON fails to parse, and members, places and checklist sync are all sent against it.
     */
    int createdTripId;
    ItemTouchHelper itemTouchHelper;
    /**
     * Created with the looper of the thread that builds the fragment. finishCreateTrip posts its
     * view changes here because it is also called from ListenerThread bodies.
     */
    private Handler handler = new Handler();
    /**
     * Kept only so the listener registered in onClick can be removed in onLocationChanged and
     * onDetach.
     */
    LocationManager locationManager;

    /**
     * Binds views, adapters and listeners. For an existing trip it first starts the trip and
     * checklist loads and sets isEdit; their responses fill the form later, after the adapters
     * below exist.
     */
    private void initViews(View view) {
        if (!tripId.equals("0")) {
            loadTrip(Integer.parseInt(tripId));
            loadCheckLists(tripId);
            isEdit = true;
        }
        // authHeaders is reused by sendCreateTrip, updateTrip, addPlaceToTrip, updatePlace,
        // addCheckList, addMember, createPlace and loadTripTypes, so it must be filled before any
        // of them runs.
        authHeaders.put(App.tokenKey, App.getToken());

        recommendRecycler = view.findViewById(R.id.rcvCTRecommendPlace);
        drawRouteButton = view.findViewById(R.id.txtDrawRoute);
        CardView cardView = view.findViewById(R.id.sliding_createTrip);
        walletButton = view.findViewById(R.id.btnCTWallet);
        checkListButton = view.findViewById(R.id.btnCTCheckList);
        TextView txtCollapse = view.findViewById(R.id.txtCollapse);
        tripTitleEdit = view.findViewById(R.id.edtCreateTripTitle);
        tripTypeEdit = view.findViewById(R.id.edtCTTripType);
        startDateView = view.findViewById(R.id.edtCTStartDate);
        endDateView = view.findViewById(R.id.edtCTEndDate);
        memberEdit = view.findViewById(R.id.edtCTTripMember);
        destinationEdit = view.findViewById(R.id.edtCTTripDestanation);
        durationView = view.findViewById(R.id.edtCTTripDuration);
        currentLocationView = view.findViewById(R.id.txtCurrentLocation);
        TextView txtTime = view.findViewById(R.id.txtTime);
        tripTypeButton = view.findViewById(R.id.btnCTTripType);
        addDestinationButton = view.findViewById(R.id.btnCTAddDestination);
        addMemberButton = view.findViewById(R.id.btnAddTripMember);
        ImageView imgWeather = view.findViewById(R.id.imgWeather);
        tripTypeRecycler = view.findViewById(R.id.rcvCreateTripTripType);
        destinationRecycler = view.findViewById(R.id.rcvCreateTripDestinations);
        memberRecycler = view.findViewById(R.id.rcvCreateTripTripMember);
        createTripButton = view.findViewById(R.id.btnCreateTrip);
        weatherRecycler = view.findViewById(R.id.rcvWeather);
        createTripLayout = view.findViewById(R.id.createTripLayout);
        routingLayout=view.findViewById(R.id.routingLayout);
        noWeatherView = view.findViewById(R.id.txtNoWeather);
        progressBar = view.findViewById(R.id.progressBar);
        destinationProgress=view.findViewById(R.id.progressDestination);
        tagEdit = view.findViewById(R.id.edtCreatTripTag);
        distanceView=view.findViewById(R.id.txtDistance);
        descEdit=view.findViewById(R.id.edtCreateTripDesc);

        // The asterisk marks required fields; destination and title are two of the fields
        // validateTripForm checks.
        tripTitleEdit.setHint(getContext().getResources().getString(R.string.tripTitle) + '*');
        destinationEdit.setHint(getContext().getResources().getString(R.string.destination) + '*');

        walletButton.setOnClickListener(this);
        checkListButton.setOnClickListener(this);
        createTripButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        tripTypeButton.setOnClickListener(this);
        addDestinationButton.setOnClickListener(this);
        drawRouteButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        FragmentCheckList.noOpHandler(this);
        FragmentAddPrice.setCollapseListener(this);

        setupRecommendAdapter();
        setupMemberAdapter();
        setupWeatherAdapter();
        setupTripTypeAdapter();
        setupDestinationAdapter();
        // Passing null means no earlier selection: the trip types are loaded, but none is added to
        // selectedTripTypes.
        loadTripTypes((ArrayList<Tag>) null);
        destinationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The add button scales in while there is text and out when the field is emptied;
                // onClick reads destinationEmpty to choose the action.
                if (!s.toString().equals("")) {
                    destinationEmpty = false;
                    addDestinationButton.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
                } else {
                    destinationEmpty = true;
                    addDestinationButton.animate().scaleX(0f).scaleY(0f).setDuration(250).start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the trip JSON from the form and posts it. On success, it adds members on a thread (or
     * syncs checklists right away when there are none) and adds every destination on a second
     * thread; both threads report to onThread.
     */
    private void sendCreateTrip() {
        String title = tripTitleEdit.getText().toString();
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                try {
                    // The new trip id sits under "result". If it is missing or parsing fails,
                    // createdTripId keeps its prior value.
                    JSONObject jsonObject = new JSONObject(String.valueOf(data)).getJSONObject("result");
                    if (jsonObject.has("id"))
                        createdTripId = jsonObject.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With members, each addMember response counts toward memberSavedCount, and the
                // last one triggers syncChecklistMembers. With none, sync starts at once, since no
                // response would ever start it.
                if (members.size() > 0) {
                    ListenerThread memberThread = new ListenerThread() {
                        @Override
                        public void doWork() {
                            // Each addMember call only sends a request; the loop finishes before
                            // the responses arrive, and the thread then reports memberThread to
                            // onThread.
                            for (int i = 0; i < members.size(); i++)
                                addMember(members.get(i).getUser(), createdTripId);
                            if (members.size() == 0)
                                memberThreadDone = true;
                        }
                    };
                    memberThread.addListener(FragmentCreateTripNormal.this);
                    memberThread.setName("memberThread");
                    memberThread.start();
                } else
                    syncChecklistMembers(createdTripId);
                // The place thread starts whether or not there are members, so places and members
                // are posted in parallel against createdTripId.
                ListenerThread placeThread = new ListenerThread() {
                    @Override
                    public void doWork() {
                        for (int i = 0; i < destinations.size(); i++)
                            addPlaceToTrip(destinations.get(i), destinations.get(i).getSymbol() - 65 + 1, createdTripId);
                    }
                };
                // Registering this fragment makes onThread receive the finished thread, and the
                // name set next is what onThread switches on to mark placeThreadDone.
                placeThread.addListener(FragmentCreateTripNormal.this);
                placeThread.setName("placeThread");
                placeThread.start();
            }

            @Override
            public void onFail(String errorResponse) {
                // On failure the spinner is hidden and canSubmit is restored, so the user can
                // submit again; no thread is started.
                SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.errorCreateTrip), 0);
                progressBar.setVisibility(View.GONE);
                canSubmit = true;
            }
        };
        JSONObject tripObject = new JSONObject();
        try {
            JSONArray typeArray = new JSONArray();
            StringBuilder typeText = new StringBuilder();
            // Types are split by id. For example, types with ids 3 and 5 plus a free-text "Desert"
            // give travel_type [3,5] and tags "Desert,".
            for (int i = 0; i < selectedTripTypes.size(); i++) {
                if (selectedTripTypes.get(i).getId() != 0)
                    typeArray.put(selectedTripTypes.get(i).getId());
                else
                    typeText.append(selectedTripTypes.get(i).getName()).append(",");
            }
            tripObject.put("travel_type", typeArray);
            tripObject.put("name", title);
            // The same start and end strings are sent as both the planned and the actual trip
            // times.
            tripObject.put("plan_start_time", startDate);
            tripObject.put("plan_end_time", endDate);
            tripObject.put("start_time", startDate);
            tripObject.put("end_time", endDate);
            tripObject.put("budget", budget);
            tripObject.put("description","");
            tripObject.put("tags", typeText.toString());
            tripObject.put("description",descEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(tripObject);
        client.setCallback(responseCallback);
        client.setHeaders(authHeaders);
        client.setTag("createTrip");
        client.getUserInfo();
    }

    /**
     * Ends a submit. For a new trip, a task posted to handler clears every list, the map, the
     * fields and the dates and re-enables submit, and ActivityCreateTrip is told to show success
     * and finish. For an edit, only the spinner and canSubmit are reset.
     */
    private void finishCreateTrip() {
        if (tripId.equals("0")) {
            // Posting moves the adapter and view updates onto the handler's thread, because
            // onThread and the ListenerThread bodies call this method off the UI thread.
            handler.post(() -> {
                checkLists.clear();
                weatherItems.clear();
                members.clear();
                memberSavedCount = 0;
                destinations.clear();
                routingLayout.setVisibility(View.GONE);
                budget = 0;
                if (googleMap!=null)
                    googleMap.clear();
                weatherAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                destinationAdapter.notifyDataSetChanged();
                tripTypeAdapter.notifyDataSetChanged();
                memberAdapter.notifyDataSetChanged();
                destinationEdit.setText("");
                memberEdit.setText("");
                endDateView.setText("");
                startDateView.setText("");
                tripTitleEdit.setText("");
                durationView.setText("");
                startDate = "";
                endDate = "";
                tagEdit.setText("");
                tripTypeEdit.setText("");
                newDestinations.clear();
                newMembers.clear();
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
            });
            if (getActivity() instanceof ActivityCreateTrip) {
                ((ActivityCreateTrip) getActivity()).showSuccessAndFinish();
            }
        } else
            handler.post(() -> {
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
            });
    }

    /**
     * Checks the fields in a fixed order: destinations, start date, end date, title, budget. It
     * stops at the first failure, shows that error code through ErrorCodePresenter and returns
     * false, so only one error is shown per submit.
     */
    private boolean validateTripForm() {
        if (destinations.size() == 0) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext()).errorCodePresenter();
            presenter.setCode(1020);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder error) {
                    // Field errors come back as spannable text, which is set on the field and
                    // focused so the user lands on the missing value.
                    destinationEdit.setError(error);
                    destinationEdit.requestFocus();
                }

                @Override
                public void onError(String error) {

                }
            });
            presenter.show();
            return false;
        }

        if (startDate.equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext()).errorCodePresenter();
            presenter.setCode(1021);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder error) {
                    startDateView.setError(error);
                    startDateView.requestFocus();
                }

                @Override
                public void onError(String error) {

                }
            });
            presenter.show();
            return false;
        }
        if (endDate.equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext()).errorCodePresenter();
            presenter.setCode(1022);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder error) {
                    endDateView.setError(error);
                    endDateView.requestFocus();
                }

                @Override
                public void onError(String error) {

                }
            });
            presenter.show();
            return false;
        }
        if (tripTitleEdit.getText().toString().equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext()).errorCodePresenter();
            presenter.setCode(1023);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder error) {
                    tripTitleEdit.setError(error);
                    tripTitleEdit.requestFocus();
                }

                @Override
                public void onError(String error) {

                }
            });
            presenter.show();
            return false;
        }
        // Budget has no field to mark, so the error arrives through onError: a red snackbar is
        // shown and the budget dialog opens, and its result returns through onBudgetSet.
        if (budget == 0) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext()).errorCodePresenter();
            presenter.setCode(1024);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder error) {
                }

                @Override
                public void onError(String error) {
                    SnackbarHelper.showSnackbar(createTripLayout, error, getContext().getResources().getColor(R.color.redRUBY_RED));
                    BudgetDialog budgetDialog = new BudgetDialog();
                    budgetDialog.setBudgetListener(FragmentCreateTripNormal.this::onBudgetSet);
                    budgetDialog.showDialog(getActivity(), budget, isEdit, Integer.parseInt(tripId), tripTitleEdit.getText().toString(), getContext());
                }
            });
            presenter.show();
            return false;
        }
        return true;
    }

    /**
     * Returns null when neither fine nor coarse location permission is granted, or when no enabled
     * provider exists. Otherwise it returns the best enabled provider's last known fix, which may
     * be stale or null; it does not wait for a fresh one.
     */
    private Location getCurrentLocation() {
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(new Criteria(), true);
            return provider == null ? null : locationManager.getLastKnownLocation(provider);
        }
    }

    /**
     * Asks the server for a route that starts at the current location (or at the first destination
     * when there is no fix), passes every destination but the last as a waypoint, and ends at the
     * last one. Optimize is false so the user's order is kept.
     */
    private void drawRoute() {
        // The map and the marker list are emptied first because the route polylines and the
        // markers are all redrawn below.
        googleMap.clear();
        markers.clear();
        JSONObject object = new JSONObject();
        JSONObject originObject = new JSONObject();
        JSONObject destinationObject = new JSONObject();
        JSONArray wayponits = new JSONArray();
        try {

            Location location = getCurrentLocation();
            if (location != null) {
                originObject.put("lattitude", location.getLatitude());
                originObject.put("longitude", location.getLongitude());
            } else {
                // Without a fix the first destination is also the origin. onClick calls this only
                // when destinations is not empty, which these index lookups rely on.
                originObject.put("lattitude", destinations.get(0).getLat());
                originObject.put("longitude", destinations.get(0).getLng());
            }
            object.put("origin", originObject);

            destinationObject.put("lattitude", destinations.get(destinations.size() - 1).getLat());
            destinationObject.put("longitude", destinations.get(destinations.size() - 1).getLng());
            object.put("destination", destinationObject);

            // The loop stops one short of the end. With stops A, B, C, the waypoints are A and B
            // and the destination is C; the first stop is a waypoint even when it is also the
            // origin.
            for (int i = 0; i < destinations.size() - 1; i++) {
                JSONObject waypointObject = new JSONObject();
                waypointObject.put("lattitude", destinations.get(i).getLat());
                waypointObject.put("longitude", destinations.get(i).getLng());
                wayponits.put(waypointObject);
            }
            object.put("waypoints", wayponits);
            object.put("optimize", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient.RoutesCallback routesCallback = new TripApiClient.RoutesCallback() {
            @Override
            public <T> void onRoutes(T data, Long distance, String message) {
                // The route arrives as a list of polyline segments. The camera is fitted to the
                // first point of the first segment and the last point of the last one, and each
                // segment is drawn in turn.
                ArrayList<List<LatLng>> lists = (ArrayList<List<LatLng>>) data;
                List<LatLng> lastList = lists.get(lists.size() - 1);
                zoomOut(lists.get(0).get(0), lastList.get(lastList.size() - 1));
                // Integer division truncates: a distance of 12345 shows as "12km".
                String txtDistance = distance / 1000 + "km";
                distanceView.setText(txtDistance);
                for (int i = 0; i < lists.size(); i++)
                    drawPolyline(lists.get(i));
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        if (destinations.size() > 0) {
            TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
            client.setRoutesListener(routesCallback);
            client.setHeaders(headers);
            client.setBody(object);
            client.setTag("getRout");
            client.getRoute();
            // Markers are re-added right after the request is sent. addMarker pans to each stop,
            // and zoomOut in the callback then frames the whole route.
            for (Zone z : destinations)
                addMarker(new LatLng(z.getLat(), z.getLng()), z.getName());
        } else
            SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getResources().getString(R.string.noDestination), 0);
    }

    /**
     * The recommend strip uses the same destinations list as the destination adapter, so the two
     * always show the same stops.
     */
    private void setupRecommendAdapter() {
        recommendAdapter = new DestinationAdapter(getContext(), destinations);
        recommendAdapter.setListener(this);
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        recommendLayoutManager.setReverseLayout(true);
        recommendRecycler.setLayoutManager(recommendLayoutManager);
        recommendRecycler.setAdapter(recommendAdapter);
    }

    /**
     * Member chips use a horizontal, reversed list, and the adapter's clicks come back through
     * onItemClick.
     */
    private void setupMemberAdapter() {
        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        memberLayoutManager.setReverseLayout(true);
        memberRecycler.setLayoutManager(memberLayoutManager);
        memberAdapter = new TripMemberAdapter3(getContext(), members);
        memberAdapter.setListener(this);
        memberRecycler.setAdapter(memberAdapter);
    }

    /**
     * recycler view configuration for selected trip types adapter
     */
    private void setupTripTypeAdapter() {
        tripTypeAdapter = new TripTypeAdapter(getContext(), selectedTripTypes);
        tripTypeAdapter.setOnItemClickListener(this);
        LinearLayoutManager placeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        placeLayoutManager.setReverseLayout(true);
        tripTypeRecycler.setLayoutManager(placeLayoutManager);
        tripTypeRecycler.setAdapter(tripTypeAdapter);
    }

    /**
     * recycler view configuration for selected destination adapter
     */
    private void setupDestinationAdapter() {
        LinearLayoutManager placeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        placeLayoutManager.setReverseLayout(true);
        destinationRecycler.setLayoutManager(placeLayoutManager);
        destinationAdapter = new DestinationAdapter2(getContext(), destinations);
        destinationAdapter.setOnItemClickListener(this);
        destinationAdapter.setDragStartListener(this);
        destinationAdapter.setDataChangedListener(this);
        // This vertical manager replaces the horizontal one set above, so the destination list
        // that users reorder scrolls vertically.
        destinationRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        destinationRecycler.setAdapter(destinationAdapter);
        // SwipeDeleteCallback works on the destination adapter. The same ItemTouchHelper receives
        // drags started in onViewHolderBound, and the adapter reports a finished reorder through
        // onComplete.
        SwipeDeleteCallback simpleItemTouchCallback = new SwipeDeleteCallback(destinationAdapter);
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(destinationRecycler);

    }

    private void setupWeatherAdapter() {
        // The weather adapter shows weatherItems, which getLocationWeather and onItemClick refill
        // from the chosen destination's forecast.
        weatherAdapter = new WeatherAdapter(getContext(), weatherItems);
        LinearLayoutManager weatherLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        weatherLayoutManager.setReverseLayout(true);
        weatherRecycler.setLayoutManager(weatherLayoutManager);
        weatherRecycler.setAdapter(weatherAdapter);
    }

    // labels the destinations A, B, C, ... in list order
    private void reindexDestinations() {
        // Code 65 is 'A', so positions 0, 1, 2 get A, B, C. A 27th stop would get '[', the
        // character after 'Z'.
        for (int i = 0, index = 65; i < destinations.size(); i++, index++) {
            destinations.get(i).setIndex((char) index);
        }
        destinationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing updates here stops onLocationChanged from firing after the fragment has left
        // its activity.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        locationRequested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // "param1" carries the trip id; "param2" is read and its value discarded.
            tripId = getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // dbFileHelper supplies the directory of the trip.sqlite file that removeMember uses.
        dbFileHelper = new StorageHelper(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCTWallet:
                // The budget dialog receives the current amount and the parsed trip id, and its
                // result comes back through onBudgetSet.
                BudgetDialog budgetDialog = new BudgetDialog();
                budgetDialog.setBudgetListener(this);
                budgetDialog.showDialog(getActivity(), budget, isEdit, Integer.parseInt(tripId), tripTitleEdit.getText().toString(), getContext());
                break;
            case R.id.btnCTCheckList:
                // The checklist activity receives the members and checklists as JSON. Its result
                // (code 2000) replaces checkLists in onActivityResult.
                Intent checkListIntent = new Intent(getActivity(), ActivityChecklist_dep.class);
                Gson gson = new Gson();
                checkListIntent.putExtra("USERS", gson.toJson(members));
                checkListIntent.putExtra("CHECKLIST_DATA", gson.toJson(checkLists));
                checkListIntent.putExtra("TRIPID", tripId);
                startActivityForResult(checkListIntent, 2000);
                break;
            case R.id.btnCreateTrip:
                if (canSubmit) {
                    progressBar.setVisibility(View.VISIBLE);
                    // With nothing to send for checklists or members, the matching done flag is
                    // set now. Otherwise no thread would ever report it and onThread could never
                    // finish the trip. Each submit sets them afresh, so a refused one leaves none set
                    // for lists filled later.
                    checkListThreadDone = checkLists.size() == 0;
                    memberThreadDone = members.size() == 0;
                    canSubmit = false;
                    // "0" creates a new trip; any other id updates that trip. Both paths restore
                    // canSubmit and hide the spinner when validation fails.
                    if (tripId.equals("0")) {
                        if (validateTripForm())
                            sendCreateTrip();
                        else {
                            canSubmit = true;
                            progressBar.setVisibility(View.GONE);
                        }
                    } else
                    {
                        if(validateTripForm())
                            updateTrip(tripId);
                        else {
                            canSubmit = true;
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.edtCTStartDate:
                showStartDatePicker(startDateView);
                break;
            case R.id.edtCTEndDate:
                // The end picker is seeded from the start view's displayed Persian "y/m/d" text,
                // which showEndDatePicker splits on "/".
                if (!startDateView.getText().equals("")) {
                    showEndDatePicker(endDateView, startDateView.getText().toString());
                }
                break;
            case R.id.btnCTAddDestination:
                // With search text, the search needs a location. It tries the best provider's last
                // fix, then a GPS fix no older than two minutes (2*60*1000 = 120000 ms), and
                // otherwise registers GPS and network updates and waits for onLocationChanged.
                if (!destinationEmpty) {
                    KeyboardHelper.hideKeyboard(getActivity());
                    addDestinationButton.animate().scaleX(0f).scaleY(0f).setDuration(250).start();
                    // The progress indicator scales in after a 250 ms delay, when the add button
                    // has finished shrinking; the search callbacks shrink it again.
                    destinationProgress.animate().scaleX(1f).scaleY(1f).setDuration(250).setStartDelay(250).start();
                    lastLocation=getCurrentLocation();
                    if (lastLocation!=null)
                    {
                        searchPlaces(destinationEdit.getText().toString(), lastLocation);
                    }
                    else {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Location loc = locationManager.getLastKnownLocation("gps");
                        if (loc != null && loc.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
                            searchPlaces(destinationEdit.getText().toString(), loc);
                        } else {
                            this.locationRequested=true;
                            locationManager.requestLocationUpdates("gps", 0, 0, this);
                            locationManager.requestLocationUpdates("network", 0, 0, this);
                        }
                    }

                } else {
                    // An empty field opens the map picker, and its "lat,lng" result (code 4000) is
                    // added in onActivityResult.
                    Intent intent = new Intent(getActivity(), ActivitySelectMap.class);
                    startActivityForResult(intent, 4000);
                }
                break;
            case R.id.btnAddTripMember:
                Intent addMemberIntent = new Intent(getActivity(), ActivityFriends.class);
                Gson gson1 = new Gson();
                // The profiles of current members are passed so the friends screen can show them
                // as selected; result 3000 replaces members.
                ArrayList<Profile> selectedUsers = new ArrayList<>();
                for (int j = 0; j < members.size(); j++)
                    selectedUsers.add(members.get(j).getUser());
                addMemberIntent.putExtra("SELECTED_USER", gson1.toJson(selectedUsers));
                startActivityForResult(addMemberIntent, 3000);
                break;
            case R.id.btnCTTripType:
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.setOnMenuItemClickListener(this);

                // Only types not already selected are listed. Each item keeps the type id as its
                // item id and order i+1 even when earlier types are skipped, so onMenuItemClick
                // can map order 3 back to tripTypes.get(2).
                for (int i = 0; i < tripTypes.size(); i++) {
                    if (selectedTripTypes.size() > 0) {
                        boolean hasSelected = false;
                        for (int k = 0; k < selectedTripTypes.size(); k++)
                            if (tripTypes.get(i).getId() == selectedTripTypes.get(k).getId())
                                hasSelected = true;
                        if (!hasSelected)
                            popup.getMenu().add(1, tripTypes.get(i).getId(), i + 1, tripTypes.get(i).getName());
                    } else {
                        popup.getMenu().add(1, tripTypes.get(i).getId(), i + 1, tripTypes.get(i).getName());
                    }
                }
                // The "other" item has id 0, which onMenuItemClick treats as free-text entry. Its
                // order is one past the list, so it is never used as an index.
                popup.getMenu().add(1, 0, tripTypes.size() + 1, getContext().getResources().getString(R.string.other));
                Menu menu = popup.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem mi = menu.getItem(i);
                    styleMenuItem(mi);
                }
                popup.show();
                break;
            case R.id.txtDrawRoute:
                if (destinations.size() > 0) {
                    drawRoute();
                } else
                    SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getResources().getString(R.string.noDestination), 0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views left in the container are removed before inflating this layout.
        if (container != null)
            container.removeAllViews();

        View rootView = inflater.inflate(R.layout.fragment_create_trip_normal, container, false);
        initViews(rootView);
        KeyboardHelper.hideKeyboard(getActivity());

        // The map is set up only when all three permissions are granted. Otherwise mapView is
        // never created and googleMap stays null, and the form works without a map.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            mapView = rootView.findViewById(R.id.map);
                            // The MapView lifecycle is driven by hand here: onCreate with the
                            // saved state, then onResume, then getMapAsync, which calls
                            // onMapReady.
                            mapView.onCreate(savedInstanceState);
                            mapView.onResume();
                            mapView.getMapAsync(FragmentCreateTripNormal.this::onMapReady);

                            try {
                                MapsInitializer.initialize(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .check();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * One callback serves the destination, member and trip-type lists, and the clicked view's id
     * picks the action. position is the adapter position at click time.
     */
    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {
            case R.id.btnDestinationCancel:
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                dialog.setConfirmText(getResources().getString(R.string.yes));
                dialog.setCancelText(getResources().getString(R.string.no));
                dialog.setTitleText(getResources().getString(R.string.removePlace));
                dialog.setConfirmClickListener(sweetAlertDialog -> {
                    // For a saved trip the destination is also removed on the server by its place
                    // id; for a new trip it is removed only from the local list.
                    if (tripId!=null && !tripId.equals("") && !tripId.equals("0")) {
                        removeDestination(destinations.get(position).getId());
                    }
                    destinations.remove(position);
                    destinationAdapter.notifyItemRemoved(position);
                    // Both adapters are notified because they share destinations. Markers are
                    // rebuilt afterwards so each remaining stop keeps one marker.
                    recommendAdapter.notifyItemRemoved(position);
                    // Markers are rebuilt from the remaining destinations so each one keeps its own
                    // marker.
                    for (Marker m : markers)
                        m.remove();
                    markers.clear();
                    if (googleMap != null)
                        for (Zone z : destinations)
                            markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(z.getLat(), z.getLng())).title(z.getName())));

                    if (destinations.size() > 0) {
                        // The weather panel switches to the new first stop's forecast, or is
                        // emptied when no stops remain.
                        if (destinations.get(0).getWeather() != null)
                            if (weatherItems != null) {
                                weatherItems.clear();
                                weatherItems.addAll(destinations.get(0).getWeather());
                                weatherAdapter.notifyDataSetChanged();
                            }
                    } else {
                        if (weatherItems != null) {
                            weatherItems.clear();
                            weatherAdapter.notifyDataSetChanged();
                        }
                    }
                    // Removing B from A, B, C relabels C as B, so priorities sent later stay
                    // continuous.
                    reindexDestinations();
                    if(destinations.size()==0)
                        routingLayout.setVisibility(View.GONE);
                    dialog.dismissWithAnimation();
                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.btnTripMemberCancel:
                if (tripId != null && !tripId.equals("0")) {
                    // In edit mode the owner cannot be removed. Other members are removed from the
                    // server and from the local trip_member table through removeMember before
                    // leaving the list.
                    if (!members.get(position).isOwner()) {
                        SweetAlertDialog dialog2 = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        dialog2.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        dialog2.setConfirmText(getResources().getString(R.string.yes));
                        dialog2.setCancelText(getResources().getString(R.string.no));
                        dialog2.setTitleText(getResources().getString(R.string.removeFriend));
                        dialog2.setConfirmClickListener(sweetAlertDialog -> {
                            removeMember(members.get(position).getMemberId());
                            members.remove(position);
                            memberAdapter.notifyItemRemoved(position);
                            dialog2.dismissWithAnimation();
                        });
                        dialog2.setCancelable(true);
                        dialog2.show();
                    } else
                        SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.OwnerCanNotDelete), 0);
                } else {
                    // In create mode nothing exists on the server yet, so the member is only
                    // dropped from the local list.
                    SweetAlertDialog dialog2 = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                    dialog2.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                    dialog2.setConfirmText(getResources().getString(R.string.yes));
                    dialog2.setCancelText(getResources().getString(R.string.no));
                    dialog2.setTitleText(getResources().getString(R.string.removeFriend));
                    dialog2.setConfirmClickListener(sweetAlertDialog -> {
                        members.remove(position);
                        memberAdapter.notifyItemRemoved(position);
                        dialog2.dismissWithAnimation();
                    });
                    dialog2.setCancelable(true);
                    dialog2.show();
                }
                break;

            case R.id.btnTripTypeCancel:
                selectedTripTypes.remove(position);
                tripTypeAdapter.notifyItemRemoved(position);
                break;
            // Tapping a stop shows its stored forecast and name, moves the camera there and marks
            // it as the only selected stop.
            case R.id.destinationLayout:
            case R.id.txtPlaceName:
                if (destinations.get(position).getWeather() != null)
                    if (weatherItems != null) {
                        weatherItems.clear();
                        weatherItems.addAll(destinations.get(position).getWeather());
                        weatherAdapter.notifyDataSetChanged();
                        weatherRecycler.scrollToPosition(0);
                    }

                currentLocationView.setText(destinations.get(position).getName());

                // A Location built here only carries the stop's coordinates to moveCameraTo, which
                // skips its own fallback when given a non-null value.
                Location location = new Location("");
                location.setLatitude(destinations.get(position).getLat());
                location.setLongitude(destinations.get(position).getLng());
                moveCameraTo(location);
                for (int i = 0; i < destinations.size(); i++)
                    destinations.get(i).setSelected(false);

                destinations.get(position).setSelected(true);
                recommendAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Posts the edited trip to placeTripId. On success it adds newMembers on a thread, or finishes
     * and syncs checklists right away when there are none. A place thread then updates saved stops
     * and adds unsaved ones, all reporting to onThread.
     */
    private void updateTrip(String placeTripId) {
        String title = tripTitleEdit.getText().toString();
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                if (newMembers.size() > 0) {
                    ListenerThread memberThread = new ListenerThread() {
                        @Override
                        public void doWork() {
                            // Only members picked during this edit are posted; members loaded with
                            // the trip are not resent.
                            for (int i = 0; i < newMembers.size(); i++)
                                addMember(newMembers.get(i), Integer.parseInt(placeTripId));
                            if (newMembers.size() == 0) {
                                memberThreadDone = true;
                                finishCreateTrip();
                            }
                        }
                    };
                    memberThread.addListener(FragmentCreateTripNormal.this);
                    memberThread.setName("memberThread");
                    memberThread.start();
                } else {
                    // With no new members the flag is set and finishCreateTrip runs at once. In
                    // edit mode that call only hides the spinner and re-enables submit.
                    memberThreadDone = true;
                    finishCreateTrip();
                    syncChecklistMembers(Integer.parseInt(placeTripId));
                }
                ListenerThread placeThread = new ListenerThread() {
                    @Override
                    public void doWork() {
                        if (destinations.size() > 0) {
                            for (int i = 0; i < destinations.size(); i++) {
                                // Saved stops get their new priority; unsaved ones are linked to
                                // the trip. The index letters from reindexDestinations become
                                // 1-based priorities: 'A' (65) gives 1 and 'C' (67) gives 3.
                                if (destinations.get(i).isSaved())
                                    updatePlace(destinations.get(i), destinations.get(i).getIndex() - 65 + 1, Integer.parseInt(placeTripId));
                                else
                                    addPlaceToTrip(destinations.get(i), destinations.get(i).getIndex() - 65 + 1, Integer.parseInt(placeTripId));
                            }
                        } else {
                            // An empty destination list marks the place work done here instead of
                            // relying on the thread report.
                            placeThreadDone = true;
                            finishCreateTrip();
                        }
                    }
                };
                placeThread.addListener(FragmentCreateTripNormal.this);
                placeThread.setName("placeThread");
                placeThread.start();
                // The success snackbar appears only when hosted by ActivityEditTrip.
                if (getActivity() instanceof ActivityEditTrip) {
                    SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.tripUpdateSuccess), 0);
                }
            }

            @Override
            public void onFail(String errorResponse) {
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
            }
        };
        JSONObject object = new JSONObject();
        try {
            JSONArray typesArray = new JSONArray();
            StringBuilder typeText = new StringBuilder();
            for (int i = 0; i < selectedTripTypes.size(); i++) {
                if (selectedTripTypes.get(i).getId() != 0)
                    typesArray.put(selectedTripTypes.get(i).getId());
                else
                    typeText.append(selectedTripTypes.get(i).getName()).append(",");
            }
            object.put("travel_type", typesArray);
            object.put("name", title);
            object.put("plan_start_time", startDate);
            // fillTrip copies the server's end date as text, and a missing one arrives as the word
            // "null". In that case the start date is sent as the planned end.
            if (!endDate.equals("null"))

                object.put("plan_end_time", endDate);
            else
                object.put("plan_end_time", startDate);

            object.put("budget", budget);
            object.put("tags", typeText.toString());
            object.put("description",descEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(object);
        client.setCallback(responseCallback);
        client.setHeaders(authHeaders);
        client.setTargetId(placeTripId);
        client.setTag("createTrip");
        client.updateStatus();
    }

    /**
     * Draws one route segment as a 10-pixel geodesic line in the accent color.
     */
    private void drawPolyline(List<LatLng> list) {
        PolylineOptions polyLines = new PolylineOptions();
        polyLines.width(10.0F);
        polyLines.color(getResources().getColor(R.color.colorAccent));
        polyLines.geodesic(true);
        for (int j = 0; j < list.size(); j++)
            polyLines.add(list.get(j));
        googleMap.addPolyline(polyLines);
    }

    /**
     * Fits the camera to the box spanned by the two points, with 50 pixels of padding.
     */
    private void zoomOut(LatLng start, LatLng end) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);

        googleMap.animateCamera(cu);

    }

    /**
     * Links an existing server place to the trip as a "Dest" stop with the given priority. The
     * place id comes from createPlace's response, and the outcome of this request is ignored.
     */
    private void addPlaceToTrip(Zone place, int index, int tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("mode", "Dest");
            object.put("place", place.getId());
            object.put("travel", tripId);
            object.put("priority", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(object);
        client.setCallback(responseCallback);
        client.setHeaders(authHeaders);
        client.setTag("add places");
        client.setTargetId(String.valueOf(tripId));
        client.addTripPlace();
    }

    /**
     * Resends a saved stop's place, trip and priority, keeping its own mode. No callback is
     * attached, so the result is not observed.
     */
    private void updatePlace(Zone place, int index, int tripId) {
        JSONObject object = new JSONObject();
        try {
            object.put("place", place.getId());
            object.put("travel", tripId);
            object.put("priority", index);
            object.put("mode", place.getMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(getContext());
        client.setHeaders(authHeaders);
        client.setBody(object);
        client.setTag("UpdateLocations");
        client.updateLocations();
    }

    /**
     * Posts one checklist item to the trip. Its member field must already hold a member id, which
     * syncChecklistMembers sets before calling this.
     */
    private void addCheckList(Candidate candidate, int tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };
        JSONObject object = new JSONObject();

        try {
            object.put("item", candidate.getItem());
            object.put("status", candidate.getStatus());
            object.put("description", "");
            object.put("member", candidate.getMember());
            object.put("ctype", candidate.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(object);
        client.setCallback(responseCallback);
        client.setTargetId(String.valueOf(tripId));
        client.setHeaders(authHeaders);
        client.setTag("add CheckList");
        client.addCheckList();
    }

    private void loadCheckLists(String tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {

            @Override
            public <T> void onResponse(T data, String message) {
                // This local list shadows the field, hence the qualified name on the next line.
                // Server items are appended to whatever the field already holds.
                ArrayList<Candidate> checkLists = (ArrayList<Candidate>) data;
                FragmentCreateTripNormal.this.checkLists.addAll(checkLists);
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient client = new TripApiClient(getContext());
        client.setHeaders(headers);
        client.setCallback(responseCallback);
        client.setTargetId(tripId);
        client.setTag("getCheckLists");
        client.getCheckLists();
    }

    /**
     * Adds one friend to the trip. Each parsed response raises memberSavedCount; when it reaches
     * the size of the list for the current mode, checklist sync starts. For example, with three
     * members the third response starts it.
     */
    private void addMember(Profile user, int tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    int id = object.getInt("userID");
                    int memberId = object.getInt("memberID");
                    memberSavedCount++;
                    if (!isEdit) {
                        if (memberSavedCount == members.size())
                            syncChecklistMembers(createdTripId);
                    } else {
                        if (memberSavedCount == newMembers.size())
                            syncChecklistMembers(tripId);
                    }
                    // Each successful response sets the flag, and the thread report in onThread
                    // sets it too. A response that fails to parse does not count.
                    memberThreadDone = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorResponse) {

            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("friend_id", user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(object);
        client.setCallback(responseCallback);
        client.setTargetId(String.valueOf(tripId));
        client.setHeaders(authHeaders);
        client.setTag("add MEMBER");
        client.addMember();
    }

    /**
     * Creates a server place for a new stop and writes the returned id, parsed from the response
     * text, into destinations at index. The write is by position, so whichever stop sits at that
     * index when the response arrives gets the id.
     */
    private void createPlace(Zone place, int index) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                String placeId = data.toString();
                destinations.get(index).setId(Integer.parseInt(placeId));
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };

        JSONObject object = new JSONObject();
        try {
            object.put("title", place.getName());
            object.put("description", place.getName());
            object.put("lat", place.getLat());
            object.put("lng", place.getLng());
            object.put("creator", App.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setBody(object);
        client.setCallback(responseCallback);
        client.setHeaders(authHeaders);
        client.setTag("add places");
        client.addPlace();
    }

    /**
     * Checks the permissions again before using the map. On success it keeps the map, applies the
     * raw style, turns on the my-location layer, registers the long-press handler and centers on
     * the current position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            FragmentCreateTripNormal.this.googleMap = googleMap;
                            FragmentCreateTripNormal.this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(Objects.requireNonNull(getContext()), R.raw.map_style));
                            FragmentCreateTripNormal.this.googleMap.setMyLocationEnabled(true);
                            FragmentCreateTripNormal.this.googleMap.setOnMapLongClickListener((GoogleMap.OnMapLongClickListener) FragmentCreateTripNormal.this::onMapLongClick);
                            // Passing null makes moveCameraTo fall back to getCurrentLocation;
                            // with no fix the camera stays where it is.
                            moveCameraTo((Location) null);
                        }
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .check();
    }

    private void showStartDatePicker(View v) {
        ir.hamsaa.persiandatepicker.util.PersianCalendar persianCalendar2 = new ir.hamsaa.persiandatepicker.util.PersianCalendar();
        persianCalendar2.setPersianDate(-1, 2, 5);

        ir.hamsaa.persiandatepicker.PersianDatePickerDialog datePicker = new ir.hamsaa.persiandatepicker.PersianDatePickerDialog(getContext());
        datePicker.setPositiveButtonString(getResources().getString(R.string.ok));
        datePicker.setNegativeButton(getResources().getString(R.string.cancel));
        datePicker.setTodayButton(getResources().getString(R.string.today));
        datePicker.setTodayButtonVisible(true);
        datePicker.setShowInBottomSheet(true);
        datePicker.setMinYear(Color.WHITE);
        datePicker.setInitDate(persianCalendar2);
        datePicker.setActionTextColor(Color.GRAY);
        datePicker.setTypeFace(App.typeface);
        datePicker.setListener(new ir.hamsaa.persiandatepicker.Listener() {
            @Override
            public void onDateSelected(ir.hamsaa.persiandatepicker.util.PersianCalendar persianCalendar) {
                // The picked Persian date is shown as is, while DateFormatter converts it to
                // Gregorian for storage and for daysBetween.
                String viewDate = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
                DateFormatter dateFormatter = new DateFormatter();
                dateFormatter.fromPersian(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                String storeDate = dateFormatter.getYear() + "/" + dateFormatter.getMonth() + "/" + dateFormatter.getDay();
                persianCalendar2.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                if (v.getId() == R.id.edtCTStartDate) {
                    startDate = storeDate;
                    startDateView.setText(viewDate);
                }
                // The duration is daysBetween(end, start) + 1, so an end three days after the
                // start shows 4 days and equal dates show 1. A result below 1 clears endDate and
                // shows a wrong-date message.
                if (!startDate.equals("") && !endDate.equals("")) {
                    String duration = (int) daysBetween(endDate, startDate) + 1 + " " + getResources().getString(R.string.day);
                    int days = (int) daysBetween(endDate, startDate) + 1;
                    if (days > 0) {
                        durationView.setText(duration);
                        for (int i = 0; i < destinations.size(); i++)
                            getLocationWeather(i, startDate, endDate);
                    } else {
                        SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.wrongCreateTripDate), 0);
                        endDate = "";
                    }
                    // Weather is requested for every stop with the current dates, including after
                    // endDate has been cleared.
                    for (int i = 0; i < destinations.size(); i++)
                        getLocationWeather(i, startDate, endDate);
                }
            }

            @Override
            public void onDismissed() {
                // Dismissing the picker clears a date already chosen for the view it was opened
                // from.
                if (v.getId() == R.id.edtCTStartDate) {
                    if (!startDate.equals("")) {
                        startDate = "";
                        startDateView.setText("");
                    }
                }
                if (v.getId() == R.id.edtCTEndDate) {
                    if (!endDate.equals("")) {
                        endDate = "";
                        endDateView.setText("");
                    }
                }
            }
        });
        datePicker.show();

    }

    // whole days between two yyyy/MM/dd dates
    private float daysBetween(String str1, String str2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = null;
        Date date2 = null;

        long milliDifference = 0;
        try {
            date1 = sdf.parse(str1);
            date2 = sdf.parse(str2);
            milliDifference = date1.getTime() - date2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The millisecond difference is divided by 86,400,000 with long division, so partial days
        // are dropped: 36 hours gives 1. A parse failure leaves the difference at 0.
        return (milliDifference / (1000 * 86400));
    }

    /**
     * Animates to zoom 14 on the given location, or on the last known one when given null. It does
     * nothing when neither is available.
     */
    public void moveCameraTo(Location location) {
        if (location == null)
            location = getCurrentLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            currentLatLng = new LatLng(latitude, longitude);
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(currentLatLng);
            builder.zoom(14f);
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(builder.build());
            googleMap.animateCamera(cu);
        }
    }

    private void loadTripTypes(ArrayList<Tag> oldTypes) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                // The list is replaced with the server's types. If earlier types are given, the
                // fresh Tag objects with matching ids are selected, so the selection holds the
                // same objects the popup lists.
                tripTypes = (ArrayList<Tag>) data;
                if (tripId != null)
                    if (oldTypes != null)
                        for (Tag oldType : oldTypes)
                            for (Tag newType : tripTypes)
                                if (newType.getId() == oldType.getId()) {
                                    selectedTripTypes.add(newType);
                                    tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
                                }
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setCallback(responseCallback);
        client.setHeaders(authHeaders);
        client.setTag("getTripTypes");
        client.getTripTypes();
    }

    /**
     * Applies the app font and gray color to a popup menu item.
     *
     * @param mi menuItem to be customized
     */
    private void styleMenuItem(MenuItem mi) {
        SpannableString spanString = new SpannableString(mi.getTitle());
        // The span covers the whole title, so every character gets the app font and gray color.
        spanString.setSpan(new FontColorSpan("", App.typeface, Objects.requireNonNull(getContext()).getResources().getColor(R.color.graySPANISH_GRAY)), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(spanString);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Group 1 holds trip types from the type popup and group 2 holds place-search results. In
        // both, the item order minus one indexes the backing list.
        switch (item.getGroupId()) {
            case 1:
                if (item.getItemId() != 0) {
                    tripTypeEdit.setEnabled(false);
                    KeyboardHelper.hideKeyboard(getActivity());
                    tripTypeEdit.setText(item.getTitle());
                    // A known type is added by order: order 2 selects tripTypes.get(1).
                    selectedTripTypes.add(tripTypes.get(item.getOrder() - 1));
                    tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);

                } else {
                    // "Other" enables the field with a Done action and forces the keyboard open;
                    // pressing Done with text adds a Tag with id 0 that is later sent in "tags".
                    tripTypeEdit.setEnabled(true);
                    tripTypeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    tripTypeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    tripTypeEdit.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                    tripTypeEdit.setOnEditorActionListener((v, actionId, event) -> {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!tripTypeEdit.getText().toString().equals("")) {
                                Tag tripType = new Tag();
                                tripType.setName(tripTypeEdit.getText().toString());
                                tripType.setId(0);
                                selectedTripTypes.add(tripType);
                                tripTypeAdapter.notifyItemInserted(selectedTripTypes.size());
                            }
                            tripTypeEdit.setText("");
                            tripTypeEdit.setEnabled(false);
                            KeyboardHelper.hideKeyboard(getActivity());
                            handled = true;
                        }
                        return handled;
                    });
                }
                // The field is emptied after either branch, so the type name set above does not
                // stay in the box.
                tripTypeEdit.setText("");
                break;
            case 2:
                // A chosen result becomes an unsaved stop. It is added to the lists, its weather
                // is requested, a marker is added when the map exists, createPlace fetches its
                // server id, the routing bar is shown and the stops are relabeled.
                Zone newDestination = new Zone();
                newDestination.setLat(searchResults.get(item.getOrder() - 1).getLat());
                newDestination.setLng(searchResults.get(item.getOrder() - 1).getLng());
                newDestination.setName(searchResults.get(item.getOrder() - 1).getName());
                newDestination.setSaved(false);
                destinations.add(newDestination);

                if (tripId != null) {
                    newDestinations.add(newDestination);
                }
                destinationAdapter.notifyItemInserted(destinations.size());
                recommendAdapter.notifyItemInserted(destinations.size());
                destinationEdit.setText("");
                getLocationWeather(destinations.size() - 1, startDate, endDate);
                LatLng latLng = new LatLng(newDestination.getLat(), newDestination.getLng());
                if (googleMap != null) {
                    addMarker(latLng, newDestination.getName());
                }
                createPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
                routingLayout.setVisibility(View.VISIBLE);
                routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
                reindexDestinations();
                break;
        }
        return false;
    }

    /**
     * Asks PlaceApi to remove the place from this trip; the callbacks are empty, so failures go
     * unnoticed.
     */
    private void removeDestination(int placeId) {
        PlaceApi.PlaceListener listener = new PlaceApi.PlaceListener() {
            @Override
            public <T> void onResult(T data) {
            }

            @Override
            public void onError(String errorResponse) {

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        PlaceApi api = new PlaceApi(getContext());
        api.setTripId(tripId);
        api.setListener(listener);
        api.setHeaders(headers);
        api.setToken("removeDestination");
        api.setPlaceId(String.valueOf(placeId));
        api.removePlace();
    }

    private void removeMember(int memberId) {
        // Creates the trip_member table if it is missing before the request, so the deletes in the
        // callbacks have a table to act on.
        SqliteHelper table = new SqliteHelper();
        table.setDbPath(dbFileHelper.getDirectory().getAbsolutePath());
        table.setDbName("trip.sqlite");
        table.setSql(FragmentCreateTrip.CREATE_TRIP_MEMBER_TABLE);
        table.createTable();
        TripApiClient.ResponseCallback userCallback = new TripApiClient.ResponseCallback() {

            @Override
            public <T> void onResponse(T data, String message) {
                SqliteHelper sqlite = new SqliteHelper();
                sqlite.setDbPath(dbFileHelper.getDirectory().getAbsolutePath());
                sqlite.setDbName("trip.sqlite");
                // The local row is deleted on success and on failure alike, so the device copy
                // drops the member whatever the server answers.
                sqlite.setSql("DELETE FROM trip_member WHERE trip_id=" + tripId + " AND member_id=" + memberId);
                sqlite.delete();
            }

            @Override
            public void onFail(String errorResponse) {
                SqliteHelper sqlite = new SqliteHelper();
                sqlite.setDbPath(dbFileHelper.getDirectory().getAbsolutePath());
                sqlite.setDbName("trip.sqlite");
                sqlite.setSql("DELETE FROM trip_member WHERE trip_id=" + tripId + " AND member_id=" + memberId);
                sqlite.delete();
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient client = new TripApiClient(getContext());
        client.setTargetId(tripId);
        client.setHeaders(headers);
        client.setCallback(userCallback);
        client.setTag("removeDestination");
        client.setMemberId(String.valueOf(memberId));
        client.removeMember();
    }

    /**
     * Fetches the trip to get its assignments with member ids. A worker thread then rewrites each
     * checklist item's member from user id to member id and posts items whose id is -1. Either
     * path ends by reporting checklist completion.
     */
    private void syncChecklistMembers(int tripId) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                ArrayList<Itinerary.Assignment> assignments = ((Itinerary) data).getAssignments();
                ListenerThread checkListThread = new ListenerThread() {
                    @Override
                    public void doWork() {
                        for (int i = 0; i < checkLists.size(); i++) {
                            for (int j = 0; j < assignments.size(); j++) {
                                // A match compares the item's stored user id with each
                                // assignment's user id. For example, an item with member 42 gets
                                // the member id of the assignment whose user is 42.
                                if (checkLists.get(i).getMember() == assignments.get(j).getUser().getId()) {
                                    checkLists.get(i).setMember(assignments.get(j).getMemberId());
                                    if (checkLists.get(i).getId() == -1)
                                        addCheckList(checkLists.get(i), tripId);
                                }
                            }
                        }
                        // With no checklists the thread finishes the trip itself. onThread also
                        // receives the thread's name when it ends.
                        if (checkLists.size() == 0) {
                            checkListThreadDone = true;
                            finishCreateTrip();
                        }
                    }
                };
                checkListThread.addListener(FragmentCreateTripNormal.this);
                checkListThread.setName("checkListThread");
                checkListThread.start();
            }

            // A failed trip fetch still marks the checklist work done, so the submit can finish.
            @Override
            public void onFail(String errorResponse) {
                checkListThreadDone = true;
                finishCreateTrip();
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setHeaders(headers);
        client.setTag("GetTrip");
        client.setTargetId(String.valueOf(tripId));
        client.setCallback(callback);
        client.getTrip();
    }

    private void searchPlaces(String text, Location location) {
        // The popup is anchored to the add button, and each result uses group 2 with order i+1,
        // which onMenuItemClick maps back into searchResults.
        PopupMenu popup = new PopupMenu(getContext(), addDestinationButton);
        popup.setOnMenuItemClickListener(this);
        TripApiClient.ResponseCallback placesCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                destinationProgress.animate().scaleX(0f).scaleY(0f).setDuration(250).start();
                searchResults = (ArrayList<Place2>) data;
                for (int i = 0; i < searchResults.size(); i++)
                    popup.getMenu().add(2, searchResults.get(i).getId(), i + 1, searchResults.get(i).getTitle());
                Menu menu = popup.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem mi = menu.getItem(i);
                    styleMenuItem(mi);
                }
                popup.show();
            }

            @Override
            public void onFail(String errorResponse) {
                destinationProgress.animate().scaleX(0f).scaleY(0f).setDuration(250).start();
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        JSONObject object = new JSONObject();
        headers.put(App.tokenKey, App.getToken());
        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put("lattitude", location.getLatitude());
            locationObject.put("longitude", location.getLongitude());
            object.put("text", text);
            object.put("location", locationObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty text sends no request, so no popup appears.
        if (!text.equals("")) {
            TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
            client.setCallback(placesCallback);
            client.setHeaders(headers);
            client.setBody(object);
            client.setTag("GetPlacesFromService");
            client.getPlaces();
        }
    }

    /**
     * Opens at the start date's displayed Persian date, limited to years 1300 to 1420, and cannot
     * be cancelled by tapping outside. The chosen end is stored in Gregorian form like the start
     * date.
     */
    private void showEndDatePicker(View v, String startText) {
        if (!startText.equals("")) {
            ir.hamsaa.persiandatepicker.util.PersianCalendar initDate = new ir.hamsaa.persiandatepicker.util.PersianCalendar();
            String[] parts = startText.split("/");
            initDate.setPersianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            ir.hamsaa.persiandatepicker.PersianDatePickerDialog datePicker = new ir.hamsaa.persiandatepicker.PersianDatePickerDialog(getContext());
            datePicker.setPositiveButtonString("\u0628\u0627\u0634\u0647");
            datePicker.setNegativeButton("\u0628\u06cc\u062e\u06cc\u0627\u0644");
            datePicker.setTodayButton("\u0627\u0645\u0631\u0648\u0632");
            datePicker.setTodayButtonVisible(true);
            datePicker.setMinYear(1300);
            datePicker.setMaxYear(1420);
            datePicker.setActionTextColor(Color.GRAY);
            datePicker.setShowInBottomSheet(true);
            datePicker.setTypeFace(App.typeface);
            datePicker.setInitDate(initDate);
            datePicker.setCancelable(false);
            datePicker.setListener(new ir.hamsaa.persiandatepicker.Listener() {
                @Override
                public void onDateSelected(ir.hamsaa.persiandatepicker.util.PersianCalendar persianCalendar) {
                    if (v.getId() == R.id.edtCTEndDate) {
                        String viewDate = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
                        DateFormatter dateFormatter = new DateFormatter();
                        dateFormatter.fromPersian(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        endDate = dateFormatter.getYear() + "/" + dateFormatter.getMonth() + "/" + dateFormatter.getDay();
                        endDateView.setText(viewDate);
                    }
                    // Uses the same duration rule as the start picker. A non-positive span clears
                    // endDate, and the weather is requested again for every stop.
                    if (!startDate.equals("") && !endDate.equals("")) {
                        String duration = (int) daysBetween(endDate, startDate) + 1 + " " + getResources().getString(R.string.day);
                        int days = (int) daysBetween(endDate, startDate) + 1;
                        if (days > 0) {
                            durationView.setText(duration);
                        } else {
                            SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.wrongCreateTripDate), 0);
                            endDate = "";
                        }
                        for (int i = 0; i < destinations.size(); i++)
                            getLocationWeather(i, startDate, endDate);
                    }
                }

                @Override
                public void onDismissed() {
                }
            });
            datePicker.show();
        }
    }

    /**
     * Pans to the point and keeps the marker so onItemClick can remove and rebuild all markers.
     */
    private void addMarker(LatLng latLng, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(title);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        Marker marker = googleMap.addMarker(markerOptions);
        markers.add(marker);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3000 is the friends screen, 2000 the checklist screen and 4000 the map picker,
        // matching the codes started in onClick.
        if (requestCode == 3000)
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Profile>>() {
                }.getType();
                // The old members are cleared before the returned profiles are added. In edit mode
                // each returned profile is also appended to newMembers, which updateTrip posts.
                members.clear();
                memberAdapter.notifyDataSetChanged();
                List<Profile> selected = gson.fromJson(result, type);
                if (selected != null)
                    for (Profile user : selected) {
                        Itinerary.Assignment member = new Itinerary.Assignment();
                        member.setUser(user);
                        members.add(member);
                        memberAdapter.notifyItemInserted(members.size());
                        if (isEdit)
                            newMembers.add(user);
                    }
                memberEdit.setText("");
            }
        if (requestCode == 2000)
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Candidate>>() {
                }.getType();
                // The returned checklist JSON replaces checkLists; a null parse leaves the list
                // empty.
                List<Candidate> selected = gson.fromJson(result, type);
                checkLists.clear();
                if (selected != null)
                    checkLists.addAll(selected);
                SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.checkListSaved), 0);
            }
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns "lat,lng" text, split on the comma into the new stop's
                // coordinates.
                String latLng = data.getStringExtra("result");
                String[] stringLatLng = latLng.split(",");
                Zone place = new Zone();
                place.setLat(Double.parseDouble(stringLatLng[0]));
                place.setLng(Double.parseDouble(stringLatLng[1]));
                place.setName(getContext().getResources().getString(R.string.CustomPlace));
                place.setSaved(false);
                destinations.add(place);

                if (tripId != null) {
                    newDestinations.add(place);
                }
                destinationAdapter.notifyItemInserted(destinations.size());
                recommendAdapter.notifyItemInserted(destinations.size());
                destinationEdit.setText("");
                getLocationWeather(destinations.size() - 1, startDate, endDate);
                LatLng placeLatLng = new LatLng(place.getLat(), place.getLng());
                if (googleMap != null) {
                    addMarker(placeLatLng, place.getName());
                }
                createPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
                routingLayout.setVisibility(View.VISIBLE);
                routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
                reindexDestinations();
            }
        }
    }

    /**
     * Requests the forecast for one stop between the two dates and stores it on that stop. The
     * panel is refilled only when the list has exactly one stop; otherwise onItemClick fills it on
     * selection.
     */
    private void getLocationWeather(int index, String fromDate, String toDate) {
        TripApiClient.ResponseCallback weatherCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                noWeatherView.setVisibility(View.GONE);
                ArrayList<Bounds> responseWeather = (ArrayList<Bounds>) data;
                destinations.get(index).setWeather(responseWeather);
                if (destinations.size() == 1) {
                    weatherItems.clear();
                    ArrayList<Bounds> tempWeatherList = new ArrayList<>();
                    tempWeatherList.addAll(destinations.get(index).getWeather());
                    // Every third forecast entry is kept: nine entries give positions 0, 3 and 6.
                    for (int y = 0; y < tempWeatherList.size(); y = y + 3) {
                        weatherItems.add(tempWeatherList.get(y));
                    }
                    currentLocationView.setText(destinations.get(0).getName());
                    weatherAdapter.notifyDataSetChanged();
                }
                if (weatherItems.size() == 0)
                    noWeatherView.setVisibility(View.VISIBLE);
                else
                    noWeatherView.setVisibility(View.GONE);
                // The first stop is marked selected after any successful response, even when the
                // response was for another stop.
                destinations.get(0).setSelected(true);
                recommendAdapter.notifyItemChanged(0);
            }

            @Override
            public void onFail(String errorResponse) {
                if (weatherItems.size() == 0)
                    noWeatherView.setVisibility(View.VISIBLE);
                else
                    noWeatherView.setVisibility(View.GONE);
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        JSONObject object = new JSONObject();
        JSONObject locationObject = new JSONObject();
        JSONArray locationArray = new JSONArray();
        try {
            object.put("lattitude", destinations.get(index).getLat());
            object.put("longitude", destinations.get(index).getLng());
            locationArray.put(object);
            locationObject.put("start_date", fromDate);
            locationObject.put("end_date", toDate);
            locationObject.put("points", locationArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setCallback(weatherCallback);
        client.setHeaders(headers);
        client.setBody(locationObject);
        client.setTag("GetWeatherFromService");
        client.getWeather();
    }

    @Override
    public void onDone() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onBudgetSet(long amount) {
        budget = amount;
    }

    @Override
    public void onThread(Thread thread) {
        // The switch keys are the names set with setName on each ListenerThread, so a renamed
        // thread would never set its flag.
        switch (thread.getName()) {
            case "placeThread":
                placeThreadDone = true;
                break;
            case "checkListThread":
                checkListThreadDone = true;
                break;
            case "memberThread":
                memberThreadDone = true;
                break;
        }
        // The trip finishes only when all three flags are true; onClick pre-sets the member and
        // checklist flags when those lists are empty.
        if (placeThreadDone && checkListThreadDone && memberThreadDone)
            finishCreateTrip();
    }

    /**
     * Copies a loaded trip into the form. Gregorian dates are stored as is and shown in Persian;
     * an end date of "null" leaves end and duration blank. Members and places are added, and
     * places are sorted and relabeled on each insert.
     */
    private void fillTrip(Itinerary mTour, ArrayList<Itinerary.Assignment> assignments) {
        tripTitleEdit.setText(mTour.getName());
        tagEdit.setText(mTour.getTags());
        descEdit.setText(mTour.getDescription());
        String[] startDateArray = mTour.getStartDate().split("/");
        startDate = mTour.getStartDate();
        endDate = mTour.getEndDate();
        DateFormatter formatter = new DateFormatter();
        formatter.fromGregorian(Integer.parseInt(startDateArray[0]), Integer.parseInt(startDateArray[1]), Integer.parseInt(startDateArray[2]));
        startDateView.setText(formatter.getYear() + "/" + formatter.getMonth() + "/" + formatter.getDay());
        DateFormatter formatter2 = new DateFormatter();
        if (!endDate.equals("null")) {
            String[] endDateArray = endDate.split("/");
            formatter2.fromGregorian(Integer.parseInt(endDateArray[0]), Integer.parseInt(endDateArray[1]), Integer.parseInt(endDateArray[2]));
            endDateView.setText(formatter2.getYear() + "/" + formatter2.getMonth() + "/" + formatter2.getDay());
            String duration = (int) daysBetween(mTour.getEndDate(), mTour.getStartDate()) + 1 + " " + getResources().getString(R.string.day);
            durationView.setText(duration);
        } else {
            endDateView.setText("");
            durationView.setText("");
        }
        budget = mTour.getBudget();
        for (Itinerary.Assignment user : assignments) {
            members.add(user);
            memberAdapter.notifyItemInserted(members.size() - 1);
        }
        // Sorting after each insert keeps destinations in the order defined by Zone's compareTo,
        // and relabeling keeps the letters in line with that order.
        for (Zone place : mTour.getPlaces()) {
            destinations.add(place);
            Collections.sort(destinations);
            recommendAdapter.notifyItemInserted(destinations.size() - 1);
            destinationAdapter.notifyItemInserted(destinations.size() - 1);
            reindexDestinations();
            LatLng placeLatLng = new LatLng(place.getLat(), place.getLng());
            if (googleMap != null)
                addMarker(placeLatLng, place.getName());
            routingLayout.setVisibility(View.VISIBLE);
            routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
        }
        // Forecasts are requested once for every loaded stop after all stops are in the list, so
        // the indexes are stable.
        for (int i = 0; i < destinations.size(); i++)
            getLocationWeather(i, startDate, endDate);
        if (tripId != null && mTour.getTravelTypes() != null) {
            selectedTripTypes.addAll(mTour.getTravelTypes());
            tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
            if (!mTour.getTags().equals("") && !mTour.getTags().equals("null")) {
                // Free-text tags are split on commas and each becomes an id-0 type, so
                // "Beach,Camping" yields two tags; an empty string or "null" adds none.
                String[] newTags = mTour.getTags().split(",");
                for (int j = 0; j < newTags.length; j++) {
                    Tag newTag = new Tag();
                    newTag.setId(0);
                    newTag.setName(newTags[j]);
                    selectedTripTypes.add(newTag);
                    tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
                }
            }
        }
    }

    /**
     * Fetches the trip by id and passes it with its assignments to fillTrip.
     */
    private void loadTrip(int id) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T data, String message) {
                Itinerary tour = (Itinerary) data;
                ArrayList<Itinerary.Assignment> members = tour.getAssignments();
                fillTrip(tour, members);
            }

            @Override
            public void onFail(String errorResponse) {
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient client = new TripApiClient(Objects.requireNonNull(getContext()));
        client.setHeaders(headers);
        client.setTag("GetTrip");
        client.setTargetId(String.valueOf(id));
        client.setCallback(callback);
        client.getTrip();
    }

    @Override
    public void onViewHolderBound(RecyclerView.ViewHolder viewHolder) {
        // The destination adapter calls this to start dragging a row through the shared
        // ItemTouchHelper.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onComplete() {
        // Called after the destination adapter reports a change; the recommend strip is refreshed
        // and the letters are reassigned to match the new order.
        recommendAdapter.notifyDataSetChanged();
        reindexDestinations();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * A long-press adds an unsaved "user point" stop at the pressed spot and follows the same
     * steps as a search result: weather, marker, server place, routing bar and relabeling.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        Zone newDestination = new Zone();
        newDestination.setLat(latLng.latitude);
        newDestination.setLng(latLng.longitude);
        newDestination.setName(getContext().getResources().getString(R.string.userPoint));
        newDestination.setSaved(false);
        destinations.add(newDestination);
        if (tripId != null) {
            newDestinations.add(newDestination);
        }
        destinationAdapter.notifyItemInserted(destinations.size());
        recommendAdapter.notifyItemInserted(destinations.size());
        destinationEdit.setText("");
        getLocationWeather(destinations.size() - 1, startDate, endDate);
        if (googleMap != null) {
            addMarker(latLng, newDestination.getName());
        }
        createPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
        routingLayout.setVisibility(View.VISIBLE);
        routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
        reindexDestinations();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a fix that arrives while a request is pending starts the search. Updates are then
        // removed, so whichever of GPS or network answers first is the one used.
        if(location!=null && locationRequested)
        {
            Toast.makeText(getContext(),"LOC:"+location.getLatitude(),Toast.LENGTH_LONG).show();
            searchPlaces(destinationEdit.getText().toString(), location);
            locationManager.removeUpdates(this);
            locationRequested=false;
        }
        else
            Toast.makeText(getContext(),"LOC: NULL",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

}
