/*
 * Shows the user's favourite trips as a list that loads more as it scrolls. loadTrips fetches one
 * page of Range pairs, each holding a trip id in start and a favourite id in end. For each pair,
 * loadTripDetail fetches the trip and appends it to trips when its callback fires. Scrolling near
 * the end loads the next page using the page value in nextPageQuery, while canLoadMore blocks
 * repeat loads until a page response arrives. A shimmer placeholder runs until the first page
 * response or error, and tapping a row opens ActivityScrapBook for that trip.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.utilities.App;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.ui.adapters.FavTripAdapter;
import app.chat.packets.TripApiClient;
import app.model.Itinerary;
import app.model.Range;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteTripFragment extends Fragment implements FavTripAdapter.OnFavTripClickListener {
    RecyclerView favTripList;
    FavTripAdapter favTripAdapter;
    ShimmerFrameLayout loadingShimmer;
    ArrayList<Itinerary> trips = new ArrayList<>();
    /**
     * Set false when a load starts and true only when a page response arrives. An error leaves it
     * false, so scrolling starts no further loads.
     */
    private boolean canLoadMore = true;
    /**
     * Empty until the first page response, so loadNextPage loads nothing before then.
     */
    private String nextPageQuery = "";

    private void loadNextPage() {
        int first = trips.size();
        // the page value follows the '=' of the next page query
        if (nextPageQuery.split("=").length > 1) {
            // For example, a query of "?page=3" splits into "?page" and "3", and loadTrips gets
            // "3". A query with no '=' loads nothing and leaves canLoadMore false.
            loadTrips(nextPageQuery.split("=")[1]);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_trip, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClickItem(View view, int position) {
        Intent intent = new Intent(getActivity(), ActivityScrapBook.class);
        // The extras come from the Itinerary at the tapped position. FAV_ID reads count, which
        // loadTripDetail filled with the favourite id.
        intent.putExtra("TRIP_NAME", trips.get(position).getTitle());
        intent.putExtra("TRIP_ID", trips.get(position).getIndex());
        intent.putExtra("USER_ID", trips.get(position).getDuration());
        intent.putExtra("FAV_ID", trips.get(position).getCount());
        startActivity(intent);
    }

    private void loadTripDetail(int tripId, int favId) {
        TripApiClient.ResponseCallback loadDetailCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T t, String nextPage) {
                Itinerary trip = (Itinerary) t;
                // The count field carries favId to the FAV_ID extra in onClickItem.
                trip.setCount(favId);
                trips.add(trip);
                // Each trip is announced at its new last index, so rows appear in the order the
                // callbacks fire.
                favTripAdapter.notifyItemInserted(trips.size() - 1);
            }

            @Override
            public void onError(String error) {
            }
        };

        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        TripApiClient getTicketsApi = new TripApiClient(getContext());
        getTicketsApi.setHeaders(headers);
        getTicketsApi.setAuthToken("getTrips");
        // The trip id goes as the target id, so each detail request fetches a single trip.
        getTicketsApi.setTargetId(String.valueOf(tripId));
        getTicketsApi.setListener(loadDetailCallback);
        getTicketsApi.getTripDetail();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initViews(View view) {
        favTripList = view.findViewById(R.id.rcvFavTrip);
        favTripList.setLayoutManager(new LinearLayoutManager(getContext()));
        favTripAdapter = new FavTripAdapter(getContext(), trips);
        favTripAdapter.setClickListener(this);
        favTripList.setAdapter(favTripAdapter);

        ViewGroup mcontaincontacts = (ViewGroup) view.findViewById(R.id.mainLayout);
        loadingShimmer = view.findViewById(R.id.shimmer_loading_container);
        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                .setDirection(2)
                .setHighlightAlpha(0.7f)
                .build();
        loadingShimmer.setShimmer(shimmer);
        loadingShimmer.startShimmer();


        // An empty page value requests the first page.
        loadTrips("");

        favTripList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (canLoadMore && dy > 0) {// its scrolling down
                    int totalItemCount = recyclerView.getLayoutManager().getChildCount();
                    int last = recyclerView.getLayoutManager().getItemCount();
                    // Child count plus first visible position reaching the item count means the
                    // last item is on screen. For example, 5 children from position 10 against 15
                    // items gives 15 >= 15 and triggers a load.
                    if (totalItemCount + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= last) {
                        // Cleared before loading so further scroll events do not start the same
                        // page again.
                        canLoadMore = false;
                        loadNextPage();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadTrips(String nextPage) {
        TripApiClient.ResponseCallback getTripIdsCallback = new TripApiClient.ResponseCallback() {

            @Override
            public <T> void onResult(T t, String nextPage) {
                // The shimmer is stopped on every page response, later pages included, and
                // stopping it again is harmless.
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
                ArrayList<Range> ranges = (ArrayList<Range>) t;
                // The page value from this response replaces the stored query and reopens scroll
                // loading.
                nextPageQuery = nextPage;
                canLoadMore = true;
                for (Range range : ranges) {
                    // The start and end of each Range become the trip id and the favourite id.
                    loadTripDetail(range.getStart(), range.getEnd());
                }
            }

            @Override
            public void onError(String error) {
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
            }
        };

        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        TripApiClient getTicketsApi = new TripApiClient(getContext());
        getTicketsApi.setHeaders(headers);
        getTicketsApi.setAuthToken("getTrips");
        getTicketsApi.setPage(nextPage);
        getTicketsApi.setListener(getTripIdsCallback);
        getTicketsApi.getTripIdsPage();
    }
}
