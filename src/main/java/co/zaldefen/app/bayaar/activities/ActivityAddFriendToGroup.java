/*
 * Shows one user, passed as JSON in the USER extra, and lists privacy groups fetched from the
 * server so each group can be checked or unchecked for that user. onCreate parses the user, then
 * initViews binds the header views and the adapter. loadPrivacyGroup then fills the shared friends
 * list, pairing every group with that same user. Toggling a row calls updateGroupMembership, which
 * sends the group name plus the user's id under add_users or rm_users to update that group.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.common.adapters.FriendGroupAdapter;
import app.core.base.common.model.FriendGroupItem;
import app.core.base.common.model.PrivacyGroup;
import app.core.base.common.model.User;
import app.core.base.common.network.PrivacyProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddFriendToGroup extends AppCompatActivity implements View.OnClickListener, FriendGroupAdapter.OnGroupCheckedListener {

    RecyclerView friendsRecyclerView;
    ImageView backButton;
    ImageView friendImage;

    TextView friendNameText;
    TextView friendUsernameText;
    FriendGroupAdapter friendsAdapter;
    /**
     * The adapter holds this same list. Rows are appended here and the adapter is told of each new
     * position.
     */
    ArrayList<FriendGroupItem> friends = new ArrayList<>();

    /**
     * Holds the User parsed from the USER extra. It stays null when the intent carries no extras.
     */
    User privacyGroup = null;

    private void loadPrivacyGroup() {
        PrivacyProvider.RequestCallback requestCallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // The response is cast unchecked to a list of PrivacyGroup. Each group becomes one
                // row whose user is the shown user. Rows are inserted one at a time at the end, so
                // three groups on an empty list notify positions 0, 1 and 2.
                ArrayList<PrivacyGroup> selectedGroupList = (ArrayList<PrivacyGroup>) response;
                for (PrivacyGroup group : selectedGroupList) {
                    FriendGroupItem eachFriend = new FriendGroupItem();
                    eachFriend.setGroup(group);
                    if (privacyGroup != null) {
                        eachFriend.setUser(privacyGroup);
                    }
                    friends.add(eachFriend);
                    friendsAdapter.notifyItemInserted(friends.size() - 1);
                }
            }

            @Override
            public void onError(String response) {
            }
        };
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        PrivacyProvider mRequestHandler = new PrivacyProvider(this);
        mRequestHandler.setCallback(requestCallback);
        mRequestHandler.setHeaders(requestHeaders);
        mRequestHandler.setTag("GetPRivacyGroup");
        mRequestHandler.getPrivacyGroups();
    }

    private void initViews() {
        backButton = findViewById(R.id.imgBack);
        friendNameText = findViewById(R.id.txtFriendName);
        friendUsernameText = findViewById(R.id.txtFriendUsername);
        friendImage = findViewById(R.id.imgFriend);
        backButton.setOnClickListener(this);
        friendsRecyclerView = findViewById(R.id.rcvAddFriendToGroup);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadPrivacyGroup runs, because its callback notifies this
        // adapter.
        friendsAdapter = new FriendGroupAdapter(this, friends);
        friendsAdapter.setOnGroupCheckedListener(this);
        friendsRecyclerView.setAdapter(friendsAdapter);
        // The header reads the parsed user directly, so the USER extra must already have been
        // parsed.
        friendNameText.setText(privacyGroup.getName());
        friendUsernameText.setText(privacyGroup.getUsername());
        RequestCreator requestCreator = Picasso.get().load(privacyGroup.getImageUrl());
        requestCreator.placeholder(R.drawable.ic_user);
        requestCreator.into(friendImage);
    }

    @Override
    public void onGroupChecked(View view, int position, boolean onOff) {
        // position indexes the friends list; onOff true adds the user to that row's group and
        // false removes the user from it.
        updateGroupMembership(position, onOff);
    }

    @Override
    public void onBackPressed() {
        if (privacyGroup != null) {
            Intent resultIntent = new Intent();
            JSONObject groupResult = new JSONObject();
            JSONArray jsonArray = new JSONArray();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_to_group);
        // Parsing happens before initViews because initViews reads the user.
        if (getIntent().getExtras() != null) {
            String privacyGroupString = getIntent().getStringExtra("USER");
            Gson g = new Gson();
            privacyGroup = g.fromJson(privacyGroupString, User.class);
        }
        initViews();
        loadPrivacyGroup();
    }

    /**
     * selector is a row position in friends, and addOrRemove picks add_users (true) or rm_users
     * (false). For example, selector 2 with false and a user id of 17 posts row 2's group name
     * with rm_users [17] to row 2's group id.
     */
    private void updateGroupMembership(int selector, boolean addOrRemove) {
        JSONObject myPostData = new JSONObject();

        try {
            myPostData.put("name", friends.get(selector).getGroup().getName());
            // The user's id goes in a one-id array under rm_users or add_users.
            {
                if (!addOrRemove) {
                    JSONArray ids = new JSONArray();
                    ids.put(privacyGroup.getId());
                    myPostData.put("rm_users", ids);
                } else {
                    JSONArray ids = new JSONArray();
                    ids.put(privacyGroup.getId());
                    myPostData.put("add_users", ids);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is ignored. The row's checked state stays as the user set it, whatever the
        // server returns.
        PrivacyProvider.RequestCallback requestCallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
            }

            @Override
            public void onError(String response) {
            }
        };
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        PrivacyProvider mRequestHandler = new PrivacyProvider(this);
        mRequestHandler.setCallback(requestCallback);
        mRequestHandler.setHeaders(requestHeaders);
        mRequestHandler.setBody(myPostData);
        // The group id chooses which group updateGroup changes; the body also carries that group's
        // current name.
        mRequestHandler.setId(friends.get(selector).getGroup().getId());
        mRequestHandler.setTag("GetPRivacyGroup");
        mRequestHandler.updateGroup();
    }
}
