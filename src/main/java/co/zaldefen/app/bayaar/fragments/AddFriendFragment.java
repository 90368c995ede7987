package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ContactsAdapter;
import app.model.Release;
import app.chat.packets.ApiRequest;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.utilities.Validator;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.facebook.shimmer.Shimmer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists phone contacts, uploads them to the "sendContact" endpoint and marks the rows the server
 * returns as registered users. contacts is the list the adapter shows. allContacts holds the full
 * list only while a filter is active.
 */
public class AddFriendFragment extends Fragment implements ContactsAdapter.ContactsItemClickListener {

    /**
     * Milliseconds from System.currentTimeMillis around the contact upload; their difference is
     * the round-trip time.
     */
    double startTime = 0;
    double endTime = 0;
    ViewGroup layoutRoot;
    RecyclerView recyclerView;
    ContactsAdapter contactsAdapter;
    TextView noDataText;

    JSONArray contactsJson = new JSONArray();
    ArrayList<Release> contacts = new ArrayList<>();
    ArrayList<Release> allContacts = new ArrayList<>();
    ShimmerFrameLayout shimmerLayout;

    Context context;


    public AddFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }

    public static AddFriendFragment newInstance(String param1, String param2) {
        AddFriendFragment fragment = new AddFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds before inflating. The inflated view is not
        // attached here (attachToRoot false) and is returned instead.
        if (container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.fragment_add_friend, container, false);
        initViews(v);

        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Reading the contacts provider runs off the main thread, and loadContacts
                        // starts the upload once it has read every row.
                        new Thread(() -> loadContacts()).start();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        SnackbarHelper.showSnackbar(layoutRoot, getContext().getResources().getString(R.string.contactWarning), 0);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // No rationale is shown; the permission request simply continues.
                        token.continuePermissionRequest();
                    }
                }).check();
        return v;
    }

    private void initViews(View v) {
        layoutRoot = v.findViewById(R.id.layoutAddfriend);
        recyclerView = v.findViewById(R.id.rcvContacts);
        noDataText = v.findViewById(R.id.txtNoData);

        shimmerLayout = v.findViewById(R.id.shimmer_loading_container);
        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                .setDirection(2)
                .setHighlightAlpha(0.7f)
                .build();
        shimmerLayout.setShimmer(shimmer);
        shimmerLayout.startShimmer();


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsAdapter = new ContactsAdapter(getContext(), contacts);
        contactsAdapter.setListener(this);
        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * Rebuilds contactsJson from every phone row of the contacts provider and uploads it. Each
     * entry is {"name", "phone"} with the phone normalised, so matchContacts can compare it with
     * the numbers the server sends back.
     */
    private void loadContacts() {
        contacts.clear();
        contactsJson = new JSONArray();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String str[] = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = getContext().getContentResolver().query(uri, str, null, null, null);
        int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexPhone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        // Last number that was added, used to skip consecutive duplicates
        String new_number = "";
        if (cursor.moveToFirst()) {
            try {
                do {
                    String phoneName = cursor.getString(indexName);
                    String phoneNumber = cursor.getString(indexPhone);

                    // Create a new StringBuilder object with the original string
                    StringBuilder stringBuilder = new StringBuilder(phoneNumber);

                    // Use the deleteCharAt method to delete the character at a specific index
                    // and replace the leading zero with the country code
                    if (phoneNumber.startsWith("0")) {
                        stringBuilder.deleteCharAt(0);
                        // Example: "0912 345 6789" becomes "+98912 345 6789" here, and
                        // "+989123456789" once the spaces are removed below. Numbers not starting
                        // with 0 keep their form.
                        phoneNumber = "+98" + stringBuilder.toString();
                    }


                    JSONObject object = new JSONObject();
                    object.put("name", phoneName);

                    // Only spaces are stripped; dashes or brackets stay in the number.
                    String number = phoneNumber.replace(" ", "");
                    object.put("phone", number);

                    // Only valid numbers are kept, and a number equal to the one kept just before
                    // is skipped. Duplicates that are not adjacent in cursor order, such as A, B,
                    // A, are all kept.
                    if (Validator.isValidPhone(number)) {
                        if (!number.equals(new_number)) {
                            contactsJson.put(object);
                            new_number = number;
                        }
                    }

                } while (cursor.moveToNext());

            } catch (JSONException e) {
                // A JSONException ends the whole loop, but the rows gathered so far are still
                // uploaded.
                e.printStackTrace();
            }
        }

        // Start of the round-trip timing that the sendContacts callback closes.
        startTime = System.currentTimeMillis();

        sendContacts(contactsJson);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    /**
     * Registered rows (isStable) send a friend request with the server user id; other rows send an
     * invite to the phone number.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.btnContactAction) {
            if (contacts.get(position).isStable()) {
                sendFriendRequest(String.valueOf(contacts.get(position).getMajor()), position);
            } else {
                sendContactInvite(contacts.get(position).getNotes(), position);
            }
        }

    }

    private void sendContactInvite(String phone, int position) {
        KeyboardHelper.hideKeyboard(Objects.requireNonNull(getActivity()));
        ApiRequest.Callback callback = new ApiRequest.Callback() {
            @Override
            public <T> void onSuccess(T data, String endPoint) {
                SnackbarHelper.showSnackbar(layoutRoot, getContext().getResources().getString(R.string.RequestSuccess), 0);
                // Removes the row at the position captured when the button was tapped.
                contacts.remove(position);
                contactsAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onFail(String data) {
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authKey, App.getAuthValue());
        HashMap<String, String> body = new HashMap<>();
        body.put("phones", phone);

        ApiRequest request = new ApiRequest(Objects.requireNonNull(getContext()));
        request.setCallback(callback);
        request.setMap(map);
        request.setParams(body);
        request.setEndpoint("senContact");
        request.sendNoProgress();
    }

    private void sendFriendRequest(String user, int position) {
        KeyboardHelper.hideKeyboard(Objects.requireNonNull(getActivity()));
        ApiRequest.Callback callback = new ApiRequest.Callback() {
            @Override
            public <T> void onSuccess(T data, String endPoint) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    if (object.has("message")) {
                        // The row is removed only when the message is exactly "Success!"; any
                        // other reply leaves the list as it is.
                        if (object.getString("message").equals("Success!")) {
                            SnackbarHelper.showSnackbar(layoutRoot, getContext().getResources().getString(R.string.RequestSuccess), 0);
                            contacts.remove(position);
                            contactsAdapter.notifyItemRemoved(position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(String data) {
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authKey, App.getAuthValue());
        JSONObject body = new JSONObject();
        try {
            body.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(Objects.requireNonNull(getContext()));
        request.setCallback(callback);
        request.setMap(map);
        request.setBody(body);
        request.setEndpoint("senContact");
        request.send();
    }

    /**
     * An empty query restores the full list from allContacts and empties that snapshot. The first
     * non-empty query copies contacts into allContacts, and later ones filter from that snapshot,
     * so narrowing or widening a query always searches the full list. Matching is a
     * case-insensitive substring test on the name.
     */
    public void filterContacts(String query) {

        if (query.equals("")) {
            contacts.clear();
            contactsAdapter.notifyDataSetChanged();
            contacts.addAll(allContacts);
            contactsAdapter.notifyDataSetChanged();
            allContacts.clear();
            noDataText.setVisibility(View.GONE);
        } else {
            // An empty allContacts means no filter is active yet, so the current list is the full
            // one.
            if (allContacts.size() == 0) {
                allContacts.addAll(contacts);
                contacts.clear();
                contactsAdapter.notifyDataSetChanged();
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i).getName().toLowerCase().contains(query.toLowerCase())) {

                        contacts.add(allContacts.get(i));
                        contactsAdapter.notifyItemInserted(contacts.size() - 1);

                    }
                }
            } else {
                contacts.clear();
                contactsAdapter.notifyDataSetChanged();
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                        contacts.add(allContacts.get(i));
                        contactsAdapter.notifyItemInserted(contacts.size() - 1);
                    }
                }
            }

            if (contacts.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }


    }

    private void sendContacts(JSONArray jsonArray) {
        String requestLog = "sendContact: " + jsonArray.toString();
        ApiRequest.Callback callback = new ApiRequest.Callback() {
            @Override
            public <T> void onSuccess(T data, String endPoint) {
                // Timing is taken when the response arrives and is measured from startTime set in
                // loadContacts.
                endTime = System.currentTimeMillis();

                String timeLog = "time: " + (endTime - startTime);
                try {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // The response must be an object with a "result" array whose items carry
                    // "phone" and "id_user"; matchContacts reads both.
                    JSONObject object = new JSONObject(data.toString());
                    JSONArray array = new JSONArray();
                    array = object.getJSONArray("result");
                    matchContacts(jsonArray, array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String data) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authKey, App.getAuthValue());

        ApiRequest request = new ApiRequest(context);
        request.setCallback(callback);
        request.setMap(map);
        request.setBodyArray(jsonArray);
        request.setEndpoint("sendContact");
        request.sendWithProgress();

    }

    /**
     * Adds one unregistered row per uploaded contact, then marks the rows whose phone appears in
     * the server result. Phones are matched as exact strings, so the server must return the same
     * normalised form that was sent.
     */
    private void matchContacts(JSONArray contactsJson, JSONArray json) {
        if (json != null) {
            try {
                HashMap<String, Release> matchMap = new HashMap<>();

                for (int i = 0; i < contactsJson.length(); i++) {
                    Release model = new Release();
                    model.setName(contactsJson.getJSONObject(i).getString("name"));
                    model.setNotes(contactsJson.getJSONObject(i).getString("phone"));
                    model.setStable(false);
                    // setBuild keeps the row's index, which is later used as its position in
                    // contacts. The two line up because loadContacts cleared contacts before the
                    // upload.
                    model.setBuild(i);
                    contacts.add(model);
                    // Keyed by phone: if the same number appears twice, the later row replaces the
                    // earlier one, and only that row can be marked.
                    matchMap.put(model.getNotes(), model);

                    contactsAdapter.notifyItemInserted(contacts.size() - 1);
                }


                for (int i = 0; i < json.length(); i++) {

                    String mobile = json.getJSONObject(i).getString("phone");

                    Release model = matchMap.get(mobile);
                    if (model != null) {
                        if (model.getNotes().equals(mobile)) {
                            contacts.get(model.getBuild()).setStable(true);
                            // id_user becomes the major value that onItemClick sends with a friend
                            // request.
                            contacts.get(model.getBuild()).setMajor(json.getJSONObject(i).getInt("id_user"));
                            contactsAdapter.notifyItemChanged(model.getBuild());
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
