/*
 * Shows a user's profile: header data, trip statistics, favourites and per-category scores.
 * profileId is empty for the signed-in user's own profile and otherwise holds the id from the
 * PROFILE_ID extra. Each fetch uses its own UserApiClient with the token header, and its callback
 * writes the result into shared fields and views. Scores load in a fixed order: first the
 * categories fill grades, then the scores change only the entries already there. A progress dialog
 * opened in initViews closes when the profile request succeeds or fails, and back navigation
 * always returns RESULT_OK.
 */
package co.zaldefen.app.bayaar.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.ImageUtils;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.packets.UserApiClient;
import app.model.Profile;
import app.model.Waypoint;
import app.ui.adapters.InterestAdapter2;
import app.ui.adapters.UserScoreAdapter;
import app.ui.adapters.UserScoreClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity implements InterestAdapter2.ItemClickListener, UserScoreClickListener, View.OnClickListener {

    RecyclerView favoriteRecyclerView;
    InterestAdapter2 favoriteAdapter;
    ViewGroup profileLayout;
    ImageView backButton;
    ImageView coverImage;
    ImageView settingButton;
    TextView tripsMemberText;
    CircularImageView profileImage;
    ViewGroup followerLayout;
    ViewGroup followingLayout;
    TextView tripHeightText;
    TextView tripDistanceText;
    TextView regPlaceCountText;
    TextView tripsCountText;
    TextView pointsText;
    TextView followingCountText;
    TextView followerCountText;
    TextView nickNameText;
    RecyclerView gradesRecyclerView;
    UserScoreAdapter gradesAdapter;
    /**
     * Backs gradesAdapter; loadUserScore fills it with categories and loadScore later sets their
     * weights in place.
     */
    ArrayList<Waypoint> grades = new ArrayList<>();
    boolean isLoading;
    Handler handler = new Handler();
    SweetAlertDialog loadingDialog;
    /**
     * Stays null until the first profile response arrives; the settings button needs it.
     */
    Profile currentProfile;
    TextView noDataView;
    /**
     * An empty value means the signed-in user's own profile; otherwise it holds the id of the
     * profile shown.
     */
    String profileId = "";


    private void loadScore(final int userId) {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                ArrayList<Waypoint> loadScore = (ArrayList<Waypoint>) result;
                // Each category is matched to a score by equal getOrder and takes that score's
                // weight. For example, categories with orders 1, 2 and 3 and a single score {order
                // 2, weight 5} change only the second, and categories with no match keep their
                // weight.
                for (int i = 0; i < grades.size(); i++) {
                    for (int j = 0; j < loadScore.size(); j++) {
                        if (grades.get(i).getOrder() == loadScore.get(j).getOrder()) {
                            grades.get(i).setWeight(loadScore.get(j).getWeight());
                        }
                    }
                }
                // The weights are changed in place, so the whole data set is refreshed rather than
                // single items.
                gradesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {
                SnackbarHelper.showSnackbar(profileLayout, getResources().getString(R.string.loginError), 0);
                isLoading = false;
            }
        };
        UserApiClient serviceRequest = new UserApiClient(this);
        serviceRequest.setResultCallback(resultCallback);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        serviceRequest.setHeaders(headers);
        // Requests the scores of the given user id as a path segment.
        serviceRequest.setPathSuffix(String.valueOf(userId));
        serviceRequest.setAuthToken("getScore");
        serviceRequest.fetchRatings();
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();
        // The caller always gets RESULT_OK with the "result" extra set to "OK", both from the back
        // button and from the back key.
        returnIntent.putExtra("result", "OK");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Two-step load: categories are added to grades first, then loadScore fills in weights for
     * profileId, or App.getUserId() on the user's own profile. The chaining matters because
     * loadScore only updates entries already in grades.
     */
    private void loadUserScore() {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                ArrayList<Waypoint> loadUsersScore = (ArrayList<Waypoint>) result;
                // Taken before addAll so the inserted range begins at the old end of the list;
                // with 0 existing and 6 new entries, the range is 0 to 5.
                int start = grades.size();
                grades.addAll(loadUsersScore);
                gradesAdapter.notifyItemRangeInserted(start, loadUsersScore.size());
                // An empty profileId loads the signed-in user's scores; otherwise the string is
                // parsed, so "42" gives user 42.
                loadScore(profileId.equals("") ? App.getUserId() : Integer.parseInt(profileId));
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {
                SnackbarHelper.showSnackbar(profileLayout, getResources().getString(R.string.loginError), 0);
                isLoading = false;
            }
        };
        UserApiClient serviceRequest = new UserApiClient(this);
        serviceRequest.setResultCallback(resultCallback);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        serviceRequest.setHeaders(headers);
        serviceRequest.setAuthToken("getScore");
        serviceRequest.fetchCategories();
    }

    private void initViews() {
        favoriteRecyclerView = findViewById(R.id.rcvProfileFavorite);
        profileLayout = findViewById(R.id.profileLayout);
        settingButton = findViewById(R.id.imgSetting);
        nickNameText = findViewById(R.id.txtProfileNickName);
        profileImage = findViewById(R.id.imgProfileImage);
        followerCountText = findViewById(R.id.txtProfileFollower);
        followingCountText = findViewById(R.id.txtProfileFollowing);
        followerLayout = findViewById(R.id.layoutFollower);
        followingLayout = findViewById(R.id.layoutFollowing);
        tripHeightText = findViewById(R.id.txtProfileTripHeight);
        tripDistanceText = findViewById(R.id.txtProfileTripDistance);
        regPlaceCountText = findViewById(R.id.txtProfileRegPlaceCount);
        tripsMemberText = findViewById(R.id.txtProfileTripsMember);
        tripsCountText = findViewById(R.id.txtProfileTripsCount);
        coverImage = findViewById(R.id.imgProfileCover);
        noDataView = findViewById(R.id.txtNoData);
        gradesRecyclerView = findViewById(R.id.rcvUserGrade);
        pointsText = findViewById(R.id.txtUserPoints);
        backButton = findViewById(R.id.imgBack);
        settingButton.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        followerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        regPlaceCountText.setOnClickListener(this);

        // GridLayoutManager extends LinearLayoutManager, which is why it fits this variable; the
        // grades are shown in 3 columns.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        gradesRecyclerView.setLayoutManager(layoutManager);
        gradesAdapter = new UserScoreAdapter(this, grades);
        gradesRecyclerView.setAdapter(gradesAdapter);

        // Shown before any data arrives; only loadProfile's callbacks dismiss it.
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        loadingDialog.setTitleText(getResources().getString(R.string.loading));
        loadingDialog.show();

        // Starts the category-then-score chain; profile and stats are fetched in onCreate and
        // onResume.
        loadUserScore();
        // Only the owner of the profile may open its settings
        if (!profileId.equals(""))
            if (Integer.valueOf(profileId) != App.getUserId())
                settingButton.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onUserItemClick(View view, int position) {

    }

    @Override
    public void onBackPressed() {
        // Sets the OK result before the default back handling finishes the screen.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSetting: {
                // Until the profile has loaded, no editor is opened and an error snackbar is shown
                // instead.
                if (currentProfile != null) {
                    Intent intent = new Intent(this, ActivityEditProfile.class);
                    Gson gson = new Gson();
                    String json = gson.toJson(currentProfile);
                    // The editor gets the whole loaded profile as Gson JSON under this key.
                    intent.putExtra("USER_PROFILE", json);
                    startActivity(intent);
                } else {
                    SnackbarHelper.showSnackbar(profileLayout, getResources().getString(R.string.loginError), 0);
                }
                break;
            }
            case R.id.imgBack: {
                finishWithResult();
                break;
            }
            case R.id.txtProfileRegPlaceCount: {
                Intent intent = new Intent(this, ActivityShowUserPoints.class);
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a non-null bundle without PROFILE_ID
            // gives "0", not an empty string.
            profileId = (String.valueOf(extras.getInt("PROFILE_ID")));
            loadProfile(profileId);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the profile and stats are fetched again after returning from
        // the editor.
        loadProfile(profileId);
        loadProfileState();
    }

    public void loadProfileState() {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                String message = "onData: " + result.toString();
                try {
                    // All stats are read from the "result" object; if a key is missing, a
                    // JSONException skips every field after it, and the fields already set stay.
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("result");
                    // Adds the meter unit text after the number, so 1200 shows as 1200 followed by
                    // that unit.
                    String tripHeight = jsonObject.getInt("max_altitude") + getResources().getString(R.string.meter);
                    tripHeightText.setText(tripHeight);
                    String tripDistance = jsonObject.getInt("max_trip_length") + getResources().getString(R.string.meter);
                    tripDistanceText.setText(tripDistance);
                    regPlaceCountText.setText(String.valueOf(jsonObject.getInt("places_add")));
                    tripsMemberText.setText(String.valueOf(jsonObject.getInt("total_fellow_travelers")));
                    tripsCountText.setText(String.valueOf(jsonObject.getInt("total_trip_count")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {
                SnackbarHelper.showSnackbar(profileLayout, getResources().getString(R.string.loginError), 0);
                isLoading = false;
            }
        };
        UserApiClient serviceRequest = new UserApiClient(this);
        serviceRequest.setResultCallback(resultCallback);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        serviceRequest.setHeaders(headers);
        serviceRequest.setAuthToken("GetProfileState");
        serviceRequest.fetchInterests();
    }

    public void loadProfile(String profileId) {
        UserApiClient.ProfileCallback profileSearchListener = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(Profile profile) {

                currentProfile = profile;
                // Binding runs 200 ms later through the handler, while the dialog is closed at
                // once.
                handler.postDelayed(() -> {
                    bindProfile(profile);
                }, 200);
                isLoading = false;
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                SnackbarHelper.showSnackbar(profileLayout, getResources().getString(R.string.loginError), 0);
                isLoading = false;
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        headers.put("Accept-Lnaguage", "[fa]");
        String message = "requestProfile: " + App.getToken();
        UserApiClient serviceRequest = new UserApiClient(this);
        serviceRequest.setProfileCallback(profileSearchListener);
        serviceRequest.setHeaders(headers);
        // An empty profileId adds an empty path segment, which is how the own profile is
        // requested.
        serviceRequest.setPathSuffix(profileId);

        serviceRequest.setAuthToken("GetProfile");
        serviceRequest.fetchProfile();
    }

    private void bindProfile(Profile profile) {
        // The profile picture URL comes from getState() and the cover URL from getPostcode(), each
        // with a placeholder until loaded.
        RequestCreator load = Picasso.get().load(profile.getState());
        load.placeholder(R.drawable.ic_user);
        load.into(profileImage);
        RequestCreator into = Picasso.get().load(profile.getPostcode());
        into.placeholder(R.drawable.ic_logo_road);
        into.into(coverImage, new Callback() {
            @Override
            public void onSuccess() {
                // Keep the nickname readable over the loaded cover image
                if (ImageUtils.isDark(((BitmapDrawable) coverImage.getDrawable()).getBitmap(), 1f, 1f)) {
                    // White text over a dark cover, otherwise colorFont; if the cover fails to
                    // load, the color stays as it was.
                    nickNameText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nickNameText.setTextColor(getResources().getColor(R.color.colorFont));
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        String nickname = profile.getLastName();
        nickNameText.setText(nickname);
        // The follower count comes from getWeight() and the following count from getScore().
        followerCountText.setText(String.valueOf(profile.getWeight()));
        followingCountText.setText(String.valueOf(profile.getScore()));
        int points = profile.getVisits();
        pointsText.setText(String.valueOf(points));
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on each bind from the profile's getAddresses() list.
        favoriteAdapter = new InterestAdapter2(this, profile.getAddresses());
        favoriteAdapter.setItemClickListener(this);
        // This horizontal manager replaces the one set above, so favourites scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        favoriteRecyclerView.setLayoutManager(layoutManager);
        favoriteRecyclerView.setAdapter(favoriteAdapter);
        // Visibility follows whether the list is empty.
        if (favoriteAdapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            favoriteRecyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            favoriteRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
