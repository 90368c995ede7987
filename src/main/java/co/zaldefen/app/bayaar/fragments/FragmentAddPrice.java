/*
 * Records a shared trip expense: a description, a cost, a buyer picked from the trip members, the
 * members who share it, and at most one image. Members come from the local trip.sqlite trip_member
 * table, or from the server's trip detail when that gives none, and fill one members list used by
 * the adapter, the buyer popup and the save. Sending writes one local price row per selected
 * member, then posts the cost with any file. When the server answers "Created", it posts the
 * member shares with the returned cost id, and a second "Created" clears the form. The trip id
 * comes from the param1 argument read in onCreate.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.SqliteHelper;
import app.chat.listeners.DoneListener;
import app.chat.listeners.FlagProvider;
import app.chat.packets.AccountRequest;
import app.chat.packets.TripApiClient;
import app.model.Account;
import app.model.Itinerary;
import app.ui.adapters.TripMemberAdapter;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DecimalInputFilter;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.utilities.TextFormatter;
import co.zaldefen.app.bayaar.views.PriceReportDialog;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import com.jaiselrahman.filepicker.config.Configurations;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, member-item, popup-menu and flag listener, so button taps, list taps,
 * buyer picks and isReady all come back to this instance.
 */
public class FragmentAddPrice extends Fragment implements View.OnClickListener, TripMemberAdapter.ItemClickListener,FlagProvider, PopupMenu.OnMenuItemClickListener {

    private EditText edtDescription, edtCost;
    private TextView txtAllMember, txtBuyer, txtFile;
    private Button btnSend, btnReport;
    private ImageButton btnFile,btnCancelFile;
    private ViewGroup layoutFile, addPrice;
    private TripMemberAdapter adapter;
    private RecyclerView rcvTripMember;
    private String tripId;
    /**
     * Account fields are reused here: name holds the member id as a string, email the display
     * name, level the share, and verified means the member is selected for this expense.
     */
    private ArrayList<Account> members = new ArrayList<>();
    /**
     * Starts as an empty Account until a popup item replaces it; saveExpense treats a null name as
     * no buyer chosen.
     */
    Account buyer = new Account();
    /**
     * Static, so one listener is shared by every instance of this fragment and outlives any single
     * one.
     */
    private static DoneListener listener;
    /**
     * Null at first and after resetForm, "" after the user cancels the file; TextUtils.isEmpty in
     * saveExpense treats both as no file.
     */
    String filePath;
    /**
     * Sum of the levels of the selected members, rebuilt from zero on every save; it only feeds a
     * log string.
     */
    private int totalShare = 0;
    ImageView imgBack;
    /**
     * Built in onCreate and used to locate the directory holding trip.sqlite for every local
     * query.
     */
    StorageHelper databaseLocator;

    // load the trip members from the server when the local DB has none
    private void fetchTripMembers(String tripId) {

        // Maps each trip assignment to an Account: the position becomes the id string, the profile
        // name the display name, and the share is fixed at 1.
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T body, String message) {
                // The body is cast to Itinerary, so this callback expects the trip-detail response
                // type.
                for (Itinerary.Assignment assignment : ((Itinerary) body).getAssignments()) {
                    Account account = new Account();
                    account.setName(String.valueOf(assignment.getPosition()));
                    account.setEmail(assignment.getProfile().getName());
                    account.setLevel(1);
                    members.add(account);
                    // Each append is announced to the adapter with its own index, so rows appear
                    // one at a time.
                    adapter.notifyItemInserted(members.size() - 1);
                }
            }

            @Override
            public void onError(String error) {
                // On failure only a snackbar is shown; the members list stays as it was.
                SnackbarHelper.showSnackbar(addPrice, getContext().getResources().getString(R.string.noInternet), 0);
            }
        };

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(App.authHeaderKey, App.getAuthToken());

        // requireNonNull throws if the fragment is no longer attached when members are fetched.
        TripApiClient accountRequest = new TripApiClient(Objects.requireNonNull(getContext()));
        accountRequest.setHeaders(headers);
        accountRequest.setAuthToken("GetTrip");
        // The target id is the trip id, so the detail returned belongs to this trip.
        accountRequest.setTargetId(String.valueOf(tripId));
        accountRequest.setListener(callback);
        // Starts the request; its result comes back through the callback above.
        accountRequest.getTripDetail();
    }

    // add expenses
    private void saveExpense() {
        final String description = edtDescription.getText().toString();
        // Epoch milliseconds as text, shared by every row written in this save.
        final String dateTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // Reset before summing, so two saves in a row do not add up; selected members with levels
        // 1 and 2 give 3.
        totalShare = 0;
        for (Account member : members) {
            if (member.isVerified()) {
                totalShare = totalShare + member.getLevel();
            }
        }
        // Commas are removed and digits normalised before sending as "sum"; for example "1,250" is
        // sent as "1250".
        String digits = TextFormatter.toEnglishDigits(edtCost.getText().toString().replace(",", ""));
        try {
            // Only commas are stripped here; a value with a decimal part such as "12.50" makes
            // Long.parseLong throw at the first selected member, before any insert, and the catch
            // shows wrongCost.
            String cost = edtCost.getText().toString().replace(",", "");
            // Needs a description, a cost and a chosen buyer; it does not check that any member is
            // selected.
            boolean complete = !TextUtils.isEmpty(edtDescription.getText()) && !TextUtils.isEmpty(edtCost.getText())
                    && buyer.getName() != null;
            // One row per selected member, each holding the full price, written only when the
            // request is sent (complete). With no member selected, no row is written and the cost
            // is never parsed.
            for (Account member : members) {
                if (complete && member.isVerified()) {
                    String log = "SaveData: " + totalShare + "-" + Long.parseLong(cost);

                    // The whole price goes into each member's row; the share is not divided here.
                    long price=  Long.parseLong(cost);
                // SAve in local DB
                    SqliteHelper query = new SqliteHelper();
                    query.setDbPath(databaseLocator.getDatabaseDir().getAbsolutePath());
                    query.setDbName("trip.sqlite");
                    // price_buyer gets the buyer's display name, price_buyer_id the buyer's id and
                    // price_user_id the member's id; text fields go through escapeSql so quotes
                    // stay inside their literals.
                    query.setSql("INSERT INTO price (trip_id,price_desc,price_date,price_expense,price_buyer,price_buyer_id,price_user_id,post_file)" +
                            "VALUES ('" + tripId + "'," +
                            "'" + escapeSql(description) + "'," +
                            "'" + dateTime + "'," +
                            "'" + (price) + "'," +
                            "'" + escapeSql(buyer.getEmail()) + "'," +
                            "'" + buyer.getName() + "'," +
                            "'" + member.getName() + "'," +
                            "'" + escapeSql(filePath) + "'" +
                            ")");
                    query.insert();
                }

            }

            // Handles the cost post: only a "Created" message moves on to sending member shares,
            // and any other message is ignored without notice.
            AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
                @Override
                public <T> void onSuccess(T result) {
                    String log = "onData: " + result.toString();
                    try {
                        JSONObject job = new JSONObject(result.toString());
                        if (job.has("message")) {
                            if (job.getString("message").equals("Created")) {
                                JSONArray items = new JSONArray();
                                // Shares are rebuilt from the current selection when the answer
                                // arrives, not from the state at tap time.
                                for (Account member : members) {
                                    if (member.isVerified()) {
                                        JSONObject s = new JSONObject();
                                        // The member id is parsed back to an int; this relies on
                                        // names holding numeric ids, as both loaders set them.
                                        s.put("member", Integer.parseInt(member.getName()));
                                        // Every selected member gets ratio 1, whatever their
                                        // level.
                                        s.put("ratio", 1);
                                        items.put(s);
                                    }
                                }
                                // If the response has no result object, getJSONObject throws, the
                                // catch below logs it, and no shares are sent.
                                int costId = job.getJSONObject("result").getInt("id");
                                sendMemberCost(items, costId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    SnackbarHelper.showSnackbar(addPrice, getContext().getResources().getString(R.string.noInternet), 0);
                }

                @Override
                public void onProgress(int progress) {

                }
            };
            HashMap<String, String> headers = new HashMap<String, String>();
            HashMap<String, String> params = new HashMap<String, String>();
            // Empty when no file was picked, otherwise the one picked path.
            List<File> files = new ArrayList<>();
            if(!TextUtils.isEmpty(filePath)) {
                files.add(new File(filePath));
            }
            headers.put(App.authHeaderKey, App.getAuthToken());
            params.put("title", edtDescription.getText().toString());
            // The expense type is always sent as "Travel".
            params.put("type", "Travel");
            params.put("sum", digits);
            // The "member" field carries the buyer's id, not the sharing members.
            params.put("member", buyer.getName());
            params.put("trip", tripId);
            String paramsLog = "SaveData: " + params.toString();
            // Incomplete input sends nothing and shows wrongData; because rows are also written
            // only when complete, such input leaves the local table unchanged.
            if (complete) {
                AccountRequest accountRequest = new AccountRequest(Objects.requireNonNull(getContext()));
                accountRequest.setCallback(callback);
                accountRequest.setHeaders(headers);
                accountRequest.setParams(params);
                accountRequest.setFiles(files);
                // The request carries the headers, params and file list set above, and its answer
                // arrives in the callback defined earlier.
                accountRequest.send();
            } else {
                SnackbarHelper.showSnackbar(addPrice, getContext().getResources().getString(R.string.wrongData), 0);
            }
        } catch (NumberFormatException e) {
            // Reached only from a failed Long.parseLong above, so no request has been sent yet.
            SnackbarHelper.showSnackbar(addPrice, getContext().getResources().getString(R.string.wrongCost), 0);
        }

    }

    // doubles single quotes so the text can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // load the trip members from the local DB, falling back to the server
    private void loadMembers() {

        // Reads rows into Accounts: member_id becomes the id string, memeber_name (the column name
        // as spelled) the display name, and share the level.
        SqliteHelper.QueryCallback listState = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor result) {
                while (result.moveToNext()) {
                    Account member = new Account();
                    member.setName(String.valueOf(result.getInt(result.getColumnIndex("member_id"))));
                    member.setEmail(result.getString(result.getColumnIndex("memeber_name")));
                    member.setLevel(result.getInt(result.getColumnIndex("share")));

                    members.add(member);
                    // Each member is announced to the adapter as it is appended, matching the
                    // server loader.
                    adapter.notifyItemInserted(members.size() - 1);
                }
                // An empty local table falls back to the server as well.
                if (members.size() == 0) {
                    fetchTripMembers(tripId);
                }
                // The cursor is closed only after all rows are read and the fallback is decided.
                result.close();
            }

            @Override
            public void onError(String error) {
                // A failed local query also falls back to the server, but only if nothing is
                // loaded yet.
                if (members.size() == 0) {
                    fetchTripMembers(tripId);
                }
            }
        };
        // One helper does the existence check; a fresh one then carries the callback, path and
        // query.
        SqliteHelper query = new SqliteHelper();
        if (query.tableExists("trip_member")) {
            query = new SqliteHelper();
            query.setCallback(listState);
            query.setDbPath(databaseLocator.getDatabaseDir().getAbsolutePath());
            query.setDbName("trip.sqlite");
            query.setSql("SELECT * FROM trip_member WHERE trip_id=" + tripId);
            query.select();
        } else {

            // With no trip_member table the server is asked directly, unless members are already
            // loaded.
            if (members.size() == 0) {
                fetchTripMembers(tripId);
            }
        }

    }

    // send the selected members' shares of the created cost to the server

    private void sendMemberCost(JSONArray result, int costId) {
        String log = "onData: " + costId;
        // Handles the share post; only a "Created" message clears the form, so the form keeps its
        // input after any failure.
        AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T result) {
                String log = "onData: " + result.toString();
                try {
                    JSONObject job = new JSONObject(result.toString());
                    if (job.has("message")) {
                        if (job.getString("message").equals("Created")) {
                            // Reached only after both the cost post and the share post report
                            // "Created".
                            resetForm();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                SnackbarHelper.showSnackbar(addPrice, getContext().getResources().getString(R.string.noInternet), 0);
            }

            @Override
            public void onProgress(int progress) {

            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(App.authHeaderKey, App.getAuthToken());
        // The body looks like {"cost":"42","items":[{"member":7,"ratio":1}]}; the cost id goes in
        // as a string.
        JSONObject params = new JSONObject();
        try {
            params.put("cost", String.valueOf(costId));
            params.put("items", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsLog = "sendMemberCost: " + params.toString();
        AccountRequest accountRequest = new AccountRequest(Objects.requireNonNull(getContext()));
        accountRequest.setCallback(callback);
        accountRequest.setHeaders(headers);
        accountRequest.setBody(params);
        // Sends the JSON body; the answer arrives in the callback above.
        accountRequest.submitJson();
    }

    /**
     * Clears every input, unselects all members, drops the file and the buyer, so the next save
     * needs a new buyer pick.
     */
    private void resetForm() {
        edtCost.setText("");
        edtDescription.setText("");
        txtBuyer.setText("");
        txtAllMember.setText(getResources().getString(R.string.allPerson));
        txtAllMember.setTextColor(getResources().getColor(R.color.colorAccent));
        for (int i = 0; i < members.size(); i++) {
            Account member = members.get(i);
            member.setVerified(false);
            adapter.updateItem(i, member);
        }
        filePath = null;
        layoutFile.setVisibility(View.GONE);
        // A fresh Account has a null name, which makes saveExpense treat the buyer as not chosen.
        buyer = new Account();
        totalShare = 0;
        txtAllMember.setText(getResources().getString(R.string.allPerson));
    }

    /**
     * No arguments are set, so tripId stays null for an instance made this way.
     */
    public static FragmentAddPrice newInstance() {
        FragmentAddPrice fragment = new FragmentAddPrice();
        return fragment;
    }

    /**
     * The first vertical layout manager is replaced a few lines later; the list ends up horizontal
     * and reversed.
     */
    private void setupRecycler() {
        rcvTripMember.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TripMemberAdapter(getContext(), members);
        adapter.setItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);
        manager.setReverseLayout(true);
        rcvTripMember.setLayoutManager(manager);
        rcvTripMember.setAdapter(adapter);
    }

    public FragmentAddPrice() {
        // Required empty public constructor
    }

    /**
     * Sets the shared static listener that the collapse click calls.
     */
    public static void setCollapseListener(DoneListener collapseListener) {
        listener = collapseListener;
    }

    /**
     * param1 is read in onCreate as the trip id; param2 is read there but not kept.
     */
    public static FragmentAddPrice newInstance(String param1, String param2) {
        FragmentAddPrice fragment = new FragmentAddPrice();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tripId = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        // Built here because initViews, which runs later from onCreateView, needs it for every
        // local query.
        databaseLocator = new StorageHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Clears whatever the container already shows before this layout is inflated.
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_add_price, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Asks for storage read and write with request code 1 only when one of them is missing.
        if (!hasPermissions(getContext(), permissions)) {
            ActivityCompat.requestPermissions(getActivity(), permissions,
                    1);
        }
        btnFile = view.findViewById(R.id.btnAddPriceAddFile);
        btnSend = view.findViewById(R.id.btnAddPriceSend);
        btnReport = view.findViewById(R.id.btnAddPriceReport);
        txtAllMember = view.findViewById(R.id.txtAddPriceAllMember);
        TextView txtBudget = view.findViewById(R.id.txtAddPriceBudget);
        TextView txtTotalExpense = view.findViewById(R.id.txtAddPriceTripExpense);
        txtBuyer = view.findViewById(R.id.txtAddPriceBuyer);
        edtDescription = view.findViewById(R.id.edtAddPriceDescription);
        edtCost = view.findViewById(R.id.edtAddPriceExpense);
        rcvTripMember = view.findViewById(R.id.rcvAddPriceTripMember);
        addPrice = view.findViewById(R.id.addPrice);
        imgBack = view.findViewById(R.id.imgBack);
        layoutFile = view.findViewById(R.id.layoutAddPriceFile);
        txtFile = view.findViewById(R.id.txtAddPriceFile);
        btnCancelFile = view.findViewById(R.id.btnAddPriceCancelFile);

        txtAllMember.setOnClickListener(this);
        btnCancelFile.setOnClickListener(this);
        btnFile.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        txtBuyer.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        // Reformats the cost as the user types, keeping the cursor in place.
        TextWatcher costWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position and old text are kept so the cursor can be moved by the
                // length change later.
                int selectionEnd = edtCost.getSelectionEnd();
                String originalString = edtCost.getText().toString();
                // The decimal filter is installed again on every edit.
                edtCost.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
                try {
                    // The watcher removes itself so its own setText calls do not trigger it again;
                    // it is added back at the end and in the catch.
                    edtCost.removeTextChangedListener(this);
                    String value = edtCost.getText().toString();
                    if (value != null && !value.equals("")) {
                        // A leading dot becomes "0.", so ".5" is replaced by "0.".
                        if (value.startsWith(".")) {
                            edtCost.setText("0.");
                        }
                        // A leading zero not followed by a dot clears the field; "05" becomes "".
                        if (value.startsWith("0") && !value.startsWith("0.")) {
                            edtCost.setText("");
                        }
                        // Commas are removed and the number reformatted from the cleaned text.
                        String str = edtCost.getText().toString().replaceAll(",", "");
                        if (!value.equals(""))
                            edtCost.setText(TextFormatter.formatNumber(str));

                        // The cursor moves by the length change; "1000" becoming "1,000" adds 1,
                        // so a cursor at 4 moves to 5.
                        int diff = edtCost.getText().toString().length() - originalString.length();
                        edtCost.setSelection(selectionEnd + diff);
                    }
                    edtCost.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    edtCost.addTextChangedListener(this);
                }

            }
        };
        edtCost.addTextChangedListener(costWatcher);

        setupRecycler();
        // Runs after setupRecycler because the load callbacks notify the adapter.
        loadMembers();


        // Creates the price table only if absent, so the inserts in saveExpense have a target.
        SqliteHelper query = new SqliteHelper();
        query.setDbPath(databaseLocator.getDatabaseDir().getAbsolutePath());
        query.setDbName("trip.sqlite");
        query.setSql("CREATE TABLE IF NOT EXISTS price (" +
                "  id INTEGER NOT NULL PRIMARY KEY," +
                "  trip_id TEXT NOT NULL," +
                "  price_desc TEXT," +
                "  price_date TEXT," +
                "  price_expense INTEGER," +
                "  price_buyer TEXT," +
                "  price_buyer_id TEXT," +
                "  price_user_id TEXT," +
                "  post_file TEXT" +
                "  )");
        query.createTable();
    }

    /**
     * Returns false at the first permission not granted; a null context or array counts as
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Flips the tapped member's selection and refreshes only that row.
        Account member = members.get(position);
        member.setVerified(!members.get(position).isVerified());
        adapter.updateItem(position, member);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // Matches the request code used in openFilePicker; the result code is not checked.
            case 1000:
                if (data != null) {
                    ArrayList<com.jaiselrahman.filepicker.model.MediaFile> s = data.getParcelableArrayListExtra("MEDIA_FILES");
                    // If several files came back, the last one's path is kept.
                    for (com.jaiselrahman.filepicker.model.MediaFile string : s) {
                        filePath = string.getPath();
                        // An empty path is stored but leaves the file row hidden.
                        if (!filePath.equals("")) {
                            layoutFile.setVisibility(View.VISIBLE);
                            txtFile.setText(string.getName());
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAddPriceAddFile:
                openFilePicker();
                break;

            case R.id.btnAddPriceSend:
                saveExpense();
                break;

            case R.id.btnAddPriceReport:
                PriceReportDialog reportDialog = new PriceReportDialog();
                // The trip id is parsed to an int here, so a non-numeric id throws.
                reportDialog.show2(getActivity(), members, getActivity(), Integer.parseInt(tripId));
                break;

            case R.id.txtCollapse:
                if (listener != null) {
                    listener.onDone();
                }
                // falls through: collapsing also closes the screen
            case R.id.imgBack:
                if (getActivity() != null)
                    getActivity().finish();
                break;

            case R.id.txtAddPriceAllMember:

                // Chooses between select-all and clear-all by comparing the current label with the
                // allPerson text.
                if (txtAllMember.getText().equals(getResources().getString(R.string.allPerson))) {
                    txtAllMember.setText(getResources().getString(R.string.removeAllPerson));
                    txtAllMember.setTextColor(getResources().getColor(R.color.colorFont));
                    txtAllMember.setBackground(getContext().getResources().getDrawable(R.drawable.background_button_gray_circular));
                    for (int i = 0; i < members.size(); i++) {
                        Account member = members.get(i);
                        member.setVerified(true);
                        adapter.updateItem(i, member);
                    }
                } else {
                    txtAllMember.setText(getResources().getString(R.string.allPerson));
                    txtAllMember.setTextColor(getResources().getColor(R.color.white));
                    txtAllMember.setBackground(getContext().getResources().getDrawable(R.drawable.btn_circle_accent));
                    for (int i = 0; i < members.size(); i++) {
                        Account member = members.get(i);
                        member.setVerified(false);
                        adapter.updateItem(i, member);
                    }
                }
                break;

            case R.id.btnAddPriceCancelFile:
                // Sets "" rather than null; both count as no file when saving.
                filePath = "";
                layoutFile.setVisibility(View.GONE);
                break;

            case R.id.txtAddPriceBuyer:
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(this);
                for (int i = 0; i < members.size(); i++) {
                    Menu menu = popupMenu.getMenu();
                    // The item id is the member id, the order is the list index plus one, and the
                    // title is the display name; onMenuItemClick maps order 3 back to index 2.
                    menu.add(1, Integer.parseInt(members.get(i).getName()), i + 1, members.get(i).getEmail());
                }
                Menu menu = popupMenu.getMenu();
                // Every title is shown in the gray font colour before the menu opens.
                for (int i = 0; i < menu.size(); i++) {
                    applyGrayTitleSpan(menu.getItem(i));
                }
                popupMenu.show();

                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only items from group 1, the member items, set the buyer.
        if (item.getGroupId() == 1) {
            txtBuyer.setText(item.getTitle());
            // The buyer is found by order, not by id, so it is the member at that index in the
            // list.
            buyer = members.get(item.getOrder() - 1);
        }
    // Returns false whatever item was clicked.
    return false;
    }

    private void applyGrayTitleSpan(MenuItem item) {
        SpannableString s = new SpannableString(item.getTitle());
        // The span covers the whole title, from 0 to its length.
        s.setSpan(new FontColorSpan("", App.typeface, getContext().getResources().getColor(R.color.graySPANISH_GRAY)), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    private void openFilePicker() {

        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        Configurations.Builder builder = new Configurations.Builder();
        // Only images can be picked, at most one, and empty files are skipped.
        builder.setCheckPermission(true);
        builder.setShowImages(true);
        builder.setShowFiles(false);
        builder.setShowVideos(false);
        builder.setMaxSelection(1);
        builder.setCheckPermission(true);
        builder.setSkipZeroSizeFiles(true);
        intent.putExtra("CONFIGS", builder.build());

        // Code 1000 is what onActivityResult checks to read the picked file.
        startActivityForResult(intent, 1000);

    }

    @Override
    public boolean isReady() {
        // Finishes the host activity and always reports not ready.
        getActivity().finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
