package co.zaldefen.app.bayaar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.SqliteHelper;
import app.chat.WebSocketProvider;
import backend.Backend;
import co.zaldefen.app.bayaar.services.LocationService;
import co.zaldefen.app.bayaar.utilities.App;

/**
 * Runs the app as Android would in these tests: activities are created when another one starts
 * them, the main looper runs while replies from the backend stand-in arrive.
 */
public final class Program {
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
}
