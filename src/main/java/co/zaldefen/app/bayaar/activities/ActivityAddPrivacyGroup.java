/*
 * Creates a privacy group, or edits an existing one, and turns privacy rules on or off for it.
 * With no extras, the user types a name and presses create; createGroup posts the name and owner,
 * and then the rule list is loaded and shown. With extras, the screen enters edit mode: it reads
 * the group from GROUP_EXTRA, fetches all rules, then fetches the group's rules to mark the
 * enabled ones. Each rule toggle, and the edit button, calls updateGroup with the name and an
 * add_privacies or rm_privacies id list. The target is either the newest created group or the
 * group being edited.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.common.adapters.PrivacyRuleAdapter;
import app.core.base.common.model.GroupRule;
import app.core.base.common.model.PrivacyGroup;
import app.core.base.common.model.PrivacyRule;
import app.core.base.common.network.PrivacyProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddPrivacyGroup extends AppCompatActivity implements View.OnClickListener, PrivacyRuleAdapter.OnRuleToggledListener {

    ImageView backButton;
    RecyclerView privacyRecyclerView;

    PrivacyRuleAdapter privacyRuleAdapter;
    EditText groupNameEdit;

    Button createButton;
    ViewGroup createGroupLayout;
    ViewGroup privacyAccessLayout;

    /**
     * The adapter holds this same list. It is filled from the server and its items are flagged
     * enabled for the current group.
     */
    ArrayList<PrivacyRule> privacyRules = new ArrayList<>();
    /**
     * Set from the create response and left null in edit mode. submitPrivacyRule uses the id of
     * its last element as the group to update.
     */
    ArrayList<PrivacyRule> privacyGroups;

    /**
     * Holds the group parsed from the intent in edit mode; it is null otherwise.
     */
    PrivacyGroup editingGroup = null;
    private boolean isEditing = false;

    /**
     * Fetches group-rule pairs and enables every rule in privacyRules whose id is paired with
     * groupId. privacyRules must already be loaded, which holds because loadPrivacyRules calls
     * this from its own callback.
     */
    private void loadGroupRule(int groupId) {
        PrivacyProvider.RequestCallback requestcallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // find the rules of this group and mark them in the list
                ArrayList<GroupRule> groupRules = (ArrayList<GroupRule>) response;
                // Each pair is compared against every rule. With pairs (group 5, rule 2), (5, 9)
                // and (7, 2) and a groupId of 5, only the rules with ids 2 and 9 are enabled.
                for (int j = 0; j < groupRules.size(); j++) {
                    if (groupRules.get(j).getGroupId() == groupId) {
                        for (int i = 0; i < privacyRules.size(); i++) {
                            if (groupRules.get(j).getRuleId() == privacyRules.get(i).getId()) {
                                // This only sets rules to enabled. Rules not listed keep the state
                                // they had in the freshly loaded list.
                                privacyRules.get(i).setEnabled(true);
                                privacyRuleAdapter.notifyItemChanged(i);
                            }
                        }
                    }

                }

            }

            @Override
            public void onError(String response) {

            }
        };

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        PrivacyProvider mRequestHandler = new PrivacyProvider(this);
        mRequestHandler.setTag("getGroupRule");
        mRequestHandler.setHeaders(requestHeaders);
        mRequestHandler.setId(groupId);
        mRequestHandler.setCallback(requestcallback);
        mRequestHandler.getGroupRules();
    }

    /**
     * Posts a body holding group {name, owner} and an empty groupmembers array. On success it
     * shows the rule section, keeps the response in privacyGroups, loads the rules and hides the
     * create button, so a second create cannot be started from it.
     */
    private void createGroup() {
        PrivacyProvider.RequestCallback requestCallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                privacyAccessLayout.setVisibility(View.VISIBLE);
                // Unchecked cast. Later code uses only getId of the last element.
                privacyGroups = (ArrayList<PrivacyRule>) response;
                loadPrivacyRules();
                createButton.setVisibility(View.GONE);
            }

            @Override
            public void onError(String response) {

            }
        };

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        JSONObject myPostData = new JSONObject();
        JSONObject myGroup = new JSONObject();
        JSONArray myGroupMembers = new JSONArray();
        try {
            myGroup.put("name", groupNameEdit.getText().toString());
            myGroup.put("owner", App.getUserId());
            myPostData.put("group", myGroup);
            myPostData.put("groupmembers", myGroupMembers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrivacyProvider mRequestHandler = new PrivacyProvider(this);
        mRequestHandler.setTag("create Group");
        mRequestHandler.setBody(myPostData);
        mRequestHandler.setHeaders(requestHeaders);
        mRequestHandler.setCallback(requestCallback);
        mRequestHandler.createGroup();
    }

    /**
     * Replaces the whole rule list and redraws it. In edit mode it then chains loadGroupRule, so
     * the enabled marks land on the new list; a mark made before this load would be lost to the
     * clear.
     */
    private void loadPrivacyRules() {
        PrivacyProvider.RequestCallback requestCallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {
                privacyRules.clear();
                ArrayList<PrivacyRule> rules = (ArrayList<PrivacyRule>) response;
                privacyRules.addAll(rules);
                privacyRuleAdapter.notifyDataSetChanged();
                if (isEditing) {
                    loadGroupRule(editingGroup.getId());
                }
            }

            @Override
            public void onError(String response) {

            }
        };

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        PrivacyProvider mRequestHandler = new PrivacyProvider(this);
        mRequestHandler.setTag("getPrivacyRule");
        mRequestHandler.setHeaders(requestHeaders);
        mRequestHandler.setCallback(requestCallback);
        mRequestHandler.getPrivacyRules();
    }

    private void initViews() {
        backButton = findViewById(R.id.imgBack);
        privacyRecyclerView = findViewById(R.id.rcvPrivacyRule);
        groupNameEdit = findViewById(R.id.edtGroupName);
        createButton = findViewById(R.id.btnCreate);
        createGroupLayout = findViewById(R.id.layoutCreateGroupPrivacy);
        privacyAccessLayout = findViewById(R.id.layoutPrivacyAccess);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // The adapter holds privacyRules itself, so the clear and addAll in loadPrivacyRules show
        // through this adapter.
        privacyRuleAdapter = new PrivacyRuleAdapter(this, privacyRules);
        privacyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        privacyRuleAdapter.setOnRuleToggledListener(this);
        privacyRecyclerView.setAdapter(privacyRuleAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnCreate:
                // In create mode an empty name stops here with a red snackbar. In edit mode the
                // button resubmits the group.
                if (!isEditing) {
                    if (!groupNameEdit.getText().toString().equals("")) {
                        createGroup();
                    } else {
                        SnackbarHelper.showSnackbar(createGroupLayout, getResources().getString(R.string.emptyGroupName), getResources().getColor(R.color.redRUBY_RED));
                        return;
                    }
                } else {
                    // A selector of -1 sends only the name, so editing renames the group and
                    // leaves its rules unchanged.
                    submitPrivacyRule(false, -1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pricavy_group);
        initViews();
        // Any extras at all switch the screen to edit mode and expect a GROUP_EXTRA JSON string.
        if (getIntent().getExtras() != null) {
            isEditing = true;
            String groupString = getIntent().getStringExtra(ActivityPrivacy.GROUP_EXTRA);
            Gson g = new Gson();
            editingGroup = g.fromJson(groupString, PrivacyGroup.class);
            groupNameEdit.setText(editingGroup.getName());
            createButton.setText(getResources().getString(R.string.edit));
            // In edit mode the rules load at once. In create mode they load only after createGroup
            // succeeds.
            loadPrivacyRules();
        }
    }

    /**
     * Adds the rule at selector when addOrRemove is true, else removes it.
     * A selector of -1 sends only the group name.
     */
    private void submitPrivacyRule(boolean addOrRemove, int selector) {
        PrivacyProvider.RequestCallback requestcallback = new PrivacyProvider.RequestCallback() {
            @Override
            public <T> void onSuccess(T response) {

            }

            @Override
            public void onError(String response) {

            }
        };

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(App.TOKEN_HEADER, App.getToken());

        JSONObject myPostData = new JSONObject();
        JSONArray myGroupUsers = new JSONArray();

        try {
            myPostData.put("name", groupNameEdit.getText().toString());
            // For example, selector 3 with addOrRemove true puts the id of privacyRules item 3 in
            // add_privacies; with false the same id goes in rm_privacies.
            if (selector != -1) {
                myGroupUsers.put(privacyRules.get(selector).getId());
                if (addOrRemove) {
                    myPostData.put("add_privacies", myGroupUsers);
                } else {
                    myPostData.put("rm_privacies", myGroupUsers);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a create, updates go to the last group in the create response, and an empty
        // response sends nothing. Without a create, editingGroup supplies the id, so it must be
        // set.
        if (privacyGroups != null) {
            if (privacyGroups.size() > 0) {
                PrivacyProvider mRequestHandler = new PrivacyProvider(this);
                mRequestHandler.setTag("getPrivacyRule");
                mRequestHandler.setHeaders(requestHeaders);
                mRequestHandler.setBody(myPostData);
                mRequestHandler.setCallback(requestcallback);
                mRequestHandler.setId(privacyGroups.get(privacyGroups.size() - 1).getId());
                mRequestHandler.updateGroup();
            }
        } else {
            PrivacyProvider mRequestHandler = new PrivacyProvider(this);
            mRequestHandler.setTag("getPrivacyRule");
            mRequestHandler.setHeaders(requestHeaders);
            mRequestHandler.setBody(myPostData);
            mRequestHandler.setCallback(requestcallback);
            mRequestHandler.setId(editingGroup.getId());
            mRequestHandler.updateGroup();
        }
    }

    /**
     * action 1 adds the rule at position and 0 removes it; any other value sends nothing.
     */
    @Override
    public void onRuleToggled(int action, int position) {
        if (action == 1) {
            submitPrivacyRule(true, position);
        }
        if (action == 0) {
            submitPrivacyRule(false, position);
        }
    }
}
