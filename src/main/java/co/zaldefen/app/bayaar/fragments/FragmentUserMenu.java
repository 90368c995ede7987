/*
 * Builds the user menu: onCreateView inflates the layout, and bindViews sends taps on the menu
 * rows, the avatar and the profile header to onClick, which opens an activity, shows a coming-soon
 * dialog or asks to confirm sign-out. The profile entries open ActivityProfile for a result, and
 * onActivityResult then calls loadProfile, whose callback passes the fetched Profile to
 * showProfile to fill in the name and picture. Confirming sign-out calls signOut, which posts the
 * push token and, on success, clears the session held by App, closes the shared WebSocket and
 * returns to ActivityLogin.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityChat;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivityLogin;
import co.zaldefen.app.bayaar.activities.ActivityMyTrips;
import co.zaldefen.app.bayaar.activities.ActivityProfile;
import co.zaldefen.app.bayaar.activities.ActivitySupport;
import co.zaldefen.app.bayaar.utilities.App;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.najva.sdk.NajvaClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.WebSocketProvider;
import app.chat.packets.UserApiClient;
import app.model.Profile;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Objects;

public class FragmentUserMenu extends Fragment implements View.OnClickListener {


    private ViewGroup menuProfileLayout;
    private ViewGroup menuTripLayout;
    private ViewGroup menuSupportLayout;
    private ViewGroup menuFriendLayout;
    private ViewGroup menuMessageLayout;
    private ViewGroup menuVipLayout;
    private ViewGroup menuStoreLayout;
    private ViewGroup settingLayout;
    private ViewGroup signoutLayout;
    private TextView userNameText;
    CircularImageView profileImage;

    ViewGroup profileLayout;

    private void bindViews(View view) {

        menuProfileLayout = view.findViewById(R.id.layoutMenuProfile);
        menuTripLayout = view.findViewById(R.id.layoutMenuMyTrip);
        menuSupportLayout = view.findViewById(R.id.layoutMenuSupport);
        menuFriendLayout = view.findViewById(R.id.layoutMenuMyFriend);
        menuStoreLayout = view.findViewById(R.id.layoutMenuStore);
        menuMessageLayout = view.findViewById(R.id.layoutMenuMyMessage);
        menuVipLayout = view.findViewById(R.id.layoutMenuGetVip);
        settingLayout = view.findViewById(R.id.layoutSetting);
        userNameText = view.findViewById(R.id.txtUserName);
        settingLayout = view.findViewById(R.id.layoutSetting);
        profileImage = view.findViewById(R.id.imgMenuProfile);
        signoutLayout = view.findViewById(R.id.layoutSignout);
        profileLayout = view.findViewById(R.id.layoutProfile);

        // Three views, profileLayout, profileImage and menuProfileLayout, lead to the same profile
        // action in onClick.
        menuProfileLayout.setOnClickListener(this);
        menuTripLayout.setOnClickListener(this);
        menuSupportLayout.setOnClickListener(this);
        menuFriendLayout.setOnClickListener(this);
        menuStoreLayout.setOnClickListener(this);
        menuMessageLayout.setOnClickListener(this);
        menuVipLayout.setOnClickListener(this);
        // layoutSetting has no case in onClick, so its taps do nothing.
        settingLayout.setOnClickListener(this);
        signoutLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        profileLayout.setOnClickListener(this);

    }

    /**
     * In this class loadProfile is called only from onActivityResult(int, int, Intent). The name and picture are
     * filled in after returning from a started activity.
     */
    private void loadProfile() {

        // Runs on success only; a failed fetch is dropped in onError, and the menu keeps its
        // current name and picture.
        UserApiClient.ProfileCallback profileCallback = new UserApiClient.ProfileCallback() {

            @Override
            public void onProfile(Profile profile) {

                showProfile(profile);

            }

            @Override
            public void onError(String error) {
            }
        };


        // Uses the same headers as the trip actions request, the session token and the language
        // header, and the client is fully configured before fetchProfile starts the call.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());
        headers.put("Accept-Lnaguage", "[fa]");
        String msg = "requestProfile: " + App.getToken();


        UserApiClient ApiClient = new UserApiClient(getContext());
        ApiClient.setProfileCallback(profileCallback);
        ApiClient.setHeaders(headers);
        ApiClient.setChunkSize(2);
        ApiClient.setAuthToken("GetProfile");
        ApiClient.fetchProfile();

    }

    /**
     * Sends the sign-out request and tears down local state only when a result comes back; on
     * error the user stays signed in and sees a toast.
     */
    private void signOut() {

        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {

            @Override
            public <T> void onResult(T r) {
                // App's session data, token and user id are cleared first; then the shared
                // WebSocket is closed with 1000, the WebSocket code for a normal closure.
                App.clearSession();
                App.setToken("");
                App.setUserId(-1);
                okhttp3.WebSocket socketConnection = WebSocketProvider.getSocket(getContext());
                socketConnection.close(1000, "USER LOGOUT");
                String msg = "signOut: " + App.getToken();
                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                // Finishing the host after starting ActivityLogin removes the menu screen from the
                // back stack, so Back from the login screen does not return to it.
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(String error) {
                // The callback can arrive after the fragment is detached, and this null check
                // keeps getResources from being called then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.loginError), Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onProgress(int progress) { }
        };


        // Unlike the profile request, only the token header is sent here.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.TOKEN_HEADER, App.getToken());

        // The JSON body has one field, notification_id, set to the token that
        // NajvaClient.getSubscribedToken() returns.
        HashMap<String, String> fields = new HashMap<>();
        NajvaClient najvaClient = new NajvaClient(getContext());
        String token = najvaClient.getSubscribedToken();
        fields.put("notification_id", token);

        // requireNonNull makes a null result from getContext() fail here, before any request is built.
        UserApiClient ApiClient = new UserApiClient(Objects.requireNonNull(getContext()));
        ApiClient.setHeaders(headers);
        ApiClient.setBody(new JSONObject(fields));
        ApiClient.setResultCallback(resultCallback);
        ApiClient.setAuthToken("signOut");
        // submitJson sends the body with the configured headers, and the outcome comes back
        // through resultCallback.
        ApiClient.submitJson();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fills the name field from getLastName() and loads the avatar from getState() with Picasso,
     * showing ic_user while it loads. Both views are assigned in bindViews, so this must not run
     * before onCreateView.
     */
    public void showProfile(Profile profile) {

        userNameText.setText(profile.getLastName());
        RequestCreator requestCreator = Picasso.get().load(profile.getState());
        requestCreator.placeholder(R.drawable.ic_user);
        requestCreator.into(profileImage);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_menu, container, false);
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

        // Only the profile case starts its activity with a request code, so only returning from
        // ActivityProfile brings a result to onActivityResult and reloads the profile; the other
        // activities are started without one.
        switch (v.getId()) {

            case R.id.layoutProfile:
            case R.id.imgMenuProfile:
            case R.id.layoutMenuProfile:
                Intent intent = new Intent(getActivity(), ActivityProfile.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.layoutMenuMyFriend:
                startActivity(new Intent(getActivity(), ActivityFriends.class));
                break;
            case R.id.layoutMenuMyTrip:
                startActivity(new Intent(getActivity(), ActivityMyTrips.class));
                break;
            case R.id.layoutMenuSupport:
                startActivity(new Intent(getActivity(), ActivitySupport.class));
                break;
            case R.id.layoutMenuStore:
                // The store and VIP rows show the same cancelable coming-soon dialog, tinted with
                // colorAccent.
                SweetAlertDialog storeDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
                storeDialog
                        .getProgressHelper()
                        .setBarColor(getContext().getResources().getColor(R.color.colorAccent));
                storeDialog.setTitleText(getContext().getResources().getString(R.string.commingSoon));
                storeDialog.setCancelable(true);
                storeDialog.show();
                break;
            case R.id.layoutMenuMyMessage:
                startActivity(new Intent(getActivity(), ActivityChat.class));
                break;
            case R.id.layoutMenuGetVip:
                SweetAlertDialog vipDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
                vipDialog
                        .getProgressHelper()
                        .setBarColor(getContext().getResources().getColor(R.color.colorAccent));
                vipDialog.setTitleText(getContext().getResources().getString(R.string.commingSoon));
                vipDialog.setCancelable(true);
                vipDialog.show();
                break;
            case R.id.layoutSignout:

                // signOut runs only from the lambda passed to dialog.setConfirmClickListener, not when the dialog is
                // shown. Cancelling leaves the session untouched.
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                dialog
                        .getProgressHelper()
                        .setBarColor(getContext().getResources().getColor(R.color.colorAccent));
                // setTitleText is called twice, so the title shown is R.string.quiet, the later
                // value.
                dialog.setTitleText(getContext().getResources().getString(R.string.commingSoon));
                dialog.setCancelable(true);
                dialog.setCancelText(getResources().getString(R.string.no));
                dialog.setConfirmText(getContext().getResources().getString(R.string.yes));
                dialog.setTitleText(getContext().getResources().getString(R.string.quiet));
                dialog.setConfirmClickListener(sweetAlertDialog -> {
                    signOut();
                    dialog.dismissWithAnimation();
                });
                dialog.show();

                break;

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and result code, so the profile is reloaded even when
        // ActivityProfile was closed without changes.
        super.onActivityResult(requestCode, resultCode, data);
        loadProfile();
    }


}
