package co.zaldefen.app.bayaar;

import com.androidnetworking.AndroidNetworking;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

/**
 * Each test starts on a quiet main looper. Replies that the last test's screens asked for can
 * still reach the main looper, which the tests of a sandbox share, after Robolectric reset it; run
 * before the new test's application exists, they would lay out the old screens and fail. So the
 * networking client's calls are let end, and what they left on the looper is dropped.
 */
public class QuietStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        OkHttpClient client = ReflectionHelpers.getStaticField(AndroidNetworking.class, "client");
        long end = System.currentTimeMillis() + 10_000;
        while (client != null && client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowPausedLooper.resetLoopers();
    }
}
