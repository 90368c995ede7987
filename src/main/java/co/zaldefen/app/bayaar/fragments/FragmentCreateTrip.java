/*
 * Builds a screen for creating a new trip or editing an existing one. The user adds destinations
 * from place search, map long presses or a returned coordinate, and picks dates on a Persian
 * calendar, a budget, trip types, members and a checklist; the fragment sends all of it to the
 * server through TripApiClient and PlaceApi. The lists destinations, members, selectedTripTypes,
 * weatherPoints and markers are shared by the adapters, the map and the network callbacks, so
 * changes to them are followed by adapter notifications. On submit, createTrip or saveEditedTrip
 * sends the trip, then worker threads add members and places, and the checklist follows once the
 * member replies are counted. onThread calls finishCreateTrip when the place, member and checklist
 * flags are all set, and some empty-list paths call it directly.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ListenerThread;
import app.chat.SqliteHelper;
import app.chat.listeners.CompleteListener;
import app.chat.listeners.DoneListener;
import app.chat.listeners.FlagProvider;
import app.chat.listeners.ThreadListener;
import app.chat.listeners.ViewHolderListener;
import app.chat.packets.PlaceApi;
import app.chat.packets.PlaceApi.PlaceListener;
import app.chat.packets.TripApiClient;
import app.chat.packets.TripApiClient.ResponseCallback;
import app.chat.packets.TripApiClient.RoutesCallback;
import app.model.Bounds;
import app.model.Candidate;
import app.model.Itinerary;
import app.model.Place2;
import app.model.Profile;
import app.model.Tag;
import app.model.Zone;
import app.ui.adapters.DestinationAdapter;
import app.ui.adapters.DestinationAdapter2;
import app.ui.adapters.TripMemberAdapter3;
import app.ui.adapters.TripTypeAdapter;
import app.ui.adapters.WeatherAdapter;
import app.ui.common.ErrorCodePresenter;
import app.ui.common.PresenterFactory;
import app.ui.common.SwipeDeleteCallback;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityChecklist;
import co.zaldefen.app.bayaar.activities.ActivityCreateTrip;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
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

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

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

/**
 * Implements many listener interfaces so one instance serves as the click, menu, adapter, thread,
 * location and map callback. Several of them, such as onDone, onFocusChange and the provider
 * callbacks, have empty bodies.
 */
public class FragmentCreateTrip extends Fragment implements DestinationAdapter.DestinationItemClickListener, View.OnClickListener, DoneListener, FlagProvider, PopupMenu.OnMenuItemClickListener, TripTypeAdapter.OnItemClickListener, View.OnFocusChangeListener, TripMemberAdapter3.TripMemberItemClickListener, BudgetDialog.OnBudgetSetListener, DestinationAdapter2.OnItemClickListener, ThreadListener, ViewHolderListener, CompleteListener, LocationListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
    /** The local table of the trip's members and their shares, made before a member's row is deleted. */
    static final String CREATE_TRIP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS trip_member (  id INTEGER NOT NULL PRIMARY KEY,  trip_id INTEGER NOT NULL,  member_id INTEGER NOT NULL,  memeber_name TEXT,  share INTEGER  )";


    /**
     * Gives the database directory for the local trip.sqlite file used by removeMember; it is
     * created in onCreate.
     */
    StorageHelper storageHelper;
    private TripTypeAdapter tripTypeAdapter;
    private TripMemberAdapter3 memberAdapter;
    /**
     * Built in setupPlaceAdapter around the place list; onViewHolderBound uses it to start
     * dragging a row.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Both destination adapters wrap the same destinations list, so each insert or removal
     * notifies both of them.
     */
    private DestinationAdapter destinationAdapter;
    private DestinationAdapter2 placeAdapter;
    private WeatherAdapter weatherAdapter;

    private ImageButton tripTypeButton, addDestinationButton, addMemberButton;
    private Button walletButton, checkListButton, createTripButton;
    private TextView drawRouteText, distanceText, noWeatherText;
    private EditText titleEdit, destinationEdit, tagEdit, descEdit, tripTypeEdit, memberEdit;

    private RecyclerView recommendRecycler, tripTypeRecycler, destinationRecycler, memberRecycler, weatherRecycler;
    private ViewGroup routingLayout, createTripLayout;
    private MapView mapView;
    private GoogleMap googleMap;
    private TextView currentLocationText;
    private TextView endDateText, startDateText;
    private ProgressBar progressBar, destinationProgress;


    /**
     * "0" means a new trip and any other value opens that trip for editing; onCreate() replaces this
     * default with the param1 argument.
     */
    private String tripId = "0";
    /**
     * Set by centerOnLocation to the point the camera was last moved to.
     */
    LatLng currentLatLng;
    /**
     * True while the destination text box is empty, and the add-destination button then does
     * nothing. The TextWatcher in initViews keeps it in sync with the box.
     */
    private boolean destinationEmpty = true;

    /**
     * Ordered destinations of the trip. Position i is shown by both adapters, matched by
     * markers.get(i) when the map was ready, and lettered A, B, ... by renumberDestinations. A
     * Zone keeps the latitude in offset and the longitude in size.
     */
    private ArrayList<Zone> destinations = new ArrayList<>();
    /**
     * Every destination added on this screen while tripId is not null; cleared when a new trip is
     * finished.
     */
    private ArrayList<Zone> newDestinations = new ArrayList<>();
    /**
     * Checklist items loaded from the server in edit mode or returned by the checklist screen;
     * fetchCheckListForTrip posts them after a submit.
     */
    private ArrayList<Candidate> checkListItems = new ArrayList<>();
    /**
     * Latest place search results. Their popup items carry order i + 1, so onMenuItemClick reads
     * placeSuggestions.get(order - 1).
     */
    private ArrayList<Place2> placeSuggestions = new ArrayList<>();
    /**
     * All trip types from the server, indexed in onMenuItemClick by popup order minus one.
     */
    private ArrayList<Tag> tripTypes = new ArrayList<>();
    /**
     * Chosen types. A Tag with order 0 is free text typed by the user and is sent in the tags
     * string; any other order goes into the travel_type array.
     */
    private ArrayList<Tag> selectedTripTypes = new ArrayList<>();
    /**
     * Profiles picked while editing that are not yet on the trip. saveEditedTrip joins only these,
     * and countMemberReply clears them after the last reply.
     */
    private ArrayList<Profile> newMembers = new ArrayList<>();
    /**
     * Current members as assignments. In edit mode each carries the server position that
     * removeMember sends.
     */
    private ArrayList<Itinerary.Assignment> members = new ArrayList<>();
    /**
     * Weather entries shown by weatherAdapter, copied from one destination's bounds.
     */
    private ArrayList<Bounds> weatherPoints = new ArrayList<>();

    /**
     * Markers appended as destinations are added. The destination delete removes
     * markers.get(position) only when that index exists.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Zero means no budget has been set, which validateForm rejects.
     */
    private long budget = 0;
    /**
     * Gregorian y/m/d end date sent to the server. It is empty until picked and may hold the text
     * "null" from a loaded trip.
     */
    private String endDate = "";
    /**
     * Holds the auth token header, filled in initViews; several calls build their own map instead.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * True when an existing trip was opened; countMemberReply and the friend picker result branch
     * on it.
     */
    boolean editing = false;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * MapView needs the host's lifecycle forwarded by hand. mapView stays null when permissions
     * were refused in onCreateView, hence the null checks here and in the methods below.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    /**
     * Stops location updates so onLocationChanged cannot fire after destruction, and clears the
     * wait flag.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        waitingForLocation = false;
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }


    /**
     * Handles taps inside the trip type, member and destination lists, chosen by the id of the
     * tapped view. position is the adapter position at tap time and is captured by the confirm
     * lambdas.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.btnTripTypeCancel: {
                // Trip types are dropped with no confirm dialog and no server call.
                selectedTripTypes.remove(position);
                tripTypeAdapter.notifyItemRemoved(position);
            }
            break;
            case R.id.btnTripMemberCancel: {
                // For a saved trip the member is removed on the server and from the local table,
                // and the owner cannot be removed. For a new trip only the list entry is removed.
                if (tripId != null && !tripId.equals("0")) {
                    if (!members.get(position).isOwner()) {
                        SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog2.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        sweetAlertDialog2.setConfirmText(getResources().getString(R.string.yes));
                        sweetAlertDialog2.setCancelText(getResources().getString(R.string.no));
                        sweetAlertDialog2.setTitleText(getResources().getString(R.string.removeFriend));
                        sweetAlertDialog2.setConfirmClickListener(dialog -> {
                            // The assignment's position is the member id passed to the server and
                            // to the local delete.
                            removeMember(members.get(position).getPosition());
                            members.remove(position);
                            memberAdapter.notifyItemRemoved(position);
                            sweetAlertDialog2.dismissWithAnimation();
                        });
                        sweetAlertDialog2.setCancelable(true);
                        sweetAlertDialog2.show();

                    } else {
                        SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.OwnerCanNotDelete), 0);
                    }
                } else {
                    SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog2.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                    sweetAlertDialog2.setConfirmText(getResources().getString(R.string.yes));
                    sweetAlertDialog2.setCancelText(getResources().getString(R.string.no));
                    sweetAlertDialog2.setTitleText(getResources().getString(R.string.removeFriend));
                    sweetAlertDialog2.setConfirmClickListener(dialog -> {
                        members.remove(position);

                        memberAdapter.notifyItemRemoved(position);
                        sweetAlertDialog2.dismissWithAnimation();
                    });
                    sweetAlertDialog2.setCancelable(true);
                    sweetAlertDialog2.show();
                }
            }
            break;
            case R.id.btnDestinationCancel: {

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes));
                sweetAlertDialog.setCancelText(getResources().getString(R.string.no));
                sweetAlertDialog.setTitleText(getResources().getString(R.string.removePlace));
                sweetAlertDialog.setConfirmClickListener(dialog -> {
                    // The server removal is skipped when tripId is null, empty or "0", but the
                    // entry is still dropped locally.
                    if (tripId != null && !tripId.equals("") && !tripId.equals("0")) {
                        removeDestination(destinations.get(position).getIndex());
                    }
                    destinations.remove(position);
                    placeAdapter.notifyItemRemoved(position);
                    destinationAdapter.notifyItemRemoved(position);

                    // markers can be shorter than destinations when the map was not ready as
                    // places were added.
                    if (position < markers.size()) {
                        markers.get(position).remove();
                        markers.remove(position);
                    }
                    // After a removal the weather panel shows the first remaining destination's
                    // full bounds list, or is emptied when none is left.
                    if (destinations.size() > 0) {
                        if (destinations.get(0).getBounds() != null && weatherPoints != null) {
                            weatherPoints.clear();
                            weatherPoints.addAll(destinations.get(0).getBounds());
                            weatherAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (weatherPoints != null) {
                            weatherPoints.clear();
                            weatherAdapter.notifyDataSetChanged();
                        }
                    }
                    // Letters close up over the gap: removing B from A, B, C leaves A, B.
                    renumberDestinations();
                    if (destinations.size() == 0) {
                        routingLayout.setVisibility(View.GONE);
                    }
                    sweetAlertDialog.dismissWithAnimation();

                });
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
            }
            break;

            // Tapping a destination shows all its weather bounds, shows its name, moves the camera
            // to it and marks only that one visible in the recommend list.
            case R.id.destinationLayout:
            case R.id.txtPlaceName: {
                if (destinations.get(position).getBounds() != null && weatherPoints != null) {
                    weatherPoints.clear();
                    weatherPoints.addAll(destinations.get(position).getBounds());
                    weatherAdapter.notifyDataSetChanged();
                    weatherRecycler.scrollToPosition(0);
                }
                currentLocationText.setText(destinations.get(position).getName());

                // The Location is built by hand from offset (latitude) and size (longitude) so
                // that centerOnLocation can be reused.
                Location selectedLocaion = new Location("");
                selectedLocaion.setLatitude(destinations.get(position).getOffset());
                selectedLocaion.setLongitude(destinations.get(position).getSize());
                centerOnLocation(selectedLocaion);
                for (int i = 0; i < destinations.size(); i++) {
                    destinations.get(i).setVisible(false);
                }

                destinations.get(position).setVisible(true);
                destinationAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Called by BudgetDialog. A value of 0 keeps validateForm failing.
     */
    @Override
    public void onBudgetSet(long budget) {
        this.budget = budget;
    }

    @Override
    public void onDone() {
    }

    /**
     * Always returns false to FlagProvider callers.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * placeAdapter calls this as its drag start listener. The drag runs through itemTouchHelper,
     * so setupPlaceAdapter must have attached it first.
     */
    @Override
    public void onViewHolderBound(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Adds a long-pressed map point as a new unlocked destination. Unlocked means the place is not
     * yet on the trip, so saveEditedTrip attaches it with addPlaceToTrip instead of updating it
     * with updateLocation. addPlace creates the place on the server, and its reply stores the
     * place id as the destination's index, which the submit needs.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        Zone point = new Zone();
        point.setOffset(latLng.latitude);
        point.setSize(latLng.longitude);
        point.setName(getContext().getResources().getString(R.string.userPoint));
        point.setLocked(false);
        destinations.add(point);
        if (tripId != null) {
            newDestinations.add(point);
        }

        placeAdapter.notifyItemInserted(destinations.size());
        destinationAdapter.notifyItemInserted(destinations.size());
        destinationEdit.setText("");
        // Weather is requested with the current dates, which may still be empty strings.
        loadWeather(destinations.size() - 1, startDate, endDate);

        if (googleMap != null) {
            addMarker(latLng, point.getName());
        }

        // Passes the new item's index, which is 2 for a third destination. The reply writes the
        // place id to whatever entry sits at that index when it arrives.
        addPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
        routingLayout.setVisibility(View.VISIBLE);
        routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
        // Renumbering last gives the new point the next letter.
        renumberDestinations();
    }

    /**
     * placeAdapter reports a finished data change here, such as a drag reorder. Both lists refresh
     * and the letters follow the new order, which sets the priorities sent at submit.
     */
    @Override
    public void onComplete() {
        destinationAdapter.notifyDataSetChanged();
        renumberDestinations();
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

    /**
     * Only a fix that arrives while the add-destination button is waiting is used. It runs the
     * pending search with the box text and stops updates; any other call just shows the null
     * toast.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && waitingForLocation) {
            Toast.makeText(getContext(), "LOC:" + location.getLatitude(), Toast.LENGTH_LONG).show();
            centerOnSearch(destinationEdit.getText().toString(), location);
            locationManager.removeUpdates(this);
            waitingForLocation = false;
        } else {
            Toast.makeText(getContext(), "LOC: NULL", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the fields in a fixed order (destinations, start date, end date, title, budget) and
     * reports only the first failure, through an ErrorCodePresenter with its own code, then
     * returns false. Field errors arrive through onSpannableError and are set on that field. The
     * budget failure comes through onError instead, which shows a snackbar and opens BudgetDialog
     * so the user can set a budget.
     */
    private boolean validateForm() {
        if (destinations.size() == 0) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext())
                    .errorCodePresenter();
            presenter.setCode(1020);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    destinationEdit.setError(spannableString);
                    destinationEdit.requestFocus();
                }

                @Override
                public void onError(String errorString) {

                }
            });
            presenter.show();
            return false;
        } else if (startDate.equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext())
                    .errorCodePresenter();
            presenter.setCode(1021);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    startDateText.setError(spannableString);
                    startDateText.requestFocus();
                }

                @Override
                public void onError(String errorString) {

                }
            });
            presenter.show();
            return false;
        } else if (endDate.equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext())
                    .errorCodePresenter();
            presenter.setCode(1022);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    endDateText.setError(spannableString);
                    endDateText.requestFocus();
                }

                @Override
                public void onError(String errorString) {

                }
            });
            presenter.show();
            return false;
        } else if (titleEdit.getText().toString().equals("")) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext())
                    .errorCodePresenter();
            presenter.setCode(1023);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    titleEdit.setError(spannableString);
                    titleEdit.requestFocus();
                }

                @Override
                public void onError(String errorString) {

                }
            });
            presenter.show();
            return false;
        } else if (budget == 0) {
            ErrorCodePresenter presenter = PresenterFactory.builder(getContext())
                    .errorCodePresenter();
            presenter.setCode(1024);
            presenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                }

                @Override
                public void onError(String errorString) {
                    SnackbarHelper.showSnackbar(createTripLayout, errorString, getContext().getResources().getColor(R.color.redRUBY_RED));
                    BudgetDialog budgetDialog = new BudgetDialog();
                    budgetDialog.setBudgetListener(FragmentCreateTrip.this::onBudgetSet);
                    // Integer.parseInt needs tripId to be numeric; it is "0" for a new trip.
                    budgetDialog.showDialog(getActivity(), budget, editing, Integer.parseInt(tripId), titleEdit.getText().toString(), getContext());
                }
            });
            presenter.show();
            return false;
        } else
            return true;

    }

    /**
     * Inflates the form, wires it in initViews and asks for the location and storage permissions.
     * The map is created only when all three are granted; otherwise mapView stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears anything left in the container before inflating.
        if (container != null)
            container.removeAllViews();

        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View view = inflater.inflate(R.layout.fragment_create_trip, container, false);
        initViews(view);
        KeyboardHelper.hide(getActivity());
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    mapView = view.findViewById(R.id.map);
                    // onResume is called here because the fragment's own onResume may already have
                    // run while mapView was still null.
                    mapView.onCreate(savedInstanceState);
                    mapView.onResume();
                    // getMapAsync hands the map to onMapReady, which checks the permissions again
                    // before storing it.
                    mapView.getMapAsync(FragmentCreateTrip.this::onMapReady);
                    try {
                        MapsInitializer.initialize(FragmentCreateTrip.this.getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        String errerr = "There was an error: " + error.toString();
                    }
                })
                .check();

        return view;
    }

    /**
     * Id of a newly created trip, read from the create reply. Members, places and checklist items
     * are all attached to it.
     */
    int createdTripId;

    /**
     * Sends a new trip built from the form, then on success attaches members, places and the
     * checklist. For example, selected types with orders 3 and 5 plus a free-text tag Beach give
     * travel_type [3,5] and tags "Beach,". Both start time fields take startDate and both end time
     * fields take endDate.
     */
    private void createTrip() {
        String title = titleEdit.getText().toString();
        ResponseCallback createPlace = new ResponseCallback() {

            @Override
            public <T> void onResult(T obj, String message) {
                try {
                    // The reply is read as JSON with a result object. When it has no id,
                    // createdTripId keeps its earlier value.
                    JSONObject jsonObject = new JSONObject(String.valueOf(obj)).getJSONObject("result");
                    if (jsonObject.has("id")) {
                        createdTripId = jsonObject.getInt("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // With members, the checklist waits until countMemberReply has seen every join
                // reply; with none, it is fetched at once.
                if (members.size() > 0) {
                    ListenerThread memberThread = new ListenerThread() {
                        @Override
                        public void doWork() {
                            for (int i = 0; i < members.size(); i++) {
                                addMember(members.get(i).getProfile(), createdTripId);
                            }
                            if (members.size() == 0)
                                memberThreadDone = true;

                        }
                    };
                    memberThread.addListener(FragmentCreateTrip.this);
                    memberThread.setName("memberThread");
                    memberThread.start();

                } else
                    fetchCheckListForTrip(createdTripId);

                // The place thread starts whatever happens with members. Each place needs the
                // server id from addPlace already stored as its index.
                ListenerThread placeThread = new ListenerThread() {
                    @Override
                    public void doWork() {
                        for (int i = 0; i < destinations.size(); i++) {
                            // symbol 'A', 'B', ... becomes the 1-based priority
                            int index = destinations.get(i).getSymbol() - 65 + 1;
                            addPlaceToTrip(destinations.get(i), index, createdTripId);
                        }
                    }
                };
                placeThread.addListener(FragmentCreateTrip.this);
                placeThread.setName("placeThread");
                placeThread.start();
            }

            // Re-enables submit so the user can try again.
            @Override
            public void onError(String message) {
                SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.errorCreateTrip), 0);
                progressBar.setVisibility(View.GONE);
                canSubmit = true;
            }
        };
        JSONObject putPlace = new JSONObject();
        try {
            JSONArray tripTypes = new JSONArray();
            StringBuilder tags = new StringBuilder();
            for (int i = 0; i < selectedTripTypes.size(); i++) {
                if (selectedTripTypes.get(i).getOrder() != 0) {
                    tripTypes.put(selectedTripTypes.get(i).getOrder());

                } else
                    tags.append(selectedTripTypes.get(i).getLabel()).append(",");
            }
            putPlace.put("travel_type", tripTypes);
            putPlace.put("name", title);
            putPlace.put("plan_start_time", startDate);
            putPlace.put("plan_end_time", endDate);
            putPlace.put("start_time", startDate);
            putPlace.put("end_time", endDate);
            putPlace.put("budget", budget);
            // The second description put replaces this empty one, because JSONObject.put
            // overwrites an existing key.
            putPlace.put("description", "");
            putPlace.put("tags", tags.toString());
            putPlace.put("description", descEdit.getText().toString());


            String ere1 = "createTrip: " + putPlace.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request goes out through getUserInfo with the createTrip token label, and the reply
        // goes to createPlace above.
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(putPlace);
        tripApiClient.setListener(createPlace);
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("createTrip");
        tripApiClient.getUserInfo();
    }

    /**
     * Each submit waits for all three to be true. onThread sets one as its named thread ends, and
     * onClick presets the member and checklist flags for empty lists.
     */
    private boolean memberThreadDone = false, placeThreadDone = false, checkListThreadDone = false;
    /**
     * Created with the fragment, so posted work runs on the thread that built it, not on the
     * worker threads that call finishCreateTrip.
     */
    private Handler handler = new Handler();

    /**
     * Ends a submit. For a new trip it posts a full reset of the lists, map, fields and dates,
     * then asks ActivityCreateTrip to show success and close. For an edit it only re-enables the
     * button and hides the progress bar. It is reached from onThread, saveEditedTrip and the
     * checklist paths, so it can run more than once per submit.
     */
    private void finishCreateTrip() {
        if (tripId.equals("0")) {
            handler.post(() -> {
                checkListItems.clear();
                weatherPoints.clear();
                members.clear();
                // Reset so that the next create counts join replies from zero.
                memberResponses = 0;
                destinations.clear();
                routingLayout.setVisibility(View.GONE);
                budget = 0;
                if (googleMap != null)
                    googleMap.clear();

                weatherAdapter.notifyDataSetChanged();
                destinationAdapter.notifyDataSetChanged();
                placeAdapter.notifyDataSetChanged();
                tripTypeAdapter.notifyDataSetChanged();
                memberAdapter.notifyDataSetChanged();

                destinationEdit.setText("");
                memberEdit.setText("");
                endDateText.setText("");

                startDateText.setText("");
                titleEdit.setText("");
                durationText.setText("");
                startDate = "";
                endDate = "";
                tagEdit.setText("");
                tripTypeEdit.setText("");


                newDestinations.clear();
                newMembers.clear();
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
            });

            // Runs at once on the calling thread, while the reset above is still queued.
            if (getActivity() instanceof ActivityCreateTrip)
                ((ActivityCreateTrip) getActivity()).showSuccessAndFinish();

        } else {
            handler.post(() -> {

                canSubmit = true;
                progressBar.setVisibility(View.GONE);

            });

        }
    }

    /**
     * Returns null without location permission or without any enabled provider. Otherwise it
     * returns the cached fix of the best enabled provider under default Criteria, which may also
     * be null.
     */
    private Location getLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(new Criteria(), true);
            Location bestLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
            return bestLocation;
        } else {
            return null;
        }
    }

    /**
     * Asks the server for a route from the device's last known position through every destination
     * in list order, ending at the last one. The map is cleared first and the markers are rebuilt
     * in destination order, so marker indexes line up with destinations again. Nothing happens
     * without a map or a known location.
     */
    private void drawRoute() {
        Location location = getLastKnownLocation();
        if (googleMap == null || location == null)
            return;
        googleMap.clear();
        markers.clear();
        JSONObject mainObject = new JSONObject();
        JSONObject origin = new JSONObject();
        JSONObject destination = new JSONObject();
        JSONArray waypoints = new JSONArray();

        try {

            // The key spelling lattitude is shared with the weather and search request bodies.
            origin.put("lattitude", location.getLatitude());
            origin.put("longitude", location.getLongitude());
            mainObject.put("origin", origin);
            destination.put("lattitude", destinations.get(destinations.size() - 1).getOffset());
            destination.put("longitude", destinations.get(destinations.size() - 1).getSize());
            mainObject.put("destination", destination);
            // All but the last destination become waypoints. A, B, C give waypoints A and B with
            // destination C, and a single destination gives an empty list.
            for (int i = 0; i < destinations.size() - 1; i++) {
                JSONObject highway = new JSONObject();
                highway.put("lattitude", destinations.get(i).getOffset());
                highway.put("longitude", destinations.get(i).getSize());
                waypoints.put(highway);
            }
            mainObject.put("waypoints", waypoints);
            mainObject.put("optimize", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RoutesCallback routesCallback = new RoutesCallback() {
            @Override
            public <T> void onResult(T obj, Long distance, String message) {
                // The reply is a list of segments. The camera frames the first point of the first
                // segment and the last point of the last segment.
                ArrayList<List<LatLng>> mapRoutes = (ArrayList<List<LatLng>>) obj;
                List<LatLng> lastList = mapRoutes.get(mapRoutes.size() - 1);
                zoomToBounds(mapRoutes.get(0).get(0), lastList.get(lastList.size() - 1));
                // Long division by 1000 drops the remainder, so 12345 gives 12km.
                distanceText.setText(distance / 1000 + "km");
                for (int i = 0; i < mapRoutes.size(); i++) {
                    drawPolyline(mapRoutes.get(i));
                }
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        // Markers are added right after the request is sent, before the route reply arrives.
        if (destinations.size() > 0) {
            TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
            tripApiClient.setRoutesListener(routesCallback);
            tripApiClient.setHeaders(headers);
            tripApiClient.setBody(mainObject);
            tripApiClient.setAuthToken("getRout");
            tripApiClient.getRoute();
            for (Zone point : destinations) {
                addMarker(new LatLng(point.getOffset(), point.getSize()), point.getName());
            }
        } else
            SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getResources().getString(R.string.noDestination), 0);


    }

    /**
     * Recommend row: a horizontal, reversed list over destinations whose taps come back through
     * onItemClick.
     */
    private void setupDestinationAdapter() {
        destinationAdapter = new DestinationAdapter(getContext(), destinations);
        destinationAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.setAdapter(destinationAdapter);
    }

    private void setupMemberAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        memberRecycler.setLayoutManager(layoutManager);
        memberAdapter = new TripMemberAdapter3(getContext(), members);
        memberAdapter.setListener(this);
        memberRecycler.setAdapter(memberAdapter);
    }

    private void setupTripTypeAdapter() {
        tripTypeAdapter = new TripTypeAdapter(getContext(), selectedTripTypes);
        tripTypeAdapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        tripTypeRecycler.setLayoutManager(layoutManager);
        tripTypeRecycler.setAdapter(tripTypeAdapter);
    }

    /**
     * The horizontal manager set first is replaced below by a default vertical
     * LinearLayoutManager, so this list scrolls vertically. Swipes go through SwipeDeleteCallback
     * on placeAdapter, and the adapter also reports drag starts and finished changes back here.
     */
    private void setupPlaceAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        destinationRecycler.setLayoutManager(layoutManager);
        placeAdapter = new DestinationAdapter2(getContext(), destinations);
        placeAdapter.setOnItemClickListener(this);
        placeAdapter.setDragStartListener(this);
        placeAdapter.setDataChangedListener(this);
        destinationRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        destinationRecycler.setAdapter(placeAdapter);
        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(placeAdapter);
        itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
        itemTouchHelper.attachToRecyclerView(destinationRecycler);
        destinationRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupWeatherAdapter() {
        weatherAdapter = new WeatherAdapter(getContext(), weatherPoints);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        weatherRecycler.setLayoutManager(layoutManager);
        weatherRecycler.setAdapter(weatherAdapter);
    }

    /**
     * Join replies counted so far in the current submit; compared in countMemberReply.
     */
    int memberResponses = 0;

    /**
     * Routes each button tap by view id. The trip type and place popups finish in onMenuItemClick,
     * and the friend and checklist screens return through onActivityResult with request codes 3000
     * and 2000.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCTTripType:
                PopupMenu menu = new PopupMenu(getContext(), view);
                menu.setOnMenuItemClickListener(this);

                // Only types whose order is not yet selected are offered. Each item gets group 1,
                // id equal to its order and menu order t + 1, which onMenuItemClick turns back
                // into tripTypes index t.
                for (int t = 0; t < tripTypes.size(); t++) {
                    if (selectedTripTypes.size() > 0) {
                        boolean show = true;
                        for (int i = 0; i < selectedTripTypes.size(); i++) {

                            if (tripTypes.get(t).getOrder() == selectedTripTypes.get(i).getOrder()) {
                                show = false;
                            }
                        }
                        if (show) {
                            Menu menu1 = menu.getMenu();
                            menu1.add(1, tripTypes.get(t).getOrder(), t + 1, tripTypes.get(t).getLabel());
                        }
                    } else {
                        Menu menu1 = menu.getMenu();
                        menu1.add(1, tripTypes.get(t).getOrder(), t + 1, tripTypes.get(t).getLabel());
                    }

                }

                Menu menu2 = menu.getMenu();
                // Item id 0 is the free-text option, which onMenuItemClick handles by opening the
                // text box.
                menu2.add(1, 0, tripTypes.size() + 1, getContext().getResources().getString(R.string.other));


                Menu m = menu.getMenu();
                for (int i = 0; i < m.size(); i++) {
                    MenuItem mi = m.getItem(i);
                    applyGrayTitleSpan(mi);
                }
                menu.show();
                break;
            case R.id.btnAddTripMember:
                Intent intent = new Intent(getActivity(), ActivityFriends.class);
                Gson gson2 = new Gson();

                ArrayList<Profile> profiles = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    profiles.add(members.get(i).getProfile());
                }

                // The picker gets the current profiles as JSON so it can preselect them.
                intent.putExtra("SELECTED_USER", gson2.toJson(profiles));
                startActivityForResult(intent, 3000);

                break;
            case R.id.btnCTAddDestination:
                // Nothing is searched without text. The search needs a location: the last known
                // one, else a GPS fix under two minutes old, else fresh updates delivered to
                // onLocationChanged.
                if (!destinationEmpty) {
                    KeyboardHelper.hide(getActivity());
                    addDestinationButton.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    destinationProgress.animate().scaleX(1).scaleY(1).setDuration(250).setStartDelay(250).start();
                    lastLocation = getLastKnownLocation();
                    if (lastLocation != null) {
                        String ere3 = "onClick: " + lastLocation.getLatitude();
                        centerOnSearch(destinationEdit.getText().toString(), lastLocation);
                    } else {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            // a GPS fix younger than two minutes needs no new updates
                            if (gps_loc == null || gps_loc.getTime() <= Calendar.getInstance().getTimeInMillis() - 1000 * 60 * 2) {
                                // Both providers report to this fragment. Whichever fires first
                                // runs the search, and onLocationChanged then stops all updates.
                                waitingForLocation = true;
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                            } else {
                                centerOnSearch(destinationEdit.getText().toString(), gps_loc);
                            }
                        } else {
                            // Without permission the spinner is hidden and no search runs, while
                            // the add button stays scaled down.
                            destinationProgress.animate().scaleX(0).scaleY(0).setDuration(250).start();
                        }
                    }

                }
                break;
            case R.id.btnCTCheckList:

                Intent intent2 = new Intent(getActivity(), ActivityChecklist.class);
                Gson gson = new Gson();

                // Members, the current checklist and the trip id go to the checklist screen, whose
                // result replaces checkListItems.
                intent2.putExtra("USERS", gson.toJson(members));
                intent2.putExtra("CHECKLIST_DATA", gson.toJson(checkListItems));
                intent2.putExtra("TRIPID", tripId);
                startActivityForResult(intent2, 2000);


                break;
            case R.id.btnCTWallet:
                BudgetDialog budgetDialog = new BudgetDialog();
                budgetDialog.setBudgetListener(this);
                budgetDialog.showDialog(getActivity(), budget, editing, Integer.parseInt(tripId), titleEdit.getText().toString(), getContext());
                break;
            case R.id.btnCreateTrip:
                // canSubmit blocks a second tap while a submit is running; the failure paths set
                // it back to true.
                if (canSubmit) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Empty lists mark their done flag up front, afresh on each submit, so a
                    // refused one leaves none set for lists filled later.
                    checkListThreadDone = checkListItems.size() == 0;

                    memberThreadDone = members.size() == 0;

                    canSubmit = false;
                    // tripId "0" creates a trip; any other id saves edits to that trip.
                    if (tripId.equals("0")) {
                        if (validateForm())
                            createTrip();
                        else {
                            canSubmit = true;
                            progressBar.setVisibility(View.GONE);

                        }
                    } else {
                        if (validateForm())
                            saveEditedTrip(tripId);
                        else {
                            canSubmit = true;
                            progressBar.setVisibility(View.GONE);

                        }
                    }
                }
                break;
            case R.id.txtDrawRoute:
                if (destinations.size() > 0)
                    drawRoute();
                else
                    SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getResources().getString(R.string.noDestination), 0);
                break;

            case R.id.edtCTEndDate:
                if (!startDateText.getText().equals("")) {
                    showEndDatePicker(endDateText, startDateText.getText().toString());
                }
                break;
            case R.id.edtCTStartDate:
                showDatePicker(startDateText);
                break;

        }
    }

    /**
     * Gives the destinations the letters A, B, C... in list order. The letter later sets the
     * priority sent to the server, so 'C' gives 3. A 27th destination gets '[', the character
     * after 'Z', and priority 27.
     */
    private void renumberDestinations() {
        char a = 'A';
        for (int i = 0; i < destinations.size(); i++) {
            destinations.get(i).setSymbol(a);
            a++;
        }
        placeAdapter.notifyDataSetChanged();
    }

    /**
     * Updates a destination already on the trip: place is the server place id held in index,
     * travel is the trip id, priority is the letter-based number and mode is the zone's label.
     */
    private void updateLocation(Zone location, int index, int targetID) {

        JSONObject putPlace = new JSONObject();
        try {
            putPlace.put("place", location.getIndex());
            putPlace.put("travel", targetID);
            putPlace.put("priority", index);
            putPlace.put("mode", location.getLabel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(headers);
        tripApiClient.setBody(putPlace);
        tripApiClient.setAuthToken("UpdateLocations");
        tripApiClient.updateTrip();
    }

    /**
     * Stores the map only after a second permission check passes, then styles it, turns on the
     * my-location layer, listens for long presses and centers on the last known position. Until
     * then googleMap is null and addMarker draws nothing.
     */
    @Override
    public void onMapReady(GoogleMap pGoogleMap) {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (report.areAllPermissionsGranted()) {
                    googleMap = pGoogleMap;
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(Objects.requireNonNull(getContext()), R.raw.map_style));
                    // setMyLocationEnabled needs the location permission, which the check above
                    // has just confirmed.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setOnMapLongClickListener((GoogleMap.OnMapLongClickListener) FragmentCreateTrip.this::onMapLongClick);
                    centerOnLocation(null);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        String errerr = "There was an error: " + error.toString();
                    }
                })
                .check();
    }

    /**
     * With null it falls back to the last known location; when none is known the camera stays
     * where it is. Every move made here uses zoom 14.
     */
    public void centerOnLocation(Location location) {
        if (location == null) {
            location = getLastKnownLocation();
        }

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            currentLatLng = new LatLng(latitude, longitude);
            CameraPosition.Builder builder1 = new CameraPosition.Builder();
            builder1.target(currentLatLng);
            builder1.zoom(14.0F);
            CameraPosition pos2 = builder1.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(pos2);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Sends the edited trip fields to the trip with the given id. On success it joins only the
     * newly picked members and sends every destination: locked ones are updated in place and
     * unlocked ones are attached.
     */
    private void saveEditedTrip(final String id) {
        String title = titleEdit.getText().toString();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {

                // With no new members, the member flag is set here and the checklist is fetched at
                // once.
                if (newMembers.size() > 0) {
                    ListenerThread memberThread = new ListenerThread() {
                        @Override
                        public void doWork() {
                            for (int i = 0; i < newMembers.size(); i++) {
                                addMember(newMembers.get(i), Integer.parseInt(id));
                            }
                            if (newMembers.size() == 0) {
                                memberThreadDone = true;
                                finishCreateTrip();
                            }

                        }
                    };
                    memberThread.addListener(FragmentCreateTrip.this);
                    memberThread.setName("memberThread");
                    memberThread.start();
                } else {
                    memberThreadDone = true;
                    finishCreateTrip();

                    fetchCheckListForTrip(Integer.parseInt(id));
                }

                ListenerThread placeThread = new ListenerThread() {
                    @Override
                    public void doWork() {
                        // An empty destination list sets the place flag here; otherwise the
                        // thread's end sets it through onThread.
                        if (destinations.size() > 0) {
                            for (int i = 0; i < destinations.size(); i++) {
                                if (destinations.get(i).isLocked()) {
                                    // Priority comes from the letter as in createTrip: 'B' gives
                                    // 66 - 65 + 1 = 2.
                                    int index = destinations.get(i).getSymbol() - 65 + 1;
                                    updateLocation(destinations.get(i), index, Integer.parseInt(id));
                                } else {
                                    int index = destinations.get(i).getSymbol() - 65 + 1;
                                    addPlaceToTrip(destinations.get(i), index, Integer.parseInt(id));
                                }

                            }

                        } else {
                            placeThreadDone = true;
                            finishCreateTrip();
                        }
                    }
                };
                placeThread.addListener(FragmentCreateTrip.this);
                placeThread.setName("placeThread");
                placeThread.start();
                if (getActivity() instanceof ActivityEditTrip)
                    SnackbarHelper.showSnackbar(createTripLayout, getContext().getResources().getString(R.string.tripUpdateSuccess), 0);

            }

            @Override
            public void onError(String message) {
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
            }
        };
        JSONObject putTrip = new JSONObject();
        try {
            JSONArray tags = new JSONArray();
            StringBuilder strings = new StringBuilder();
            for (int i = 0; i < selectedTripTypes.size(); i++) {
                if (selectedTripTypes.get(i).getOrder() != 0)
                    tags.put(selectedTripTypes.get(i).getOrder());
                else
                    strings.append(selectedTripTypes.get(i).getLabel()).append(",");
            }
            putTrip.put("travel_type", tags);
            putTrip.put("name", title);
            putTrip.put("plan_start_time", startDate);
            // A loaded trip with no end date holds "null" here (see populateTrip), and then the
            // start date is sent as the end.
            if (!endDate.equals("null"))
                putTrip.put("plan_end_time", endDate);
            else
                putTrip.put("plan_end_time", startDate);

            putTrip.put("budget", budget);
            putTrip.put("tags", strings.toString());
            putTrip.put("description", descEdit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(putTrip);
        tripApiClient.setListener(callback);
        tripApiClient.setHeaders(headers);
        // setTargetId picks the trip to update, and updateStatus sends it with the createTrip
        // token label.
        tripApiClient.setTargetId(id);
        tripApiClient.setAuthToken("createTrip");
        tripApiClient.updateStatus();

    }

    /**
     * Draws one route segment as a 10-pixel geodesic line in the accent color. googleMap must
     * already be set.
     */
    private void drawPolyline(List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10.0F);
        polylineOptions.color(getResources().getColor(R.color.colorAccent));
        polylineOptions.geodesic(true);
        for (int i = 0; i < points.size(); i++) {
            polylineOptions.add(points.get(i));
        }
        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Frames the two points with 50 pixels of padding; the bounds builder takes in both points in
     * either order.
     */
    private void zoomToBounds(LatLng start, LatLng end) {
        String ere = "zoomOutMap: start:" + start.toString();
        String ere1 = "zoomOutMap: end:" + end.toString();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(end);

        LatLngBounds bounds = builder.build();
        CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(bounds, 50);
        googleMap.animateCamera(zoom);
    }

    /**
     * Removes a member from the trip on the server, then deletes the matching trip_member row
     * whether the call succeeded or failed. The table is created first so that the later DELETE
     * has a table to act on.
     */
    private void removeMember(final int memberID) {
        SqliteHelper tableHelper = new SqliteHelper();
        tableHelper.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
        tableHelper.setDbName("trip.sqlite");
        tableHelper.setSql(CREATE_TRIP_MEMBER_TABLE);
        tableHelper.createTable();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                SqliteHelper sqliteHelper = new SqliteHelper();
                sqliteHelper.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
                sqliteHelper.setDbName("trip.sqlite");
                sqliteHelper.setSql("DELETE FROM trip_member WHERE trip_id=" + tripId + " AND member_id=" + memberID);
                sqliteHelper.delete();
            }

            @Override
            public void onError(String message) {
                SqliteHelper sqliteHelper = new SqliteHelper();
                sqliteHelper.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
                sqliteHelper.setDbName("trip.sqlite");
                sqliteHelper.setSql("DELETE FROM trip_member WHERE trip_id=" + tripId + " AND member_id=" + memberID);
                sqliteHelper.delete();

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setTargetId(tripId);
        tripApiClient.setHeaders(headers);
        tripApiClient.setListener(callback);
        tripApiClient.setAuthToken("removeDestination");
        tripApiClient.setMemberId(String.valueOf(memberID));
        tripApiClient.removeTripMember();
    }

    private TextView durationText;

    /**
     * Handles both popups by group id: group 2 holds place search results and group 1 holds trip
     * types. In both, the item's order minus one indexes the list the popup was built from. Always
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getGroupId()) {
            case 2:
                // A picked search result becomes an unlocked destination and goes through the same
                // steps as a long-pressed map point.
                Zone point = new Zone();
                point.setName(placeSuggestions.get(item.getOrder() - 1).getLabel());
                point.setOffset(placeSuggestions.get(item.getOrder() - 1).getLatitude());
                point.setSize(placeSuggestions.get(item.getOrder() - 1).getLongitude());
                point.setLocked(false);
                destinations.add(point);
                if (tripId != null) {
                    newDestinations.add(point);
                }

                placeAdapter.notifyItemInserted(destinations.size());
                destinationAdapter.notifyItemInserted(destinations.size());
                destinationEdit.setText("");
                loadWeather(destinations.size() - 1, startDate, endDate);
                LatLng selectedLatLng = new LatLng(point.getOffset(), point.getSize());
                if (googleMap != null)
                    addMarker(selectedLatLng, point.getName());

                addPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
                routingLayout.setVisibility(View.VISIBLE);
                routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
                renumberDestinations();
                break;

            case 1:
                // A known type is added at once and the box is disabled. Id 0 opens the box
                // instead, and pressing Done saves the typed text as a type with order 0.
                if (item.getItemId() != 0) {
                    tripTypeEdit.setEnabled(false);
                    KeyboardHelper.hide(getActivity());
                    tripTypeEdit.setText(item.getTitle());
                    selectedTripTypes.add(tripTypes.get(item.getOrder() - 1));
                    tripTypeAdapter.notifyItemInserted(selectedTripTypes.size());
                } else {
                    tripTypeEdit.setEnabled(true);
                    tripTypeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    tripTypeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    tripTypeEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    // Empty text adds nothing. Either way the box is cleared and disabled again,
                    // and the keyboard is hidden.
                    tripTypeEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!tripTypeEdit.getText().toString().equals("")) {
                                Tag tag = new Tag();
                                tag.setLabel(tripTypeEdit.getText().toString());
                                tag.setOrder(0);
                                selectedTripTypes.add(tag);
                                tripTypeAdapter.notifyItemInserted(selectedTripTypes.size());

                            }
                            tripTypeEdit.setText("");
                            tripTypeEdit.setEnabled(false);
                            KeyboardHelper.hide(getActivity());

                            handled = true;
                        }
                        return handled;
                    });
                }
                tripTypeEdit.setText("");
                break;
        }
        return false;
    }

    /**
     * Asks the server to drop the place with this id from tripId. Both replies are ignored, and
     * the local list changes regardless.
     */
    private void removeDestination(final int index) {
        PlaceListener deleteCallback = new PlaceListener() {
            @Override
            public <T> void onResult(T obj) {

            }

            @Override
            public void onError(String message) {

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        PlaceApi placeApi = new PlaceApi(getContext());
        placeApi.setTripId(tripId);
        placeApi.setListener(deleteCallback);
        placeApi.setParams(headers);
        placeApi.setToken("removeDestination");
        placeApi.setPlaceId(String.valueOf(index));
        placeApi.removePlace();
    }

    /**
     * Loads the saved trip to learn its member assignments, then posts checklist items on a worker
     * thread. An item whose depth matches an assignment's profile rank gets that assignment's
     * position as its new depth, and it is posted only when its own rank is -1. An empty checklist
     * or a failed load sets the checklist flag and calls finishCreateTrip directly.
     */
    private void fetchCheckListForTrip(int tripID) {
        ResponseCallback noCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                Itinerary itinerary = (Itinerary) obj;
                final ArrayList<Itinerary.Assignment> assignments = itinerary.getAssignments();
                ListenerThread checkListThread = new ListenerThread() {
                    @Override
                    public void doWork() {

                        for (int i = 0; i < checkListItems.size(); i++) {
                            for (int j = 0; j < assignments.size(); j++) {
                                if (checkListItems.get(i).getDepth() == assignments.get(j).getProfile().getRank()) {
                                    checkListItems.get(i).setDepth(assignments.get(j).getPosition());
                                    if (checkListItems.get(i).getRank() == -1)
                                        addCheckListItem(checkListItems.get(i), tripID);
                                }
                            }

                        }
                        if (checkListItems.size() == 0) {
                            checkListThreadDone = true;
                            finishCreateTrip();
                        }
                    }
                };
                checkListThread.addListener(FragmentCreateTrip.this);
                checkListThread.setName("checkListThread");
                checkListThread.start();

            }

            @Override
            public void onError(String message) {
                checkListThreadDone = true;
                finishCreateTrip();

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("GetTrip");
        tripApiClient.setTargetId(String.valueOf(tripID));
        tripApiClient.setListener(noCallback);
        tripApiClient.getTripDetail();
    }

    /**
     * Posts one checklist item to the trip id. member is the depth set by fetchCheckListForTrip
     * and ctype is the item's weight. The reply is not used.
     */
    private void addCheckListItem(Candidate checkListItem, final int id) {
        ResponseCallback placeCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                String obj1 = "CHECKLIST: " + obj.toString();

            }

            @Override
            public void onError(String message) {
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("item", checkListItem.getName());
            jsonObject.put("status", checkListItem.isSelected());
            jsonObject.put("description", "");
            jsonObject.put("member", checkListItem.getDepth());
            jsonObject.put("ctype", checkListItem.getWeight());

            String ere1 = "addCheckLists: " + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(jsonObject);
        tripApiClient.setListener(placeCallback);
        tripApiClient.setTargetId(String.valueOf(id));
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("add CheckList");
        tripApiClient.getTripMember();
    }

    /**
     * Joins one profile to the trip id, sending its rank as friend_id. Success and failure both
     * count in countMemberReply, so a failed join still lets the checklist step start.
     */
    private void addMember(Profile member, final int id) {
        ResponseCallback memberCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                String obj2 = "MEMBER: " + obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    int memberID = jsonObject.getInt("userID");
                    int adderID = jsonObject.getInt("memberID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every reply is counted, parsed or not. When the count reaches members.size()
                // (create) or newMembers.size() (edit), the checklist fetch starts.
                countMemberReply(id);

            }

            @Override
            public void onError(String message) {
                countMemberReply(id);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("friend_id", member.getRank());
            String ere1 = "add Member: " + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(jsonObject);
        tripApiClient.setListener(memberCallback);
        tripApiClient.setHeaders(headers);
        tripApiClient.setTargetId(String.valueOf(id));
        tripApiClient.setAuthToken("add MEMBER");
        tripApiClient.joinTrip();
    }

    /**
     * Counts one join reply and starts the checklist fetch when the count matches the list being
     * joined: members when creating, newMembers when editing. With three new members, the first
     * and second replies do nothing, and the third resets the count, clears newMembers and starts
     * the fetch.
     */
    private void countMemberReply(int id) {
        memberResponses++;
        if (!editing) {
            if (memberResponses == members.size())
                fetchCheckListForTrip(createdTripId);
        } else {
            if (memberResponses == newMembers.size()) {
                memberResponses = 0;
                newMembers.clear();
                fetchCheckListForTrip(id);
            }
        }
        // Set on every reply, not only on the one that starts the fetch.
        memberThreadDone = true;
    }

    /**
     * Creates a server place from a destination's name and coordinates, with the current user as
     * creator. The reply text is the new place id; it is parsed as an int and stored as the
     * destination's index for later addPlaceToTrip and updateLocation calls.
     */
    private void addPlace(Zone location, final int index) {
        ResponseCallback placeCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                String placeId = obj.toString();
                destinations.get(index).setIndex(Integer.parseInt(placeId));
            }

            @Override
            public void onError(String message) {

            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", location.getName());
            jsonObject.put("description", location.getName());
            jsonObject.put("lat", location.getOffset());
            jsonObject.put("lng", location.getSize());
            jsonObject.put("creator", App.getUserId());
            String ere1 = "createTrip: " + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(jsonObject);
        tripApiClient.setListener(placeCallback);
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("add places");
        tripApiClient.createTrip();
    }

    /**
     * Attaches a created place to the trip id with mode Dest and the given priority. place is the
     * index set by addPlace, so a destination whose addPlace reply has not yet arrived sends
     * whatever that field holds.
     */
    private void addPlaceToTrip(Zone location, int priority, final int id) {

        ResponseCallback placeCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                String obj2 = "PLACE: " + obj.toString();
            }

            @Override
            public void onError(String message) {
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "Dest");
            jsonObject.put("place", location.getIndex());
            jsonObject.put("travel", id);
            jsonObject.put("priority", priority);

            String ere1 = "createTrip: " + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setBody(jsonObject);
        tripApiClient.setListener(placeCallback);
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("add places");
        tripApiClient.setTargetId(String.valueOf(id));
        tripApiClient.createGroup();
    }


    /**
     * Reads the trip id from param1 before onCreateView, because initViews branches on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tripId = getArguments().getString("param1");
            String tripDate = getArguments().getString("param2");

        }
        storageHelper = new StorageHelper(getContext());
    }

    /**
     * Builds the fragment with tripId and tripDate in its arguments; pass "0" as tripId for a new
     * trip.
     */
    public static FragmentCreateTrip newInstance(String tripId, String tripDate) {
        FragmentCreateTrip fragment = new FragmentCreateTrip();
        Bundle args = new Bundle();
        args.putString("param1", tripId);
        args.putString("param2", tripDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads one trip's details and hands them to populateTrip; failures are ignored.
     */
    private void fetchTrip(final int id) {
        ResponseCallback getCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                ArrayList<Itinerary.Assignment> itineraries;
                itineraries = ((Itinerary) obj).getAssignments();
                Itinerary itinerary = (Itinerary) obj;
                populateTrip(itinerary, itineraries);


            }

            @Override
            public void onError(String message) {
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("GetTrip");
        tripApiClient.setTargetId(String.valueOf(id));
        tripApiClient.setListener(getCallback);
        tripApiClient.getTripDetail();
    }

    /**
     * Finds and wires all form views, then creates the adapters before loadTripTypes and the
     * destination watcher. In edit mode it first starts loading the trip and its checklist, and
     * the reply handlers fill lists bound to the adapters created further down.
     */
    private void initViews(View view) {
        if (!tripId.equals("0")) {
            fetchTrip(Integer.parseInt(tripId));
            loadCheckLists(tripId);
            editing = true;
        }

        // The token header is set here and reused by the calls that take the headers field.
        headers.put(App.TOKEN_KEY, App.getToken());
        recommendRecycler = view.findViewById(R.id.rcvCTRecommendPlace);
        CardView slidingPanel = view.findViewById(R.id.sliding_createTrip);
        walletButton = view.findViewById(R.id.btnCTWallet);
        checkListButton = view.findViewById(R.id.btnCTCheckList);
        TextView collapseText = view.findViewById(R.id.txtCollapse);
        titleEdit = view.findViewById(R.id.edtCreateTripTitle);
        tripTypeEdit = view.findViewById(R.id.edtCTTripType);
        startDateText = view.findViewById(R.id.edtCTStartDate);
        endDateText = view.findViewById(R.id.edtCTEndDate);
        memberEdit = view.findViewById(R.id.edtCTTripMember);
        destinationEdit = view.findViewById(R.id.edtCTTripDestanation);
        durationText = view.findViewById(R.id.edtCTTripDuration);
        currentLocationText = view.findViewById(R.id.txtCurrentLocation);
        tagEdit = view.findViewById(R.id.edtCreatTripTag);
        TextView timeText = view.findViewById(R.id.txtTime);
        tripTypeButton = view.findViewById(R.id.btnCTTripType);
        addDestinationButton = view.findViewById(R.id.btnCTAddDestination);
        addMemberButton = view.findViewById(R.id.btnAddTripMember);
        ImageView weatherImage = view.findViewById(R.id.imgWeather);
        tripTypeRecycler = view.findViewById(R.id.rcvCreateTripTripType);
        destinationRecycler = view.findViewById(R.id.rcvCreateTripDestinations);
        memberRecycler = view.findViewById(R.id.rcvCreateTripTripMember);
        createTripButton = view.findViewById(R.id.btnCreateTrip);
        weatherRecycler = view.findViewById(R.id.rcvWeather);
        drawRouteText = view.findViewById(R.id.txtDrawRoute);
        createTripLayout = view.findViewById(R.id.createTripLayout);
        routingLayout = view.findViewById(R.id.routingLayout);
        noWeatherText = view.findViewById(R.id.txtNoWeather);
        progressBar = view.findViewById(R.id.progressBar);
        distanceText = view.findViewById(R.id.txtDistance);
        descEdit = view.findViewById(R.id.edtCreateTripDesc);
        NestedScrollView scrollView = view.findViewById(R.id.scrollCreateTrip);
        destinationProgress = view.findViewById(R.id.progressDestination);
        // The asterisk marks the title and destination, both of which validateForm requires.
        titleEdit.setHint(getContext().getResources().getString(R.string.tripTitle) + "*");
        destinationEdit.setHint(getContext().getResources().getString(R.string.destination) + "*");

        walletButton.setOnClickListener(this);
        checkListButton.setOnClickListener(this);
        createTripButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        tripTypeButton.setOnClickListener(this);
        addDestinationButton.setOnClickListener(this);
        drawRouteText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        FragmentCheckList.noOpHandler((DoneListener) this);
        FragmentAddPrice.setCollapseListener((DoneListener) this);
        setupDestinationAdapter();
        setupMemberAdapter();
        setupWeatherAdapter();
        setupTripTypeAdapter();
        setupPlaceAdapter();
        loadTripTypes(null);
        destinationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    destinationEmpty = false;
                    addDestinationButton.animate().scaleX(1).scaleY(1).setDuration(250).start();

                } else {
                    destinationEmpty = true;
                    addDestinationButton.animate().scaleX(0).scaleY(0).setDuration(250).start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Appends the trip's saved checklist items to checkListItems without clearing the list first.
     */
    private void loadCheckLists(String tripId) {
        ResponseCallback tripRequestCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                ArrayList<Candidate> tripItems;
                tripItems = (ArrayList<Candidate>) obj;
                checkListItems.addAll(tripItems);

            }

            @Override
            public void onError(String message) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(headers);
        tripApiClient.setListener(tripRequestCallback);
        tripApiClient.setTargetId(tripId);
        tripApiClient.setAuthToken("getCheckLists");
        tripApiClient.getTripItems();

    }

    /**
     * Recolors the whole title in gray with the app font through FontColorSpan, inclusive at both
     * ends.
     */
    private void applyGrayTitleSpan(MenuItem mi) {
        SpannableString spannableString = new SpannableString(mi.getTitle());
        FontColorSpan textspan = new FontColorSpan("", App.font, Objects.requireNonNull(getContext()).getResources().getColor(R.color.graySPANISH_GRAY));
        spannableString.setSpan(textspan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(spannableString);
    }

    /**
     * Finds the assignment whose profile has the same rank; Objects.equals keeps null ranks from
     * throwing. Returns null when none matches.
     */
    private Itinerary.Assignment findAssignment(List<Itinerary.Assignment> assignments, Profile profile) {
        for (Itinerary.Assignment assignment : assignments) {
            if (assignment.getProfile() != null && Objects.equals(assignment.getProfile().getRank(), profile.getRank()))
                return assignment;
        }
        return null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    /**
     * Handles three results, each only with RESULT_OK (-1): 3000 is the friend picker, 2000 is the
     * checklist screen and 4000 is a custom point given as "latitude,longitude".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3000 && resultCode == -1) {

            String result = data.getStringExtra("result");
            Gson gson2 = new Gson();
            Type listType = new TypeToken<ArrayList<Profile>>() {
            }.getType();
            // The picked list replaces members entirely, keeping the existing assignment of a
            // profile already listed. While editing, each newly picked profile is also queued in
            // newMembers for saveEditedTrip.
            ArrayList<Itinerary.Assignment> previousMembers = new ArrayList<>(members);
            members.clear();
            memberAdapter.notifyDataSetChanged();
            List<Profile> listOfAssignments = gson2.fromJson(result, listType);
            String ere = "onActivityResult1: " + listOfAssignments.size();
            if (listOfAssignments != null) {
                for (Profile profile : listOfAssignments) {
                    Itinerary.Assignment assignment = findAssignment(previousMembers, profile);
                    if (assignment == null) {
                        assignment = new Itinerary.Assignment();
                        assignment.setProfile(profile);
                        if (editing)
                            newMembers.add(profile);
                    }
                    members.add(assignment);
                    memberAdapter.notifyItemInserted(members.size());
                }

            }
            memberEdit.setText("");
        }

        if (requestCode == 2000 && resultCode == -1) {
            String result = data.getStringExtra("result");
            Gson gson2 = new Gson();
            Type listType = new TypeToken<ArrayList<Candidate>>() {
            }.getType();


            List<Candidate> listOfAssignments = gson2.fromJson(result, listType);
            // The returned list replaces the old checklist, and a null list leaves it empty.
            checkListItems.clear();
            if (listOfAssignments != null)
                checkListItems.addAll(listOfAssignments);
            SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.checkListSaved), 0);
        }

        if (requestCode == 4000 && resultCode == -1) {
            String result = data.getStringExtra("result");
            // The string is split on the comma, so "1.5,2.5" gives latitude 1.5 and longitude 2.5.
            // The point then goes through the same steps as a map long press.
            String[] result2 = result.split(",");
            Zone customPlace = new Zone();
            customPlace.setOffset(Double.parseDouble(result2[0]));
            customPlace.setSize(Double.parseDouble(result2[1]));
            customPlace.setName(getContext().getResources().getString(R.string.CustomPlace));
            customPlace.setLocked(false);
            destinations.add(customPlace);
            if (tripId != null) {
                newDestinations.add(customPlace);
            }

            placeAdapter.notifyItemInserted(destinations.size());
            destinationAdapter.notifyItemInserted(destinations.size());
            destinationEdit.setText("");
            loadWeather(destinations.size() - 1, startDate, endDate);
            LatLng selectedLatLng = new LatLng(customPlace.getOffset(), customPlace.getSize());
            if (googleMap != null)
                addMarker(selectedLatLng, customPlace.getName());

            addPlace(destinations.get(destinations.size() - 1), destinations.size() - 1);
            routingLayout.setVisibility(View.VISIBLE);
            routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
            renumberDestinations();
        }

    }

    /**
     * Replaces tripTypes with the server list. When tags are passed, each type whose order matches
     * one of them is added to the selection; initViews passes null, so only the list is set.
     */
    private void loadTripTypes(final ArrayList<Tag> tripTypeTags) {
        ResponseCallback typeCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                tripTypes = (ArrayList<Tag>) obj;
                if (tripId != null && tripTypeTags != null) {
                    for (Tag tag : tripTypeTags) {
                        for (Tag existingType : tripTypes) {
                            if (existingType.getOrder() == tag.getOrder()) {
                                selectedTripTypes.add(existingType);
                                tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
                            }
                        }
                    }
                }


            }

            @Override
            public void onError(String message) {

            }
        };
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setListener(typeCallback);
        tripApiClient.setHeaders(headers);
        tripApiClient.setAuthToken("getTripTypes");
        tripApiClient.getTravelTypes();

    }

    /**
     * Kept while waiting for a fresh fix so that onDestroy can stop the updates.
     */
    LocationManager locationManager;
    Location lastLocation;
    /**
     * True between requesting updates and handling the first fix in onLocationChanged.
     */
    boolean waitingForLocation = false;

    /**
     * Searches places for the typed text near the given location and shows the results in a popup
     * anchored on the add button. Each result becomes a group-2 item with its place id and order i
     * + 1. An empty title sends no request.
     */
    private void centerOnSearch(String title, Location userLocation) {
        PopupMenu menu = new PopupMenu(getContext(), addDestinationButton);
        menu.setOnMenuItemClickListener(this);

        ResponseCallback destinationCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                destinationProgress.animate().scaleX(0).scaleY(0).setDuration(250).start();
                placeSuggestions = (ArrayList<Place2>) obj;
                for (int i = 0; i < placeSuggestions.size(); i++) {
                    Menu placeMenu = menu.getMenu();
                    placeMenu.add(2, placeSuggestions.get(i).getId(), i + 1, placeSuggestions.get(i).getTitle());

                }

                Menu m = menu.getMenu();
                for (int i = 0; i < m.size(); i++) {
                    MenuItem mi = m.getItem(i);
                    applyGrayTitleSpan(mi);
                }
                menu.show();
            }

            @Override
            public void onError(String message) {
                destinationProgress.animate().scaleX(0).scaleY(0).setDuration(250).start();
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        JSONObject mainObject = new JSONObject();
        headers.put(App.TOKEN_KEY, App.getToken());
        JSONObject location = new JSONObject();
        try {
            location.put("lattitude", userLocation.getLatitude());
            location.put("longitude", userLocation.getLongitude());
            mainObject.put("text", title);
            mainObject.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!title.equals("")) {
            TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
            tripApiClient.setListener(destinationCallback);
            tripApiClient.setHeaders(headers);
            tripApiClient.setBody(mainObject);
            tripApiClient.setAuthToken("GetPlacesFromService");
            tripApiClient.searchPlaces();
        }

    }

    /**
     * Opens a Persian calendar picker for the start date. The chosen date is shown as Persian
     * y/m/d and stored in startDate as Gregorian y/m/d. onDismissed clears a start date that was
     * already set.
     */
    private void showDatePicker(View view) {
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(-1, 2, 5);
        PersianDatePickerDialog picker = new PersianDatePickerDialog(getContext());
        picker.setPositiveButtonString(getResources().getString(R.string.ok));
        picker.setNegativeButton(getResources().getString(R.string.cancel));
        picker.setTodayButton(getResources().getString(R.string.today));
        picker.setTodayButtonVisible(true);
        picker.setShowInBottomSheet(true);
        picker.setMinYear(-1);
        picker.setInitDate(initDate);
        picker.setActionTextColor(Color.GRAY);
        picker.setTypeFace(App.font);
        picker.setListener(new Listener() {

            @Override
            public void onDateSelected(PersianCalendar selectedDate) {

                String date = selectedDate.getPersianYear() + "/" + selectedDate.getPersianMonth() + "/" + selectedDate.getPersianDay();
                DateFormatter dateFormatter = new DateFormatter();
                dateFormatter.persianToGregorian(selectedDate.getPersianYear(), selectedDate.getPersianMonth(), selectedDate.getPersianDay());

                String formattedDate = dateFormatter.getYear() + "/" + dateFormatter.getMonth() + "/" + dateFormatter.getDay();
                initDate.setPersianDate(selectedDate.getPersianYear(), selectedDate.getPersianMonth(), selectedDate.getPersianDay());
                if (view.getId() == R.id.edtCTStartDate) {
                    startDate = formattedDate;
                    startDateText.setText(date);
                }


                if (!startDate.equals("") && !endDate.equals("")) {
                    // The duration counts both ends, so an end three days after the start gives 3
                    // + 1 = 4 days. A count of 0 or less shows an error and clears endDate.
                    String duration = (int) daysBetween(endDate, startDate) + 1 + " " + getResources().getString(R.string.day);

                    int d = (int) daysBetween(endDate, startDate) + 1;
                    if (d > 0) {
                        durationText.setText(duration);

                    } else {

                        SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.wrongCreateTripDate), 0);
                        endDate = "";
                    }
                    // Weather for every destination is reloaded with the new dates.
                    for (int i = 0; i < destinations.size(); i++) {
                        loadWeather(i, startDate, endDate);
                    }
                }

            }

            @Override
            public void onDismissed() {
                if (view.getId() == R.id.edtCTStartDate && !startDate.equals("")) {
                    startDate = "";
                    startDateText.setText("");
                }
                if (view.getId() == R.id.edtCTEndDate && !endDate.equals("")) {
                    endDate = "";
                    endDateText.setText("");
                }
            }
        });

        picker.show();
    }

    /**
     * Opens the end date picker at the shown start date, split from its Persian y/m/d text. It
     * opens only for a non-empty start, and tapping outside does not cancel it.
     */
    private void showEndDatePicker(View view, String start) {
        if (!start.equals("")) {
            PersianCalendar initDate = new PersianCalendar();
            String[] startParts = start.split("/");

            initDate.setPersianDate(Integer.parseInt(startParts[0]), Integer.parseInt(startParts[1]), Integer.parseInt(startParts[2]));
            String ere = "getEndDate: " + Integer.parseInt(startParts[0]) + "-" + Integer.parseInt(startParts[1]) + "-" + Integer.parseInt(startParts[2]);
            PersianDatePickerDialog picker = new PersianDatePickerDialog(getContext());
            picker.setPositiveButtonString("باشه");
            picker.setNegativeButton("بیخیال");
            picker.setTodayButton("امروز");
            picker.setTodayButtonVisible(true);
            picker.setMinYear(1300);
            picker.setMaxYear(1420);
            picker.setActionTextColor(Color.GRAY);
            picker.setShowInBottomSheet(true);
            picker.setTypeFace(App.font);
            picker.setInitDate(initDate);
            picker.setCancelable(false);
            picker.setListener(new Listener() {

                @Override
                public void onDateSelected(PersianCalendar selectedDate) {
                    if (view.getId() == R.id.edtCTEndDate) {
                        String date = selectedDate.getPersianYear() + "/" + selectedDate.getPersianMonth() + "/" + selectedDate.getPersianDay();

                        DateFormatter dateFormatter = new DateFormatter();
                        dateFormatter.persianToGregorian(selectedDate.getPersianYear(), selectedDate.getPersianMonth(), selectedDate.getPersianDay());

                        String formattedDate = dateFormatter.getYear() + "/" + dateFormatter.getMonth() + "/" + dateFormatter.getDay();
                        endDate = formattedDate;
                        endDateText.setText(date);
                    }


                    if (!startDate.equals("") && !endDate.equals("")) {
                        String duration = (int) daysBetween(endDate, startDate) + 1 + " " + getResources().getString(R.string.day);

                        int d = (int) daysBetween(endDate, startDate) + 1;
                        if (d > 0) {
                            durationText.setText(duration);


                        } else {
                            SnackbarHelper.showSnackbar(createTripLayout, Objects.requireNonNull(getContext()).getString(R.string.wrongCreateTripDate), 0);
                            endDate = "";
                        }
                        for (int i = 0; i < destinations.size(); i++) {
                            loadWeather(i, startDate, endDate);
                        }
                    }

                }

                @Override
                public void onDismissed() {

                }
            });
            picker.show();

        }
    }

    /**
     * Returns whole days from end to start: both y/m/d strings are parsed, subtracted in
     * milliseconds and divided as longs, so a partial day is dropped. Callers pass the end date
     * first to get a positive span. A string that fails to parse leaves the difference at 0.
     */
    private float daysBetween(String start, String end) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd");
        long diff = 0;

        try {
            Date startDate = myFormat.parse(start);
            Date endDate = myFormat.parse(end);
            diff = startDate.getTime() - endDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ((diff / (1000 * 60 * 60 * 24)));
    }

    /**
     * Moves the camera to the point and appends a marker to markers. Without a map nothing is
     * added, so markers can fall behind destinations.
     */
    private void addMarker(LatLng latLng, String title) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(title);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            Marker marker = googleMap.addMarker(options);
            markers.add(marker);
        }

    }

    /**
     * Gregorian y/m/d start date sent to the server; empty until picked.
     */
    private String startDate = "";
    /**
     * False while a submit is running.
     */
    private boolean canSubmit = true;

    /**
     * Requests weather for the destination at index between the given dates and stores the reply
     * as that destination's bounds. The panel changes only when exactly one destination exists: it
     * then shows every third entry, so ten entries give positions 0, 3, 6 and 9. The reply also
     * marks the first destination visible.
     */
    private void loadWeather(final int index, String startDateText, String endDateText) {

        ResponseCallback weatherCallback = new ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String message) {
                ArrayList<Bounds> boundsArrayList;
                boundsArrayList = (ArrayList<Bounds>) obj;
                destinations.get(index).setBounds(boundsArrayList);

                if (destinations.size() == 1) {
                    weatherPoints.clear();
                    ArrayList<Bounds> selectedBounds = new ArrayList<>();
                    selectedBounds.addAll(destinations.get(index).getBounds());
                    for (int i = 0; i < selectedBounds.size(); i += 3) {
                        weatherPoints.add(selectedBounds.get(i));
                    }
                    currentLocationText.setText(destinations.get(0).getName());
                    weatherAdapter.notifyDataSetChanged();
                }
                if (weatherPoints.size() == 0)
                    noWeatherText.setVisibility(View.VISIBLE);
                else
                    noWeatherText.setVisibility(View.GONE);


                destinations.get(0).setVisible(true);
                destinationAdapter.notifyItemChanged(0);

            }

            @Override
            public void onError(String message) {
                if (weatherPoints.size() == 0)
                    noWeatherText.setVisibility(View.VISIBLE);
                else
                    noWeatherText.setVisibility(View.GONE);
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());

        JSONObject mainObject = new JSONObject();
        JSONObject points = new JSONObject();
        JSONArray destinationArray = new JSONArray();
        try {
            points.put("lattitude", destinations.get(index).getOffset());
            points.put("longitude", destinations.get(index).getSize());
            destinationArray.put(points);
            mainObject.put("start_date", startDateText);
            mainObject.put("end_date", endDateText);
            mainObject.put("points", destinationArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ere1 = "getLocationWeather: " + mainObject.toString();
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setListener(weatherCallback);
        tripApiClient.setHeaders(headers);
        tripApiClient.setBody(mainObject);
        tripApiClient.setAuthToken("GetWeatherFromService");
        tripApiClient.getWeather();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * ListenerThread reports each finished worker here by thread name, and the matching flag is
     * set. Once the place, checklist and member flags are all true, the submit is finished. The
     * names here must match the names set where each thread is started.
     */
    @Override
    public void onThread(Thread thread) {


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

        if (placeThreadDone && checkListThreadDone && memberThreadDone)
            finishCreateTrip();
    }

    /**
     * Fills the form from a loaded trip. The itinerary carries the start date in code, the end
     * date in label (the text "null" when there is none), the description in owner, free-text tags
     * in category and the budget in timestamp. Dates arrive as Gregorian y/m/d and are shown
     * converted to Persian.
     */
    private void populateTrip(Itinerary itinerary, ArrayList<Itinerary.Assignment> assignments) {
        titleEdit.setText(itinerary.getTitle());
        tagEdit.setText(itinerary.getCategory());
        descEdit.setText(itinerary.getOwner());
        String[] start = itinerary.getCode().split("/");

        startDate = itinerary.getCode();
        endDate = itinerary.getLabel();
        DateFormatter startDateFormatter = new DateFormatter();
        startDateFormatter.gregorianToPersian(Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]));
        startDateText.setText(startDateFormatter.getYear() + "/" + startDateFormatter.getMonth() + "/" + startDateFormatter.getDay());
        DateFormatter endDateFormatter = new DateFormatter();

        if (!endDate.equals("null")) {
            String[] end = endDate.split("/");
            endDateFormatter.gregorianToPersian(Integer.parseInt(end[0]), Integer.parseInt(end[1]), Integer.parseInt(end[2]));
            endDateText.setText(endDateFormatter.getYear() + "/" + endDateFormatter.getMonth() + "/" + endDateFormatter.getDay());
            String duration = (int) daysBetween(itinerary.getLabel(), itinerary.getCode()) + 1 + " " + getResources().getString(R.string.day);
            durationText.setText(duration);
        } else {
            endDateText.setText("");
            durationText.setText("");
        }


        // The budget comes from the itinerary's timestamp field, so validateForm passes it when it
        // is non-zero.
        budget = itinerary.getTimestamp();

        // Loaded members keep their server positions, which removeMember needs.
        for (Itinerary.Assignment assignment : assignments) {
            members.add(assignment);
            memberAdapter.notifyItemInserted(members.size() - 1);
        }
        for (Zone place : itinerary.getRoutes()) {
            destinations.add(place);
            // Sorting after each add keeps destinations in Zone's natural order, and renumbering
            // then sets the letters to match that order.
            Collections.sort(destinations);
            destinationAdapter.notifyItemInserted(destinations.size() - 1);
            placeAdapter.notifyItemInserted(destinations.size() - 1);
            renumberDestinations();
        }
        // Weather and markers are added after sorting, so marker i matches destination i.
        for (int i = 0; i < destinations.size(); i++) {
            Zone place = destinations.get(i);
            loadWeather(i, startDate, endDate);

            LatLng latLng = new LatLng(place.getOffset(), place.getSize());
            addMarker(latLng, place.getName());
            routingLayout.setVisibility(View.VISIBLE);
            routingLayout.animate().setDuration(250).scaleX(1).scaleY(1).start();
        }
        if (tripId != null && itinerary.getStops() != null) {
            selectedTripTypes.addAll(itinerary.getStops());
            tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
            // Free-text tags come back comma-joined. split drops the trailing empty part, so
            // "Beach,Hike," gives two tags with order 0.
            if (!itinerary.getCategory().equals("") && !itinerary.getCategory().equals("null")) {
                String[] tags = itinerary.getCategory().split(",");


                for (int i = 0; i < tags.length; i++) {
                    Tag tag = new Tag();
                    tag.setOrder(0);
                    tag.setLabel(tags[i]);
                    selectedTripTypes.add(tag);
                    tripTypeAdapter.notifyItemInserted(selectedTripTypes.size() - 1);
                }
            }
        }


    }

}
