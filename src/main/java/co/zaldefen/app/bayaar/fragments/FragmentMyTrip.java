/*
 * Shows the signed-in user's trips in a paged RecyclerView and turns taps, long presses and
 * popup-menu picks into trip screens or TripApiClient server calls. All callbacks share the trips
 * list. fetchTrips appends pages to it, and the accept, reject, delete and refresh replies find
 * their row again by trip id before changing or removing it. Long presses toggle a selected flag
 * on rows, and isReady clears those flags. A delete confirmed on a selected row deletes every
 * selected trip but removes rows only once all replies are counted. Screens started for a result
 * report back through onActivityResult, which refetches a single trip.
 */
package co.zaldefen.app.bayaar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityCreateScrapBook;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.activities.ActivitySeeTrip;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.chat.listeners.FlagProvider;
import app.chat.packets.TripApiClient;
import app.model.Itinerary;
import app.ui.adapters.TripAdapter;
import app.ui.common.TripPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, menu and long-click listener for TripAdapter, so every row event
 * lands in the methods below with the adapter position of the row.
 */
public class FragmentMyTrip extends Fragment implements TripAdapter.OnTripClickListener, TripAdapter.OnTripMenuItemClickListener, TripAdapter.OnTripLongClickListener,FlagProvider {
    /**
     * Rows handed to TripAdapter in bindViews. Every change made here is followed by a notify call
     * on the adapter so the list is redrawn.
     */
    ArrayList<Itinerary> trips = new ArrayList<>();
    RecyclerView recyclerView;
    ViewGroup mainLayout;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Guard for infinite scrolling: the scroll listener sets it to false before a page load, and
     * both fetchTrips callbacks set it back to true.
     */
    private boolean canLoadMore = true;
    /**
     * Paging string from the last page reply. loadNextPage passes the text after the first '=' as
     * the page argument, so "page=3" gives fetchTrips("3"). A value with no '=' fetches nothing,
     * which stops further paging.
     */
    private String nextPageQuery = "";
    /**
     * Mass-delete bookkeeping: the trips being deleted, how many requests were sent and how many
     * replies have come back. All are reset when a mass delete is confirmed.
     */
    ArrayList<Itinerary> selectedTrips = new ArrayList<>();
    int selectedCount = 0;
    int deletedCount = 0;
    TripAdapter adapter;

    public FragmentMyTrip() {
        // Required empty public constructor
    }

    /**
     * No arguments bundle is set, so onCreate finds getArguments() null.
     */
    public static FragmentMyTrip newInstance() {
        FragmentMyTrip fragment = new FragmentMyTrip();
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }


    @Override
    public boolean isReady() {
        int count = 0;
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).isSelected()) {
                trips.get(i).setSelected(false);
                count++;
            }
        }
        if (count > 0) {
            adapter.notifyDataSetChanged();
            return false;
        }

        return true;
    }

    /**
     * Only the list is emptied here. nextPageQuery and canLoadMore are overwritten when the first
     * page reply arrives.
     */
    public void clearTrips() {
        trips.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // a fragment on screen is not bound again by replace(), so it fetches its first page here
        if (isAdded()) {
            fetchTrips("");
        }
    }

    /**
     * Runs from onCreateView each time a view is built. It wires a new adapter over trips, starts
     * the first page fetch with page "", and adds the scroll listener that drives paging.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvMyTrip);
        mainLayout = (ViewGroup) view.findViewById(R.id.mainLayout);
        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_loading_container);
        shimmerLayout.setShimmer(new com.facebook.shimmer.Shimmer.AlphaHighlightBuilder().setDirection(2).setHighlightAlpha(0.7F).build());
        // The placeholder shimmer keeps running until the first fetchTrips callback, success or
        // failure, stops and hides it.
        shimmerLayout.startShimmer();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TripAdapter(getContext(), trips);
        adapter.setOnTripClickListener((TripAdapter.OnTripClickListener) this);
        adapter.setOnTripMenuItemClickListener((TripAdapter.OnTripMenuItemClickListener) this);
        adapter.setOnTripLongClickListener((TripAdapter.OnTripLongClickListener) this);
        recyclerView.setAdapter(adapter);
        fetchTrips("");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can start a load, and only while no other
                // page request is pending.
                if (canLoadMore && dy > 0) { //check for scroll down
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();

                    // Fires when the last adapter item is on screen. For example, 5 visible
                    // children with the first at position 15 and 20 items in total gives 20 >= 20,
                    // so the next page is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        // Cleared before the request so that further scroll events arriving while
                        // it is in flight cannot start duplicate page loads. Only fetchTrips'
                        // callbacks set it back to true.
                        canLoadMore = false;
                        loadNextPage();
                    }

                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Linear search by trip id, returning -1 when no row holds it. Replies use this instead of a
     * stored position because rows may shift or vanish while a request is in flight.
     */
    private int indexOfTrip(int tripId) {
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).getId() == tripId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when the trip is no longer listed, so a late or repeated reply cannot remove
     * the wrong row.
     */
    private void removeTripRow(int tripId) {
        int index = indexOfTrip(tripId);
        if (index >= 0) {
            trips.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Counts one mass-delete reply. Selected rows are removed only when the last reply arrives, so
     * earlier replies leave the list intact.
     */
    private void countMassDelete() {
        // With selectedCount 3, the first two replies only raise deletedCount and redraw. The
        // third makes the counts equal and removes every row still flagged selected. Rows whose
        // delete failed had their flag cleared in deleteTrip, so they stay.
        deletedCount++;
        if (selectedCount == deletedCount) {
            Iterator<Itinerary> itr = trips.iterator();
            while (itr.hasNext()) {
                if (itr.next().isSelected()) {
                    itr.remove();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadNextPage() {
        int position = trips.size();
        // split is computed twice. Index 1 is the segment between the first and second '=', so
        // "a=b=c" would pass "b".
        if (nextPageQuery.split("=").length > 1) {
            fetchTrips(nextPageQuery.split("=")[1]);
        }
    }

    /**
     * Chooses a screen by the trip's state. The three ifs are independent, and any state other
     * than 0, 1 or 2 does nothing. The map is opened for a result with request code 1000, and
     * TRIP_DESTINATIONS is the Gson JSON of the trip's destinations.
     */
    private void openTrip(int tripId, int tripPosition) {
        // State 1: only the owner may open the map, and only when TripPreferences reports no
        // stored trip for this id. A stored trip gives the duplicate snackbar, and a non-owner
        // gets the not-started snackbar. The map receives TRIP_STATE 3 here.
        if (trips.get(tripPosition).getState() == 1) {

            if (trips.get(tripPosition).isOwner()) {
                TripPreferences tripPreferences = new TripPreferences(getContext(), tripId);
                if (!tripPreferences.hasTrip()) {

                    Intent intent = new Intent(getActivity(), ActivityMap.class);
                    intent.putExtra("TRIP_ID", tripId);
                    intent.putExtra("TRIP_POSITION", tripPosition);
                    intent.putExtra("TRIP_STATE", 3);
                    intent.putExtra("IS_OWNER", trips.get(tripPosition).isOwner());
                    intent.putExtra("TRIP_NAME", trips.get(tripPosition).getName());
                    intent.putExtra("ROOM_ID", trips.get(tripPosition).getRoomId());
                    intent.putExtra("TRIP_DESTINATIONS", new com.google.gson.Gson().toJson(trips.get(tripPosition).getDestinations()));
                    // Request code 1000 is handled in the result callback below, which refreshes
                    // the row of the returned TRIP_ID.
                    startActivityForResult(intent, 1000);
                } else {
                    SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.doublicateTripNotAllowed), 0);
                }
            } else {
                SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripNotStartByOwner), 0);
            }

        }

        // State 0: each assignment belonging to the current user is checked. The trip owner or an
        // accepted guest opens the map with TRIP_STATE 1, and a pending guest only sees a
        // snackbar. If several assignments match the user, each one acts in turn.
        if (trips.get(tripPosition).getState() == 0) {
            for (Itinerary.Assignment assignment : trips.get(tripPosition).getAssignments()) {
                if (assignment.getUser().getId() == App.getUserId()) {
                    if (trips.get(tripPosition).isOwner() || assignment.getVerdict() == Itinerary.Assignment.Verdict.accept) {
                        Intent intent = new Intent(getActivity(), ActivityMap.class);
                        intent.putExtra("TRIP_ID", tripId);
                        intent.putExtra("TRIP_POSITION", tripPosition);
                        intent.putExtra("TRIP_STATE", 1);
                        intent.putExtra("TRIP_NAME", trips.get(tripPosition).getName());
                        intent.putExtra("ROOM_ID", trips.get(tripPosition).getRoomId());
                        intent.putExtra("IS_OWNER", trips.get(tripPosition).isOwner());
                        String s = "manageTrip: " + trips.get(tripPosition).getRoomId();
                        intent.putExtra("TRIP_DESTINATIONS", new com.google.gson.Gson().toJson(trips.get(tripPosition).getDestinations()));
                        startActivityForResult(intent, 1000);
                    }
                    if (assignment.getVerdict() == Itinerary.Assignment.Verdict.pending) {
                        SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripNotAcceptedByGuest), 0);
                    }
                }
            }
        }

        // State 2: the user's own assignment must be the owner's or accepted, otherwise a snackbar
        // is shown. When TripPreferences says this is not the current trip, the scrapbook opens
        // without a result. Otherwise the map opens as in state 0.
        if (trips.get(tripPosition).getState() == 2) {
            for (Itinerary.Assignment assignment : trips.get(tripPosition).getAssignments()) {
                if (assignment.getUser().getId() == App.getUserId()) {
                    if (assignment.isOwner() || assignment.getVerdict() == Itinerary.Assignment.Verdict.accept) {
                        TripPreferences tripPreferences = new TripPreferences(getContext(), trips.get(tripPosition).getId());
                        if (!tripPreferences.isCurrentTrip()) {
                            Intent intent = new Intent(getActivity(), ActivityScrapBook.class);
                            intent.putExtra("TRIP_NAME", trips.get(tripPosition).getName());
                            intent.putExtra("TRIP_ID", trips.get(tripPosition).getId());
                            intent.putExtra("USER_ID", App.getUserId());
                            startActivity(intent);
                        } else {
                            for (Itinerary.Assignment assignment_two : trips.get(tripPosition).getAssignments()) {
                                if (assignment_two.getUser().getId() == App.getUserId()) {
                                    if (trips.get(tripPosition).isOwner() || assignment_two.getVerdict() == Itinerary.Assignment.Verdict.accept) {
                                        Intent intent = new Intent(getActivity(), ActivityMap.class);
                                        intent.putExtra("TRIP_ID", tripId);
                                        intent.putExtra("TRIP_POSITION", tripPosition);
                                        intent.putExtra("TRIP_STATE", 1);
                                        intent.putExtra("TRIP_NAME", trips.get(tripPosition).getName());
                                        intent.putExtra("IS_OWNER", trips.get(tripPosition).isOwner());
                                        intent.putExtra("ROOM_ID", trips.get(tripPosition).getRoomId());
                                        intent.putExtra("TRIP_DESTINATIONS", new com.google.gson.Gson().toJson(trips.get(tripPosition).getDestinations()));
                                        startActivityForResult(intent, 1000);
                                    }
                                    if (assignment.getVerdict() == Itinerary.Assignment.Verdict.pending) {
                                        SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripNotAcceptedByGuest), 0);
                                    }
                                }
                            }
                        }
                    } else {
                        SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripNotAcceptedByGuest), 0);
                    }
                }
            }

        }
    }

    /**
     * The view is inflated without attaching it to the container, because the fragment manager
     * adds it. bindViews then wires it and starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_trip, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked view's id tells the accept and reject buttons apart from a tap on the row
        // body.
        switch (view.getId()) {
            case R.id.btnAcceptTrip:
                checkAcceptedTrip(trips.get(position).getId());
                break;
            case R.id.btnRejectTrip:
                removeTrip(trips.get(position).getId());
                break;
            default:
                // Guards against a position that no longer exists in trips. A tap on a selected
                // row only deselects it, and a tap on an unselected row opens the trip.
                if (trips.size() > 0 && position < trips.size()) {
                    if (trips.get(position).isSelected()) {
                        trips.get(position).setSelected(false);
                        adapter.notifyItemChanged(position);
                    } else {
                        openTrip(trips.get(position).getId(), position);
                    }
                }
                break;
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.menuEditTrip:
                Intent intent = new Intent(getActivity(), ActivityEditTrip.class);
                intent.putExtra("TRIP_ID", String.valueOf(trips.get(position).getId()));
                startActivityForResult(intent, 1000);
                break;
            case R.id.menuDelete:
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 3);
                dialog.getProgressHelper().setBarColor(getContext().getResources().getColor(R.color.redRUBY_RED));
                dialog.setCancelText(getResources().getString(R.string.no));
                dialog.setConfirmText(getContext().getResources().getString(R.string.yes));
                dialog.setTitleText(getContext().getResources().getString(R.string.removeTrip));
                // If the row the menu came from is selected, every selected trip is deleted.
                // Otherwise the owner deletes the one trip and anyone else rejects it, which also
                // removes the row on success.
                dialog.setConfirmClickListener(sweetAlertDialog -> {
                    if (trips.get(position).isSelected()) {
                        selectedTrips.clear();
                        // deletedCount is reset before any request goes out so that replies are
                        // counted from zero for this batch.
                        deletedCount = 0;
                        for (int i = 0; i < trips.size(); i++) {
                            if (trips.get(i).isSelected()) {
                                selectedTrips.add(trips.get(i));
                            }
                        }
                        // The total is fixed before the first request. countMassDelete can then
                        // compare against the full batch even if replies arrive while the loop is
                        // still running.
                        selectedCount = selectedTrips.size();
                        for (int i = 0; i < selectedTrips.size(); i++) {
                            // Rows are removed by their selected flag only after all responses
                            // have been counted.
                            deleteTrip(selectedTrips.get(i).getId(), true);
                        }
                    } else {
                        // Only the owner may delete a trip from the server. Removing it from
                        // anyone else's list goes through the reject call.
                        if (trips.get(position).isOwner()) {
                            deleteTrip(trips.get(position).getId(), false);
                        } else {
                            removeTrip(trips.get(position).getId());
                        }
                    }
                    dialog.dismissWithAnimation();
                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.menuSeeTrip:
                Intent intents = new Intent(getActivity(), ActivitySeeTrip.class);
                intents.putExtra("TRIPID", String.valueOf(trips.get(position).getId()));
                startActivityForResult(intents, 3000);
                break;
            case R.id.menuEditScrapBook:
                Intent scrapIntent = new Intent(getActivity(), ActivityCreateScrapBook.class);
                scrapIntent.putExtra("TRIP_ID", String.valueOf(trips.get(position).getId()));
                startActivityForResult(scrapIntent, 4000);
                break;
        }
    }

    /**
     * An empty page asks for the first page, and other values come from loadNextPage. Each reply
     * is cast to a list of Itinerary and appended one item at a time, with notifyItemInserted at
     * the new last index.
     */
    private void fetchTrips(String page) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onData(T data, String nextPageQuery) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                ArrayList<Itinerary> newTrips = (ArrayList<Itinerary>) data;
                // The server's paging string replaces the stored one, so a reply with no further
                // page ends scrolling loads.
                FragmentMyTrip.this.nextPageQuery = nextPageQuery;
                for (Itinerary itinerary : newTrips) {
                    trips.add(itinerary);
                    adapter.notifyItemInserted(trips.size() - 1);
                }
                // Paging is re-enabled after a page has arrived.
                canLoadMore = true;
            }

            @Override
            public void onFail(String message) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                canLoadMore = true;
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put(App.AUTH_KEY, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(map);
        tripApiClient.setAction("getTrips");
        tripApiClient.setPage(page);
        tripApiClient.setCallback(responseCallback);
        tripApiClient.getTrips();
    }

    /**
     * Sends the accept call for the trip. Only a JSON reply whose message is exactly "Accepted"
     * refetches the trip to redraw its row. Any other reply, a parse error, or a failure leaves
     * the row as it was.
     */
    private void checkAcceptedTrip(int tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onData(T data, String nextPageQuery) {
                String s = "onData: " + data.toString();
                try {
                    // The reply is read through toString, so any data type whose text is a JSON
                    // object works here.
                    JSONObject jObject = new JSONObject(data.toString());
                    if (jObject.has("message")) {
                        if (jObject.getString("message").equals("Accepted")) {
                            updateTrip(tripId, false);
                        }
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFail(String message) {
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put(App.AUTH_KEY, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(map);
        tripApiClient.setAction("getTrips");
        tripApiClient.setTargetId(String.valueOf(tripId));
        tripApiClient.setCallback(responseCallback);
        tripApiClient.acceptTrip();
    }

    /**
     * Refetches one trip with getTrip and swaps it into its current row. Every caller in this
     * class passes lastAction false. A failed fetch changes nothing.
     */
    private void updateTrip(int tripId, boolean lastAction) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onData(T data, String nextPageQuery) {
                Itinerary trip = (Itinerary) data;
                // When lastAction is true the fetched trip is discarded. The row is looked up by
                // trip id when the reply arrives.
                int index = indexOfTrip(tripId);
                if (!lastAction && index >= 0) {
                    trips.set(index, trip);
                    adapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onFail(String message) {
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put(App.AUTH_KEY, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(map);
        tripApiClient.setAction("getTrips");
        tripApiClient.setTargetId(String.valueOf(tripId));
        tripApiClient.setCallback(responseCallback);
        tripApiClient.getTrip();
    }

    /**
     * Sends the reject call. Any data reply removes the row, and a failure leaves it in place.
     */
    private void removeTrip(int tripId) {
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onData(T data, String nextPageQuery) {
                String s = "onData: " + data.toString();
                // Removes the row that holds this trip, looked up when the reply arrives.
                removeTripRow(tripId);
            }

            @Override
            public void onFail(String message) {

            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put(App.AUTH_KEY, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(getContext());
        tripApiClient.setHeaders(map);
        tripApiClient.setAction("getTrips");
        tripApiClient.setTargetId(String.valueOf(tripId));
        tripApiClient.setCallback(responseCallback);
        tripApiClient.rejectTrip();
    }

    /**
     * The TripPreferences object is built before the request and captured by both callbacks. Its
     * stored data is cleared only when it belongs to this trip id. requireNonNull throws
     * NullPointerException if the fragment has no context at call time.
     */
    private void deleteTrip(final int tripId, boolean isMass) {
        TripPreferences tripPreferences = new TripPreferences(getContext(), tripId);
        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onData(T data, String nextPageQuery) {
                if (tripPreferences.getTripId() == tripId) {
                    tripPreferences.clear();
                }
                if (!isMass) {
                    removeTripRow(tripId);
                } else {
                    countMassDelete();
                }
            }

            @Override
            public void onFail(String message) {
                // A redraw happens on every failure, before the failure is examined.
                adapter.notifyDataSetChanged();
                // A failure with no message is handled exactly like a successful delete.
                if (message == null) {
                    if (tripPreferences.getTripId() == tripId) {
                        tripPreferences.clear();
                    }
                    if (!isMass) {
                        removeTripRow(tripId);
                    } else {
                        countMassDelete();
                    }
                } else {
                    // With a message, the delete is treated as refused. In a mass delete the row
                    // is deselected so countMassDelete keeps it, but the reply is still counted so
                    // the batch total is reached.
                    if (isMass) {
                        int index = indexOfTrip(tripId);
                        if (index >= 0) {
                            trips.get(index).setSelected(false);
                        }
                        countMassDelete();
                    }
                    // The message is parsed as JSON. Only the exact permission text shows the
                    // cannot-delete snackbar, and text that is not JSON just prints a stack trace.
                    try {
                        if (new JSONObject(message).getString("message").equals("you dont have permission")) {
                            SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.canNotDeleteInvitedTrip), 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put(App.AUTH_KEY, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApiClient.setTargetId(String.valueOf(tripId));
        tripApiClient.setCallback(responseCallback);
        tripApiClient.setHeaders(map);
        tripApiClient.setAction("deleteTrip");
        tripApiClient.deleteTrip();
    }


    @Override
    public void onItemLongClick(View view, int position) {
        trips.get(position).setSelected(!trips.get(position).isSelected());
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When TRIP_STATE or TRIP_ID is missing, the default -1 is used. Only states 1 and 4
        // refetch the trip, and an id of -1 matches no row in updateTrip, so no row changes.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            int tripState = data.getIntExtra("TRIP_STATE", -1);
            int tripId = data.getIntExtra("TRIP_ID", -1);
            SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripUpdateSuccess), 0);
            if (tripState == 1 || tripState == 4) {
                updateTrip(tripId, false);
            }
        }
        // The scrapbook result is handled like code 1000, except that the snackbar is shown after
        // the refetch is started.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            int tripState = data.getIntExtra("TRIP_STATE", -1);
            int tripId = data.getIntExtra("TRIP_ID", -1);
            if (tripState == 1 || tripState == 4) {
                updateTrip(tripId, false);
            }
            SnackbarHelper.showSnackbar(mainLayout, getContext().getResources().getString(R.string.tripUpdateSuccess), 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
