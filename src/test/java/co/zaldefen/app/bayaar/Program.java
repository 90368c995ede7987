package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.chat.SqliteHelper;
import app.chat.WebSocketProvider;
import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMyTrips;
import co.zaldefen.app.bayaar.services.LocationService;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import maps.MapHost;

/**
 * Runs the app as Android would in these tests: activities are created when another one starts
 * them, the main looper runs while replies from the backend stand-in arrive.
 */
public final class Program {
    /** A small PNG image (8x8 pixels), for photos and receipts the user picks. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNg6KzGjoaWBABHf0EB1ARr0wAAAABJRU5ErkJggg==");

    public final Backend backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Program() throws Exception {
        backend = Backend.start();
        // a new process on a device: what the app and its libraries keep in statics starts afresh
        SQLiteDatabase database = ReflectionHelpers.getStaticField(SqliteHelper.class, "database");
        if (database != null) {
            database.close();
        }
        ReflectionHelpers.setStaticField(SqliteHelper.class, "database", null);
        ReflectionHelpers.setStaticField(WebSocketProvider.class, "socket", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        App.socketConnected = false;
        LocationService.setStopRequested(false);
        LocationService.setLiveSharing(false);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // as Android does when the app starts, the manifest's content providers are created
        String app = RuntimeEnvironment.getApplication().getPackageName();
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(app, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Robolectric's network infos come without the type names that a device gives
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** A new verified user of the backend, signed in on this device as the login screen leaves it. */
    public Backend.User signIn() {
        Backend.User user = backend.addUser("+98912" + (1000000 + backend.ids.get()), "secret", true);
        App.setToken(backend.login(user));
        App.setUserId(user.id());
        return user;
    }

    /** Another verified user of the backend, with that phone and full name. */
    public Backend.User user(String phone, String fullname) throws org.json.JSONException {
        Backend.User user = backend.addUser(phone, "secret", true);
        user.profile.put("fullname", fullname);
        return user;
    }

    /** Launches the manifest's launcher activity, as a fresh start does. */
    public Activity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launcher);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity leaves the screen and comes back, as when a screen over it closes. */
    public void pauseAndResume(Activity activity) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) controller.pause().resume();
        }
    }

    /** The activity on top: the last one opened that has not finished. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return null;
    }

    /**
     * Runs the looper, its clock keeping pace with real time, until the condition holds, opening
     * the activities that get started.
     */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out; showing " + describe());
    }

    /** Runs until the given screen is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> screen) {
        until(() -> screen.isInstance(current()));
        return (T) current();
    }

    /** Opens every activity that the app started since the last call. */
    public void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(next);
            }
        }
    }

    /** The screen on top and the texts it shows. */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "no screen";
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---- what the tests do as the user, shared by the job tests ----

    /** The user grants the permissions in the system dialog (Dexter asks through it). */
    public static void allow(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The user has let the app read and write storage. */
    public static void allowStorage() {
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user has let the app use storage and location, fine and coarse. */
    public static void allowStorageAndLocation() {
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's last position, as its GPS gives it now. */
    public static void locate(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Types the text into the screen's field with the id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the text into the dialog's field with the id. */
    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The text the view (a TextView) shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text the screen's view with the id (a TextView) shows. */
    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The texts of the visible views of the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The views of the type under the view (itself included), in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        views(root, type, found);
        return found;
    }

    private static <T extends View> void views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Clicks the text view under the root that shows exactly the text. */
    public static void click(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The texts of the snackbars showing in the screen, or "". */
    public static String snackbar(Activity activity) {
        StringBuilder texts = new StringBuilder();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getId() == R.id.txtSnackMessage) {
                texts.append(view.getText());
            }
        }
        return texts.toString();
    }

    /** The row of the list that shows the text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The view of the list's row at the position, scrolled into view once the list shows it. */
    public View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the latest popup menu, empty while none shows. */
    public static List<String> menuTitles() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Picks the item with the id from the latest popup menu. */
    public static void pickMenu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Picks the item with the title from the latest popup menu, once it shows it. */
    public void pickMenu(String title) {
        pickMenu(null, title);
    }

    /** Picks the item with the title from the popup menu the button opens, opening it again until its items have loaded. */
    public void pickMenu(View button, String title) {
        MenuItem[] found = new MenuItem[1];
        until(() -> {
            if (button != null) {
                button.performClick();
            }
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
                if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                    found[0] = popup.getMenu().getItem(i);
                }
            }
            return found[0] != null;
        });
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(found[0]);
    }

    /** A file with the content in the app's external files, where a file picker would find it. */
    public static File pickable(String name, byte[] content) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Answers the file picker the caller started with the file, as the system's document picker does, and hands its result back. */
    public void pickFile(Activity caller, File file) {
        FilePickerActivity picker = until(FilePickerActivity.class);
        Intent open;
        do {
            open = shadowOf(picker).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_OPEN_DOCUMENT.equals(open.getAction()));
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        returnResult(picker, caller);
    }

    /** Delivers a finished activity's result to the activity that started it, as Android does. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Starts the program and runs until the main screen is up and has made the app's folders (storage allowed). */
    public ActivityMain startToFolders() {
        start();
        ActivityMain main = until(ActivityMain.class);
        until(() -> new StorageHelper(main).getDatabaseDir().isDirectory());
        return main;
    }

    /** Opens the user's trips (tab 2 of My trips) from the main screen's menu, storage and location allowed. */
    public Activity openMyTrips() {
        allowStorageAndLocation();
        start();
        ActivityMain main = until(ActivityMain.class);
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.layoutMenuMyTrip).performClick();
        ActivityMyTrips myTrips = until(ActivityMyTrips.class);
        myTrips.findViewById(R.id.txtTab2).performClick();
        until(() -> myTrips.findViewById(R.id.rcvMyTrip) != null);
        return myTrips;
    }

    /** A planned trip of the user in the backend, four days in May. */
    public JSONObject plannedTrip(Backend.User owner, String name) throws Exception {
        return backend.trips.create(backend, owner, Map.of("name", name, "plan_start_time", "2024/05/01",
                "plan_end_time", "2024/05/04", "budget", 1000000));
    }

    /** The titles of the map's markers (none for no map). */
    public static List<String> markerTitles(MapHost map) {
        List<String> titles = new ArrayList<>();
        if (map != null) {
            for (MarkerOptions marker : map.markers) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }
}
