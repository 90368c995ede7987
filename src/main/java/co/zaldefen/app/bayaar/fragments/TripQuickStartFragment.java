/*
 * Starts a new trip from one button. A confirm dialog comes first, then a progress dialog is shown
 * while a createTrip request sends a body named with the current epoch milliseconds and today's
 * UTC date. A response whose result has an id opens ActivityMap with the trip id, chat room uuid,
 * name and owner flag. Each callback path dismisses the progress dialog, and an error also shows a
 * toast. onClick creates progressDialog before calling createTrip, and the callbacks dismiss it,
 * so that order must hold.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.utilities.App;

import app.chat.packets.TripApiClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TripQuickStartFragment extends Fragment implements View.OnClickListener {
    ImageButton startTripButton;
    /**
     * Assigned in the confirm listener just before createTrip, and dismissed in the create
     * callback.
     */
    SweetAlertDialog progressDialog;

    private void initViews(View view) {
        startTripButton = view.findViewById(R.id.imgStartTrip);
        startTripButton.setOnClickListener(this);
    }

    private void createTrip() {
        // The name is the epoch milliseconds as decimal text. It is sent in the body and also
        // passed on as the TRIP_NAME extra.
        String tripName = String.valueOf(System.currentTimeMillis());
        TripApiClient.ResponseCallback createTripCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResult(T result, String s) {
                try {
                    // A response with no result object throws JSONException, which the catch
                    // handles by dismissing the dialog.
                    JSONObject response = new JSONObject(String.valueOf(result)).getJSONObject("result");
                    if (response.has("id")) {
                        int id = response.getInt("id");
                        // A missing chat_room or uuid also ends in the catch, so no screen opens
                        // even though an id came back.
                        JSONObject chatRoom = response.getJSONObject("chat_room");
                        String roomId = chatRoom.getString("uuid");
                        Intent intent = new Intent(getContext(), ActivityMap.class);
                        intent.putExtra("TRIP_ID", id);
                        intent.putExtra("TRIP_STATE", 3);
                        intent.putExtra("TRIP_NAME", tripName);
                        intent.putExtra("ROOM_ID", roomId);
                        intent.putExtra("IS_OWNER", true);

                        // The dialog is dismissed before the map screen starts, so it does not
                        // stay above the new activity.
                        progressDialog.dismissWithAnimation();
                        startActivity(intent);
                    } else {
                        progressDialog.dismissWithAnimation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissWithAnimation();
                }
            }

            @Override
            public void onError(String s) {
                progressDialog.dismissWithAnimation();
                // The toast uses the progress dialog's context rather than the fragment's.
                Toast.makeText(progressDialog.getContext(), R.string.errorCreateTrip, Toast.LENGTH_SHORT).show();
            }
        };

        JSONObject body = new JSONObject();
        try {
            body.put("name", tripName);
            Date date = new Date(System.currentTimeMillis());
            // The pattern gives zero-padded year, month and day separated by slashes, computed in
            // UTC rather than device time.
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = simpleDateFormat.format(date);
            String[] dateParts = formattedDate.split("/");
            // a day value above 31 is wrapped back into a month's range
            if (Integer.parseInt(dateParts[2]) > 31) {
                int modDate = Integer.parseInt(dateParts[2]) % 31;
                formattedDate = dateParts[0] + "/" + dateParts[1] + "/" + modDate;
            }
            body.put("plan_start_time", formattedDate);
            // Budget is sent as 0 and the description as an empty string.
            body.put("budget", 0);
            body.put("description", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        TripApiClient createTripApi = new TripApiClient(getContext());
        createTripApi.setBody(body);
        createTripApi.setListener(createTripCallback);
        createTripApi.setHeaders(headers);
        createTripApi.setAuthToken("createTrip");
        // The request goes out through getUserInfo, using the createTrip token and the body built
        // above.
        createTripApi.getUserInfo();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgStartTrip:
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0);
                dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.redRUBY_RED));
                dialog.setCancelText(getResources().getString(R.string.no));
                dialog.setConfirmText(getResources().getString(R.string.yes));
                dialog.setTitleText(getResources().getString(R.string.startTrip));
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The confirm dialog closes first, then the progress dialog is built and
                        // shown before createTrip, because the create callback dismisses that
                        // dialog.
                        dialog.dismissWithAnimation();
                        progressDialog = new SweetAlertDialog(getContext(), 5);
                        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
                        progressDialog.setTitleText(getResources().getString(R.string.loading));
                        progressDialog.show();
                        createTrip();
                    }
                });
                // Being cancelable lets the user back out without any trip being created.
                dialog.setCancelable(true);

                dialog.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes any views already in the container before this layout is inflated.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_trip_quick_start, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
