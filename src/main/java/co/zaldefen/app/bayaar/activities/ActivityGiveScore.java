/*
 * Collects a trip grade from the current user and then sends one rating per criterion for each
 * other trip member, before moving on to the scrap book screen. onCreate reads the trip id,
 * setupViews wires the star bar and member list, and loadTrip fetches the trip. Its success calls
 * loadMembers, which fetches the criteria and builds one Group per other member. The send button
 * posts the overall grade through submitScore, whose callback sends the member ratings through
 * submitRating. A failed trip load, the back button and the end of rating all lead to
 * openScrapBook, which finishes this activity.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import app.ui.adapters.UserScoreAdapter2;
import app.model.Group;
import app.model.Itinerary;
import app.model.Waypoint;
import app.chat.packets.TripApiClient;
import app.chat.packets.UserApiClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGiveScore extends AppCompatActivity implements UserScoreAdapter2.OnItemClickListener {

    /**
     * Whole stars from the rating bar; the listener drops any fraction, so 3.5 becomes 3. Stays 0
     * if the user never touches the bar.
     */
    int rating = 0;
    Button sendButton;
    ImageView backButton;
    String tripId;
    ArrayList<Group> memberList = new ArrayList<>();
    /**
     * Set to the trip position of the assignment whose profile rank equals App.c(). It is sent as
     * rating_from in every member rating and stays -1 if no assignment matches.
     */
    int currentMemberId = -1;

    UserScoreAdapter2 gradeAdapter;
    RecyclerView membersRecycler;
    public static String TRIP_ID_KEY = "TRIP_ID";
    ProgressBar progressBar;
    RatingBar ratingBar;
    Itinerary trip;
    ArrayList<Waypoint> criteria = new ArrayList<>();
    /**
     * Counts submitRating calls; it is compared with memberList.size() to decide when to open the
     * scrap book.
     */
    int ratedCount = 0;

    private void loadMembers() {

        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {

            @Override
            public <T> void onResult(T result) {

                ArrayList<Waypoint> grades = (ArrayList<Waypoint>) result;

                // Filled before the loop because each Group copies the criteria when it is
                // created.
                criteria.addAll(grades);

                ArrayList<Itinerary.Assignment> groupArrayList = trip.getAssignments();
                for (int i = 0; i < groupArrayList.size(); i++) {
                    // The assignment matching App.c() is the rater and gets no row; every other
                    // assignment becomes a Group with its rank, trip position, first name and
                    // getState value.
                    if (groupArrayList.get(i).getProfile().getRank() == App.c()) {
                        currentMemberId = groupArrayList.get(i).getPosition();
                    } else {
                        Group group = new Group();
                        group.skipCount(groupArrayList.get(i).getProfile().getRank());
                        group.setCount(groupArrayList.get(i).getPosition());
                        group.setName(groupArrayList.get(i).getProfile().getFirstName());
                        group.setCode(groupArrayList.get(i).getProfile().getState());
                        // Every group gets its own copy of the criteria, so each member is rated on
                        // every criterion with their own stars.
                        group.setMembers(new Gson().fromJson(new Gson().toJson(criteria), new TypeToken<ArrayList<Waypoint>>() {
                        }.getType()));

                        memberList.add(group);
                        // Notifies per insertion because the adapter, created in setupViews before
                        // any request, already holds memberList.
                        gradeAdapter.notifyItemInserted(memberList.size() - 1);
                    }
                }

            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onProgress(int percentage) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(resultCallback);
        userApiClient.setHeaders(headers);
        userApiClient.setAuthToken("getScore");
        userApiClient.fetchCategories();
    }


    private void setupViews() {

        ratingBar = findViewById(R.id.tripGetGradeView);
        sendButton = findViewById(R.id.btnSendGrate);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.imgBack);
        // The lambda's rating parameter shadows the field, so this.rating is needed to store it.
        ratingBar.setOnRatingBarChangeListener((RatingBar.OnRatingBarChangeListener) (ratingBar, rating, fromUser) -> this.rating = (int) rating);

        membersRecycler = findViewById(R.id.rcvTripMemberGrade);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        membersRecycler.setLayoutManager(linearLayoutManager);

        gradeAdapter = new UserScoreAdapter2(this, memberList);
        gradeAdapter.setOnItemClickListener(this);
        membersRecycler.setAdapter(gradeAdapter);

        sendButton.setOnClickListener(view -> {
            // Disabling the button stops a second tap from posting the grade again while the
            // request runs.
            sendButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            submitScore(rating, tripId);
        });

        backButton.setOnClickListener(view -> {
            openScrapBook(tripId);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_score);

        // requireNonNull throws NullPointerException when the activity starts with no extras,
        // while a missing TRIP_ID key gives a null tripId instead.
        tripId = Objects.requireNonNull(getIntent().getExtras()).getString(TRIP_ID_KEY);

        setupViews();


        // Member rows appear only after two requests complete in turn: the trip detail, then the
        // criteria in loadMembers, which reads trip.
        loadTrip(tripId);
    }

    private void loadTrip(String tripId) {

        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T data, String tag) {
                trip = (Itinerary) data;
                loadMembers();
            }

            @Override
            public void onError(String error) {
                // With no trip loaded nothing can be rated, so the user goes straight to the scrap
                // book.
                openScrapBook(tripId);
            }


        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setHeaders(headers);
        tripApiClient.setTargetId(tripId);
        tripApiClient.setListener(responseCallback);
        tripApiClient.getTripDetail();
    }

    /**
     * Posts one member's rating on one criterion: rate is the criterion's getWeight, category is
     * its getOrder, rating_from is the rater and rating_to is the member's trip position. No
     * listener is set, so replies are not read.
     */
    private void submitRating(int rateFrom, Waypoint grade, int rateTo) {

        ratedCount += 1;

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        JSONObject object = new JSONObject();
        try {
            object.put("rate", grade.getWeight());
            object.put("rating_from", rateFrom);
            object.put("rating_to", rateTo);
            object.put("category", grade.getOrder());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setHeaders(headers);
        tripApiClient.setBody(object);
        tripApiClient.setTargetId(tripId);
        tripApiClient.notifyEvent();

        // Checked right after each post; the scrap book opens once the running count equals the
        // number of member rows.
        if (ratedCount == memberList.size()) {
            openScrapBook(tripId);
        }

    }

    private void submitScore(int rate, String travel) {

        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T data, String tag) {
                String message = "onData: " + data.toString();
                // Success and failure take the same path, so a rejected overall grade still sends
                // member ratings. With no other members or no criteria, the scrap book opens directly.
                if (memberList.size() > 0 && !criteria.isEmpty()) {
                    // Sends members times criteria requests. With 2 members and 3 criteria,
                    // submitRating runs 6 times, with members in list order and the criteria in
                    // order within each member.
                    for (Group groupArrayList : memberList) {
                        for (int j = 0; j < groupArrayList.getMembers().size(); j++) {
                            submitRating(currentMemberId, (Waypoint) groupArrayList.getMembers().get(j), groupArrayList.getCount());
                        }
                    }
                } else {
                    openScrapBook(travel);
                }
            }

            @Override
            public void onError(String error) {
                if (memberList.size() > 0 && !criteria.isEmpty()) {
                    for (Group groupArrayList : memberList) {
                        for (int j = 0; j < groupArrayList.getMembers().size(); j++) {
                            submitRating(currentMemberId, (Waypoint) groupArrayList.getMembers().get(j), groupArrayList.getCount());
                        }
                    }
                } else {
                    openScrapBook(travel);
                }
            }


        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        JSONObject object = new JSONObject();
        try {
            // Every body value is sent as a string.
            object.put("rate", String.valueOf(rate));
            object.put("user", String.valueOf(App.c()));
            // Round-trips through parseInt, so travel must be numeric text; otherwise
            // NumberFormatException is thrown, which the JSONException catch does not handle.
            object.put("travel", String.valueOf(Integer.parseInt(travel)));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setHeaders(headers);
        tripApiClient.setBody(object);
        tripApiClient.setListener(responseCallback);
        tripApiClient.sendTripGrade();

    }

    private void openScrapBook(String targetId) {
        Intent intent = new Intent(this, ActivityCreateScrapBook.class);
        // String.valueOf turns a null id into the text "null" rather than passing null.
        intent.putExtra("TRIP_ID", String.valueOf(targetId));
        startActivity(intent);
        // Finishing removes this screen, so pressing back on the scrap book does not return here.
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only flips the row's enabled flag and redraws that row.
        memberList.get(position).setEnabled(!memberList.get(position).isEnabled());
        gradeAdapter.notifyItemChanged(position);
    }
}
