package co.zaldefen.app.bayaar.utilities;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.device.DeviceInfo;
import app.model.SubscriptionParams;
import app.rules.RulesManager;
import app.rules.tracking.ActivityTracker;
import app.subscribe.SubscribeThread;
import app.version.VersionCheckThread;

import com.androidnetworking.AndroidNetworking;

import java.util.HashMap;

/**
 * The application. onCreate sets up what nothing else starts: App's shared state, the networking
 * library, WorkManager (the push code and the rules manager reach it through getInstance(), which
 * does not set it up by itself), the push client's version check and subscription, and the in-app
 * rules tracker.
 */
public class MainApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        App.setUp(this);

        AndroidNetworking.initialize(getApplicationContext());

        // Sets WorkManager up with getWorkManagerConfiguration() unless it already is.
        WorkManager.getInstance(this);

        new VersionCheckThread(this).start();
        // There is no messaging service here to give a device token, so the device is known to
        // the push server by its Android id. Nothing waits on the subscription's end.
        HashMap<String, String> params = new HashMap<>();
        params.put("token_id", DeviceInfo.getAndroidId(this));
        new SubscribeThread(this, () -> { }, new SubscriptionParams(), params).start();

        registerActivityLifecycleCallbacks(new ActivityTracker(this, new RulesManager(this)));
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
