/*
 * Drives the app's screens under Robolectric and checks that screens, fragments, dialogs and list
 * rows come up with the data their code looks up. Each test first seeds data through
 * program.backend, then opens screens with intents built by screen. It waits with program.until
 * until a fragment sits in a container, or until rows has found bound rows by walking the view
 * tree through bound. The last test records every activity it opens and compares that set with the
 * activities the manifest declares under the package prefix, so a declared screen that no test
 * opens makes it fail.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.ui.adapters.PlaceAdapter2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import app.core.base.common.adapters.FriendGroupAdapter;
import app.ui.adapters.ChatRoomAdapter;
import app.ui.adapters.FriendAdapter;
import app.ui.adapters.FriendRequestAdapter;
import app.ui.adapters.PrivacyGroupAdapter;
import app.ui.adapters.SupportTicketAdapter;
import app.ui.adapters.TicketThreadAdapter;
import co.zaldefen.app.bayaar.fragments.AddFriendFragment;
import java.util.Map;
import co.zaldefen.app.bayaar.fragments.AddMediaFragment;
import co.zaldefen.app.bayaar.fragments.AddPlaceFragment;
import co.zaldefen.app.bayaar.fragments.AddVoiceFragment;
import co.zaldefen.app.bayaar.fragments.FavoriteTripFragment;
import co.zaldefen.app.bayaar.fragments.FragmentAddPrice;
import co.zaldefen.app.bayaar.fragments.FragmentAddText;
import co.zaldefen.app.bayaar.fragments.FragmentChat;
import co.zaldefen.app.bayaar.fragments.FragmentCheckList;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTrip;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTripNormal;
import co.zaldefen.app.bayaar.fragments.FragmentMyTrip;
import co.zaldefen.app.bayaar.fragments.FragmentScrapBookContent;
import co.zaldefen.app.bayaar.fragments.FragmentTripActions;
import co.zaldefen.app.bayaar.fragments.FragmentTripInfo;
import co.zaldefen.app.bayaar.fragments.TripQuickStartFragment;
import app.ui.adapters.TripAdapter;
import co.zaldefen.app.bayaar.fragments.AnswerTicketFragment;
import co.zaldefen.app.bayaar.fragments.CreateTicketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import app.model.Passenger;
import backend.Backend;
import backend.Trips;
import co.zaldefen.app.bayaar.activities.ActivityEditProfile;
import co.zaldefen.app.bayaar.activities.ActivityInterest;
import co.zaldefen.app.bayaar.activities.ActivityProfile;

/**
 * Every screen, fragment, dialog and list row opens with the resources its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Prefix joined to the simple names given to screen, and the filter that picks the app's own
     * activities out of the manifest in the last test.
     */
    private static final String SCREENS = "co.zaldefen.app.bayaar.activities.";

    private final Program program;
    private final Backend.User user;

    /**
     * JUnit makes a new instance for each test method, so every test starts with its own Program
     * and an account signed in through it; the seeding in the tests uses this user's id.
     */
    public ScreensTest() throws Exception {
        program = new Program();
        user = program.signIn();
    }

    /** An intent for the screen with the extras, as its callers build it. */
    private static Intent screen(String name, Object... extras) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), SCREENS + name);
        // Extras come as name, value pairs: index i is the key and i + 1 its value, so an odd
        // count throws ArrayIndexOutOfBoundsException and a key that isn't a String throws
        // ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // Integer and Boolean are unboxed so the extra is stored as a primitive int or
            // boolean; "TRIP_ID", 1 becomes an int extra while "TRIP_ID", "1" stays a String, and
            // getIntExtra does not read the String form.
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) value);
            } else {
                // Any other value is cast to String, so a null value becomes a null String extra
                // and a value of another type throws ClassCastException.
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        return intent;
    }

    /** Lets the screen run for a while: replies arrive, lists fill, timers fire. */
    private void settle() {
        // Wall-clock time rather than the scheduler's: the condition turns true only once 400 ms
        // have really passed, and program.until keeps the program running until then.
        long end = System.currentTimeMillis() + 400;
        program.until(() -> System.currentTimeMillis() > end);
    }

    private Activity open(Set<String> opened, Intent intent) {
        Activity activity = program.open(intent);
        // Settling before the check lets the screen's first backend replies and timers run before
        // its content view is looked up.
        settle();
        // The component's full class name is what the final comparison with the manifest's
        // declared names uses.
        opened.add(intent.getComponent().getClassName());
        assertNotNull(activity.findViewById(android.R.id.content));
        return activity;
    }

    /** Runs until every named adapter under the view has bound at least one row. */
    private void rows(Supplier<View> root, Class<?>... adapters) {
        // The whole tree is walked again on every check, because rows may be bound after any
        // reply; root is a Supplier so a view tree replaced since the last check is still seen.
        program.until(() -> {
            Set<Class<?>> seen = new HashSet<>();
            bound(root.get(), seen);
            // Matching uses the exact class from getClass, so a subclass of a named adapter does
            // not count; with no adapters named, the condition is true at once.
            return seen.containsAll(Arrays.asList(adapters));
        });
    }

    private void rows(Activity screen, Class<?>... adapters) {
        // The decor view covers the whole activity window, so rows inside any fragment the
        // activity hosts are found.
        rows(() -> screen.getWindow().getDecorView(), adapters);
    }

    private static void bound(View view, Set<Class<?>> seen) {
        // An adapter counts only when its view has at least one child laid out; an adapter
        // attached with no items adds nothing.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((ViewGroup) view).getChildCount() > 0) {
            seen.add(((RecyclerView) view).getAdapter().getClass());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && ((ViewGroup) view).getChildCount() > 0) {
            seen.add(((AdapterView<?>) view).getAdapter().getClass());
        }
        // Recursion also goes into the children of lists, so a list nested inside a row is found
        // too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bound(((ViewGroup) view).getChildAt(i), seen);
            }
        }
    }

    private static Fragment shown(Activity screen, int container) {
        // The cast means only AppCompatActivity screens can be asked; an empty container gives
        // null, which the instanceof checks in the tests treat as not yet shown.
        return ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(container);
    }

    private static Dialog dialog() {
        // Robolectric's record of the most recently created dialog; the assertion fails if none
        // was made or if it has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void friendAndPrivacyListsBindTheirRows() throws Exception {
        // Each of the three relations below gives one list a row: friend fills FriendAdapter, the
        // stranger's pending request fills FriendRequestAdapter, and the Family group holding
        // friend fills the privacy screen.
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        Backend.User stranger = program.backend.addUser("+989120000002", "secret", true);
        program.backend.friends.befriend(user.id(), friend.id());
        program.backend.friends.request(stranger.id(), user.id());
        program.backend.friends.addGroup(program.backend, user.id(), "Family", friend.id());

        Activity friends = program.open(screen("ActivityFriends"));
        rows(friends, FriendAdapter.class, FriendRequestAdapter.class);
        friends.findViewById(R.id.fabNewFriend).performClick();
        program.until(() -> shown(friends, R.id.fragmentfriend) instanceof AddFriendFragment);
        rows(program.open(screen("ActivityPrivacy")), PrivacyGroupAdapter.class);
        // The USER extra is a JSON object carrying the seeded friend's real id.
        rows(program.open(screen("ActivityAddFriendToGroup", "USER", "{\"user\":" + friend.id() + ",\"fullname\":\"Sara\"}")),
                FriendGroupAdapter.class);
    }

    @Test
    public void supportScreensBindTicketsAndTheirThreads() throws Exception {
        Backend.User support = program.backend.addUser("+989120000009", "secret", true);
        // The ticket gets an opening message plus an answer from a second account, so both the
        // ticket list and its thread have rows to bind.
        JSONObject ticket = program.backend.tickets.open(program.backend, user, "Help", 1, "How?");
        program.backend.tickets.add(program.backend, ticket.getInt("id"), support.id(), "Like this");

        Activity tickets = program.open(screen("ActivitySupport"));
        rows(tickets, SupportTicketAdapter.class);
        tickets.findViewById(R.id.fabNewTicket).performClick();
        program.until(() -> shown(tickets, R.id.fragment) instanceof CreateTicketFragment);
        // TICKET_ID goes as an int extra, taken from the id the backend assigned.
        Activity thread = program.open(screen("ActivityShowTicketThread", "TICKET_ID", ticket.getInt("id")));
        rows(thread, TicketThreadAdapter.class);
        // On the thread screen the same button id opens the answer form, in fragmentTicket instead
        // of fragment.
        thread.findViewById(R.id.fabNewTicket).performClick();
        program.until(() -> shown(thread, R.id.fragmentTicket) instanceof AnswerTicketFragment);
    }

    @Test
    public void chatRoomsBindTheirRows() throws Exception {
        // One room with one other member is enough for ChatRoomAdapter to bind a row.
        program.backend.chat.createRoom(user, "Room", program.backend.addUser("+989120000001", "secret", true));
        rows(program.open(screen("ActivityChat")), ChatRoomAdapter.class);
    }

    @Test
    public void tripScreensShowTheirFragmentsRowsAndDialogs() throws Exception {
        // Created through the backend so the trip belongs to the signed-in user and has a real id
        // for the map screen.
        JSONObject trip = program.backend.trips.create(program.backend, user, Map.of("name", "Trip", "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/04"));
        int id = trip.getInt("id");
        // the trip has been made: its scrapbook counts the days it took
        trip.put("start_time", "2024/05/01").put("end_time", "2024/05/04").put("status", Trips.ENDED);

        Activity myTrips = program.open(screen("ActivityMyTrips"));
        // The second tab shows the user's own trips, where the seeded trip is listed; the first
        // tab is clicked afterwards so that a fragment being replaced is also checked.
        myTrips.findViewById(R.id.txtTab2).performClick();
        program.until(() -> shown(myTrips, R.id.fragment) instanceof FragmentMyTrip);
        rows(myTrips, TripAdapter.class);
        myTrips.findViewById(R.id.txtTab1).performClick();
        program.until(() -> shown(myTrips, R.id.fragment) instanceof FavoriteTripFragment);

        Activity create = program.open(screen("ActivityCreateTrip"));
        create.findViewById(R.id.layoutProPlaning).performClick();
        program.until(() -> shown(create, R.id.fragment) instanceof FragmentCreateTrip);
        // dialog() proves the wallet button showed a dialog; it is dismissed before the next
        // fragment switch.
        create.findViewById(R.id.btnCTWallet).performClick();
        dialog().dismiss();
        create.findViewById(R.id.layoutQuickStart).performClick();
        program.until(() -> shown(create, R.id.fragment) instanceof TripQuickStartFragment);
        create.findViewById(R.id.layoutPlaning).performClick();
        program.until(() -> shown(create, R.id.fragment) instanceof FragmentCreateTripNormal);

        // Extras as the trip list passes them: int id and state, an empty ROOM_ID and the owner
        // flag as a boolean.
        Activity map = program.open(screen("ActivityMap", "TRIP_ID", id, "TRIP_STATE", 1, "TRIP_NAME", "Trip", "ROOM_ID", "", "IS_OWNER", true));
        // Both containers must be filled as the map screen opens, before any tab is clicked.
        program.until(() -> shown(map, R.id.fragment) instanceof FragmentTripInfo && shown(map, R.id.fragmentTripActions) instanceof FragmentTripActions);
        map.findViewById(R.id.txtTabChat).performClick();
        program.until(() -> shown(map, R.id.fragment) instanceof FragmentChat);
        map.findViewById(R.id.txtTabCheckList).performClick();
        program.until(() -> shown(map, R.id.fragment) instanceof FragmentCheckList);
        map.findViewById(R.id.txtTabScrapBook).performClick();
        program.until(() -> shown(map, R.id.fragment) instanceof FragmentScrapBookContent);
    }

    @Test
    public void addContentShowsTheFragmentOfEachStartView() throws Exception {
        JSONObject trip = program.backend.trips.create(program.backend, user, Map.of("name", "Trip", "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/04"));
        // The id goes as a String here, unlike the int TRIP_ID given to the map screen.
        String id = String.valueOf(trip.getInt("id"));
        // Indexed by START_VIEW minus one: view 3 expects AddPlaceFragment and view 6
        // FragmentAddPrice, while slot 4 is null and view 5 is left out of the loop.
        Class<?>[] fragments = {FragmentAddText.class, AddMediaFragment.class, AddPlaceFragment.class, AddVoiceFragment.class,
                null, FragmentAddPrice.class};
        for (int view : new int[]{1, 2, 3, 4, 6}) {
            Activity add = program.open(screen("ActivityAddContent", "START_VIEW", view, "INTENT_TRIP_ID", id,
                    "INTENT_TRIP_NAME", "Trip", "LOCATION_DATA", "35.7,51.4"));
            // isInstance(null) is false, so the wait goes on while fragmentAddContent is still
            // empty.
            program.until(() -> fragments[view - 1].isInstance(shown(add, R.id.fragmentAddContent)));
        }
        // a place saved on the place form is listed when the form opens again
        Activity place = program.open(screen("ActivityAddContent", "START_VIEW", 3, "INTENT_TRIP_ID", id,
                "INTENT_TRIP_NAME", "Trip", "LOCATION_DATA", "35.7,51.4"));
        Program.type(place, R.id.edtAddPlaceTitle, "Bazaar");
        place.findViewById(R.id.btnAddPlace).performClick();
        // Saving the place finishes the form, which is checked right after the click.
        assertTrue(place.isFinishing());
        // The finished screen's own intent, with START_VIEW 3, opens the same form again, and
        // PlaceAdapter2 must bind the saved place.
        rows(program.open(place.getIntent()), PlaceAdapter2.class);
    }

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersPass() throws Exception {
        Passenger room = new Passenger();
        // ActivityClient takes a Passenger serialized with Gson: the last name carries what
        // createRoom returns and the first name the room's title.
        room.setLastName(program.backend.chat.createRoom(user, "Room"));
        room.setFirstName("Room");
        // A TreeSet keeps names sorted, so a failing assertEquals shows both sets in the same
        // order.
        Set<String> opened = new TreeSet<>();
        for (String plain : new String[]{"ActivitySplash", "ActivityLogin", "ActivityForget", "ActivityMain",
                "ActivityAddDocument", "ActivityAddPrivacyGroup", "ActivityChat", "ActivityCreateTrip",
                "ActivityFriends", "ActivityMyTrips", "ActivityPrivacy", "ActivityRules", "ActivitySelectMap",
                "ActivityShareLocation", "ActivitySupport", "ActivityOsmMAp", "ActivityProfileTemp",
                "ActivityReportUser"}) {
            open(opened, screen(plain));
        }
        // From here each screen gets the extras its callers pass, with the same types: "1" and 1
        // are different extras, and list-shaped data goes as an empty JSON array.
        open(opened, screen("ActivityBoarding", "URL_INTENT", "", "BOARDING_INTENT", "[]"));
        open(opened, screen("ActivityRegister", "URL_INTENT", "I7"));
        // The auth value is what the backend returns when this user logs in, paired with the
        // user's id.
        open(opened, screen("ActivityConfirmPhone", "AUTH", program.backend.login(user), "USERID", user.id()));
        open(opened, screen("ActivityConfirmForgetPass", "phone", "09121234567"));
        open(opened, screen("ActivityAddContent", "START_VIEW", 6, "INTENT_TRIP_ID", "1", "INTENT_TRIP_NAME", "Trip"));
        open(opened, screen("ActivityAddFriendToGroup", "USER", "{\"user\":2,\"fullname\":\"Sara\",\"username\":\"sara\"}"));
        open(opened, screen("ActivityChecklist", "USERS", "[]", "CHECKLIST_DATA", "[]", "TRIPID", "0"));
        open(opened, screen("ActivityChecklist_dep", "USERS", "[]", "CHECKLIST_DATA", "[]", "TRIPID", "1"));
        open(opened, screen("ActivityClient", "data", new Gson().toJson(room)));
        open(opened, screen("ActivityComment", "TRIP_ID", 1));
        open(opened, screen("ActivityCreateScrapBook", "TRIP_ID", "1"));
        open(opened, screen("ActivityEditTrip", "TRIP_ID", "1"));
        open(opened, screen("ActivityGiveScore", "TRIP_ID", "1"));
        open(opened, screen("ActivityMap", "TRIP_ID", 1, "TRIP_STATE", 1, "TRIP_NAME", "Trip", "ROOM_ID", "", "IS_OWNER", true));
        open(opened, screen("ActivityScrapBook", "TRIP_NAME", "Trip", "TRIP_ID", 1, "USER_ID", 0));
        open(opened, screen("ActivitySeeTrip", "TRIPID", "1"));
        open(opened, screen("ActivityShowContent", "INTENT_DATA", 1));
        open(opened, screen("ActivityShowTicketThread", "TICKET_ID", 1));
        open(opened, screen("ActivityShowUserPoints", "TRIP_ID", 1));
        open(opened, screen("ActivityTripRequirmentReport", "INTENT_FRAGMENT_KEY", "[]"));
        // the profile screens hand the loaded profile on
        ActivityProfile profile = (ActivityProfile) open(opened, screen("ActivityProfile"));
        profile.findViewById(R.id.imgSetting).performClick();
        // Reached by a click rather than through open, so its name is added by hand and the screen
        // is settled afterwards; program.until with a class hands back that activity once it is
        // showing.
        ActivityEditProfile edit = program.until(ActivityEditProfile.class);
        opened.add(ActivityEditProfile.class.getName());
        settle();
        edit.findViewById(R.id.btnEPEditInterest).performClick();
        program.until(ActivityInterest.class);
        opened.add(ActivityInterest.class.getName());
        settle();

        Set<String> declared = new TreeSet<>();
        // The app's declared activities, read from its manifest through the package manager.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Only names under SCREENS are kept, so activities that come from libraries need not
            // be opened.
            if (info.name.startsWith(SCREENS)) {
                declared.add(info.name);
            }
        }
        // Equality both ways: a declared screen that was not opened fails, and so does an opened
        // name that is not declared.
        assertEquals(declared, opened);
    }
}
