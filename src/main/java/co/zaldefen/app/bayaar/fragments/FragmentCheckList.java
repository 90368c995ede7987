/*
 * Shows a trip checklist split into four category lists, each backed by its own item list, adapter
 * and RecyclerView. onCreate reads the arguments, and onCreateView parses the people and the
 * existing items from JSON before it inflates the layout and calls bindViews. bindViews builds the
 * adapters and then requests the category labels; when they arrive, each item goes into the list
 * whose label position equals the item's weight. Adding an item opens a ChecklistDialog filled
 * with items fetched for that category. Ticking or removing an item is sent to the server. Done
 * returns every item as JSON to the host activity, and Report opens a report screen with the same
 * JSON.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityTripRequirmentReport;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;
import co.zaldefen.app.bayaar.views.ChecklistDialog;

import app.ui.adapters.ChecklistAdapter;
import app.chat.listeners.DoneListener;
import app.chat.listeners.FlagProvider;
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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that keeps four parallel category lists; index 0 to 3 of categories maps to lists one
 * to four throughout the class, and it acts as the click listener for the adapters, the views, the
 * popup menu and the create dialog.
 */
@Deprecated
public class FragmentCheckList extends Fragment
        implements ChecklistAdapter.ChecklistActionListener
        , ChecklistDialog.OnChecklistCreatedListener,
            FlagProvider , View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

    /**
     * One RecyclerView per category; each is given a vertical LinearLayoutManager and its matching
     * adapter by the setup methods that bindViews calls.
     */
    private RecyclerView checkListOneRecycler
            , checkListThreeRecycler,
            checkListTwoRecycler,
            checkListFourRecycler;

    /**
     * Each adapter wraps the same list instance as the matching checkListXItems field, so the code
     * changes that list and then calls a notify method instead of handing the adapter new data.
     */
    private ChecklistAdapter checkListOneAdapter
            , checkListThreeAdapter
            , checkListTwoAdapter
            , checkListFourAdapter;

    private ImageButton checkListOneButton
            , checkListTwoButton
            , checkListThreeButton
            , checkListFourButton;

    private Button checkListDoneButton , checkListReportButton;

    /**
     * tripTypeText opens the trip type popup and shows the chosen title; the four checklist texts
     * show the category label text once loadCheckList's response arrives.
     */
    private TextView tripTypeText,
                checkListOneText
            , checkListTwoText
            , checkListThreeText
            , checkListFourText;


    //get people from arguments
    private String personsJson = "";
    //get check list from arguments if exists
    private String checkListJson = "";

    /**
     * Null until the user picks an entry from the trip type popup; while null, the checklist
     * buttons ask for items with a type filter of -1.
     */
    private Tag selectedTripType;

    /**
     * Set in bindViews whenever tripId is not null, and handed to every ChecklistDialog.
     */
    boolean hasTripId = false;
    /**
     * Filled from checkListJson in onCreateView and sorted into the four lists when categories
     * arrive; the Done and Report buttons rebuild it from the four lists before serializing it.
     */
    private ArrayList<Candidate> allCheckListItems = new ArrayList<>();


    /**
     * Backing list for checkListOneAdapter (category index 0); the next three lists follow the
     * same pattern for indexes 1, 2 and 3.
     */
    private ArrayList<Candidate> checkListOneItems = new ArrayList<>();

    private ArrayList<Candidate> checkListTwoItems = new ArrayList<>();

    private ArrayList<Candidate> checkListThreeItems = new ArrayList<>();

    private ArrayList<Candidate> checkListFourItems = new ArrayList<>();

    /**
     * Items from the most recent fetchAndShowCheckListDialog success; the error path also shows
     * the dialog with whatever this still holds, which starts empty.
     */
    private ArrayList<Candidate> loadedItems = new ArrayList<>();

    /**
     * Category labels from the server; a label's position is compared with each item's weight and
     * with the adapter's type argument to pick one of the four lists.
     */
    private ArrayList<Label> categories = new ArrayList<>();

    /**
     * People the checklist can be assigned to, parsed from personsJson and extended with an "all"
     * entry (rank -1) and a "yourself" entry (rank = current user id).
     */
    private ArrayList<Itinerary.Assignment> personGroups   = new ArrayList<>();

    /**
     * Trip identifier from argument "param3"; used as the trip in update and delete requests.
     */
    private String tripId = "";

    /**
     * Trip types from the server; the popup menu is built from this list each time the trip type
     * text is tapped, so it is empty until loadTripTypes succeeds.
     */
    private ArrayList<Tag> tripTypes = new ArrayList<>();

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Always reports false to the FlagProvider contract.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Ignores its listener and does nothing.
     */
    public static void noOpHandler(DoneListener listener) {}

    /**
     * Load checkList categories and sort the existing items into them
     */
    private void loadCheckList(){
        // The same tag string is also used by fetchAndShowCheckListDialog's request.
        final String tag = "getCheckList";
        TripItemRequest.ItemCallback checkListCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // The response is cast unchecked to a list of labels; everything below needs at
                // least four entries, because indexes 0 to 3 are read directly.
                categories = (ArrayList<Label>) response;

                // Each item is tested against all four positions with separate ifs. Example: with
                // positions 3, 5, 7, 9, an item of weight 7 goes only to list three. An item whose
                // weight matches no position is placed in no list and so is left out of the Done
                // and Report JSON.
                for (Candidate candidate:allCheckListItems){

                    if(candidate.getWeight() == categories.get(0).getPosition()){
                        checkListOneItems.add(candidate);
                        checkListOneAdapter.notifyItemInserted(checkListOneItems.size() - 1);
                    }

                    if(candidate.getWeight() == categories.get(1).getPosition()){
                        checkListTwoItems.add(candidate);
                        checkListTwoAdapter.notifyItemInserted(checkListTwoItems.size() - 1);
                    }

                    if(candidate.getWeight() == categories.get(2).getPosition()){
                        checkListThreeItems.add(candidate);
                        checkListThreeAdapter.notifyItemInserted(checkListThreeItems.size() - 1);
                    }

                    if(candidate.getWeight() == categories.get(3).getPosition()){
                        checkListFourItems.add(candidate);
                        checkListFourAdapter.notifyItemInserted(checkListFourItems.size() - 1);
                    }

                }


                // Category headings are set only after sorting, and only on success; onError
                // leaves the lists empty and the headings unchanged.
                checkListOneText.setText(categories.get(0).getText());
                checkListTwoText.setText(categories.get(1).getText());
                checkListThreeText.setText(categories.get(2).getText());
                checkListFourText.setText(categories.get(3).getText());

            }

            @Override
            public void onError(String e) {
            }


        };
        // Every request in this class sends the stored app token under App.TOKEN_KEY.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        // requireNonNull throws if the fragment has no context, so this must run while attached;
        // bindViews calls it from onCreateView.
        TripItemRequest req = new TripItemRequest(Objects.requireNonNull(getContext()));
        req.setCallback(checkListCallback);
        req.setHeaders(headers);
        req.setToken(tag);
        req.fetchResults();



    }

    private void loadTripTypes(){
        final String tag = "getTripTypes";
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T response ,String token) {
                // Replaces the whole list; the error path keeps the previous (initially empty)
                // list.
                tripTypes = (ArrayList<Tag>) response;
            }

            @Override
            public void onError(String e) {

            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());
        TripApiClient req = new TripApiClient(Objects.requireNonNull(getContext()));
        req.setListener(callback);
        req.setHeaders(headers);
        req.setAuthToken(tag);
        req.getTravelTypes();





    }
    /**
     * Each setup method sets a layout manager, creates the adapter over the shared list and
     * registers this fragment for item clicks; all four must run before loadCheckList's callback,
     * which notifies these adapters.
     */
    private void setupCheckListFourRecycler() {
        checkListFourRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        checkListFourAdapter = new ChecklistAdapter(getContext(), checkListFourItems);
        checkListFourAdapter.setOnItemClickListener(this);

        checkListFourRecycler.setAdapter(checkListFourAdapter);
    }

    private void setupCheckListOneRecycler() {
        checkListOneRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        checkListOneAdapter = new ChecklistAdapter(getContext(), checkListOneItems);
        checkListOneAdapter.setOnItemClickListener(this);

        checkListOneRecycler.setAdapter(checkListOneAdapter);
    }

    private void setupCheckListThreeRecycler() {
        checkListThreeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        checkListThreeAdapter = new ChecklistAdapter(getContext(), checkListThreeItems);
        checkListThreeAdapter.setOnItemClickListener(this);

        checkListThreeRecycler.setAdapter(checkListThreeAdapter);
    }

    private void setupCheckListTwoRecycler() {
        checkListTwoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        checkListTwoAdapter = new ChecklistAdapter(getContext(), checkListTwoItems);
        checkListTwoAdapter.setOnItemClickListener(this);

        checkListTwoRecycler.setAdapter(checkListTwoAdapter);
    }

    @Override
    public void onClick(View view) {
        // One click handler serves the trip type text, the four add buttons, Done and Report, told
        // apart by view id.
        switch (view.getId()){
            case R.id.txtTripType:
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                popupMenu.setOnMenuItemClickListener(this);
                // Each type is added in group 1 with its getOrder() as the item id and i+1 as the
                // menu order; onMenuItemClick uses that order to find the list index again.
                for (int i=0; i<tripTypes.size(); i++){
                    popupMenu.getMenu().add(1,tripTypes.get(i).getOrder(), (i+1), tripTypes.get(i).getLabel());
                }
                //apply style for text menu item
                Menu menu = popupMenu.getMenu();
                // Styling runs after all items are added, so every title gets the custom font and
                // color.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    applyMenuItemStyle(item);
                }
                popupMenu.show();
                break;
            case R.id.btnCheckListOne:

                // The chosen trip type's order becomes the type filter, and -1 means no trip type
                // filter. Each button always uses its fixed category index.
                if(this.selectedTripType != null){

                    // Only an empty category list is guarded here; buttons two to four still need
                    // at least two, three or four labels.
                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(selectedTripType.getOrder(), categories.get(0), null);
                    }
                }else{
                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(-1, categories.get(0), null);
                    }
                }
                break;
            case R.id.btnCheckListTwo:
                if(this.selectedTripType != null){

                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(selectedTripType.getOrder(), categories.get(1), null);
                    }
                }else{
                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(-1, categories.get(1), null);
                    }
                }
                break;
            case R.id.btnCheckListThree:
                if(this.selectedTripType != null){

                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(selectedTripType.getOrder(), categories.get(2), null);
                    }
                }else{
                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(-1, categories.get(2), null);
                    }
                }
                break;
            case R.id.btnCheckListFour:
                if(this.selectedTripType != null){

                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(selectedTripType.getOrder(), categories.get(3), null);
                    }
                }else{
                    if(categories.size() > 0) {
                        fetchAndShowCheckListDialog(-1, categories.get(3), null);
                    }
                }
                break;
            case R.id.btnCheckListDone:
                // The combined list is cleared first so repeated taps do not duplicate items.
                allCheckListItems.clear();
                // Lists are appended in the order one, three, two, four, and the JSON array keeps
                // that order.
                allCheckListItems.addAll(checkListOneItems);
                allCheckListItems.addAll(checkListThreeItems);
                allCheckListItems.addAll(checkListTwoItems);
                allCheckListItems.addAll(checkListFourItems);
                // The JSON is put under the "result" extra, the host activity receives RESULT_OK,
                // and the activity is finished, which also closes this fragment.
                String jsonData = new Gson().toJson(allCheckListItems);
                Intent sender = new Intent();
                sender.putExtra("result", jsonData);
                getActivity().setResult(Activity.RESULT_OK, sender);
                getActivity().finish();

                break;

            // Builds the same combined JSON as Done, but opens the report activity and leaves this
            // screen open.
            case R.id.btnCheckListReport:
                allCheckListItems.clear();
                allCheckListItems.addAll(checkListOneItems);
                allCheckListItems.addAll(checkListThreeItems);
                allCheckListItems.addAll(checkListTwoItems);
                allCheckListItems.addAll(checkListFourItems);
                String checkListJson = new Gson().toJson(allCheckListItems);
                Intent intent = new Intent(getActivity(), ActivityTripRequirmentReport.class);
                intent.putExtra(ActivityTripRequirmentReport.INTENT_FRAGMENT_KEY, checkListJson);
                startActivity(intent);
                break;
        }
    }



    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only items from group 1, the trip type items added in onClick, are handled.
        if(item.getGroupId() == 1) {
            tripTypeText.setText(item.getTitle());
            // Menu order is list index plus one. Example: the third type was added with order 3,
            // so tripTypes.get(2) is selected. Returning false lets the popup handle the click
            // itself.
            selectedTripType = tripTypes.get(item.getOrder() - 1);
        }
        return false;
    }

    /**
     * Alter menu item style
     * @param titleMenuItem item to apply style
     */
    private void applyMenuItemStyle(MenuItem titleMenuItem) {
        // The span covers the whole title, from 0 to its length, with the app typeface and the
        // gray color resource.
        SpannableString spanString = new SpannableString(titleMenuItem.getTitle());
        //set custom font
        spanString.setSpan(new FontColorSpan("", App.typeface, Objects.requireNonNull(getContext()).getResources().getColor(R.color.graySPANISH_GRAY)), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        titleMenuItem.setTitle(spanString);
    }

    /**
     * finds view within fragment view and assigns listener to some of them
     *
     * @param checkList from fragment
     */
    private void bindViews(View checkList) {
        // Looks up every view by id, wires click listeners, creates the adapters and starts both
        // server requests.
        checkListOneRecycler = checkList.findViewById(R.id.rcvCheckListOne);
        checkListThreeRecycler = checkList.findViewById(R.id.rcvCheckListThree);
        checkListTwoRecycler = checkList.findViewById(R.id.rcvCheckListTwo);
        checkListFourRecycler = checkList.findViewById(R.id.rcvCheckListFour);

        checkListOneButton = checkList.findViewById(R.id.btnCheckListOne);
        checkListTwoButton = checkList.findViewById(R.id.btnCheckListTwo);
        checkListThreeButton = checkList.findViewById(R.id.btnCheckListThree);
        checkListFourButton = checkList.findViewById(R.id.btnCheckListFour);

        checkListDoneButton = checkList.findViewById(R.id.btnCheckListDone);
        checkListReportButton = checkList.findViewById(R.id.btnCheckListReport);

        tripTypeText = checkList.findViewById(R.id.txtTripType);
        checkListOneText = checkList.findViewById(R.id.txtCheckListOne);
        checkListTwoText = checkList.findViewById(R.id.txtCheckListTwo);
        checkListThreeText = checkList.findViewById(R.id.txtCheckListThree);
        checkListFourText = checkList.findViewById(R.id.txtCheckListFour);


        checkListOneButton.setOnClickListener(this);
        checkListThreeButton.setOnClickListener(this);
        checkListTwoButton.setOnClickListener(this);
        checkListFourButton.setOnClickListener(this);
        checkListDoneButton.setOnClickListener(this);
        checkListReportButton.setOnClickListener(this);

        tripTypeText.setOnClickListener(this);

        // Order matters: the adapters must exist before loadCheckList's callback inserts items,
        // and allCheckListItems has already been filled by onCreateView, which calls this method.
        loadTripTypes();
        setupCheckListOneRecycler();
        setupCheckListTwoRecycler();
        setupCheckListThreeRecycler();
        setupCheckListFourRecycler();
        loadCheckList();


        // hasTripId is never reset, so it stays true once set.
        if(tripId != null){
            hasTripId = true;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container != null) {
            // Clears the container before the view is inflated into it.
            container.removeAllViews();
        }
       // A null personsJson skips the whole people setup, leaving personGroups empty.
       if(personsJson != null){
           personGroups.clear();
           Gson gson = new Gson();
           Type childListType = new TypeToken<List<Itinerary.Assignment>>(){}.getType();
           personGroups = gson.fromJson(personsJson ,childListType);

           // The "all" entry gets rank -1, which onChecklistCreated skips when it copies an item
           // for each person; it is added only when at least one person was parsed.
           if(personGroups.size() > 0) {
               //add all option
               Itinerary.Assignment itemAll = new Itinerary.Assignment();
               Profile profile = new Profile();
               profile.setRank(-1);
               profile.setFirstName(getContext().getResources().getString(R.string.allPerson));
               itemAll.setProfile(profile);
               personGroups.add(itemAll);
           }
           //add yourself option
           Itinerary.Assignment itemSelf = new Itinerary.Assignment();
           Profile profile = new Profile();
           profile.setRank(App.getUserId());
           profile.setFirstName(getContext().getResources().getString(R.string.yourSelf));
           itemSelf.setProfile(profile);
           personGroups.add(itemSelf);


       }

        // checkListJson defaults to "" through getString's default, so an absent argument leaves
        // allCheckListItems empty.
        if(!checkListJson.equals("")){

            allCheckListItems.clear();
            Gson gson = new Gson();
            Type childListType = new TypeToken<List<Candidate>>(){}.getType();
            allCheckListItems = gson.fromJson(checkListJson ,childListType);
            String message = "onCreateView: " + allCheckListItems.size();
        }





        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View checkListView = inflater.inflate(R.layout.fragment_check_list, container, false);


        bindViews(checkListView);

        return checkListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 holds the people JSON, param2 the existing checklist JSON and param3 the trip id;
        // without arguments the field defaults stay.
        if (getArguments() != null) {
            personsJson = getArguments().getString("param1");
            checkListJson = getArguments().getString("param2", "");
            tripId = getArguments().getString("param3");
        }
    }

    /**
     * Fetches the items offered for one category, filtered by trip type (-1 for none), and then
     * opens the create dialog. A new item comes back through onChecklistCreated. The candidate
     * argument does not change what is shown.
     */
    private void fetchAndShowCheckListDialog(final int typeFilter, final Label label, final Candidate candidate) {
        final String tag = "getCheckList";
        TripItemRequest.ItemCallback itemCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // The fetched list replaces loadedItems; the unchecked cast expects a list of
                // Candidate.
                loadedItems =  (ArrayList<Candidate>) response;
                // Both branches build the same dialog with the same arguments.
                if(candidate == null ){
                    ChecklistDialog checklistDialog = new ChecklistDialog();
                    checklistDialog.setCreatedListener((ChecklistDialog.OnChecklistCreatedListener) (FragmentCheckList.this::onChecklistCreated));
                    checklistDialog.showCreateDialog(getActivity() ,personGroups ,label ,loadedItems ,hasTripId ,getContext());
                }else{
                    ChecklistDialog checklistDialog = new ChecklistDialog();
                    checklistDialog.setCreatedListener((ChecklistDialog.OnChecklistCreatedListener) (FragmentCheckList.this::onChecklistCreated));
                    checklistDialog.showCreateDialog(getActivity() ,personGroups ,label ,loadedItems ,hasTripId ,getContext());
                }

            }

            // On error the dialog still opens, using the loadedItems left from the last success or
            // the empty starting list.
            @Override
            public void onError(String e) {
                if(candidate == null ){
                    ChecklistDialog checklistDialog = new ChecklistDialog();
                    checklistDialog.setCreatedListener((ChecklistDialog.OnChecklistCreatedListener) (FragmentCheckList.this::onChecklistCreated));
                    checklistDialog.showCreateDialog(getActivity() ,personGroups ,label ,loadedItems ,hasTripId ,getContext());
                }else{
                    ChecklistDialog checklistDialog = new ChecklistDialog();
                    checklistDialog.setCreatedListener((ChecklistDialog.OnChecklistCreatedListener) (FragmentCheckList.this::onChecklistCreated));
                    checklistDialog.showCreateDialog(getActivity() ,personGroups ,label ,loadedItems ,hasTripId ,getContext());
                }
            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());

        // "ctype" goes into the body only when a trip type is chosen and the label position is not
        // -1; otherwise the body stays an empty JSON object.
        JSONObject body = new JSONObject();
        if(typeFilter != -1 && label.getPosition() != -1){
            try {
                body.put("ctype" , label.getPosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        TripItemRequest request = new TripItemRequest(Objects.requireNonNull(getContext()));
        request.setCallback(itemCallback);
        request.setBody(body);
        request.setHeaders(headers);
        request.setToken(tag);
        // The category position and the trip type are also passed as filters, whatever the body
        // holds.
        request.setCtypeFilter(label.getPosition());
        request.setTtypeFilter(typeFilter);
        request.fetchByType();





    }

    /**
     * Sends a changed item to the server; the response is only turned into an unused string, and
     * errors are ignored, so the local checkbox state is not rolled back.
     */
    private void updateCheckListItem(final Candidate candidate){
        TripItemRequest.ItemCallback itemCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T response) {
                String message = "onData: " + response.toString();
            }

            @Override
            public void onError(String e) {
            }
        };
        // The body carries the item name, the assigned member (depth), the ticked state (selected)
        // and the category (weight).
        JSONObject updateBody = new JSONObject();
        try {
            updateBody.put("item", candidate.getName());
            updateBody.put("member_id", candidate.getDepth());
            updateBody.put("status", candidate.isSelected());
            updateBody.put("ctype" , candidate.getWeight());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = "updateCheckList: " + updateBody.toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_KEY, App.getToken());



        TripItemRequest request = new TripItemRequest(getContext());
        request.setHeaders(headers);
        request.setBody(updateBody);
        request.setCallback(itemCallback);
        request.setTripId(tripId);
        // The item's rank is used as its server id in the request.
        request.setItemId(String.valueOf(candidate.getRank()));
        request.update();



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * type is the category position the adapter reports; it is compared with each category's
     * position to find which list the position indexes.
     */
    @Override
    public void onItemClick(View view, int position, int type) {
        switch (view.getId()){
            case R.id.btnCancel:
                // Only items whose rank is not -1 can be removed. The list number 1 to 4 tells
                // removeCheckListItem which list to change.
                if(type == categories.get(0).getPosition() && checkListOneItems.get(position).getRank() != -1) {
                    removeCheckListItem(checkListOneItems.get(position).getRank(), 1 ,position);
                }
                if(type == categories.get(1).getPosition() && checkListTwoItems.get(position).getRank() != -1) {
                    removeCheckListItem(checkListTwoItems.get(position).getRank(), 2 ,position);
                }

                if(type == categories.get(2).getPosition() && checkListThreeItems.get(position).getRank() != -1) {
                    removeCheckListItem(checkListThreeItems.get(position).getRank(), 3 ,position);
                }

                if(type == categories.get(3).getPosition() && checkListFourItems.get(position).getRank() != -1) {
                    removeCheckListItem(checkListFourItems.get(position).getRank(), 4 ,position);
                }
                break;
            case R.id.checkBoxReady:

                // The ticked state is flipped locally first and then sent, so the request carries
                // the new value.
                if(type == categories.get(0).getPosition()) {
                    checkListOneItems.get(position).setSelected(!checkListOneItems.get(position).isSelected());
                    updateCheckListItem(checkListOneItems.get(position));
                }
                if(type == categories.get(1).getPosition()) {
                    checkListTwoItems.get(position).setSelected(!checkListTwoItems.get(position).isSelected());
                    updateCheckListItem(checkListTwoItems.get(position));
                }

                if(type == categories.get(2).getPosition()) {
                    checkListThreeItems.get(position).setSelected(!checkListThreeItems.get(position).isSelected());
                    updateCheckListItem(checkListThreeItems.get(position));
                }

                if(type == categories.get(3).getPosition()) {
                    checkListFourItems.get(position).setSelected(!checkListFourItems.get(position).isSelected());
                    updateCheckListItem(checkListFourItems.get(position));
                }

                break;
        }
    }

    /**
     * Asks for confirmation, and only then sends the request for this item id; the local list
     * changes only after the server answers with success.
     */
    private void removeCheckListItem(int id,final int type , final int position) {
        TripItemRequest.ItemCallback itemCallback = new TripItemRequest.ItemCallback() {
            @Override
            public <T> void onSuccess(T response) {
                // type is the list number 1 to 4, not a category position; any other value removes
                // nothing.
                switch (type){
                    case 1:
                        checkListOneItems.remove(position);
                        checkListOneAdapter.notifyItemRemoved(position);
                        break;
                    case 2:
                        checkListTwoItems.remove(position);
                        checkListTwoAdapter.notifyItemRemoved(position);
                        break;
                    case 3:
                        checkListThreeItems.remove(position);
                        checkListThreeAdapter.notifyItemRemoved(position);
                        break;
                    case 4:
                        checkListFourItems.remove(position);
                        checkListFourAdapter.notifyItemRemoved(position);
                        break;
                }
                // Builds a message string that is never used.
                String message = "onData: " + response.toString();
            }

            @Override
            public void onError(String e) {
            }

        };

        // Warning dialog with a red progress bar color and the remove-checklist title.
        final SweetAlertDialog d = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
        d.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
        d.setConfirmText(getResources().getString(R.string.yes));
        d.setTitleText(getResources().getString(R.string.removeCheckList));
        // The request is built only inside the confirm handler, so cancelling sends nothing.
        d.setConfirmClickListener(sDialog -> {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(App.TOKEN_KEY, App.getToken());
            TripItemRequest request = new TripItemRequest(getContext());
            request.setHeaders(headers);
            request.setCallback(itemCallback);
            request.setTripId(tripId);
            request.setItemId(String.valueOf(id));
            // The item is deleted through this request with the trip id and item id set above; the
            // dialog closes at once without waiting for the response.
            request.fetchItem();
            d.dismissWithAnimation();


        });
        // Back or an outside touch dismisses the dialog with no request.
        d.setCancelable(true);

        d.show();

    }

    /**
     * Adds a newly created item to the list whose category position equals its weight; each of the
     * four blocks below follows the same steps.
     */
    @Override
    public void onChecklistCreated(Candidate createdCandidate) {
        String message = "onResult: " + createdCandidate.getTitle();
        if(createdCandidate.getWeight() ==  categories.get(0).getPosition()){
            int start = checkListOneItems.size();
            // A depth of -1 means the item is for everyone: it is copied once for each person, and
            // the original itself is not added.
            if(createdCandidate.getDepth() == -1){
                //add a copy of the item for every person in the group
                for(Itinerary.Assignment assignment : personGroups){

                    // Entries with rank -1, such as the "all" entry, are skipped. Example: two
                    // people plus "all" and "yourself" give four entries and three copies.
                    if(assignment.getProfile().getRank() != -1) {
                        Candidate candidate = new Candidate();
                        candidate.setWeight(createdCandidate.getWeight());
                        candidate.setName(createdCandidate.getName());
                        candidate.setPriority(createdCandidate.getPriority());
                        candidate.setSelected(createdCandidate.isSelected());
                        candidate.setScore(createdCandidate.getScore());

                        // The copy's depth, its assigned member, is set from the assignment's
                        // position unless that is -1, in which case the new Candidate keeps its
                        // default depth.
                        if (assignment.getPosition() != -1) {
                            candidate.setDepth(assignment.getPosition());
                        }
                        checkListOneItems.add(candidate);
                    }


                }


            }else{
                // Any other depth means a single assigned person, so the created item is added as
                // is.
                checkListOneItems.add(createdCandidate);
            }
            // One range notify covers both cases. Example: a list of 5 that gains 3 copies gives
            // notifyItemRangeInserted(5, 3); a single add gives (5, 1).
            checkListOneAdapter.notifyItemRangeInserted(start, checkListOneItems.size() - start);

        }

        // Same steps for the second category, on checkListTwoItems and its adapter.
        if(createdCandidate.getWeight() ==  categories.get(1).getPosition()){
        int start = checkListTwoItems.size();
        if(createdCandidate.getDepth() == -1){
            //add a copy of the item for every person in the group
            for(Itinerary.Assignment assignment : personGroups){
                if(assignment.getProfile().getRank() != -1) {
                    Candidate candidate = new Candidate();
                    candidate.setWeight(createdCandidate.getWeight());
                    candidate.setName(createdCandidate.getName());
                    candidate.setPriority(createdCandidate.getPriority());
                    candidate.setSelected(createdCandidate.isSelected());
                    candidate.setScore(createdCandidate.getScore());

                    if (assignment.getPosition() != -1) {
                        candidate.setDepth(assignment.getPosition());
                    }
                    checkListTwoItems.add(candidate);
                }


            }


        }else{
            checkListTwoItems.add(createdCandidate);
        }
        checkListTwoAdapter.notifyItemRangeInserted(start, checkListTwoItems.size() - start);

    }

        // Same steps for the third category, on checkListThreeItems and its adapter.
        if(createdCandidate.getWeight() ==  categories.get(2).getPosition()){
        int start = checkListThreeItems.size();
        if(createdCandidate.getDepth() == -1){
            //add a copy of the item for every person in the group
            for(Itinerary.Assignment assignment : personGroups){

                if(assignment.getProfile().getRank() != -1) {
                    Candidate candidate = new Candidate();
                    candidate.setWeight(createdCandidate.getWeight());
                    candidate.setName(createdCandidate.getName());
                    candidate.setPriority(createdCandidate.getPriority());
                    candidate.setSelected(createdCandidate.isSelected());
                    candidate.setScore(createdCandidate.getScore());

                    if (assignment.getPosition() != -1) {
                        candidate.setDepth(assignment.getPosition());
                    }
                    checkListThreeItems.add(candidate);
                }


            }


        }else{
            checkListThreeItems.add(createdCandidate);
        }
        checkListThreeAdapter.notifyItemRangeInserted(start, checkListThreeItems.size() - start);

    }

        // Same steps for the fourth category, on checkListFourItems and its adapter.
        if(createdCandidate.getWeight() ==  categories.get(3).getPosition()){
        int start = checkListFourItems.size();
        if(createdCandidate.getDepth() == -1){
            //add a copy of the item for every person in the group
            for(Itinerary.Assignment assignment : personGroups){


                if(assignment.getProfile().getRank() != -1) {
                    Candidate candidate = new Candidate();
                    candidate.setWeight(createdCandidate.getWeight());
                    candidate.setName(createdCandidate.getName());
                    candidate.setPriority(createdCandidate.getPriority());
                    candidate.setSelected(createdCandidate.isSelected());
                    candidate.setScore(createdCandidate.getScore());

                    if (assignment.getPosition() != -1) {
                        candidate.setDepth(assignment.getPosition());
                    }
                    checkListFourItems.add(candidate);
                }


            }


        }else{
            checkListFourItems.add(createdCandidate);
        }
        checkListFourAdapter.notifyItemRangeInserted(start, checkListFourItems.size() - start);

    }

    }
}
