/*
 * Shows trip action buttons and forwards each tap to the host ActivityMap, which must be the
 * hosting activity because each click case and onActivityResult cast getActivity() to that type.
 * onCreateView inflates the layout, and bindViews wires the labels to onClick and starts a profile
 * request whose callback loads the menu picture with Picasso. Editing a trip opens
 * ActivityEditTrip with request code 1000; when that activity returns, onActivityResult asks the
 * host to refresh the trip.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.utilities.App;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.packets.UserApiClient;
import app.model.Profile;

import java.util.HashMap;

public class FragmentTripActions extends Fragment implements View.OnClickListener {

    TextView weatherText;
    TextView roadText;
    CircularImageView profileImage;
    TextView editTripText;
    TextView mapStyleText;
    ViewGroup tripActionLayout;

    /**
     * Must run on the freshly inflated view: a lookup returns null if its id is missing from
     * fragment_trip_actions, and the setOnClickListener call that follows would then throw.
     */
    private void bindViews(View view) {

        editTripText = view.findViewById(R.id.txtEditTrip);
        weatherText = view.findViewById(R.id.txtShowWeather);
        roadText = view.findViewById(R.id.txtShowRoud);
        profileImage = view.findViewById(R.id.imgMenuProfile);
        mapStyleText = view.findViewById(R.id.txtChangeMapStyle);
        tripActionLayout = view.findViewById(R.id.layoutTripAction);


        editTripText.setOnClickListener(this);
        weatherText.setOnClickListener(this);
        roadText.setOnClickListener(this);
        mapStyleText.setOnClickListener(this);
        // Registering a listener makes this layout clickable, so it takes taps itself, but onClick
        // has no case for its id and those taps do nothing.
        tripActionLayout.setOnClickListener(this);

        loadProfile();

    }

    private void loadProfile() {

        UserApiClient.ProfileCallback profileCallback = new UserApiClient.ProfileCallback() {

            @Override
            public void onProfile(Profile profile) {
                // The image source is the profile's getState() value, and ic_user is shown while
                // it loads.
                RequestCreator requestCreator = Picasso.get().load(profile.getState());
                requestCreator.placeholder(R.drawable.ic_user);
                requestCreator.into(profileImage);
            }

            // Errors are dropped, so the image keeps whatever the layout set.
            @Override
            public void onError(String error) {
            }
        };


        // The request carries the session token from App and a language header, and the client is
        // fully configured before fetchProfile starts the call; the result arrives through
        // profileCallback.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());
        headers.put("Accept-Lnaguage", "[fa]");

        UserApiClient ApiClient = new UserApiClient(getContext());
        ApiClient.setProfileCallback(profileCallback);
        ApiClient.setHeaders(headers);
        ApiClient.setChunkSize(2);
        ApiClient.setAuthToken("GetProfile");
        ApiClient.fetchProfile();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_actions, container, false);
        bindViews(view);
        return view;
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
    public void onClick(View v) {
        ActivityMap activity;
        // Each case reads getActivity() again and checks it for null, since the fragment may
        // already be detached when the tap is handled.
        switch (v.getId()) {
            case R.id.txtShowWeather:

                activity = ((ActivityMap) getActivity());
                if (activity != null)
                    activity.showWeather();
                break;

            case R.id.txtEditTrip:

                // Request code 1000 must match the check in onActivityResult(int, int, Intent).
                Intent intent = new Intent(getActivity(), ActivityEditTrip.class);
                // If the host is gone, the intent still starts but has no TRIP_ID; when present,
                // the id is sent as a string made with String.valueOf.
                activity = ((ActivityMap) getActivity());
                if (activity != null)
                    intent.putExtra("TRIP_ID", String.valueOf(activity.getTripId()));
                startActivityForResult(intent, 1000);

                break;

            case R.id.txtShowRoud:

                activity = ((ActivityMap) getActivity());
                if (activity != null)
                    activity.showRoad();
                break;

            case R.id.txtChangeMapStyle:

                activity = ((ActivityMap) getActivity());
                if (activity != null) activity.changeMapStyle();
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so the trip is refreshed whether the edit was saved or
        // cancelled, and refreshTrip receives null.
        if (requestCode == 1000) {
            ((ActivityMap) getActivity()).refreshTrip(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
