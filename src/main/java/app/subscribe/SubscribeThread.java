/*
 * Registers the device as a subscriber and then reports its details. subscribe() acts only on the
 * first run or when the token id in params differs from the saved one. It saves that id, enqueues
 * a form request to the add-subscriber URL and posts a SubscribeObserver to the main looper to
 * watch the work. On success, handleSubscribeResponse notifies the callback, takes cookie_token
 * from the JSON reply, broadcasts and stores it, and enqueues a second request with device
 * details.
 */
package app.subscribe;

import app.storage.AppUtils;
import app.ClientReceiver;
import app.callback.SubscribeCallback;
import app.device.DeviceInfo;
import app.device.data.ApiUrl;
import app.device.data.StorageKey;
import app.model.SubscriptionParams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.OneTimeWorkRequest;

import com.najva.sdk.core.works.FormRequestWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeThread extends Thread implements SubscribeTask {
    public final Context context;
    public final HashMap<String, String> params;
    public final SubscribeCallback listener;

    /**
     * subscribe() reads "token_id" from the params map kept here.
     */
    public SubscribeThread(Context context, SubscribeCallback listener, SubscriptionParams subscription, HashMap<String, String> params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        this.subscribe();
    }

    /**
     * The observer is posted to the main looper because LiveData.observeForever must be called on
     * the main thread, while run() executes on this thread. When neither condition holds, nothing
     * is sent and the callback is never called.
     */
    @Override
    public void subscribe() {

        /* checks whether the subscription has to be sent */
        if(DeviceInfo.isFirstRun(context) || DeviceInfo.isTokenChanged(context, this.params.get("token_id"))){

            // The token id is saved as soon as the request is queued, before any result is known.
            DeviceInfo.saveTokenId(context, this.params.get("token_id"));

            /* Creates a new work request for the subscription */
            FormRequestWorker.Builder b = new FormRequestWorker.Builder(context);
            b.url = ApiUrl.ADD_SUBSCRIBER_URL.url;
            b.method = 1;
            b.setParams(this.params);

            /* build request */
            WorkRequest w = b.build();

            /* run request*/
            WorkManager.getInstance().enqueue(w);

            /* waits for subscription */
            LiveData<WorkInfo> liveData = WorkManager.getInstance().getWorkInfoByIdLiveData(w.getId());

            /* working on observer main thread */
            new Handler(Looper.getMainLooper()).post(new SubscribeObserver(this, liveData));
        }
    }

    /**
     * Runs on the main thread from SubscribeObserver. The callback fires before parsing, so it is
     * notified even when the reply is unusable.
     */
    public static void handleSubscribeResponse(SubscribeThread subscriber, String response){
        /* notifies the listener that the subscription is done */
        subscriber.listener.onSubscribed();

        String token = null;

        // Getting the token from the response JSON
        try {
            // A null or invalid response, or one without cookie_token, skips the broadcast and all
            // three token stores. The device-info request below is still sent.
            JSONObject jsonObject = new JSONObject(response);
            token =  jsonObject.getString("cookie_token");
            new StringBuilder().append("handleSubscribeToCampaignResponse>>>token: ").append(token).toString();

            Intent intent = new Intent();
            intent.putExtra("najva-token", token);
            // This is an explicit broadcast to ClientReceiver. putExtras copies the token extra
            // from the helper intent, so the receiver gets both "action" and the token.
            Intent i = new Intent(subscriber.context, ClientReceiver.class);
            i.setAction("com.najva.sdk.NajvaCientReceiver.ACTION");
            i.putExtra("action", "najva-token");
            i.putExtras(intent);
            subscriber.context.sendBroadcast(i);

            SharedPreferences sharedPref = subscriber.context.getSharedPreferences("najva_public_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("najva_token", token);
            editor.apply();

            AppUtils.writeFilesFile(subscriber.context, StorageKey.TOKEN_FILE_NAME.value, token);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){
        }

        Context context = subscriber.context;

        /* SENDS Device Info & OPERATOR when sent token to backend */
        FormRequestWorker.Builder b = new FormRequestWorker.Builder(context);

        b.url = ApiUrl.CREATE_DEVICE_INFO.url;

        HashMap<String, String> params = new HashMap<>();

        params.put("sim_operator_name", DeviceInfo.getSimOperatorName(context));
        params.put("device_model", DeviceInfo.getDeviceModel());
        params.put("android_version", DeviceInfo.getAndroidVersion());
        params.put("android_id", DeviceInfo.getAndroidId(context));
        String package_info = DeviceInfo.getPackageInfo(context);
        // URL-encodes the value as UTF-8, so a space becomes '+'. If encoding throws, the raw
        // value is kept.
        try {
            package_info = URLEncoder.encode(package_info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("android_package_info", package_info);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("app_version", DeviceInfo.getAppVersion(context));

        b.setParams(params);

        b.method = 1;

        OneTimeWorkRequest w = b.build();

        WorkManager.getInstance().enqueue(w);

        // The operator name is stored once the request is queued, not after it succeeds.
        AppUtils.writeFilesFile(context, StorageKey.OPERATOR_NAME_FILE_NAME.value, DeviceInfo.getSimOperatorName(context));

    }
}
