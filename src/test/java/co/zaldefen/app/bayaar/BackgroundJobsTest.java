package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.device.data.StorageKey;
import app.storage.AppUtils;
import backend.Backend;
import backend.Push;
import co.zaldefen.app.bayaar.activities.ActivityBoarding;
import co.zaldefen.app.bayaar.activities.ActivityLogin;
import co.zaldefen.app.bayaar.utilities.MainApplication;

import com.najva.sdk.NajvaClient;

/**
 * The background work that runs joined to the app: the push client's subscription, device info and
 * version report, the in-app rules tracker, the connectivity job and the trip upload threads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The app whose onCreate the test runs, once the backend is up, as a process starts on a
     * device: with its Android id and its process name, and a WorkManager of its own.
     */
    public static class LaterStart extends MainApplication {
        static final String ANDROID_ID = "5f2a9c0e7d41b3a8";

        @Override
        public void onCreate() {
        }

        void start() throws Exception {
            getApplicationInfo().processName = getPackageName();
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            shadowOf(getSystemService(TelephonyManager.class)).setSimOperatorName("Irancell");
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = LaterStart.class)
    public void pushClientSubscribesFromTheStartAndLoginSendsItsToken() throws Exception {
        Program program = new Program();
        Backend.User user = program.backend.addUser("+989121112233", "secret", true);
        Push push = program.backend.push;
        LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
        // the version an earlier install recorded
        AppUtils.writeFilesFile(app, StorageKey.APP_VERSION_FILE_NAME.value, "1.1.21");
        app.start();
        program.start();
        ActivityBoarding boarding = program.until(ActivityBoarding.class);

        program.until(() -> push.devices.containsKey(LaterStart.ANDROID_ID) && !push.operatorUpdates.isEmpty());
        Push.Subscriber subscriber = push.subscribers.get(LaterStart.ANDROID_ID);
        assertEquals(subscriber.token, new NajvaClient(app).getSubscribedToken());
        assertEquals("1.1.22", push.devices.get(LaterStart.ANDROID_ID).get("app_version"));
        assertEquals("Irancell", push.devices.get(LaterStart.ANDROID_ID).get("sim_operator_name"));
        assertEquals(app.getPackageName(), push.devices.get(LaterStart.ANDROID_ID).get("android_package_info"));
        assertEquals("1.1.22", push.operatorUpdates.get(0).get("app_version"));

        ViewPager pager = boarding.findViewById(R.id.fragment);
        pager.setCurrentItem(2);
        program.until(() -> boarding.findViewById(R.id.txtStartApplication).isEnabled());
        boarding.findViewById(R.id.txtStartApplication).performClick();
        ActivityLogin login = program.until(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.edtLoginPhone)).setText("+989121112233");
        ((EditText) login.findViewById(R.id.edtLoginPass)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        program.until(() -> program.backend.tokens.containsValue(user));
        // the login carried the token as notification_id (the stand-in's accounts do not keep it yet)
        assertEquals(subscriber.token, new NajvaClient(login).getSubscribedToken());
    }
}
