/*
 * Checks the work MainApplication.onCreate starts, through the same Program and fake backend. That
 * work is the push subscription and device reports, the rules tracker marking rules as their views
 * are clicked, and the connectivity job that sends queued chat. Two tests run under LaterStart, an
 * application whose own onCreate does nothing. This lets the test set up the backend and stored
 * data first and then call start() for the real setup.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chat.ChatMessenger;
import app.chat.packets.PacketFactory;
import app.device.data.StorageKey;
import app.model.Record;
import app.rules.db.RulesDatabase;
import app.storage.AppUtils;
import backend.Backend;
import backend.Push;
import co.zaldefen.app.bayaar.activities.ActivityBoarding;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMyTrips;
import co.zaldefen.app.bayaar.services.NetworkSchedulerService;
import co.zaldefen.app.bayaar.utilities.MainApplication;

import com.najva.sdk.NajvaClient;

/**
 * The background work that runs joined to the app: the push client's subscription, device info and
 * version report, the in-app rules tracker and the connectivity job.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The app whose onCreate the test runs, once the backend is up, as a process starts on a
     * device: with its Android id and its process name, and a WorkManager of its own.
     */
    public static class LaterStart extends MainApplication {
        /**
         * The value the test writes as the device's Android id; the push backend files the device
         * and its subscriber under it, and MainApplication sends it as token_id.
         */
        static final String ANDROID_ID = "5f2a9c0e7d41b3a8";

        /**
         * Left empty so the setup does not run when Robolectric creates the application, before a
         * test's backend and stored data exist.
         */
        @Override
        public void onCreate() {
        }

        void start() throws Exception {
            getApplicationInfo().processName = getPackageName();
            // Stored where the Android id is read from in Settings.Secure.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("Irancell");
            // WorkManagerImpl keeps its instance in these static fields; nulling them makes the
            // getInstance call in onCreate set WorkManager up again for this application rather
            // than reuse one from another test.
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // Runs MainApplication.onCreate with the device values in place.
            super.onCreate();
        }
    }

    /**
     * Starting the app subscribes the device to the push backend under its Android id. It also
     * reports the device and, with an older version recorded, the version change.
     */
    @Test
    @Config(application = LaterStart.class)
    public void pushClientSubscribesFromTheStartAndReportsTheDeviceAndTheNewVersion() throws Exception {
        Program program = new Program();
        Push push = program.backend.push;
        LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
        // the version an earlier install recorded
        AppUtils.writeFilesFile(app, StorageKey.APP_VERSION_FILE_NAME.value, "1.1.21");
        // Started after the old version is written, so the version check finds it.
        app.start();
        program.start();
        program.until(ActivityBoarding.class);
        // The device report and the operator update arrive separately, so the wait covers both.
        program.until(() -> push.devices.containsKey(LaterStart.ANDROID_ID) && !push.operatorUpdates.isEmpty());
        Push.Subscriber subscriber = push.subscribers.get(LaterStart.ANDROID_ID);
        // The token the backend gave is the one the push client saved.
        assertEquals(subscriber.token, new NajvaClient(app).getSubscribedToken());
        // The report carries the running app's version, not the recorded one.
        assertEquals("1.1.22", push.devices.get(LaterStart.ANDROID_ID).get("app_version"));
        assertEquals("Irancell", push.devices.get(LaterStart.ANDROID_ID).get("sim_operator_name"));
        assertEquals(app.getPackageName(), push.devices.get(LaterStart.ANDROID_ID).get("android_package_info"));
        assertEquals("1.1.22", push.operatorUpdates.get(0).get("app_version"));
    }

    /**
     * Rules naming a view id, an activity and, where set, a fragment and a list are marked
     * satisfied when a matching view is clicked.
     */
    @Test
    @Config(application = LaterStart.class)
    public void rulesTrackerMarksTheRulesOfTheViewsFragmentsAndListItemsUsed() throws Exception {
        Program program = new Program();
        LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
        // the rules the push service stored: a view, a fragment's view and a list row's view
        RulesDatabase rules = new RulesDatabase(app);
        // Null fragment and list: a view straight in the activity's layout.
        addRule(rules, 1, "imgMenu", "activitiesActivityMain", null, null);
        addRule(rules, 2, "layoutMenuMyTrip", "activitiesActivityMain", "FragmentUserMenu", null);
        // A view inside a row of the rcvMyTrip list in a fragment.
        addRule(rules, 3, "txtTripName", "activitiesActivityMyTrips", "FragmentMyTrip", "rcvMyTrip");
        // Started after the rules are stored.
        app.start();
        Backend.User user = program.signIn();
        // two older trips, listed under Kish
        program.backend.trips.create(program.backend, user, Map.of("name", "یزد", "plan_start_time", "2024/07/01", "plan_end_time", "2024/07/03"));
        program.backend.trips.create(program.backend, user, Map.of("name", "شیراز", "plan_start_time", "2024/06/01", "plan_end_time", "2024/06/03"));
        program.backend.trips.create(program.backend, user, Map.of("name", "کیش", "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/04"));
        // Storage and location are granted before the screens open.
        Program.allowStorageAndLocation();
        program.start();

        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.layoutMenuMyTrip).performClick();
        ActivityMyTrips myTrips = program.until(ActivityMyTrips.class);
        myTrips.findViewById(R.id.txtTab2).performClick();
        program.until(() -> myTrips.findViewById(R.id.rcvMyTrip) != null
                && Program.texts(myTrips.findViewById(R.id.rcvMyTrip)).contains("کیش"));
        // The menu icon and the menu item have been clicked, the list row not yet.
        assertEquals("[1, 1, 0]", satisfied(rules));
        ((RecyclerView) myTrips.findViewById(R.id.rcvMyTrip)).getChildAt(0).findViewById(R.id.txtTripName).performClick();
        // Clicking the name view in the first row marks the list rule.
        assertEquals("[1, 1, 1]", satisfied(rules));

        // the user scrolls down to Yazd and back up, then deletes Kish: Shiraz and Yazd follow, each once
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        // row(list, 2) returns the third row, scrolling the list to it; row(list, 0) goes back to
        // the top.
        assertTrue(Program.texts(program.row(list, 2)).contains("یزد"));
        program.row(list, 0);
        Program.row(list, "کیش").findViewById(R.id.imgMoreInfo).performClick();
        // Picks an entry of the row's popup menu by its title, then confirms in the dialog that
        // follows.
        program.pickMenu("حذف");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Waits until both the backend and the list have two trips and the deleted name is gone;
        // reading each row's name then shows the other two each appear once, in order.
        program.until(() -> program.backend.trips.trips.size() == 2 && list.getChildCount() == 2
                && !Program.texts(list).contains("کیش"));
        assertEquals("شیراز", Program.text(list.getChildAt(0).findViewById(R.id.txtTripName)));
        assertEquals("یزد", Program.text(list.getChildAt(1).findViewById(R.id.txtTripName)));
    }

    /**
     * The network job is scheduled at start, and when the network comes back it sends a chat
     * message queued offline to its room.
     */
    @Test
    public void networkJobIsScheduledFromTheStartAndSendsTheQueuedChatWhenTheNetworkReturns() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        String room = program.backend.chat.createRoom(user, "سفر کیش");
        Program.allowStorageAndLocation();
        program.start();
        // The first pending job is expected to be this one: any network, persisted across reboots.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());
        // the scheduler runs the job
        Robolectric.buildService(NetworkSchedulerService.class).create();

        // a message the chat screen queued while offline
        Record record = new Record();
        record.setTitle("رسیدیم");
        // The summary carries the room id the message is for, and the title its text.
        record.setSummary(room);
        record.setAuthor(user.id() + "1");
        // saveMessage queues the packet locally rather than sending it.
        new ChatMessenger(RuntimeEnvironment.getApplication()).setMessage(new PacketFactory().create("chat_request", record).toJson().toString()).saveMessage();
        // the network comes back
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Calls onAvailable on every registered callback, as the system would when a network
        // connects.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // The send is asynchronous, so the test waits for the room to receive the message.
        program.until(() -> !program.backend.chat.rooms.get(room).messages.isEmpty());
        assertEquals("رسیدیم", program.backend.chat.rooms.get(room).messages.get(0).text);
    }

    /**
     * Inserts one click rule, unsatisfied, with its view id, activity and optional fragment and
     * list.
     */
    private static void addRule(RulesDatabase rules, int id, String itemId, String activity, String fragment, String list) {
        ContentValues values = new ContentValues();
        values.put(RulesDatabase.RULES_COLUMN_ID, id);
        values.put(RulesDatabase.RULES_COLUMN_TYPE, "click");
        values.put(RulesDatabase.RULES_COLUMN_ACTION, "click");
        values.put(RulesDatabase.RULES_COLUMN_ITEM_ID, itemId);
        values.put(RulesDatabase.RULES_COLUMN_ACTIVITY_NAME, activity);
        values.put(RulesDatabase.RULES_COLUMN_FRAGMENT_NAME, fragment);
        values.put(RulesDatabase.RULES_COLUMN_LIST_ID, list);
        values.put(RulesDatabase.RULES_COLUMN_SATISFIED, 0);
        rules.getWritableDatabase().insert(RulesDatabase.RULES, null, values);
    }

    /** The satisfied column of the rules, by id. */
    private static String satisfied(RulesDatabase rules) {
        // Returns e.g. "[1, 1, 0]": rule ids 1 to 3 in order, 1 for satisfied.
        List<Integer> values = new ArrayList<>();
        try (Cursor cursor = rules.getReadableDatabase().rawQuery("select satisfied from rules order by id", null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getInt(0));
            }
        }
        return values.toString();
    }
}
