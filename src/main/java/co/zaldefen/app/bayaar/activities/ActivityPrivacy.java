/*
 * Shows the signed-in user's privacy groups in a list, with screens to create, edit and delete
 * them. Every time the screen resumes, the list is cleared and refilled from the server through
 * GroupApi, with the token header taken from App. The groups list and the adapter share state: the
 * adapter is built on this same list, so each change is followed by a matching notify call.
 * Deleting asks for confirmation in a SweetAlertDialog first. Editing sends the chosen group as
 * Gson JSON to ActivityAddPrivacyGroup, and creating opens that screen with no extra.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import app.chat.packets.GroupApi;
import app.model.Group2;
import app.ui.adapters.PrivacyGroupAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPrivacy extends AppCompatActivity implements View.OnClickListener, PrivacyGroupAdapter.OnGroupClickListener {

    /**
     * Intent extra key for the JSON of the group to edit, read by ActivityAddPrivacyGroup.
     */
    public static String GROUP_EXTRA = "GROUP";
    RecyclerView recyclerView;
    Button createButton;
    PrivacyGroupAdapter adapter;
    ImageView backButton;
    /**
     * The adapter holds this same list, so adding or removing items here must be followed by the
     * matching adapter notification.
     */
    ArrayList<Group2> groups = new ArrayList<>();

    private void deleteGroup(final int position) {
        // Holds the group object rather than only the position, so the row can be found again when
        // the response arrives even if the list has shifted meanwhile.
        final Group2 deleted = groups.get(position);
        GroupApi.GroupListener listener = new GroupApi.GroupListener() {
            @Override
            public  <T> void onResult(T result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The row is removed only when the response has a message equal to this exact
                    // success text; any other reply leaves the list as it is.
                    if (jsonObject.has("message") && jsonObject.getString("message").equals("Successfull!")) {
                        // Finds the row again at response time. If a resume has cleared and
                        // reloaded the list meanwhile, the index is -1 and nothing is removed.
                        int index = groups.indexOf(deleted);
                        if (index >= 0) {
                            groups.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                String message = "onFail: " + error;
                Toast.makeText(ActivityPrivacy.this, message, Toast.LENGTH_SHORT).show();
            }
        };
        HashMap<String,String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        JSONObject body = new JSONObject();
        try {
            // The group id is the only field of the body; here groups.get(position) is still the
            // same object as deleted.
            body.put("group",groups.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GroupApi apiClient = new GroupApi(this);
        apiClient.setListener(listener);
        apiClient.setParams(headers);
        apiClient.setBody(body);
        apiClient.setToken("GetPRivacyGroup");
        apiClient.deleteGroup();
    }

    private void loadGroups() {
        GroupApi.GroupListener listener = new GroupApi.GroupListener() {
            @Override
            public  <T> void onResult(T result) {
                // The result is cast unchecked to the list of Group2 that fetchGroupDetails
                // delivers.
                ArrayList<Group2> group = (ArrayList<Group2>) result;
                String message = "onData: " + groups.size();
                // Appends each group and announces it at its new last index; starting from an
                // empty list, three groups are inserted at 0, 1 and 2.
                for (Group2 userGroup : group) {
                    groups.add(userGroup);
                    adapter.notifyItemInserted(groups.size() - 1);
                }
            }

            @Override
            public void onError(String error) {
                String message = "onFail: " + error;
                Toast.makeText(ActivityPrivacy.this, message, Toast.LENGTH_SHORT).show();
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenHeader, App.getToken());
        GroupApi responseClient = new GroupApi(this);
        responseClient.setListener(listener);
        responseClient.setParams(headers);
        responseClient.setToken("GetPRivacyGroup");
        responseClient.fetchGroupDetails();
    }


    private void initViews() {
        backButton = findViewById(R.id.imgBack);
        recyclerView = findViewById(R.id.rcvPrivacyGroup);
        createButton = findViewById(R.id.btnCreateGroup);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the groups reference itself, so it sees every later change to the
        // list.
        adapter = new PrivacyGroupAdapter(this, groups);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, final int position) {
        switch (view.getId()) {
            // Deletion waits for the user to confirm; the position captured at click time is
            // passed on to deleteGroup.
            case R.id.btnPrivacyGroupDelete: {
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                sweetAlertDialog.setConfirmText(getResources().getString(R.string.yes));
                sweetAlertDialog.setTitleText(getResources().getString(R.string.removePrivacyGroup));
                sweetAlertDialog.setConfirmClickListener(sweetAlertDialog1 -> {
                    deleteGroup(position);
                    sweetAlertDialog.dismissWithAnimation();
                });
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                break;
            }
            case R.id.btnPrivacyGroupEdit:
            // The edit button and the row's layout both open the editor with the selected group.
            case R.id.layputGroupEdit: {
                Intent intent = new Intent(this, ActivityAddPrivacyGroup.class);
                Gson gson = new Gson();
                String json = gson.toJson(groups.get(position));
                intent.putExtra(GROUP_EXTRA, json);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack: {
                finish();
                break;
            }
            case R.id.btnCreateGroup: {
                Intent intent = new Intent(this, ActivityAddPrivacyGroup.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first means that returning from the editor shows a fresh copy instead of the
        // old groups plus the reloaded ones.
        groups.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadGroups();
    }
}
