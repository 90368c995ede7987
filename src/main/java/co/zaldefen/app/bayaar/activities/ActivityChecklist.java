/*
 * Lets the user build the checklist of a trip and hands the finished list back to the caller as
 * JSON. onCreate reads the people, any existing items and the trip id from the intent. initViews
 * then requests the trip types and item types, and choosing a trip type requests its item
 * templates. Each popup tags its entries with a group id and an order of index plus one, so
 * onMenuItemClick maps a choice back to its list and copies it into currentItem, which the
 * register button adds to checkListItems. Items whose rank is -1 exist only locally; Done posts
 * them, and the screen closes once every item is counted as saved, with pendingCount and
 * completedCount shared between the Done loop and the request callbacks.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;
import co.zaldefen.app.bayaar.views.ChecklistDialog;

import app.ui.adapters.ChecklistAdapter;
import app.chat.packets.TripItemRequest;
import app.chat.packets.TripApiClient;
import app.model.Itinerary;
import app.model.Tag;
import app.model.Label;
import app.model.Candidate;
import app.model.Profile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChecklist extends AppCompatActivity implements ChecklistAdapter.ChecklistActionListener, ChecklistDialog.OnChecklistCreatedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, ChecklistDialog.OnChecklistEditedListener {

    private RecyclerView checkListView;

    private ChecklistAdapter adapter;

    private ImageButton personButton, itemButton, typeButton;

    private Button doneButton, registerButton;

    private ImageView backImage;

    private TextView tripTypeText;

    private EditText personEdit, itemEdit, typeInput;

    /**
     * JSON list of items passed in under CHECKLIST_DATA; an empty string means the screen starts
     * with no items.
     */
    private String checkListData = "";

    /**
     * Trip id from the TRIPID extra; "0" marks a new trip, which turns editing off and lets Done
     * accept unsaved items without posting them.
     */
    private String tripId = "";

    /**
     * True for an existing trip; it changes which helper entries onCreate adds to personList and
     * makes a person choice always set the member name.
     */
    boolean editing = false;

    /**
     * Shared with the adapter as the same instance, so it may only be reassigned before
     * setupRecycler runs; a rank of -1 marks an item not yet stored on the server.
     */
    private ArrayList<Candidate> checkListItems = new ArrayList<>();

    /**
     * Draft item filled step by step by the name watcher and the popup choices, then registered
     * and replaced by a fresh one.
     */
    Candidate currentItem = new Candidate();

    /**
     * Backs the template popup (group 2) and is passed to the edit dialog.
     */
    private ArrayList<Candidate> predefinedItems = new ArrayList<>();

    /**
     * Item types behind the type popup (group 4) and the label lookup for the edit dialog.
     */
    private ArrayList<Label> typeList = new ArrayList<>();

    /**
     * People offered in the person popup (group 3); an entry with profile rank 0 stands for all
     * persons and is expanded into one item per person.
     */
    private ArrayList<Itinerary.Assignment> personList = new ArrayList<>();

    /**
     * Trip types behind the popup (group 1) opened from tripTypeText.
     */
    private ArrayList<Tag> tripTypeList = new ArrayList<>();

    /**
     * Items counted as saved during the current Done pass; returnResult compares it with the list
     * size.
     */
    int completedCount = 0;

    /**
     * Submissions still awaiting a reply; while above zero, Done is ignored so items are not
     * posted twice.
     */
    int pendingCount = 0;


    /**
     * Closes the screen only when every item is counted, returning the whole list as JSON under
     * "result" with RESULT_OK. It runs after each count in the Done loop and after each successful
     * submission, so whichever comes last finishes; for example, three items with one already
     * saved and two submitted reach 3 after the second reply.
     */
    private void returnResult() {
        if (completedCount == checkListItems.size()) {
            Intent result = new Intent();
            result.putExtra("result", new Gson().toJson(checkListItems));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Requests the item types without a trip-type filter and stores them in typeList; on error the
     * previous list stays.
     */
    private void loadCheckList() {
        TripItemRequest.ItemCallback apiListener = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T data) {
                typeList = (ArrayList<Label>) data;
            }

            @Override
            public void onError(String failMessage) {
            }
        };


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(App.authHeader, App.getAuthToken());

        TripItemRequest request = new TripItemRequest(this);
        request.setCallback(apiListener);
        request.setHeaders(headerParams);
        request.setToken("getCheckList");
        request.fetchResults();
    }

    /**
     * Fills predefinedItems, which backs the item popup (group 2) and the edit dialog, with the
     * templates of the trip type.
     */
    private void loadPredefinedItems(int tripType) {
        // The reply replaces the whole list, so templates of an earlier trip type are dropped;
        // errors leave the old templates in place.
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(App.authHeader, App.getAuthToken());

        new TripItemRequest(this).setHeaders(headerParams).setToken("getCheckList").setTtypeFilter(tripType)
                .setCallback(new TripItemRequest.ItemCallback() {
                    @Override
                    public <T> void onSuccess(T data) {
                        predefinedItems = (ArrayList<Candidate>) data;
                    }

                    @Override
                    public void onError(String failMessage) {
                    }
                }).fetchByType();
    }

    /**
     * Fills tripTypeList for the trip-type popup; the popup reads the list each time it opens, so
     * nothing is refreshed on success.
     */
    private void loadTripTypes() {
        TripApiClient.ResponseCallback apiListener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, String message) {
                tripTypeList = (ArrayList<Tag>) data;
            }

            @Override
            public void onError(String failMessage) {

            }
        };


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(App.authHeader, App.getAuthToken());

        TripApiClient tapi = new TripApiClient(this);
        tapi.setListener(apiListener);
        tapi.setHeaders(headerParams);
        tapi.setAuthToken("getTripTypes");
        tapi.getTravelTypes();
    }

    /**
     * Binds the views, routes every clickable one to onClick, starts the trip-type and item-type
     * loads and builds the list. It runs at the end of onCreate, after checkListItems has been
     * parsed, because the adapter keeps that list instance.
     */
    private void initViews() {

        checkListView = findViewById(R.id.rcvCheckList);
        ImageButton chicklistOne = findViewById(R.id.btnCheckListOne);
        ImageButton chicklistTwo = findViewById(R.id.btnCheckListTwo);
        ImageButton chicklistThree = findViewById(R.id.btnCheckListThree);
        ImageButton chicklistFour = findViewById(R.id.btnCheckListFour);

        doneButton = findViewById(R.id.btnCheckListDone);

        tripTypeText = findViewById(R.id.txtTripType);

        itemButton = findViewById(R.id.btnChecklistItem);

        backImage = findViewById(R.id.imgBack);

        personButton = findViewById(R.id.btnCheckListPerson);

        personEdit = findViewById(R.id.edtCheckListPerson);
        itemEdit = findViewById(R.id.edtChecklistitem);

        registerButton = findViewById(R.id.btnRegChecklist);

        typeButton = findViewById(R.id.btnChecklistType);

        typeInput = findViewById(R.id.edtChecklistType);

        backImage.setOnClickListener(this);

        doneButton.setOnClickListener(this);

        tripTypeText.setOnClickListener(this);

        personButton.setOnClickListener(this);

        itemButton.setOnClickListener(this);

        registerButton.setOnClickListener(this);

        typeButton.setOnClickListener(this);


        loadTripTypes();

        setupRecycler();

        loadCheckList();

        // Typing writes the name straight into the draft, so a name picked from the template popup
        // can still be changed by hand.
        itemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentItem.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The adapter gets this activity as its listener, so checkbox, cancel and row clicks all reach
     * onItemClick.
     */
    private void setupRecycler() {

        checkListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChecklistAdapter(this, checkListItems);
        adapter.setOnItemClickListener(this);
        checkListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        Menu menu;
        // Popups for groups 1 to 4 give each entry an order of its list index plus one;
        // onMenuItemClick subtracts one to find the chosen entry again.
        switch (v.getId()) {

            case R.id.txtTripType:
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.setOnMenuItemClickListener(this);
                for (int i = 0; i < tripTypeList.size(); i++) {
                    Menu tripMenu = popupMenu.getMenu();
                    // The item id is the tag order, but the choice is looked up by menu order,
                    // that is the tag's index plus one.
                    tripMenu.add(1, tripTypeList.get(i).getOrder(), i + 1, tripTypeList.get(i).getLabel());
                }
                menu = popupMenu.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem _item = menu.getItem(i);
                    styleMenuTitle(_item);
                }
                popupMenu.show();
                break;
            case R.id.btnCheckListPerson:

                String message = "onClick: " + personList.size();

                PopupMenu personMenu = new PopupMenu(this, personButton);
                personMenu.setOnMenuItemClickListener(this);

                for (int i = 0; i < personList.size(); i++) {
                    Menu tripMenu = personMenu.getMenu();
                    // The profile rank serves as the item id; the "all persons" entry appears here
                    // with rank 0.
                    tripMenu.add(3, personList.get(i).getProfile().getRank(), i + 1, personList.get(i).getProfile().getFirstName());
                }
                menu = personMenu.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem _item = menu.getItem(i);
                    styleMenuTitle(_item);
                }
                personMenu.show();
                break;
            case R.id.btnChecklistItem:

                PopupMenu itemMenu = new PopupMenu(this, itemButton);
                itemMenu.setOnMenuItemClickListener(this);

                for (int i = 0; i < predefinedItems.size(); i++) {
                    Menu itineraryMenu = itemMenu.getMenu();
                    // The template score serves as the item id; lookups still go by menu order.
                    itineraryMenu.add(2, predefinedItems.get(i).getScore(), i + 1, predefinedItems.get(i).getName());
                }

                menu = itemMenu.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem _item = menu.getItem(i);
                    styleMenuTitle(_item);
                }
                itemMenu.show();
                break;
            case R.id.btnChecklistType:

                PopupMenu typeMenu = new PopupMenu(this, typeButton);
                typeMenu.setOnMenuItemClickListener(this);

                for (int i = 0; i < typeList.size(); i++) {
                    Menu itineraryMenu = typeMenu.getMenu();
                    // The label position serves as the item id; lookups still go by menu order.
                    itineraryMenu.add(4, typeList.get(i).getPosition(), i + 1, typeList.get(i).getText());
                }

                menu = typeMenu.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem _item = menu.getItem(i);
                    styleMenuTitle(_item);
                }
                typeMenu.show();
                break;

            case R.id.btnRegChecklist:
                // Both the person and the item text must be filled, while the type is optional.
                // The draft is handed on and a new one started, so clearing the fields afterwards
                // only touches the new draft.
                if (!personEdit.getText().toString().equals("") && !itemEdit.getText().toString().equals("")) {

                    onChecklistCreated(currentItem);
                    currentItem = new Candidate();
                    itemEdit.setText("");
                    personEdit.setText("");
                    typeInput.setText("");
                }
                break;
            case R.id.imgBack:
                finish();
                break;

            case R.id.btnCheckListDone:
                // A press while submissions are in flight does nothing; the user must press again
                // after the replies arrive.
                if (pendingCount > 0) {
                    break;
                }
                // Counting restarts on each press, so items saved by an earlier press are counted
                // again through their rank.
                completedCount = 0;

                for (int i = 0; i < checkListItems.size(); i++) {

                    // Saved items (rank not -1) count at once, and on a new trip every item counts
                    // without posting. Other items are posted together with their index, so the
                    // reply can store the new rank in the right entry.
                    if (checkListItems.get(i).getRank() != -1 || (tripId.equals("0"))) {
                        completedCount++;
                        returnResult();
                    } else {
                        submitItem(checkListItems.get(i), Integer.parseInt(tripId), i);
                    }

                }

                break;
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);

        // USERS holds the trip members as JSON; without it personList stays empty and no helper
        // entries are added.
        String humans = getIntent().getStringExtra("USERS");
        checkListData = getIntent().getStringExtra("CHECKLIST_DATA");
        tripId = getIntent().getStringExtra("TRIPID");

        if (!tripId.equals("0")) {
            editing = true;
        }

        if (humans != null) {
            personList.clear();

            personList = new Gson().fromJson(humans, new TypeToken<List<Itinerary.Assignment>>() {
            }.getType());

            // For a new trip the "all persons" entry with rank 0 is added only when members exist,
            // while an entry for the current user, under their own id, is always added.
            if (!editing) {
                Itinerary.Assignment assignment = new Itinerary.Assignment();
                Profile profile = new Profile();
                profile.setRank(0);
                profile.setFirstName(getResources().getString(R.string.allPerson));
                assignment.setProfile(profile);

                if (personList.size() > 0) {
                    personList.add(assignment);
                }

                Itinerary.Assignment newAssignment = new Itinerary.Assignment();
                Profile newProfile = new Profile();
                newProfile.setRank(App.getUserId());
                newProfile.setFirstName(getResources().getString(R.string.yourSelf));
                newAssignment.setProfile(newProfile);
                personList.add(newAssignment);
            } else {

                // On an existing trip "all persons" is offered only if the current user's own
                // assignment is confirmed; it is collected in a separate list so personList is not
                // changed while being iterated.
                ArrayList<Itinerary.Assignment> users = new ArrayList<>();

                for (Itinerary.Assignment ass : personList) {

                    if (ass.getProfile().getRank() == App.getUserId()) {
                        if (ass.isConfirmed()) {
                            Itinerary.Assignment assignment = new Itinerary.Assignment();
                            Profile profile = new Profile();
                            profile.setRank(0);
                            profile.setFirstName(getResources().getString(R.string.allPerson));
                            assignment.setProfile(profile);
                            users.add(assignment);
                        }
                    }
                }
                personList.addAll(users);

            }
        }

        // The parsed list replaces the empty one before initViews hands it to the adapter.
        if (!checkListData.equals("")) {
            checkListItems.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<List<Candidate>>() {
            }.getType();
            checkListItems = gson.fromJson(checkListData, type);
        }

        initViews();
    }

    /**
     * Dispatches by popup group, each indexing its backing list with getOrder() - 1, so that list
     * must not change between showing the popup and the choice. Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getGroupId()) {
            case 1:
                tripTypeText.setText(item.getTitle());
                // Example: the second trip type has order 2 and maps to index 1; its tag order,
                // not its index, is sent as the template filter.
                Tag tag = tripTypeList.get(item.getOrder() - 1);
                loadPredefinedItems(tag.getOrder());
                break;
            case 2:
                itemEdit.setText(item.getTitle());
                currentItem.setName(predefinedItems.get(item.getOrder() - 1).getName());
                break;
            case 3:
                personEdit.setText(item.getTitle());

                // A member with a position other than -1 is referenced by that position and named
                // on the item. Otherwise the profile rank is used, which is 0 for "all persons"
                // and makes onChecklistCreated expand the item.
                if (personList.get(item.getOrder() - 1).getPosition() != -1) {
                    currentItem.setDepth(personList.get(item.getOrder() - 1).getPosition());
                    currentItem.setMemberName(personList.get(item.getOrder() - 1).getProfile().getFirstName());
                } else {
                    currentItem.setDepth(personList.get(item.getOrder() - 1).getProfile().getRank());
                }

                if (editing) {
                    currentItem.setMemberName(personList.get(item.getOrder() - 1).getProfile().getFirstName());
                }

                // The current user is recorded as the priority of each draft that gets a person
                // this way.
                currentItem.setPriority(App.getUserId());
                break;
            case 4:
                // The label position becomes the item's weight, which is later sent as ctype.
                currentItem.setWeight(typeList.get(item.getOrder() - 1).getPosition());
                typeInput.setText(typeList.get(item.getOrder() - 1).getText());
                String result = "onMenuItemClick: " + typeList.get(item.getOrder() - 1).getText();
                break;
        }

        return false;
    }

    /**
     * Sends the current state of a saved item, addressed by trip id and the item's rank. The depth
     * goes out as both member_id and member, and status carries the checkbox state. The reply is
     * not used and errors are ignored, so the local list keeps its state either way.
     */
    private void updateItem(Candidate item) {

        TripItemRequest.ItemCallback apiListener = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T data) {
                String message = "onData: " + data.toString();
            }

            @Override
            public void onError(String failMessage) {
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put("item", item.getName());
            json.put("member_id", item.getDepth());
            json.put("member", item.getDepth());
            json.put("status", item.isSelected());
            json.put("ctype", item.getWeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = "updateCheckList: " + json.toString();
        if (tripId != null) {
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(App.authHeader, App.getAuthToken());

            TripItemRequest request = new TripItemRequest(this);
            request.setHeaders(headerParams);
            request.setBody(json);
            request.setCallback(apiListener);
            request.setTripId(tripId);
            request.setItemId(String.valueOf(item.getRank()));
            request.update();
        }
    }

    /**
     * Handles the adapter's row clicks by the id of the clicked view; position indexes
     * checkListItems.
     */
    @Override
    public void onItemClick(View view, int position, int count) {
        switch (view.getId()) {
            case R.id.checkBoxReady:
                // Only saved items on an existing trip toggle, since the update is addressed by
                // the item's rank; taps on other items change nothing.
                if ((checkListItems.get(position).getRank() != -1) && !tripId.equals("0")) {
                    checkListItems.get(position).setSelected(!checkListItems.get(position).isSelected());
                    updateItem(checkListItems.get(position));
                }
                break;
            case R.id.btnCancel:

                // Saved items are deleted on the server first and leave the list only on success,
                // while local items are dropped after a confirmation alone.
                if (checkListItems.get(position).getRank() != -1) {
                    deleteItemAt(checkListItems.get(position).getRank());
                } else {
                    SweetAlertDialog alertConfirm;
                    alertConfirm = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    alertConfirm.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                    alertConfirm.setConfirmText(getResources().getString(R.string.yes));
                    alertConfirm.setCancelText(getResources().getString(R.string.no));
                    alertConfirm.setTitleText(getResources().getString(R.string.removeCheckList));
                    alertConfirm.setConfirmClickListener(sweetAlertDialog -> {

                        if (checkListItems.size() > 0) {
                            checkListItems.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        alertConfirm.dismissWithAnimation();
                    });
                    alertConfirm.setCancelable(true);
                    alertConfirm.show();
                }
                break;
            default:
                // The edit dialog gets a copy of personList without the first rank-0 entry, so
                // "all persons" is not offered when editing.
                ArrayList<Itinerary.Assignment> checkpersonlList = new ArrayList<>();
                checkpersonlList.addAll(personList);
                for (int i = 0; i < checkpersonlList.size(); i++) {
                    if (checkpersonlList.get(i).getProfile().getRank() == 0) {
                        checkpersonlList.remove(i);
                        break;
                    }
                }

                String message = "onItemClick: " + checkListItems.size();
                ChecklistDialog dialog = new ChecklistDialog();
                dialog.setEditedListener(this);

                // Builds the label for the item's current type: the position comes from the item's
                // weight and the text from the matching entry of typeList, if the types have
                // loaded.
                Label oldId = new Label();
                oldId.setPosition(checkListItems.get(position).getWeight());

                for (Label type : typeList) {

                    if (type.getPosition() == checkListItems.get(position).getWeight()) {
                        oldId.setText(type.getText());
                    }

                }

                dialog.showEditDialog(this, position, checkListItems.get(position), checkpersonlList, oldId, predefinedItems, this);

                break;
        }
    }

    /**
     * Asks for confirmation, then sends a request for this item on this trip. The item leaves the
     * adapter, matched by rank, only when the server replies with success; on error nothing
     * changes.
     */
    private void deleteItemAt(int itemId) {
        TripItemRequest.ItemCallback apiListener = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T data) {
                adapter.removeByRank(itemId);
            }

            @Override
            public void onError(String failMessage) {
            }
        };

        SweetAlertDialog alertConfirm;
        alertConfirm = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alertConfirm.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
        alertConfirm.setConfirmText(getResources().getString(R.string.yes));
        alertConfirm.setCancelText(getResources().getString(R.string.no));
        alertConfirm.setTitleText(getResources().getString(R.string.removeCheckList));
        alertConfirm.setConfirmClickListener(sweetAlertDialog -> {

            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(App.authHeader, App.getAuthToken());

            TripItemRequest request = new TripItemRequest(this);
            request.setHeaders(headerParams);
            request.setCallback(apiListener);
            request.setTripId(tripId);
            request.setItemId(String.valueOf(itemId));
            request.fetchItem();
            alertConfirm.dismissWithAnimation();
        });
        alertConfirm.setCancelable(true);
        alertConfirm.show();
    }

    /**
     * Adds the draft, or one copy per person when its depth is 0. Each copy takes the draft's
     * name, weight, priority, selection and score, and the rank-0 entry is skipped so "all
     * persons" yields no item of its own. Example: a member with position 3, one with position -1
     * and rank 42, and the rank-0 entry give two items, with depth 3 (named) and depth 42.
     */
    @Override
    public void onChecklistCreated(Candidate candidate) {
        // The old size marks where the inserted range starts, so one notification covers every
        // copy.
        int start = checkListItems.size();

        if (candidate.getDepth() == 0) {

            for (Itinerary.Assignment assignment : personList) {

                if (assignment.getProfile().getRank() != 0) {

                    Candidate checked = new Candidate();
                    checked.setWeight(candidate.getWeight());
                    checked.setName(candidate.getName());
                    checked.setPriority(candidate.getPriority());
                    checked.setSelected(candidate.isSelected());
                    checked.setScore(candidate.getScore());

                    if (assignment.getPosition() != -1) {
                        checked.setDepth(assignment.getPosition());
                        checked.setMemberName(assignment.getProfile().getFirstName());
                    } else {
                        checked.setDepth(assignment.getProfile().getRank());
                    }

                    checkListItems.add(checked);
                }
            }

        } else {
            checkListItems.add(candidate);
        }

        adapter.notifyItemRangeInserted(start, checkListItems.size() - start);
    }

    /**
     * Posts one unsaved item to the trip and, on success, copies the rank from the reply into the
     * entry at position, which marks it saved for later passes. pendingCount rises before the
     * request and falls in both callbacks. A failure shows the message and leaves completedCount
     * short, so the screen stays open and the next Done press posts only the items still at rank
     * -1.
     */
    private void submitItem(Candidate item, int tripId, int position) {
        pendingCount++;

        TripApiClient.ResponseCallback apiListener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, String message) {
                String text = "CHECKLIST: " + data.toString();
                Candidate addedItem = (Candidate) data;
                checkListItems.get(position).setRank(addedItem.getRank());
                pendingCount--;
                completedCount++;
                returnResult();
            }

            @Override
            public void onError(String failMessage) {
                pendingCount--;
                new SweetAlertDialog(ActivityChecklist.this, SweetAlertDialog.ERROR_TYPE).setTitleText(failMessage).show();
            }

        };

        JSONObject json = new JSONObject();
        try {
            json.put("item", item.getName());
            json.put("status", item.isSelected());
            json.put("description", "");
            json.put("member", item.getDepth());
            json.put("ctype", item.getWeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(App.authHeader, App.getAuthToken());

        String message = "addCheckLists: " + json.toString();

        TripApiClient tapi = new TripApiClient(this);
        tapi.setBody(json);
        tapi.setListener(apiListener);
        tapi.setTargetId(String.valueOf(tripId));
        tapi.setHeaders(headerParams);
        tapi.setAuthToken("add CheckList");
        tapi.getTripMember();
    }

    /**
     * Recolors the whole title in gray with the app typeface; each popup entry goes through this
     * after its menu is filled.
     */
    private void styleMenuTitle(MenuItem item) {
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new FontColorSpan("", App.typeface, getResources().getColor(R.color.graySPANISH_GRAY)), 0, spanString.length(), 18);
        item.setTitle(spanString);
    }

    /**
     * Applies an edit from the dialog to the entry at index i, refreshes that row and sends it
     * with updateItem. A depth of 0 builds copies as in onChecklistCreated, but each copy is
     * written to index i instead of being appended.
     */
    @Override
    public void onChecklistEdited(Candidate candidate, int i) {

        if (candidate.getDepth() == 0) {

            for (Itinerary.Assignment assignment : personList) {

                if (assignment.getProfile().getRank() != 0) {

                    Candidate checked = new Candidate();
                    checked.setWeight(candidate.getWeight());
                    checked.setName(candidate.getName());
                    checked.setPriority(candidate.getPriority());
                    checked.setSelected(candidate.isSelected());
                    checked.setScore(candidate.getScore());

                    if (assignment.getPosition() != -1) {
                        checked.setDepth(assignment.getPosition());
                        checked.setMemberName(assignment.getProfile().getFirstName());
                    } else {
                        checked.setDepth(assignment.getProfile().getRank());
                    }

                    checkListItems.set(i, checked);
                }
            }

        } else {
            checkListItems.set(i, candidate);
        }


        adapter.notifyItemChanged(i);
        // The update is addressed by the rank of whatever entry now sits at index i.
        updateItem(checkListItems.get(i));

    }
}
