/*
 * Runs the startup sequence. onCreate schedules a background network job. If a trip is stored and
 * the device is offline, it jumps straight to the trip map; otherwise it shows the title and asks
 * the server for its current version. A matching version leads to checkToken when a token is
 * stored, which opens the main or login screen, or else to fetchBoardingItems, which loads the
 * onboarding pages and their texts before opening the boarding screen. A different version shows
 * an update dialog, and a network failure shows a retry dialog that reruns the failed step or
 * exits.
 */
package co.zaldefen.app.bayaar.activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.services.NetworkSchedulerService;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.ServerUrls;

import app.chat.packets.UserApiClient;
import app.model.BoardingItem;
import app.ui.common.NetworkChecker;
import app.ui.common.TripPreferences;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Filled in server order. The per-item text requests write into it by index.
     */
    ArrayList<BoardingItem> boardingItems = new ArrayList<>();
    /**
     * Holds the stored trip. hasTrip, the trip id, the trip name and the room id are read from it
     * for the offline shortcut.
     */
    TripPreferences networkChecker;
    TextView titleText;
    /**
     * The inviter query parameter from an opening link, passed on to the boarding screen. It stays
     * "" when there is no link, and becomes null when the link has no inviter parameter.
     */
    String url = "";
    /**
     * Counts the finished per-item text requests, successful or not. Boarding opens when it
     * reaches the number of items.
     */
    int boardingReplies = 0;

    NetworkChecker appStateChecker;

    /**
     * Gets the onboarding list. For each entry it adds an item whose image URL is the server base
     * URL plus the relative path, and starts a separate request for the item's text by its ui_key.
     * If there is no result or it is empty, boarding opens at once with no items; otherwise
     * fetchBoardingItem opens it after the last reply.
     */
    private void fetchBoardingItems() {

        ANRequest.GetRequestBuilder getBoardingItems =
                AndroidNetworking.get(ServerUrls.boardingUrl());

        getBoardingItems.setTag("getTour");
        getBoardingItems.setPriority(Priority.MEDIUM);

        getBoardingItems.build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                String res = "onResponse: " + response.toString();

                if (response.has("result")) {

                    try {

                        JSONArray boardingItemsArray = response.getJSONArray("result");

                        for (int i = 0; i < boardingItemsArray.length(); i++) {

                            JSONObject boardingItem = boardingItemsArray.getJSONObject(i);

                            BoardingItem boardItem = new BoardingItem();

                            boardItem.setImageUrl(ServerUrls.baseUrl() + boardingItem.getString("image"));

                            // i is the position this item takes in boardingItems just below, which
                            // holds because the list starts empty.
                            fetchBoardingItem(boardingItem.getString("ui_key"), i);

                            boardingItems.add(boardItem);
                        }

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (boardingItems.isEmpty()) {
                    openBoarding();
                }
            }


            @Override
            public void onError(ANError anError) {

                String error = "fail: " + anError.getErrorBody();
                String body = "fail: " + anError.getErrorDetail();

                // A failed request is treated as an empty response. It has no result key, so
                // boarding opens with whatever items already exist (none on the first call).
                onResponse(new JSONObject());
            }
        });
    }

    /**
     * Compares the server's version string with the one hard-coded below. The same string appears
     * in the title set in onCreate.
     */
    private void checkVersion() {

        ANRequest.GetRequestBuilder checkVerstionRequest =
                AndroidNetworking.get(ServerUrls.versionUrl());

        checkVerstionRequest.setTag("getTour");
        checkVerstionRequest.setPriority(Priority.MEDIUM);

        checkVerstionRequest.build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject result = response.getJSONObject("result");

                    String serverVersion = result.getString("version");
                    String title = result.getString("title");
                    String description = result.getString("description");
                    boolean canContinue = result.getBoolean("can_continue");
                    String version = "1.1.22";

                    // Exact string equality, so any difference shows the update dialog, whether
                    // the server's version is older or newer.
                    if (serverVersion.equals(version)) {

                        if (!App.getToken().equals("")) {
                            checkToken();
                        } else {
                            // Here the boarding request starts on a new thread, while the dialog's
                            // cancel path below calls it directly.
                            new Thread(() -> fetchBoardingItems()).start();
                        }

                    } else {

                        SweetAlertDialog pDialog = new SweetAlertDialog(ActivitySplash.this, 0);
                        pDialog.setTitleText(title);
                        pDialog.setContentText(description);
                        pDialog.setCancelText("بعدا");
                        pDialog.setConfirmText("بله دانلود کن!");
                        pDialog.showCancelButton(true);
                        pDialog.setCancelClickListener(sDialog -> {

                            sDialog.cancel();

                            // When the server sets can_continue to false, dismissing the dialog
                            // closes the app. Otherwise it goes on exactly as with a matching
                            // version.
                            if (!canContinue)

                                finish();

                            else {

                                if (!App.getToken().equals("")) {
                                    checkToken();
                                } else {
                                    fetchBoardingItems();
                                }
                            }

                        });
                        pDialog.setConfirmClickListener(sDialog -> {

                            sDialog.dismissWithAnimation();

                            // Opens the download link through ACTION_VIEW. The splash stays open
                            // underneath.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://downloads.example/Downloads/Application/android/user/AppUser.apk"));

                            startActivity(intent);
                        });

                        pDialog.show();
                    }

                } catch (
                        JSONException e) {
                    // If any expected field is missing, the exception is only printed and no next
                    // step starts.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {

                String error = "fail: " + anError.getErrorBody();
                String body = "fail: " + anError.getErrorDetail();

                // The same offline shortcut as in onCreate. Any other failure offers a retry of
                // the version check.
                if (networkChecker.hasTrip() && !appStateChecker.isConnected()) {
                    openTripMap();
                } else {
                    showRetry(() -> checkVersion());
                }
            }
        });
    }

    /**
     * Checks the stored token by fetching the account. A reply message other than "Invalid token"
     * opens the main screen. "Invalid token", in either a success or a failure reply, clears the
     * stored token and user id and opens login. Any other failure offers a retry.
     */
    private void checkToken() {

        String token = App.getToken();

        if (!token.equals("")) {

            UserApiClient.ResultCallback callback = new UserApiClient.ResultCallback() {
                @Override
                public <T> void onSuccess(T obj) {

                    try {

                        // A success reply without a message key starts nothing, and the splash
                        // stays open.
                        JSONObject jsonObjectServerMessage = new JSONObject(obj.toString());

                        if (jsonObjectServerMessage.has("message")) {

                            String serverMessage = jsonObjectServerMessage.getString("message");

                            if (!serverMessage.equals("Invalid token")) {

                                Intent s = new Intent(ActivitySplash.this, ActivityMain.class);
                                startActivity(s);

                                finish();

                            } else {

                                Intent login = new Intent(ActivitySplash.this, ActivityLogin.class);
                                startActivity(login);

                                App.setToken("");
                                App.setUserId(-1);

                                finish();
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFailure(String error) {

                    try {

                        // A non-JSON error text or one without the message key falls through to
                        // the retry dialog.
                        JSONObject jsonObject = new JSONObject(String.valueOf(error));

                        if (jsonObject.has("message")) {

                            String message = jsonObject.getString("message");

                            if (message.equals("Invalid token")) {

                                Intent login = new Intent(ActivitySplash.this, ActivityLogin.class);
                                startActivity(login);

                                App.setToken("");
                                App.setUserId(-1);

                                finish();
                                // Returning here keeps the retry dialog from also appearing after
                                // login has opened.
                                return;
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    showRetry(() -> checkToken());
                }
            };

            HashMap<String, String> headers = new HashMap<>();
            headers.put(App.TOKEN_HEADER, token);

            UserApiClient apiClient = new UserApiClient(ActivitySplash.this);
            apiClient.setTag("CheckTocken");
            apiClient.setHeaders(headers);
            apiClient.setCallback(callback);
            apiClient.fetchAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        scheduleNetworkJob();

        networkChecker = new TripPreferences(this);
        appStateChecker = new NetworkChecker(this);

        String log = "onCreate: NETWORK : " + networkChecker.hasTrip() + " - " + appStateChecker.isConnected();

        // Offline with a stored trip skips the version and token checks entirely.
        if (networkChecker.hasTrip() && !appStateChecker.isConnected()) {
            openTripMap();
        } else {

            Uri uriData = getIntent().getData();

            if (uriData != null) {
                // getQueryParameter returns null when the link has no inviter parameter.
                url = uriData.getQueryParameter("inviter");
            }

            titleText = (TextView) findViewById(R.id.txtTitle);

            String title = getResources().getString(R.string.app_name) + " - " + "1.1.22";

            titleText.setText(title);

            checkVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Schedules NetworkSchedulerService under job id 0, so each launch replaces any pending job
     * with that id. The job asks for charging and any network, waits at least 1 second, and after
     * 2 seconds runs even if those conditions are not met. setPersisted keeps it across reboots,
     * which Android only allows when the app holds RECEIVE_BOOT_COMPLETED.
     */
    private void scheduleNetworkJob() {

        JobInfo jobInfo = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setRequiresCharging(true)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Opens the map for the stored trip with TRIP_STATE 1 and closes the splash, so back does not
     * return to it.
     */
    private void openTripMap() {

        Intent intent = new Intent(this, ActivityMap.class);

        intent.putExtra("TRIP_ID", networkChecker.getTripId());
        intent.putExtra("TRIP_STATE", 1);
        intent.putExtra("TRIP_NAME", networkChecker.getTripName());
        intent.putExtra("ROOM_ID", networkChecker.getRoomId());

        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing back, so the user must
     * choose. Confirm reruns the given step and cancel closes the app.
     */
    private void showRetry(Runnable retry) {

        SweetAlertDialog pDialog = new SweetAlertDialog(ActivitySplash.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("خطا");
        pDialog.setContentText("ارتباط با سرور برقرار نشد");
        pDialog.setCancelText("خروج");
        pDialog.setConfirmText("تلاش مجدد");
        pDialog.showCancelButton(true);
        pDialog.setCancelable(false);
        pDialog.setCancelClickListener(sDialog -> {
            sDialog.cancel();
            finish();
        });
        pDialog.setConfirmClickListener(sDialog -> {
            sDialog.dismissWithAnimation();
            retry.run();
        });
        pDialog.show();
    }

    private void openBoarding() {

        Intent boarding = new Intent(ActivitySplash.this, ActivityBoarding.class);
        boarding.putExtra("URL_INTENT", url);
        // Items travel to the boarding screen as a Gson JSON string, since extras cannot carry the
        // list directly.
        boarding.putExtra("BOARDING_INTENT", new Gson().toJson(boardingItems));

        startActivity(boarding);
        finish();
    }

    private void fetchBoardingItem(String key, int index) {

        ANRequest.GetRequestBuilder getBoardingItem =
                AndroidNetworking.get(ServerUrls.uiValueUrl().replace("{}", key));

        getBoardingItem.setTag("getTour");
        getBoardingItem.setPriority(Priority.MEDIUM);

        getBoardingItem.build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (response.has("result")) {

                    try {

                        JSONObject result = response.getJSONObject("result");

                        // index is the item's position in boardingItems, set by the loop in
                        // fetchBoardingItems.
                        boardingItems.get(index).setValue(result.getString("value"));

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Every reply, success or failure, is counted, and only the last one continues.
                // For example, with 3 items the first two replies return here and the third, with
                // the count at 3, schedules boarding.
                if (++boardingReplies < boardingItems.size()) return;

                Handler handler = new Handler();

                // Boarding opens 2 seconds after the last reply.
                handler.postDelayed(() -> openBoarding(), 2000);
            }

            @Override
            public void onError(ANError anError) {

                String error = "fail: " + anError.getErrorBody();
                String body = "fail: " + anError.getErrorDetail();

                // An error counts as a reply with no value, so that item keeps no text but still
                // advances the count.
                onResponse(new JSONObject());
            }
        });
    }
}
