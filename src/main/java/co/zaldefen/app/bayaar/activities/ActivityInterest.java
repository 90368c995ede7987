/*
 * Lets the user add and remove interests, grouped under three top-level categories shown as tabs,
 * and hands the edited profile back to the profile editor. onCreate reads the profile JSON.
 * loadTopInterests then fills the tab labels and loads the first category's children through
 * loadInterests, which marks the ones already in the profile. Tapping an item sends a select or
 * remove request at once and updates selectedInterests before the reply; a failed request undoes
 * that list change. Leaving by the back button or system back writes selectedInterests into the
 * profile and starts ActivityEditProfile with it as JSON.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.adapters.InterestAdapter;
import app.model.Interest;
import app.model.Profile;
import base.app.core.shared.network.InterestApiClient;
import app.chat.packets.UserApiClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityInterest extends AppCompatActivity implements InterestAdapter.OnItemClickListener, View.OnClickListener {

    ImageView backButton;
    InterestAdapter interestAdapter;
    RecyclerView interestsRecycler;
    ArrayList<Interest> allInterests = new ArrayList<>();
    /**
     * Starts as the profile's getAddresses list and is written back into the profile on exit; item
     * taps change it before their requests finish.
     */
    ArrayList<Interest> selectedInterests = new ArrayList<>();
    ArrayList<Interest> topInterests = new ArrayList<>();
    /**
     * Id of the category whose children should be showing; loadInterests compares replies against
     * it to drop stale ones.
     */
    String shownParentId;
    TextView parentOneBar, parentTwoBar, parentThreeBar;
    TextView parentOneText, parentTwoText, parentThreeText;
    CircularImageView profileImage;
    Profile user;

    /**
     * Sends the add request for one interest by its id; the interest's flags change only in the
     * callbacks.
     */
    private void selectInterest(Interest interest, int pos) {

        String message = "createUIAnimation: " + interest.getId();

        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {

            @Override
            public <T> void onResult(T result) {

                // interest is the tapped object itself, so the flags land on it even if switching
                // category refilled allInterests in between.
                interest.setSelected(true);
                interest.setLoading(false);
                interestAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String error) {
                // A failed request clears the loading flag, takes the interest back out of
                // selectedInterests and leaves the selection flag as it was.
                selectedInterests.remove(interest);
                interest.setLoading(false);
                interestAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int percentage) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        Map<String, String> params = new HashMap<>();
        params.put("interest_id", String.valueOf(interest.getId()));


        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(resultCallback);
        userApiClient.setParams(params);
        userApiClient.setHeaders(headers);
        userApiClient.setAuthToken("selectInterest");
        userApiClient.fetchBasics();
    }

    private void markSelected() {

        // Matches by id against user.getAddresses().
        ArrayList<Interest> combinedInterest = user.getAddresses();
        for (int i = 0; i < allInterests.size(); i++) {
            for (int j = 0; j < combinedInterest.size(); j++) {
                // For each loaded interest, a match sets selected and stops the inner loop, and
                // each earlier non-match sets it false, so the flag ends true exactly when some
                // profile interest has that id. For example, profile ids [4, 9] against a loaded 9
                // give false after 4, then true on 9. An empty profile list leaves the flags as
                // they were delivered.
                if (allInterests.get(i).getId() == combinedInterest.get(j).getId()) {
                    allInterests.get(i).setSelected(true);
                    break;
                }
                allInterests.get(i).setSelected(false);
            }
        }
    }


    /**
     * Loads the three category headers; it is called only from onCreate.
     */
    private void loadTopInterests() {

        InterestApiClient.ListCallback listCallback = new InterestApiClient.ListCallback() {

            @Override
            public void onResult(ArrayList<Interest> result) {

                // At least three entries are needed; fewer makes get(2) throw
                // IndexOutOfBoundsException. The tab clicks also index 0 to 2, so they are
                // ignored until this list holds three entries.
                topInterests = result;

                parentOneText.setText(topInterests.get(0).getName());
                parentTwoText.setText(topInterests.get(1).getName());
                parentThreeText.setText(topInterests.get(2).getName());

                // The first category's children load right away, so the grid is filled without a
                // tab tap.
                loadInterests(String.valueOf(topInterests.get(0).getId()));
            }

            @Override
            public void onError(String error) {
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());


        Map<String, String> params = new HashMap<>();

        InterestApiClient interestApiClient = new InterestApiClient(this);
        interestApiClient.setHeaders(headers);
        interestApiClient.setParams(params);
        interestApiClient.setListener(listCallback);
        interestApiClient.getRequest("getInterest");
        interestApiClient.fetchTopInterests();
    }

    private void setupViews() {

        interestsRecycler = findViewById(R.id.rcvInterests);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        interestsRecycler.setLayoutManager(gridLayoutManager);

        // The adapter holds allInterests itself, so loadInterests refills that same list instead
        // of replacing it.
        interestAdapter = new InterestAdapter(this, allInterests);
        interestAdapter.setOnItemClickListener(this);
        interestsRecycler.setAdapter(interestAdapter);


        backButton = findViewById(R.id.imgBack);
        ViewGroup layout_one = findViewById(R.id.layoutParentOne);
        ViewGroup layout_two = findViewById(R.id.layoutParentTwo);
        ViewGroup layout_three = findViewById(R.id.layoutParentThree);

        parentOneBar = findViewById(R.id.txtParentOneBar);
        parentTwoBar = findViewById(R.id.txtParentTwoBar);
        parentThreeBar = findViewById(R.id.txtParentThreeBar);

        profileImage = findViewById(R.id.imgProfileImage);

        parentOneText = findViewById(R.id.txtParentOne);
        parentTwoText = findViewById(R.id.txtParentTwo);
        parentThreeText = findViewById(R.id.txtParentThree);

        parentOneText.setOnClickListener(this);
        parentTwoText.setOnClickListener(this);
        parentThreeText.setOnClickListener(this);

        backButton.setOnClickListener(view -> {

            Intent intent = new Intent(this, ActivityEditProfile.class);
            Gson gson = new Gson();
            // The profile's interests are replaced by selectedInterests before serializing, so
            // taps still awaiting a reply are included as if they had succeeded.
            user.setAddresses(selectedInterests);
            intent.putExtra("USER_PROFILE", gson.toJson(user));
            startActivity(intent);

            finish();
        });

        // Loads the profile image from getState through Picasso, showing the user icon until it
        // arrives; user must already be parsed, which onCreate does before calling this.
        RequestCreator creator = Picasso.get().load(user.getState());
        creator.placeholder(R.drawable.ic_user);
        creator.into(profileImage);
    }

    @Override
    public void onBackPressed() {
        // Same exit as the back button: the default handling runs first, then the profile with
        // selectedInterests is passed on to ActivityEditProfile.
        super.onBackPressed();

        Intent intent = new Intent(this, ActivityEditProfile.class);
        Gson gson = new Gson();
        user.setAddresses(selectedInterests);
        intent.putExtra("USER_PROFILE", gson.toJson(user));
        startActivity(intent);

        finish();
    }

    @Override
    public void onClick(View v) {

        if (topInterests.size() < 3) {
            return;
        }

        switch (v.getId()) {
            case R.id.txtParentOne:
                highlightTab(parentOneBar);
                loadInterests(String.valueOf(topInterests.get(0).getId()));
                break;
            case R.id.txtParentTwo:
                highlightTab(parentTwoBar);
                loadInterests(String.valueOf(topInterests.get(1).getId()));
                break;
            case R.id.txtParentThree:
                highlightTab(parentThreeBar);
                loadInterests(String.valueOf(topInterests.get(2).getId()));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);

        // The profile arrives as JSON under USER_PROFILE, the same key the exits use to send it
        // back.
        if (getIntent().getExtras() != null) {
            String userJson = getIntent().getStringExtra("USER_PROFILE");
            user = new Gson().fromJson(userJson, Profile.class);

        }

        selectedInterests = user.getAddresses();

        setupViews();


        loadTopInterests();


    }

    /**
     * Resets all three bars to the gray circle, then gives only the chosen one the gradient
     * underline, so exactly one tab looks active.
     */
    private void highlightTab(TextView tabBar) {

        parentOneBar.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        parentTwoBar.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        parentThreeBar.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));

        tabBar.setBackground(getResources().getDrawable(R.drawable.background_gradient_underline_tabview));
    }

    private void loadInterests(String parentId) {

        shownParentId = parentId;
        // Cleared at once so the old category's items disappear while the request runs; the null
        // check allows a call before the adapter exists.
        allInterests.clear();
        if (interestAdapter != null) {
            interestAdapter.notifyDataSetChanged();
        }

        InterestApiClient.ListCallback listCallback = new InterestApiClient.ListCallback() {

            @Override
            public void onResult(ArrayList<Interest> result) {

                // Drops replies for a tab the user has since left. Tapping tab two and then tab
                // three sets shownParentId to tab three's id, so a late reply for tab two returns
                // here unused.
                if (!parentId.equals(shownParentId)) {
                    return;
                }
                // Cleared again so that two replies for the same tab, from tapping it twice, do
                // not both append.
                allInterests.clear();
                allInterests.addAll(result);

                markSelected();

                interestAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        InterestApiClient interestApiClient = new InterestApiClient(this);
        interestApiClient.setHeaders(headers);
        interestApiClient.setParentId(parentId);
        interestApiClient.setListener(listCallback);
        interestApiClient.getRequest("getInterest");
        interestApiClient.fetchInterests();
    }

    /**
     * Sends the remove request for one interest by its id. On failure, the interest is added back
     * to selectedInterests, undoing the removal done in onItemClick.
     */
    private void removeInterest(Interest interest, int pos) {

        String message = "removeInterest: " + interest.getName();

        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {

            @Override
            public <T> void onResult(T result) {

                interest.setSelected(false);
                interest.setLoading(false);
                interestAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                selectedInterests.add(interest);
                interest.setLoading(false);
                interestAdapter.notifyDataSetChanged();

            }

            @Override
            public void onProgress(int percentage) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.l, App.b());

        Map<String, String> params = new HashMap<>();
        params.put("interest_id", String.valueOf(interest.getId()));

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setParams(params);
        userApiClient.setHeaders(headers);
        userApiClient.setResultCallback(resultCallback);
        userApiClient.setAuthToken("removeInterest");
        userApiClient.fetchRooms();
    }

    @Override
    public void onItemClick(View view, int position) {

        // The current selected flag chooses the request: a selected item is removed and any other
        // item is added.
        if (allInterests.get(position).isSelected()) {
            removeInterest(allInterests.get(position), position);

            // Drops entries of selectedInterests whose id matches the tapped item.
            for (int j = 0; j < selectedInterests.size(); j++) {
                if (allInterests.get(position).getId() == selectedInterests.get(j).getId()) {
                    selectedInterests.remove(j);
                }
            }

        } else {
            selectInterest(allInterests.get(position), position);
            // Updated before the server replies; a failed request takes it back out.
            selectedInterests.add(allInterests.get(position));
        }

        // Set after the request has started and stays set until one of its callbacks clears it.
        allInterests.get(position).setLoading(true);
        interestAdapter.notifyDataSetChanged();

    }
}
