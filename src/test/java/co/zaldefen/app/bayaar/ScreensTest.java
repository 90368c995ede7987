package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import app.model.Passenger;
import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityEditProfile;
import co.zaldefen.app.bayaar.activities.ActivityInterest;
import co.zaldefen.app.bayaar.activities.ActivityProfile;

/**
 * Every screen, fragment, dialog and list row opens with the resources its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String SCREENS = "co.zaldefen.app.bayaar.activities.";

    private final Program program;
    private final Backend.User user;

    public ScreensTest() throws Exception {
        program = new Program();
        user = program.signIn();
    }

    /** An intent for the screen with the extras, as its callers build it. */
    private static Intent screen(String name, Object... extras) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), SCREENS + name);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        return intent;
    }

    /** Lets the screen run for a while: replies arrive, lists fill, timers fire. */
    private void settle() {
        long end = System.currentTimeMillis() + 600;
        program.until(() -> System.currentTimeMillis() > end);
    }

    private Activity open(Set<String> opened, Intent intent) {
        long t0 = System.currentTimeMillis();
        Activity activity = program.open(intent);
        long t1 = System.currentTimeMillis();
        settle();
        Set<String> b = new TreeSet<>(); bound(activity.getWindow().getDecorView(), b);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog(); if (d != null && d.isShowing()) { b.add("DIALOG"); bound(d.getWindow().getDecorView(), b);} 
        System.out.println("BOUND " + intent.getComponent().getShortClassName() + " " + b);
        System.out.println("TIMING " + intent.getComponent().getShortClassName() + " " + (t1 - t0) + " " + (System.currentTimeMillis() - t1));
        opened.add(intent.getComponent().getClassName());
        assertNotNull(activity.findViewById(android.R.id.content));
        return activity;
    }

    private static void bound(android.view.View v, Set<String> out) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView r = (androidx.recyclerview.widget.RecyclerView) v;
            if (r.getAdapter() != null) out.add(r.getAdapter().getClass().getSimpleName() + ":" + r.getAdapter().getItemCount() + "/" + r.getChildCount());
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> r = (android.widget.AdapterView<?>) v;
            if (r.getAdapter() != null) out.add(r.getAdapter().getClass().getSimpleName() + ":" + r.getAdapter().getCount() + "/" + r.getChildCount());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) bound(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersPass() throws Exception {
        Passenger room = new Passenger();
        room.setLastName(program.backend.chat.createRoom(user, "Room", program.backend.addUser("+989120000003", "secret", true)));
        room.setFirstName("Room");
        Backend.User friend = program.backend.addUser("+989120000001", "secret", true);
        Backend.User stranger = program.backend.addUser("+989120000002", "secret", true);
        program.backend.friends.befriend(user.id(), friend.id());
        program.backend.friends.request(stranger.id(), user.id());
        program.backend.friends.addGroup(program.backend, user.id(), "Family", friend.id());
        org.json.JSONObject ticket = program.backend.tickets.open(program.backend, user, "Help", 1, "How?");
        program.backend.tickets.add(program.backend, ticket.getInt("id"), friend.id(), "Like this");
        program.backend.chat.post(user, room.getRoomId(), "tex", "Hello", null);
        program.backend.trips.addArticle(program.backend, "Article", "news", "Body");
        org.json.JSONObject trip = program.backend.trips.create(program.backend, user, java.util.Map.of("name", "Trip"));
        System.out.println("TRIP " + trip);
        Set<String> opened = new TreeSet<>();
        for (String plain : new String[]{"ActivitySplash", "ActivityLogin", "ActivityForget", "ActivityMain",
                "ActivityAddDocument", "ActivityAddPrivacyGroup", "ActivityChat", "ActivityCreateTrip",
                "ActivityFriends", "ActivityMyTrips", "ActivityPrivacy", "ActivityRules", "ActivitySelectMap",
                "ActivityShareLocation", "ActivitySupport", "ActivityOsmMAp", "ActivityProfileTemp",
                "ActivityReportUser"}) {
            open(opened, screen(plain));
        }
        open(opened, screen("ActivityBoarding", "URL_INTENT", "", "BOARDING_INTENT", "[]"));
        open(opened, screen("ActivityRegister", "URL_INTENT", "I7"));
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
        ActivityEditProfile edit = program.until(ActivityEditProfile.class);
        opened.add(ActivityEditProfile.class.getName());
        settle();
        edit.findViewById(R.id.btnEPEditInterest).performClick();
        program.until(ActivityInterest.class);
        opened.add(ActivityInterest.class.getName());
        settle();

        Set<String> declared = new TreeSet<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.startsWith(SCREENS)) {
                declared.add(info.name);
            }
        }
        assertEquals(declared, opened);
    }
}
