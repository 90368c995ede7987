/*
 * Shows the user's friends and incoming friend requests in two paged lists, and in "SELECT_FRIEND"
 * mode acts as a picker that hands the chosen friends back to the calling activity. onCreateView
 * binds the views and adapters, then reset clears both lists and asks for the first page of each.
 * The response callbacks append results, store the next-page cursor and re-enable the scroll
 * listeners that fetch further pages. Accept, reject, delete and profile clicks arrive through the
 * adapters' listener interfaces; each sends one ApiRequest whose callback updates the shared
 * lists. filterFriends narrows the friend list against a saved copy and falls back to a server
 * search when nothing matches locally.
 */
package co.zaldefen.app.bayaar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityAddFriendToGroup;
import co.zaldefen.app.bayaar.activities.ActivityProfile;
import co.zaldefen.app.bayaar.utilities.App;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.adapters.FriendAdapter;
import app.ui.adapters.FriendRequestAdapter;
import app.chat.packets.ApiRequest;
import app.model.Profile;
import app.model.Session;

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
 * One instance listens to both adapters and to the confirm button, so onItemClick tells friend
 * rows from request rows only by the clicked view's id.
 */
public class FragmentFriend extends Fragment implements FriendAdapter.OnItemClickListener,
        FriendRequestAdapter.OnItemClickListener, FriendAdapter.OnMenuItemSelectedListener,
        View.OnClickListener {
    // argument keys used by newInstance
    private static final String ARG_PARAM1 = "param1";
    /**
     * Holds the mode string; "SELECT_FRIEND" switches on selection, while any other value shows
     * requests and hides the confirm button.
     */
    private static final String ARG_PARAM2 = "param2";

    ShimmerFrameLayout shimmerLoading;
    RecyclerView friendRecycler;
    RecyclerView requestRecycler;
    FriendAdapter friendAdapter;
    FriendRequestAdapter requestAdapter;
    FloatingActionButton acceptTripMemberButton;
    TextView noDataView;
    /**
     * JSON list of profiles that were already selected, parsed in onCreateView only when the mode
     * is "SELECT_FRIEND".
     */
    private String selectedFriendsJson = "";
    private String mode = "FRIEND";
    /**
     * Backs friendAdapter directly, so every change here must be followed by a matching notify
     * call on that adapter.
     */
    ArrayList<Profile> friends = new ArrayList<>();
    /**
     * Snapshot of the unfiltered friend list, taken when a filter starts; an empty list means no
     * filter is active, and clearing a filter restores friends from it.
     */
    ArrayList<Profile> allFriends = new ArrayList<>();
    /**
     * Latest text passed to filterFriends, compared against each server search reply to drop
     * outdated results.
     */
    private String lastQuery = "";
    /**
     * Profiles chosen in selection mode, matched to rows by getRank and returned as JSON by
     * onClick.
     */
    List<Profile> selectedFriends = new ArrayList<>();
    /**
     * Backs requestAdapter directly, and the positions used by acceptRequest and
     * removeFriendRequest index into it.
     */
    ArrayList<Session> friendRequests = new ArrayList<>();

    /**
     * Cleared by the scroll listener just before it asks for the next page and set again by the
     * page callback, so one scroll gesture can't trigger several loads at once. If no next page
     * exists, no callback arrives and the flag stays false until a later page response.
     */
    private boolean canLoadMoreFriends = true;
    private boolean canLoadMoreRequests = true;

    /**
     * Empty for the first page and after the server answers with the text "null", which
     * loadMoreFriends treats as "no further pages".
     */
    private String friendsCursor = "";
    private String requestsCursor = "";

    private void updateNoDataVisibility() {
        // The placeholder appears only when both lists are empty; a non-empty request list keeps
        // it hidden even with no friends.
        if (friendRequests.size() == 0 && friends.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    // the cursor is in "key=value" form; only the value is sent for the next page
    private void loadMoreFriends() {
        // Example: cursor "page=3" splits into ["page","3"], so "3" is requested; an empty cursor
        // splits into [""] with length 1, so nothing is loaded.
        if (friendsCursor.split("=").length > 1) {
            loadFriendsPage(friendsCursor.split("=")[1]);
        }
    }

    private void loadMoreRequests() {
        if (requestsCursor.split("=").length > 1) {
            loadRequestsPage(requestsCursor.split("=")[1]);
        }
    }

    public FragmentFriend() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called after the views are bound and after a request is accepted, so both adapters exist
     * here on those paths; the null checks cover calls before bindViews.
     */
    public void reset() {
        friends.clear();
        friendRequests.clear();
        if (requestAdapter != null) {
            requestAdapter.notifyDataSetChanged();
        }
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
        // Both cursors are emptied before loading so the requests below fetch the first page
        // rather than continue from an old one.
        friendsCursor = "";
        requestsCursor = "";
        loadFriendsPage(friendsCursor);
        // The request list is hidden in selection mode, so its data is not fetched there.
        if (!mode.equals("SELECT_FRIEND")) {
            loadRequestsPage(requestsCursor);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAcceptTripMember) {
            Intent intent = new Intent();
            // The result is every profile currently in selectedFriends, including those restored
            // from the argument JSON, serialized under the "result" extra.
            String json = new Gson().toJson(selectedFriends);
            intent.putExtra("result", json);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }

    private void acceptRequest(int position) {
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            @Override
            public <T> void onSuccess(T message, String cursor) {
                // A full reload refreshes both lists, so the accepted request disappears and the
                // new friend appears without local edits. Errors are ignored and leave both lists
                // as they were.
                reset();
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());
        JSONObject body = new JSONObject();
        try {
            // Requests are identified by the Session's user id, unlike friends, which are sent by
            // rank.
            body.put("user", String.valueOf(friendRequests.get(position).getUserId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setBody(body);
        apiRequest.setEndpoint("AcceptFriends");
        apiRequest.send();
    }

    private void searchFromServer(String query) {
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            @Override
            public <T> void onSuccess(T message, String cursor) {

                ArrayList<Profile> profiles = (ArrayList<Profile>) message;
                // A reply to an earlier query is dropped, so results never mix into allFriends.
                if (!query.equals(lastQuery)) {
                    return;
                }
                // The whole list is replaced by the server results, while allFriends keeps the
                // saved copy for when the filter is cleared.
                friends.clear();
                friendAdapter.notifyDataSetChanged();
                for (Profile profile : profiles) {
                    // Results are marked verified in selection mode and unverified otherwise, and
                    // are never shown as active, even for profiles already in selectedFriends.
                    if (mode.equals("SELECT_FRIEND")) {
                        profile.setVerified(true);
                        profile.setActive(false);
                    } else {
                        profile.setVerified(false);
                        profile.setActive(false);
                    }


                    friends.add(profile);
                    friendAdapter.notifyItemInserted(friends.size() - 1);
                }
                // Only the empty case changes the placeholder here; a non-empty result leaves its
                // visibility as it was.
                if (profiles.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());
        JSONObject body = new JSONObject();
        try {
            // Example: "@sam" is sent as username "sam", while "sam" is sent as name "sam";
            // replace removes every "@" in the query, not just the first.
            if (query.startsWith("@")) {
                body.put("username", query.replace("@", ""));
            } else {
                body.put("name", query);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String TAG;
        TAG = "searchFromServer: " + body.toString();

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setBody(body);
        apiRequest.setEndpoint("getFriends");
        apiRequest.sendSearch();
    }


    private void removeFriendRequest(int position) {
        // The Session is captured before sending so the reply can find it by identity even if the
        // list shifted meanwhile.
        Session request = friendRequests.get(position);
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            // The item is removed locally only after the server call succeeds, at the position
            // it holds when the reply arrives.
            @Override
            public <T> void onSuccess(T message, String cursor) {
                int index = friendRequests.indexOf(request);
                if (index >= 0) {
                    friendRequests.remove(index);
                    requestAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());
        JSONObject body = new JSONObject();
        try {
            // The body is built from the position at click time; only the removal in the callback
            // uses the later index.
            body.put("user", String.valueOf(friendRequests.get(position).getUserId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setBody(body);
        apiRequest.setEndpoint("removeFriends");
        apiRequest.sendRemove();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both values come from newInstance; a fragment created without arguments keeps the
            // "FRIEND" default and an empty JSON string.
            selectedFriendsJson = getArguments().getString(ARG_PARAM1);
            mode = getArguments().getString(ARG_PARAM2);
        }


    }

    /**
     * param1 is the JSON list of preselected profiles and param2 the mode; both are read back in
     * onCreate.
     */
    public static FragmentFriend newInstance(String param1, String param2) {
        FragmentFriend fragment = new FragmentFriend();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void filterFriends(String name) {
        lastQuery = name;
        // Clearing the query restores the saved snapshot, and clearing allFriends afterwards marks
        // that no filter is active, so the next query takes a fresh snapshot.
        if (name.equals("")) {

            friends.clear();
            friendAdapter.notifyDataSetChanged();

            friends.addAll(allFriends);
            friendAdapter.notifyDataSetChanged();

            allFriends.clear();

            noDataView.setVisibility(View.GONE);


        } else {
            // The first query matches on name or on username, with "@" removed from the query.
            // Later queries match the saved copy the same way.
            if (allFriends.size() == 0) {
                // The snapshot is taken only on the first query of a filter session; later queries
                // filter this same copy instead of the already narrowed list.
                allFriends.addAll(friends);
                friends.clear();
                friendAdapter.notifyDataSetChanged();

                for (int i = 0; i < allFriends.size(); i++) {
                    // Example: for query "@Al", the name test looks for "@al" and the username
                    // test for "al", so a user named "alex" matches through the username.
                    if (allFriends.get(i).getName().toLowerCase().contains(name.toLowerCase()) || allFriends.get(i).getUsername().toLowerCase().contains(name.replace("@", "").toLowerCase())) {
                        friends.add(allFriends.get(i));
                        friendAdapter.notifyItemInserted(friends.size() - 1);
                    }
                }

                // The server is asked only when nothing matches locally, and its reply is applied
                // only if this query is still the latest one.
                if (friends.size() == 0) {
                    searchFromServer(name);
                }

            } else {
                friends.clear();
                friendAdapter.notifyDataSetChanged();

                for (int i = 0; i < allFriends.size(); i++) {
                    if (allFriends.get(i).getName().toLowerCase().contains(name.toLowerCase()) || allFriends.get(i).getUsername().toLowerCase().contains(name.replace("@", "").toLowerCase())) {
                        friends.add(allFriends.get(i));
                        friendAdapter.notifyItemInserted(friends.size() - 1);
                    }
                }

                if (friends.size() == 0) {
                    searchFromServer(name);
                }
            }
        }


    }


    private void loadRequestsPage(String cursor) {
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            @Override
            public <T> void onSuccess(T message, String cursor) {
                // The server marks the last page with the text "null"; storing an empty cursor
                // makes loadMoreRequests skip further requests.
                if (cursor.equals("null")) {
                    requestsCursor = "";
                } else {
                    requestsCursor = cursor;
                }
                canLoadMoreRequests = true;

                // The first callback of either loader hides the loading shimmer, whether it is a
                // success or an error.
                shimmerLoading.stopShimmer();
                shimmerLoading.setVisibility(View.GONE);
                // Request pages carry Session objects rather than Profiles, and new rows are
                // appended to those already shown.
                ArrayList<Session> profiles = (ArrayList<Session>) message;
                for (Session profile : profiles) {
                    friendRequests.add(profile);
                    requestAdapter.notifyItemInserted(friendRequests.size() - 1);
                }

                updateNoDataVisibility();

            }

            @Override
            public void onError(String errorMsg) {
                shimmerLoading.stopShimmer();
                shimmerLoading.setVisibility(View.GONE);
                // On error the cursor is left unchanged, so the next scroll to the end asks for
                // the same page again.
                canLoadMoreRequests = true;
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setQuery(cursor);
        apiRequest.setEndpoint("getFriends");
        apiRequest.sendPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Any views already in the container are removed before the new layout is inflated.
            container.removeAllViews();
        }

        if (!selectedFriendsJson.equals("") && mode.equals("SELECT_FRIEND")) {

            Gson gson = new Gson();
            Type typeItems = new TypeToken<List<Profile>>() {
            }.getType();
            // Restores the selection passed in, so rows of the first page can be shown as already
            // chosen.
            selectedFriends = gson.fromJson(selectedFriendsJson, typeItems);
            String TAG = "onCreateView: 2" + selectedFriends.size();

        }

        View view = inflater.inflate(R.layout.fragment_friend, container, false);

        // Views and adapters must exist before reset, because its callbacks stop the shimmer and
        // notify the adapters.
        bindViews(view);
        reset();

        return view;
    }

    private void loadFriendsPage(String cursor) {
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            @Override
            public <T> void onSuccess(T message, String cursor) {
                shimmerLoading.stopShimmer();
                shimmerLoading.setVisibility(View.GONE);

                // The same "null" convention as the request loader: the last friend page leaves an
                // empty cursor behind.
                if (cursor.equals("null")) {
                    friendsCursor = "";
                } else {
                    friendsCursor = cursor;
                }
                canLoadMoreFriends = true;


                ArrayList<Profile> profiles = (ArrayList<Profile>) message;
                for (Profile profile : profiles) {

                    // In selection mode a row is active when its rank equals the rank of any
                    // selected profile; the loop stops at the first match, so a match sets active
                    // to true last.
                    if (mode.equals("SELECT_FRIEND")) {
                        profile.setVerified(true);

                        // mark friends that were already selected before
                        for (int i = 0; i < selectedFriends.size(); i++) {
                            if (selectedFriends.get(i).getRank() == profile.getRank()) {
                                profile.setActive(true);
                                break;
                            } else {
                                profile.setActive(false);
                            }

                        }

                    } else {
                        profile.setVerified(false);
                        profile.setActive(false);
                    }
                    friends.add(profile);
                    friendAdapter.notifyItemInserted(friends.size() - 1);

                }

                // Checked once per page rather than per row, after all rows are appended.
                updateNoDataVisibility();

            }

            @Override
            public void onError(String errorMsg) {
                shimmerLoading.stopShimmer();
                shimmerLoading.setVisibility(View.GONE);
                canLoadMoreFriends = true;
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setQuery(cursor);
        apiRequest.setEndpoint("getFriends");
        apiRequest.sendList();
    }


    private void deleteFriend(int position) {
        // Captured before sending so the reply removes this exact profile even if filtering
        // changed the list in between.
        Profile friend = friends.get(position);
        ApiRequest.ResponseCallback callback = new ApiRequest.ResponseCallback() {
            @Override
            public <T> void onSuccess(T message, String cursor) {
                try {
                    JSONObject object = new JSONObject(message.toString());
                    // The request counts as done only when the reply's "message" field is exactly
                    // "Success!"; any other reply leaves both lists untouched.
                    if (object.has("message") && object.getString("message").equals("Success!")) {
                        // Removing it from the snapshot too keeps the friend from reappearing when
                        // an active filter is cleared.
                        allFriends.remove(friend);
                        int index = friends.indexOf(friend);
                        if (index >= 0) {
                            friends.remove(index);
                            friendAdapter.notifyItemRemoved(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.HEADER_KEY, App.getHeaderValue());

        JSONObject body = new JSONObject();

        try {
            // Friends are sent to the server by rank, the same value used as the profile id
            // elsewhere in this class.
            body.put("user", String.valueOf(friends.get(position).getRank()));
        } catch (JSONException e) {

            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(callback);
        apiRequest.setHeaders(header);
        apiRequest.setBody(body);
        apiRequest.setEndpoint("deleteFriends");
        apiRequest.sendDelete();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            // Accept and reject positions index into friendRequests, while the profile and default
            // cases index into friends.
            case R.id.btnAcceptRequest:
                acceptRequest(position);
                break;

            case R.id.btnRejectRequest:
                removeFriendRequest(position);
                break;

            case R.id.imgFriend:
                Intent intent = new Intent(getActivity(), ActivityProfile.class);
                // The rank is passed as the profile id to the profile screen.
                intent.putExtra("PROFILE_ID", friends.get(position).getRank());
                startActivity(intent);
                break;


            default:


                if (mode.equals("SELECT_FRIEND")) {
                    // An inactive row is being selected, so it is added; an active row is being
                    // deselected, so its entry is searched for by rank. The loop has no break, so
                    // the last matching index is removed.
                    if (!friends.get(position).isActive()) {
                        selectedFriends.add(friends.get(position));

                    } else {
                        int cursor = -1;
                        for (int i = 0; i < selectedFriends.size(); i++) {

                            if (selectedFriends.get(i).getRank() == friends.get(position).getRank()) {
                                cursor = i;
                            }
                        }

                        selectedFriends.remove(cursor);
                    }
                    // The flag is flipped after the selection list is updated, and the row is
                    // redrawn to show its new state.
                    friends.get(position).setActive(!friends.get(position).isActive());
                    friendAdapter.notifyItemChanged(position);
                }

                break;
        }
    }

    private void bindViews(View view) {
        requestRecycler = view.findViewById(R.id.rcvFriendRequest);
        friendRecycler = view.findViewById(R.id.rcvFriend);
        acceptTripMemberButton = view.findViewById(R.id.btnAcceptTripMember);
        noDataView = view.findViewById(R.id.txtNoData);

        // The adapter gets the friends list itself rather than a copy, which is why all list edits
        // in this class notify it.
        friendAdapter = new FriendAdapter(getContext(), friends);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        friendRecycler.setLayoutManager(recyclerViewLayoutManager);

        friendAdapter.setOnItemClickListener(this);
        acceptTripMemberButton.setOnClickListener(this);

        friendAdapter.setOnMenuItemClickListener(this);
        friendRecycler.setAdapter(friendAdapter);

        shimmerLoading = view.findViewById(R.id.shimmer_loading_container);
        Shimmer shimmerReceivedS = new Shimmer.AlphaHighlightBuilder()
                .setDirection(2)
                .setHighlightAlpha(0.7f)
                .build();
        shimmerLoading.setShimmer(shimmerReceivedS);
        // Runs until the first page callback of either loader stops it and hides the container.
        shimmerLoading.startShimmer();


        friendRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolling while no friend page is loading can trigger a load.
                if (canLoadMoreFriends && dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // Example: first visible row 15 with 5 rows on screen and 20 rows in total
                    // gives 20 >= 20, so the next page is requested.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        // Cleared before calling so further scroll events during the request are
                        // ignored until the page callback sets it again.
                        canLoadMoreFriends = false;
                        FragmentFriend.this.loadMoreFriends();
                    }

                }
            }
        });

        requestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (canLoadMoreRequests && dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        // Same near-end check as for friends, using the request list's own flag
                        // and cursor.
                        canLoadMoreRequests = false;
                        FragmentFriend.this.loadMoreRequests();
                    }

                }
            }
        });

        requestAdapter = new FriendRequestAdapter(getContext(), friendRequests);
        LinearLayoutManager friendRequestRecyclerViewLayoutManager = new LinearLayoutManager(getContext());
        requestRecycler.setLayoutManager(friendRequestRecyclerViewLayoutManager);
        requestAdapter.setOnItemClickListener(this);
        requestRecycler.setAdapter(requestAdapter);

        requestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }
        });


        // Selection mode shows only friends plus the confirm button; the normal mode shows both
        // lists and hides the button.
        if (mode.equals("SELECT_FRIEND")) {
            requestRecycler.setVisibility(View.GONE);
        } else {
            acceptTripMemberButton.hide();
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem, int position) {
        SweetAlertDialog sweetAlertDialog;
        switch (menuItem.getItemId()) {
            case R.id.menuDelete:
                // Deletion waits for the user to confirm, and the dialog can be cancelled with the
                // back action.
                sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(getContext().getResources().getColor(R.color.redRUBY_RED));
                sweetAlertDialog.setConfirmText(getContext().getResources().getString(R.string.yes));
                sweetAlertDialog.setCancelText(getResources().getString(R.string.no));
                sweetAlertDialog.setTitleText(getContext().getResources().getString(R.string.removeFriend));
                sweetAlertDialog.setConfirmClickListener(sDialog -> {
                            // The position is the one given when the menu was opened, and
                            // deleteFriend reads the profile at that position as soon as it is
                            // called.
                            deleteFriend(position);
                            sweetAlertDialog.dismissWithAnimation();
                        }
                );
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                break;
            case R.id.menuEditGroup:
                Intent intent = new Intent(getActivity(), ActivityAddFriendToGroup.class);
                // The whole profile is passed as JSON under the "USER" extra to the group editing
                // screen.
                String json = new Gson().toJson(friends.get(position));
                intent.putExtra("USER", json);
                startActivity(intent);
                break;

            default:
                break;


        }
    }
}
