/*
 * Shows a trip checklist split into four sections, lets the user add, edit, tick and delete items,
 * and hands the whole list back to the caller as JSON. onCreate reads the people, the items and
 * the trip id from the intent. initViews then wires the buttons, builds one RecyclerView adapter
 * per section and starts two server loads: trip types for the popup menu, and the section labels
 * that decide which section each item joins. Adding goes through fetchCheckList, which opens a
 * ChecklistDialog; its create and edit callbacks write into the section lists. With a trip id,
 * ticks, edits and deletes reach the server at once, and Done posts unsaved items before
 * finishing. The labels must have loaded before clicks and dialog results are handled, since those
 * paths index labels 0 to 3.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import app.chat.packets.TripApiClient;
import app.chat.packets.TripItemRequest;

import app.model.Candidate;
import app.model.Itinerary;
import app.model.Label;
import app.model.Profile;
import app.model.Tag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its own adapter, dialog, click and popup listeners, so adapter rows, dialog results,
 * view clicks and menu picks all come back to this one object and share the same section lists,
 * label list and assignee list.
 */
@Deprecated
public class ActivityChecklist_dep extends AppCompatActivity implements ChecklistAdapter.ChecklistActionListener, ChecklistDialog.OnChecklistCreatedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, ChecklistDialog.OnChecklistEditedListener {
    /**
     * Section headings, set from labels 0 to 3 once loadCheckLists gets its reply.
     */
    private TextView titleOne;
    private TextView titleTwo;
    private TextView titleThree;
    private TextView titleFour;
    private RecyclerView listOne;
    private RecyclerView listTwo;
    private RecyclerView listThree;
    private RecyclerView listFour;
    /**
     * Each adapter is built over the items list of the same number; the code changes that list
     * directly and then notifies the adapter of the inserted, removed or changed rows.
     */
    private ChecklistAdapter adapterOne;
    private ChecklistAdapter adapterTwo;
    private ChecklistAdapter adapterThree;
    private ChecklistAdapter adapterFour;
    private TextView tripTypeView;
    /**
     * Each add button opens the create dialog for the label with the same index: One uses label 0
     * and Four uses label 3.
     */
    private ImageButton addOneButton;
    private ImageButton addTwoButton;
    private ImageButton addThreeButton;
    private ImageButton addFourButton;
    private Button doneButton;
    private Button reportButton;
    /**
     * Null until a type is picked from the popup; while it is null, add requests send trip type
     * -1.
     */
    private Tag selectedTripType;
    ImageView backImage;
    /**
     * JSON array of items from the CHECKLIST_DATA extra.
     */
    private String checklistData = "";
    /**
     * Server trip id as a string, or null when the extra is missing or "0"; the add and update
     * paths check it before calling the server.
     */
    private String tripId = "";
    /**
     * True exactly when a trip id is present after onCreate; it is passed on to the create dialog.
     */
    boolean editMode = false;
    /**
     * Flat item list: parsed from the intent, sorted into the sections when the labels load, and
     * rebuilt from the sections by joinSections before Done or Report.
     */
    private ArrayList<Candidate> allItems = new ArrayList<>();
    /**
     * Section lists; an item belongs to a section when its weight equals that section's label
     * position.
     */
    private ArrayList<Candidate> itemsOne = new ArrayList<>();
    private ArrayList<Candidate> itemsTwo = new ArrayList<>();
    private ArrayList<Candidate> itemsThree = new ArrayList<>();
    private ArrayList<Candidate> itemsFour = new ArrayList<>();
    /**
     * Items from the last fetchCheckList reply, handed to the create and edit dialogs; a failed
     * fetch leaves the previous value in place.
     */
    private ArrayList<Candidate> existingItems = new ArrayList<>();
    /**
     * Section labels from the server. Index 0 to 3 maps to sections One to Four, and a label's
     * position is the value items carry as weight and onItemClick receives as type.
     */
    private ArrayList<Label> labels = new ArrayList<>();
    /**
     * People an item can be given to, plus entries whose profile rank is 0 and whose name is the
     * all-persons string; the create and edit callbacks skip rank-0 entries when they copy an item
     * per person.
     */
    private ArrayList<Itinerary.Assignment> assignments = new ArrayList<>();
    /**
     * Trip types from the server; entry i appears in the popup with menu order i + 1.
     */
    private ArrayList<Tag> tripTypes = new ArrayList<>();
    /**
     * Number of items settled during Done, either already saved or answered by the server; the
     * screen finishes when it equals allItems.size().
     */
    int count = 0;

    /**
     * Binds views and click listeners, then creates every adapter before loadCheckLists starts,
     * because that request's callback notifies the adapters as it fills the sections.
     */
    private void initViews() {
        listOne = findViewById(R.id.rcvCheckListOne);
        listThree = findViewById(R.id.rcvCheckListThree);
        listTwo = findViewById(R.id.rcvCheckListTwo);
        listFour = findViewById(R.id.rcvCheckListFour);
        addOneButton = findViewById(R.id.btnCheckListOne);
        addTwoButton = findViewById(R.id.btnCheckListTwo);
        addThreeButton = findViewById(R.id.btnCheckListThree);
        addFourButton = findViewById(R.id.btnCheckListFour);
        doneButton = findViewById(R.id.btnCheckListDone);
        reportButton = findViewById(R.id.btnCheckListReport);
        tripTypeView = findViewById(R.id.txtTripType);
        titleOne = findViewById(R.id.txtCheckListOne);
        titleTwo = findViewById(R.id.txtCheckListTwo);
        titleThree = findViewById(R.id.txtCheckListThree);
        backImage = findViewById(R.id.imgBack);
        titleFour = findViewById(R.id.txtCheckListFour);
        backImage.setOnClickListener(this);
        addOneButton.setOnClickListener(this);
        addThreeButton.setOnClickListener(this);
        addTwoButton.setOnClickListener(this);
        addFourButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        tripTypeView.setOnClickListener(this);
        // Trip types load in the background, and until they arrive the trip type popup opens with
        // no entries.
        loadTripTypes();
        initListOne();
        initListThree();
        initListTwo();
        initListFour();
        // The label request runs last; its callback sorts allItems, which onCreate has already
        // parsed, into the four sections.
        loadCheckLists();
    }

    /**
     * Each section gets the same setup: a vertical LinearLayoutManager and an adapter over its own
     * list that reports row events to onItemClick.
     */
    private void initListFour() {
        listFour.setLayoutManager(new LinearLayoutManager(this));
        adapterFour = new ChecklistAdapter(this, itemsFour);
        adapterFour.setOnItemClickListener(this);
        listFour.setAdapter(adapterFour);
    }

    private void initListThree() {
        listThree.setLayoutManager(new LinearLayoutManager(this));
        adapterThree = new ChecklistAdapter(this, itemsThree);
        adapterThree.setOnItemClickListener(this);
        listThree.setAdapter(adapterThree);
    }

    private void initListTwo() {
        listTwo.setLayoutManager(new LinearLayoutManager(this));
        adapterTwo = new ChecklistAdapter(this, itemsTwo);
        adapterTwo.setOnItemClickListener(this);
        listTwo.setAdapter(adapterTwo);
    }

    private void initListOne() {
        listOne.setLayoutManager(new LinearLayoutManager(this));
        adapterOne = new ChecklistAdapter(this, itemsOne);
        adapterOne.setOnItemClickListener(this);
        listOne.setAdapter(adapterOne);
    }

    /**
     * Parses the extras and builds the assignee list before initViews, because the label request
     * started there sorts allItems into sections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_dep);
        // USERS holds a JSON array of assignments and CHECKLIST_DATA a JSON array of items.
        String tempUsers = getIntent().getStringExtra("USERS");
        checklistData = getIntent().getStringExtra("CHECKLIST_DATA");
        tripId = getIntent().getStringExtra("TRIPID");
        // A TRIPID extra switches the screen into edit mode. Without it, or with "0", the
        // checklist belongs to a trip that does not exist yet.
        if ("0".equals(tripId)) {
            tripId = null;
        }
        if (tripId != null) {
            editMode = true;
        }
        // Without USERS the assignee list stays empty, so an item created for everyone (depth 0)
        // produces no rows.
        if (tempUsers != null) {
            assignments.clear();
            // Gson returns a new list, which replaces the cleared one.
            assignments = new Gson().fromJson(tempUsers, new TypeToken<List<Itinerary.Assignment>>() {
            }.getType());
            // New trip: an all-persons entry with rank 0 is added only when there are other
            // people, then a self entry with the current user's id. Example: two people in USERS
            // give four entries: the two people, all persons and self.
            if (!editMode) {
                if (assignments.size() > 0) {
                    Itinerary.Assignment auxAssignmentTwo = new Itinerary.Assignment();
                    Profile auxProfileTwo = new Profile();
                    auxProfileTwo.setRank(0);
                    auxProfileTwo.setFirstName(getResources().getString(R.string.allPerson));
                    auxAssignmentTwo.setProfile(auxProfileTwo);
                    assignments.add(auxAssignmentTwo);
                }
                Itinerary.Assignment auxAssignment = new Itinerary.Assignment();
                Profile auxProfile = new Profile();
                auxProfile.setRank(App.getUserId());
                auxProfile.setFirstName(getResources().getString(R.string.yourSelf));
                auxAssignment.setProfile(auxProfile);
                assignments.add(auxAssignment);
            } else {
                // Existing trip: one all-persons entry is added for each confirmed assignment of
                // the current user. They are collected apart and appended after the loop, because
                // adding to assignments while iterating over it would throw
                // ConcurrentModificationException.
                ArrayList<Itinerary.Assignment> auxAssignments = new ArrayList<>();
                for (Itinerary.Assignment assignment : assignments) {
                    if (assignment.getProfile().getRank() == App.getUserId() && assignment.isConfirmed()) {
                        Itinerary.Assignment auxAssignmentThree = new Itinerary.Assignment();
                        Profile auxProfileThree = new Profile();
                        auxProfileThree.setRank(0);
                        auxProfileThree.setFirstName(getResources().getString(R.string.allPerson));
                        auxAssignmentThree.setProfile(auxProfileThree);
                        auxAssignments.add(auxAssignmentThree);
                    }
                }
                assignments.addAll(auxAssignments);
            }
        }
        if (!checklistData.equals("")) {
            allItems.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<List<Candidate>>() {
            }.getType();
            // The parsed list replaces allItems. Each item's weight later picks its section, and
            // rank -1 marks an item the server has not stored yet.
            allItems = gson.fromJson(checklistData, type);
            String log = "onCreate: " + allItems.size();
        }
        initViews();
    }

    /**
     * Dispatches on the clicked view id: the four add buttons, Done, Report, back and the trip
     * type label.
     */
    @Override
    public void onClick(View v) {
        PopupMenu popupMenu;
        switch (v.getId()) {
            case R.id.btnCheckListOne:
                String log = "onClick: hi" + v.getId() + " - 2131361952";
                // The four add cases differ only in the label index. They act only once labels has
                // loaded, and they send the chosen type's order, or -1 when no type is chosen, so
                // fetchCheckList leaves ctype out of the body.
                if (selectedTripType != null) {
                    if (labels.size() > 0) {
                        fetchCheckList(selectedTripType.getOrder(), labels.get(0), null);
                    }
                } else {
                    if (labels.size() > 0) {
                        fetchCheckList(-1, labels.get(0), null);
                    }
                }

                break;
            case R.id.btnCheckListTwo:
                if (selectedTripType != null) {
                    if (labels.size() > 0) {
                        fetchCheckList(selectedTripType.getOrder(), labels.get(1), null);
                    }
                } else {
                    if (labels.size() > 0) {
                        fetchCheckList(-1, labels.get(1), null);
                    }
                }

                break;
            case R.id.btnCheckListThree:
                if (selectedTripType != null) {
                    if (labels.size() > 0) {
                        fetchCheckList(selectedTripType.getOrder(), labels.get(2), null);
                    }
                } else {
                    if (labels.size() > 0) {
                        fetchCheckList(-1, labels.get(2), null);
                    }
                }


                break;
            case R.id.btnCheckListFour:
                if (selectedTripType != null) {
                    if (labels.size() > 0) {
                        fetchCheckList(selectedTripType.getOrder(), labels.get(3), null);
                    }
                } else {
                    if (labels.size() > 0) {
                        fetchCheckList(-1, labels.get(3), null);
                    }
                }

                break;
            case R.id.btnCheckListDone:
                // Index i below is a position in the joined list, and addCheckList writes the
                // server rank back at that same index.
                joinSections();
                // Reset so that each press of Done counts from zero.
                count = 0;
                // Example with a trip id and items ranked 10, -1 and 12: items 0 and 2 are counted
                // at once (count 2), item 1 is posted, and its success raises count to 3, which
                // equals the size and finishes the screen.
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).getRank() == -1 && tripId != null) {
                        // An add that fails leaves count below the size, so this press does not
                        // finish the screen.
                        addCheckList(allItems.get(i), Integer.parseInt(tripId), i);
                    } else {
                        count++;
                        finishIfComplete();
                    }
                }
                // With no items there is nothing to count, and the screen closes at once.
                if (allItems.isEmpty()) finishIfComplete();

                break;
            case R.id.btnCheckListReport:

                // Joined first, so the report sees the adds, edits and deletions made in the
                // sections.
                joinSections();
                // Passes the joined items to the report screen as JSON.
                String checkListData = new Gson().toJson(allItems);
                Intent checkListReportIntent = new Intent(this, ActivityTripRequirmentReport.class);
                checkListReportIntent.putExtra(ActivityTripRequirmentReport.INTENT_FRAGMENT_KEY, checkListData);
                startActivity(checkListReportIntent);

                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtTripType:
                popupMenu = new PopupMenu(this, v);
                popupMenu.setOnMenuItemClickListener(this);
                // Group 1 marks trip type entries for onMenuItemClick. The item id is the type's
                // order, and the menu order is i + 1, which onMenuItemClick turns back into the
                // list index.
                for (int i = 0; i < tripTypes.size(); i++) {
                    popupMenu.getMenu().add(1, tripTypes.get(i).getOrder(), i + 1, tripTypes.get(i).getLabel());
                }
                // Titles are recolored after all entries have been added, one by one through
                // applyMenuItemColor.
                Menu menus = popupMenu.getMenu();
                for (int i = 0; i < menus.size(); i++) {
                    applyMenuItemColor(menus.getItem(i));
                }
                popupMenu.show();
                break;

        }
    }

    /**
     * Refills allItems from the sections, joined in the order One, Three, Two, Four. Without labels
     * the sections stayed empty, and the passed list is kept as it came.
     */
    private void joinSections() {
        if (!labels.isEmpty()) {
            allItems.clear();
            allItems.addAll(itemsOne);
            allItems.addAll(itemsThree);
            allItems.addAll(itemsTwo);
            allItems.addAll(itemsFour);
        }
    }

    /**
     * Returns RESULT_OK with the items as JSON under "result", but only once count equals
     * allItems.size(). It is called after each counted item, so only the call that brings count to
     * the size closes the screen.
     */
    private void finishIfComplete() {
        if (count == allItems.size()) {
            String result = new Gson().toJson(allItems);
            Intent clReportIntent = new Intent();
            clReportIntent.putExtra("result", result);
            setResult(RESULT_OK, clReportIntent);
            finish();
        }
    }

    /**
     * Fetches the section labels and sorts the intent items into sections by comparing each item's
     * weight with the positions of labels 0 to 3.
     */
    private void loadCheckLists() {
        TripItemRequest.ItemCallback callback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T t) {
                // The reply is read as a list of at least four labels. An item whose weight
                // matches none of the four positions joins no section, so it is not in allItems
                // after joinSections.
                ArrayList<Label> response = (ArrayList<Label>) t;
                labels = ((ArrayList<Label>) t);
                for (Candidate item : allItems) {
                    // These are separate ifs rather than else-if, so every label is tested for
                    // every item, and each insert is announced to its adapter at the new last
                    // index.
                    if (item.getWeight() == response.get(0).getPosition()) {
                        itemsOne.add(item);
                        adapterOne.notifyItemInserted(itemsOne.size() - 1);
                    }
                    if (item.getWeight() == response.get(1).getPosition()) {
                        itemsTwo.add(item);
                        adapterTwo.notifyItemInserted(itemsTwo.size() - 1);
                    }
                    if (item.getWeight() == response.get(2).getPosition()) {
                        itemsThree.add(item);
                        adapterThree.notifyItemInserted(itemsThree.size() - 1);
                    }
                    if (item.getWeight() == response.get(3).getPosition()) {
                        itemsFour.add(item);
                        adapterFour.notifyItemInserted(itemsFour.size() - 1);
                    }
                }
                // Headings come from the same four labels used for sorting.
                titleOne.setText(response.get(0).getText());
                titleTwo.setText(response.get(1).getText());
                titleThree.setText(response.get(2).getText());
                titleFour.setText(response.get(3).getText());
            }

            // On failure labels stays empty: the add buttons do nothing, and joinSections keeps
            // the intent list unchanged.
            @Override
            public void onError(String error) {
            }
        };
        // Each request in this class sends the app token under App.TOKEN_HEADER.
        HashMap<String, String> header = new HashMap<>();
        header.put(App.TOKEN_HEADER, App.getToken());
        TripItemRequest request = new TripItemRequest(this);
        request.setCallback(callback);
        request.setHeaders(header);
        request.setToken("getCheckList");
        request.fetchResults();
    }

    /**
     * Replaces tripTypes with the server's list; on failure the list stays empty.
     */
    private void loadTripTypes() {
        TripApiClient.ResponseCallback listener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                tripTypes = ((ArrayList<Tag>) result);
            }

            @Override
            public void onError(String error) {

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());
        TripApiClient client = new TripApiClient(this);
        client.setListener(listener);
        client.setHeaders(headers);
        client.setAuthToken("getTripTypes");
        client.getTravelTypes();
    }

    /**
     * Handles only group 1 entries. Menu order is index + 1, so the third type (order 3) maps to
     * tripTypes.get(2). Returns false, so this listener does not mark the click as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getGroupId() == 1) {
            tripTypeView.setText(item.getTitle());
            selectedTripType = tripTypes.get(item.getOrder() - 1);
        }
        return false;
    }

    /**
     * Loads the existing items for one label, filtered by label position and trip type, then opens
     * the create dialog. Success and failure both open the dialog; on failure it gets the previous
     * existingItems.
     */
    private void fetchCheckList(int customType, final Label customLabel, final Candidate customChecklist) {
        TripItemRequest.ItemCallback callback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T t) {
                // The reply replaces existingItems before the dialog is built, so the dialog and
                // any later edit dialog see this label's items.
                existingItems = (ArrayList<Candidate>) t;
                if (customChecklist == null) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setCreatedListener(ActivityChecklist_dep.this);
                    customDialog.showCreateDialog(ActivityChecklist_dep.this, assignments, customLabel, existingItems, editMode, ActivityChecklist_dep.this);
                } else {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setCreatedListener(ActivityChecklist_dep.this);
                    customDialog.showCreateDialog(ActivityChecklist_dep.this, assignments, customLabel, existingItems, editMode, ActivityChecklist_dep.this);
                }

            }

            @Override
            public void onError(String error) {
                // Failure still opens the dialog, so the user can add an item without the server's
                // list.
                if (customChecklist == null) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setCreatedListener(ActivityChecklist_dep.this);
                    customDialog.showCreateDialog(ActivityChecklist_dep.this, assignments, customLabel, existingItems, editMode, ActivityChecklist_dep.this);
                } else {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setCreatedListener(ActivityChecklist_dep.this);
                    customDialog.showCreateDialog(ActivityChecklist_dep.this, assignments, customLabel, existingItems, editMode, ActivityChecklist_dep.this);
                }
            }
        };
        HashMap<String, String> header = new HashMap<>();
        header.put(App.TOKEN_HEADER, App.getToken());
        JSONObject request = new JSONObject();
        // The ctype body field is set only when a trip type is chosen and the label has a position
        // other than -1; the two filters below are set in every case, -1 included.
        if (customType != -1 && customLabel.getPosition() != -1) {
            try {
                request.put("ctype", customLabel.getPosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TripItemRequest tripItemRequest = new TripItemRequest(this);
        tripItemRequest.setCallback(callback);
        tripItemRequest.setBody(request);
        tripItemRequest.setHeaders(header);
        tripItemRequest.setToken("getCheckList");
        tripItemRequest.setCtypeFilter(customLabel.getPosition());
        tripItemRequest.setTtypeFilter(customType);
        tripItemRequest.fetchByType();
    }

    /**
     * Sends an item's current name, member, tick state and section under its rank as the item id.
     * Nothing is sent without a trip id, and both callbacks ignore the reply.
     */
    private void updateCheckList(Candidate customChecklist) {
        TripItemRequest.ItemCallback customCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T t) {
                String log = "onData: " + t.toString();

            }

            @Override
            public void onError(String error) {

            }
        };
        JSONObject request = new JSONObject();
        try {
            // The member id taken from depth goes out under both member and member_id; ctype
            // carries the section's label position.
            request.put("item", customChecklist.getName());
            request.put("member_id", customChecklist.getDepth());
            request.put("member", customChecklist.getDepth());
            request.put("status", customChecklist.isSelected());
            request.put("ctype", customChecklist.getWeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String log = "updateCheckList: " + request.toString();
        if (tripId != null) {
            HashMap<String, String> customHeaders = new HashMap<>();
            customHeaders.put(App.TOKEN_HEADER, App.getToken());
            TripItemRequest customRequest = new TripItemRequest(this);
            customRequest.setHeaders(customHeaders);
            customRequest.setBody(request);
            customRequest.setCallback(customCallback);
            customRequest.setTripId(tripId);
            // The rank is the server id, either from the intent data or written by addCheckList.
            customRequest.setItemId(String.valueOf(customChecklist.getRank()));
            customRequest.update();
        }
    }

    /**
     * Row events from the four adapters. type is a label position, so a section's branch runs when
     * type equals that section's label. The view id picks the action: the ready check box toggles,
     * the cancel button deletes and any other view opens the edit dialog. labels must be loaded
     * first.
     */
    @Override
    public void onItemClick(View view, int position, int type) {
        switch (view.getId()) {
            case R.id.checkBoxReady:
                if (type == labels.get(0).getPosition()) {
                    // The toggle is applied locally first. Only items already on the server, in a
                    // trip that exists, are updated remotely; the others go out with their new
                    // state at Done.
                    itemsOne.get(position).setSelected(!itemsOne.get(position).isSelected());

                    if (itemsOne.get(position).getRank() != -1 && tripId != null) {
                        updateCheckList(itemsOne.get(position));
                    }
                }
                if (type == labels.get(1).getPosition()) {
                    itemsTwo.get(position).setSelected(!itemsTwo.get(position).isSelected());
                    if (itemsTwo.get(position).getRank() != -1 && tripId != null) {
                        updateCheckList(itemsTwo.get(position));
                    }
                }
                if (type == labels.get(2).getPosition()) {
                    itemsThree.get(position).setSelected(!itemsThree.get(position).isSelected());
                    if (itemsThree.get(position).getRank() != -1 && tripId != null) {
                        updateCheckList(itemsThree.get(position));
                    }
                }
                if (type == labels.get(3).getPosition()) {
                    itemsFour.get(position).setSelected(!itemsFour.get(position).isSelected());
                    if (itemsFour.get(position).getRank() != -1 && tripId != null) {
                        updateCheckList(itemsFour.get(position));
                    }
                }
                break;
            case R.id.btnCancel:
                String log = "onItemClick1: " + type + " - " + labels.get(0).getPosition();
                if (type == labels.get(0).getPosition()) {
                    // Saved items go to deleteCheckList, which asks for confirmation and waits for
                    // the server before removing the row. Unsaved items are removed from the
                    // section list after a local confirmation.
                    if (itemsOne.get(position).getRank() != -1) {
                        deleteCheckList(itemsOne.get(position).getRank(), 1);
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
                        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        dialog.setConfirmText(getResources().getString(R.string.yes));
                        dialog.setCancelText(getResources().getString(R.string.no));
                        dialog.setTitleText(getResources().getString(R.string.removeCheckList));
                        dialog.setConfirmClickListener(sweetAlertDialog -> {
                            itemsOne.remove(position);
                            // Removes the row from the list and then notifies the adapter at the
                            // same index, so the two stay in step.
                            adapterOne.notifyItemRemoved(position);
                            sweetAlertDialog.dismissWithAnimation();
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
                if (type == labels.get(1).getPosition()) {
                    if (itemsTwo.get(position).getRank() != -1) {
                        deleteCheckList(itemsTwo.get(position).getRank(), 2);
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
                        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        dialog.setConfirmText(getResources().getString(R.string.yes));
                        dialog.setCancelText(getResources().getString(R.string.no));
                        dialog.setTitleText(getResources().getString(R.string.removeCheckList));
                        dialog.setConfirmClickListener(sweetAlertDialog -> {
                            itemsTwo.remove(position);
                            adapterTwo.notifyItemRemoved(position);
                            sweetAlertDialog.dismissWithAnimation();
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
                if (type == labels.get(2).getPosition()) {
                    if (itemsThree.get(position).getRank() != -1) {
                        deleteCheckList(itemsThree.get(position).getRank(), 3);
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
                        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        dialog.setConfirmText(getResources().getString(R.string.yes));
                        dialog.setCancelText(getResources().getString(R.string.no));
                        dialog.setTitleText(getResources().getString(R.string.removeCheckList));
                        dialog.setConfirmClickListener(sweetAlertDialog -> {
                            itemsThree.remove(position);
                            adapterThree.notifyItemRemoved(position);
                            sweetAlertDialog.dismissWithAnimation();
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
                if (type == labels.get(3).getPosition()) {
                    if (itemsFour.get(position).getRank() != -1) {
                        deleteCheckList(itemsFour.get(position).getRank(), 4);
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
                        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                        dialog.setConfirmText(getResources().getString(R.string.yes));
                        dialog.setCancelText(getResources().getString(R.string.no));
                        dialog.setTitleText(getResources().getString(R.string.removeCheckList));
                        dialog.setConfirmClickListener(sweetAlertDialog -> {
                            itemsFour.remove(position);
                            adapterFour.notifyItemRemoved(position);
                            sweetAlertDialog.dismissWithAnimation();
                        });
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }

                break;
            default:
                // The edit dialog gets a copy of assignments without the first rank-0
                // (all-persons) entry; the removal touches only the copy, so the create path still
                // sees the full list.
                ArrayList<Itinerary.Assignment> auxList = new ArrayList<>();
                auxList.addAll(assignments);
                for (int i = 0; i < auxList.size(); i++) {
                    if (auxList.get(i).getProfile().getRank() == 0) {
                        // Stops at the first match, so only one all-persons entry is dropped.
                        auxList.remove(i);
                        break;
                    }
                }

                if (type == labels.get(0).getPosition()) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setEditedListener(this);
                    // position is passed to the dialog along with the row, and onChecklistEdited
                    // writes its result at the customId index it receives.
                    customDialog.showEditDialog(this, position, itemsOne.get(position), auxList, labels.get(0), existingItems, this);
                }
                if (type == labels.get(1).getPosition()) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setEditedListener(this);
                    customDialog.showEditDialog(this, position, itemsTwo.get(position), auxList, labels.get(1), existingItems, this);
                }
                if (type == labels.get(2).getPosition()) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setEditedListener(this);
                    customDialog.showEditDialog(this, position, itemsThree.get(position), auxList, labels.get(2), existingItems, this);
                }
                if (type == labels.get(3).getPosition()) {
                    ChecklistDialog customDialog = new ChecklistDialog();
                    customDialog.setEditedListener(this);
                    customDialog.showEditDialog(this, position, itemsFour.get(position), auxList, labels.get(3), existingItems, this);
                }
                break;
        }
    }

    /**
     * adapterType 1 to 4 picks the section list. The row with rank id is removed locally only
     * after the server delete succeeds. Other values change nothing.
     */
    private void deleteCheckList(int id, int adapterType) {
        TripItemRequest.ItemCallback itemCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T t) {
                // The adapter is given the item's rank, not a row position.
                switch (adapterType) {
                    case 1:
                        adapterOne.removeByRank(id);
                        break;
                    case 2:
                        adapterTwo.removeByRank(id);
                        break;
                    case 3:
                        adapterThree.removeByRank(id);
                        break;
                    case 4:
                        adapterFour.removeByRank(id);
                        break;

                }
                String log = "onData: " + t.toString();
            }

            // On failure the row stays in its section.
            @Override
            public void onError(String error) {
            }
        };

        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
        dialog.setConfirmText(getResources().getString(R.string.yes));
        dialog.setCancelText(getResources().getString(R.string.no));
        dialog.setTitleText(getResources().getString(R.string.removeCheckList));
        // The delete is sent only after the user confirms. Inside the lambda, this still means the
        // activity, so the activity is the request's context.
        dialog.setConfirmClickListener(sweetAlertDialog -> {

            HashMap<String, String> header = new HashMap<>();
            header.put(App.TOKEN_HEADER, App.getToken());
            TripItemRequest request = new TripItemRequest(this);
            request.setHeaders(header);
            request.setCallback(itemCallback);
            request.setTripId(tripId);
            request.setItemId(String.valueOf(id));
            request.delete();
            // The dialog closes right after the request is sent, without waiting for the reply.
            dialog.dismissWithAnimation();
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Adds a new item from the create dialog to the section whose label position equals its
     * weight. Depth 0 means everyone: one copy for each assignment with a nonzero profile rank.
     * Example: A (position 12, rank 5), B (position -1, rank 7) and an all-persons entry give two
     * rows, with depths 12 and 7; only A's row gets a title.
     */
    @Override
    public void onChecklistCreated(Candidate checklist) {
        if (checklist.getWeight() == labels.get(0).getPosition()) {
            // start is the first new index. With three rows and two copies the notify below
            // becomes notifyItemRangeInserted(3, 2); a single item gives a count of one.
            int start = itemsOne.size();
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {
                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        // A position other than -1 becomes the member id and the person's first
                        // name becomes the title; otherwise the profile rank is the member id.
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsOne.add(tempChecklist);
                    }
                }
            } else {
                itemsOne.add(checklist);
            }
            adapterOne.notifyItemRangeInserted(start, itemsOne.size() - start);
        }
        // Sections Two, Three and Four repeat the same steps with their own list and adapter. The
        // separate ifs test every section against the same item.
        if (checklist.getWeight() == labels.get(1).getPosition()) {
            int start = itemsTwo.size();
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {
                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsTwo.add(tempChecklist);
                    }
                }
            } else {
                itemsTwo.add(checklist);
            }
            adapterTwo.notifyItemRangeInserted(start, itemsTwo.size() - start);
        }
        if (checklist.getWeight() == labels.get(2).getPosition()) {
            int start = itemsThree.size();
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {
                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsThree.add(tempChecklist);
                    }
                }
            } else {
                itemsThree.add(checklist);
            }
            adapterThree.notifyItemRangeInserted(start, itemsThree.size() - start);
        }
        if (checklist.getWeight() == labels.get(3).getPosition()) {
            int start = itemsFour.size();
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {
                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsFour.add(tempChecklist);
                    }
                }
            } else {
                itemsFour.add(checklist);
            }
            adapterFour.notifyItemRangeInserted(start, itemsFour.size() - start);
        }
    }

    /**
     * Posts one unsaved item to the trip. On success the returned rank is written into allItems at
     * index, count goes up and finishIfComplete may close the screen.
     */
    private void addCheckList(Candidate checklist, int tripId, final int index) {
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T result, String message) {
                String log = "CHECKLIST: " + result.toString();
                Candidate customUser = (Candidate) result;
                // index refers to allItems as joined at Done. joinSections copied references, so
                // the same Candidate is also in its section list and gets the rank there too.
                allItems.get(index).setRank(customUser.getRank());
                count++;
                finishIfComplete();
            }

            @Override
            public void onError(String error) {

            }
        };
        JSONObject request = new JSONObject();
        try {
            request.put("item", checklist.getName());
            request.put("status", checklist.isSelected());
            request.put("description", "");
            // member carries the member id from depth, and ctype the section's label position.
            request.put("member", checklist.getDepth());
            request.put("ctype", checklist.getWeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> header = new HashMap<>();
        header.put(App.TOKEN_HEADER, App.getToken());
        String log = "addCheckLists: " + request.toString();
        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setBody(request);
        tripApiClient.setListener(callback);
        tripApiClient.setTargetId(String.valueOf(tripId));
        tripApiClient.setHeaders(header);
        tripApiClient.setAuthToken("add CheckList");
        tripApiClient.addItem();
    }

    /**
     * Rewrites a menu title as a span over its full length that uses the app font and a gray
     * color; SPAN_INCLUSIVE_INCLUSIVE makes the span cover text inserted at either end.
     */
    private void applyMenuItemColor(MenuItem item) {
        SpannableString spanString = new SpannableString(item.getTitle());
        FontColorSpan colorSpan = new FontColorSpan("", App.font, getResources().getColor(R.color.graySPANISH_GRAY));
        spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spanString);
    }

    /**
     * Writes an edited item into the row at customId of the section whose label position equals
     * its weight, notifies that row and passes it to updateCheckList, which sends nothing without
     * a trip id. For depth 0 the per-person copies are built as in onChecklistCreated and are
     * written into the row at customId.
     */
    @Override
    public void onChecklistEdited(Candidate checklist, int customId) {
        if (checklist.getWeight() == labels.get(0).getPosition()) {
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {

                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsOne.set(customId, tempChecklist);
                    }
                }
            } else {
                itemsOne.set(customId, checklist);
            }

            adapterOne.notifyItemChanged(customId);
            // Reads back the row now at customId, so the update carries exactly what was stored.
            updateCheckList(itemsOne.get(customId));
        }
        // Sections Two, Three and Four repeat the same replace, notify and update steps with their
        // own list and adapter.
        if (checklist.getWeight() == labels.get(1).getPosition()) {
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {

                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsTwo.set(customId, tempChecklist);
                    }
                }
            } else {
                itemsTwo.set(customId, checklist);
            }

            adapterTwo.notifyItemChanged(customId);
            updateCheckList(itemsTwo.get(customId));
        }

        if (checklist.getWeight() == labels.get(2).getPosition()) {
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {

                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsThree.set(customId, tempChecklist);
                    }
                }
            } else {
                itemsThree.set(customId, checklist);
            }

            adapterThree.notifyItemChanged(customId);
            updateCheckList(itemsThree.get(customId));
        }

        if (checklist.getWeight() == labels.get(3).getPosition()) {
            if (checklist.getDepth() == 0) {
                for (Itinerary.Assignment auxAssignment : assignments) {
                    if (auxAssignment.getProfile().getRank() != 0) {

                        Candidate tempChecklist = new Candidate();
                        tempChecklist.setWeight(checklist.getWeight());
                        tempChecklist.setName(checklist.getName());
                        tempChecklist.setPriority(checklist.getPriority());
                        tempChecklist.setSelected(checklist.isSelected());
                        tempChecklist.setScore(checklist.getScore());
                        if (auxAssignment.getPosition() != -1) {
                            tempChecklist.setDepth(auxAssignment.getPosition());
                            tempChecklist.setTitle(auxAssignment.getProfile().getFirstName());
                        } else {
                            tempChecklist.setDepth(auxAssignment.getProfile().getRank());
                        }

                        itemsFour.set(customId, tempChecklist);
                    }
                }
            } else {
                itemsFour.set(customId, checklist);
            }

            adapterFour.notifyItemChanged(customId);
            updateCheckList(itemsFour.get(customId));
        }


    }


}
