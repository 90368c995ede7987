/*
 * Shows one trip's scrapbook: duration, budget, description and leg count at the top, the total
 * expense, and lists of members and events. When a trip id arrives in the arguments, bindViews
 * starts three worker threads, and each one drives one API client. Their callbacks fill the shared
 * members and events lists and totalCost, then post view updates through handler. A check of
 * member rank against the logged-in user's id decides whether the expense text is underlined and
 * whether tapping the place or expense view opens anything.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityShowUserPoints;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.PriceReportDialog;

import app.chat.packets.AccountRequest;
import app.chat.packets.ScrapBookApi;
import app.chat.packets.TripApiClient;
import app.model.Itinerary;
import app.model.Journey;
import app.model.Payment;
import app.model.Profile;
import app.ui.adapters.ScrapbookAdapter2;
import app.ui.adapters.TripMemberAdapter2;
import app.ui.common.MediaOpener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentScrapBookContent extends Fragment implements ScrapbookAdapter2.OnScrapbookClickListener, View.OnClickListener {

    private TextView durationView, budgetView, descriptionView, expenseView, placeView;
    private RecyclerView eventList, memberList;
    private ScrapbookAdapter2 eventAdapter;
    private TripMemberAdapter2 memberAdapter;
    /**
     * Trip id as a decimal string; while it is empty bindViews starts no loads. loadEvents and
     * both click handlers parse it with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String tripId = "";
    private Itinerary trip = new Itinerary();
    /**
     * Both lists are handed by reference to their adapters in bindViews, so callbacks add to these
     * same lists and only notify the adapters rather than replacing the lists.
     */
    private ArrayList<Journey> events = new ArrayList<>();
    private ArrayList<Profile> members = new ArrayList<>();
    Context context;
    /**
     * Authorization header sent by the cost and event requests; bindViews fills it before either
     * starts, while loadTrip builds its own map.
     */
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; network
     * callbacks use it to move view updates off the thread they run on.
     */
    Handler handler = new Handler();
    /**
     * Running sum of payment amounts. Each cost result adds to it, and bindViews resets it
     * before starting the loads.
     */
    double totalCost = 0d;

    public FragmentScrapBookContent() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        // Only members whose rank equals the logged-in user's id count; ActivityShowUserPoints is
        // started once per matching member, with the trip id as an int extra.
        if (view.getId() == R.id.txtScrapBookPlace) {
            for (int i = 0; i < members.size(); i++) {
                String message = "onClick: " + members.get(i).getRank();
                if (members.get(i).getRank() == App.getUserId()) {
                    Intent intent = new Intent(getContext(), ActivityShowUserPoints.class);
                    intent.putExtra("TRIP_ID",Integer.parseInt(tripId));
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * Runs on a worker thread started by bindViews. On result the journeys are appended to events
     * and the whole list is re-sorted by Journey's natural ordering, so a later batch interleaves
     * with earlier ones; then a full adapter refresh is posted. Errors and progress are ignored.
     */
    private void loadEvents(String tripId) {

        ScrapBookApi.ScrapBookListener scrapBookListener = new ScrapBookApi.ScrapBookListener() {
            @Override
            public <T> void onResult(T obj) {
                ArrayList<Journey> journeys = (ArrayList<Journey>) obj;
                events.addAll(journeys);
                Collections.sort(events);
                handler.post(() -> eventAdapter.notifyDataSetChanged());
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onProgress(long value) {
            }
        };

        JSONObject tripObj = new JSONObject();
        JSONArray tripArr = new JSONArray();
        try {
            // For id "42" the body becomes {"trip":[42]}; only JSONException is caught here, so a
            // parse failure of the id is not.
            tripArr.put(Integer.parseInt(tripId));
            tripObj.put("trip", tripArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ScrapBookApi scrapBookApi = new ScrapBookApi(Objects.requireNonNull(getContext()));
        scrapBookApi.setToken("getContent");
        scrapBookApi.setListener(scrapBookListener);
        scrapBookApi.setParams(headers);
        scrapBookApi.setBody(tripObj);
        scrapBookApi.setBookId(Integer.parseInt(tripId));
        scrapBookApi.fetchScrapBook();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            // Read once here; bindViews runs later from onCreateView and depends on this value.
            tripId = getArguments().getString("param1");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scrap_book_content, container,false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Order matters: the header map is filled before the load threads start because loadCost and
     * loadEvents send it. The lists and totalCost are reset first so that a re-created view does
     * not add a second copy of members, events or cost onto the old ones.
     */
    private void bindViews(View view) {
        headers.put(App.authHeader, App.getToken());
        durationView = view.findViewById(R.id.txtScrapBookDuration);
        budgetView = view.findViewById(R.id.txtScrapBookBudget);
        descriptionView = view.findViewById(R.id.txtScrapBookDescription);
        expenseView = view.findViewById(R.id.txtScrapBookExpanse);
        placeView = view.findViewById(R.id.txtScrapBookPlace);
        placeView.setOnClickListener(this);
        if (!tripId.equals("")) {
            events.clear();
            members.clear();
            totalCost = 0d;
            // The three requests are independent, so their results can arrive in any order. The
            // cost label checks members at the moment it is posted, so its underline depends on
            // whether the trip has already loaded.
            new Thread(() -> loadTrip(tripId)).start();
            new Thread(() -> loadCost(tripId)).start();
            new Thread(() -> loadEvents(tripId)).start();
        }
        memberList = view.findViewById(R.id.rcvScrapBookMember);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        memberAdapter = new TripMemberAdapter2(getContext(), members);
        memberList.setAdapter(memberAdapter);
        eventList = view.findViewById(R.id.rcvScrapBookEvents);
        eventList.setLayoutManager(new LinearLayoutManager(getContext()));
        eventAdapter = new ScrapbookAdapter2(getContext(), events);
        eventAdapter.setOnScrapbookClickListener(this);
        eventList.setAdapter(eventAdapter);
        // Same membership rule as onClick: one PriceReportDialog is shown for each member whose
        // rank matches the user id, given the trip id as an int.
        expenseView.setOnClickListener(view1 -> {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getRank() == App.getUserId()) {
                    PriceReportDialog priceReportDialog = new PriceReportDialog();
                    priceReportDialog.show2(getActivity(), null, getActivity(), Integer.parseInt(tripId));
                }
            }
        });
    }

    /**
     * Only the first segment of the tapped journey is examined: length 5 and length 2 both open
     * its kind through MediaOpener, and any other length does nothing.
     */
    @Override
    public void onScrapbookClick(View view, int position) {
        if (events.get(position).getSegments().get(0).getLength() == 5) {
            MediaOpener.open(events.get(position).getSegments().get(0).getKind(), Objects.requireNonNull(getActivity()));
        }
        if (events.get(position).getSegments().get(0).getLength() == 2) {
            MediaOpener.open(events.get(position).getSegments().get(0).getKind(), Objects.requireNonNull(getActivity()));
        }
    }

    /**
     * Adds every returned payment to the shared totalCost and posts the label. For payments of
     * 1500 and 500, totalCost becomes 2000.0 and the label is "2000.0" followed by the Toman
     * string. When the current user is among members, the whole text is wrapped in an
     * UnderlineSpan.
     */
    private void loadCost(String id) {

        AccountRequest.AccountCallback accountCallback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T obj) {
                ArrayList<Payment> payments = new ArrayList<>(((ArrayList<Payment>) obj));
                for (Payment payment :
                        payments) {
                    totalCost += payment.getAmount();
                }
                handler.post(() -> {
                    String from = totalCost + context.getResources().getString(R.string.Toman);
                    CharSequence shown = from;
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getRank() == App.getUserId()) {
                            SpannableString underlinedText = new SpannableString(from);
                            underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
                            shown = underlinedText;
                        }
                    }
                    expenseView.setText(shown);
                });
            }

            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onError(String msg) {
            }
        };

        AccountRequest accountRequest = new AccountRequest(Objects.requireNonNull(getContext()));
        accountRequest.setOwnerId(id);
        accountRequest.setCallback(accountCallback);
        accountRequest.setToken("getCost");
        accountRequest.setHeaders(headers);
        accountRequest.fetchList();
    }

    /**
     * Duration is the day difference of region and notes plus one, so equal dates show 1 day.
     * Budget shows the timestamp followed by the Toman string, and the place view shows how many
     * legs the trip has.
     */
    private void showTripInfo(Itinerary itinerary) {
        int days = (int) daysBetween(itinerary.getRegion(), itinerary.getNotes()) + 1;
        durationView.setText(String.valueOf(days) + Objects.requireNonNull(getContext()).getResources().getString(R.string.day));
        budgetView.setText(String.valueOf(itinerary.getTimestamp()) + getContext().getResources().getString(R.string.Toman));
        descriptionView.setText(itinerary.getOwner());
        placeView.setText(String.valueOf(itinerary.getLegs().size()));
    }

    /**
     * Parses both strings as yyyy/MM/dd and subtracts end from start, so the result is positive
     * only when start is later; a start three days after end gives 3. Integer division by
     * 86,400,000 ms drops partial days. If either string fails to parse, the difference stays 0.
     */
    private float daysBetween(String start, String end) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd");
        long differenceInMilliSeconds = 0;
        try {
            Date dateBefore = myFormat.parse(start);
            Date dateAfter = myFormat.parse(end);
            differenceInMilliSeconds = dateBefore.getTime() - dateAfter.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long differenceInDays = differenceInMilliSeconds / (24 * 60 * 60 * 1000);
        return differenceInDays;
    }

    /**
     * Uses its own header map instead of the shared field. The posted runnable returns early when
     * getContext() is null, meaning the fragment is no longer attached, so no views are touched
     * after detach. Errors show a short toast under the same check.
     */
    private void loadTrip(String id) {

        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T obj, String token) {
                trip = (Itinerary) obj;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }
                        showTripInfo(trip);

                        // Members are appended one at a time, and the adapter is told the new item's
                        // position after each addition.
                        for (int i = 0; i < trip.getAssignments().size(); i++) {
                            members.add(trip.getAssignments().get(i).getProfile());
                            memberAdapter.notifyItemInserted(members.size() - 1);
                        }
                    }
                });

            }

            @Override
            public void onError(String msg) {
                handler.post(() -> {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.authHeader, App.getToken());

        TripApiClient tripApi = new TripApiClient(Objects.requireNonNull(getContext()));
        tripApi.setHeaders(headers);
        tripApi.setAuthToken("GetTrip");
        tripApi.setTargetId(id);
        tripApi.setListener(callback);
        tripApi.getTripDetail();
    }
}
