/*
 * Handles phone-and-password sign-in: the login button reads both fields and passes them to
 * attemptLogin, which shows the progress bar, checks them in validateInput and, only if they pass,
 * sends them with UserApiClient. The result callback either opens phone confirmation for an
 * unverified account, stores the token and user id through completeLogin and opens the main
 * screen, or shows the server's message. The error callback routes server error codes onto the
 * phone or password field. The progress bar is shared state: every path that fails validation or
 * ends a request hides it again.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.utilities.Validator;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.najva.sdk.NajvaClient;

import app.chat.packets.UserApiClient;
import app.ui.common.ErrorCodePresenter;
import app.ui.common.ErrorCodePresenter.ErrorCodeCallback;
import app.ui.common.JsonErrorPresenter;
import app.ui.common.JsonErrorPresenter.JsonErrorCallback;
import app.ui.common.PresenterFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener; bindViews registers it on the buttons, the
 * forgot-password text and both inputs.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * All view fields are set in bindViews, which onCreate calls after setContentView; they stay
     * null before that.
     */
    EditText phoneInput;
    EditText passwordInput;
    TextView forgetPasswordView;
    Button registerButton;
    Button loginButton;
    ViewGroup loginLayout;
    ProgressBar progressBar;


    /**
     * Dispatches by view id. Register and forgot-password only start their screens without
     * finishing this one, so back returns to login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLogin:
                KeyboardHelper.hide(this);
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Text is passed as typed, without trimming; a trailing space, for example, stays
                // part of the phone string checked by Validator.
                attemptLogin(phone, password);
                break;
            case R.id.btnLoginRegister:
                startActivity(new Intent(this, ActivityRegister.class));
                break;
            case R.id.txtForgetPass:
                startActivity(new Intent(this, ActivityForget.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The layout must be inflated by setContentView before bindViews looks views up; swapping
        // these two calls would leave every field null.
        bindViews();

    }


    /**
     * Returns false at the first failing check, phone before password. On failure it hides the
     * progress bar that attemptLogin showed and reports an error code through an
     * ErrorCodePresenter. The presenter's spannable text is set on the offending field, which then
     * takes focus.
     */
    private boolean validateInput(String phone, String password){

        // A leading 0 or +, as in "0..." or "+...", selects the international check with code
        // 1001. Any other start, such as "9...", uses isValidPhone and code 1003.
        boolean hasPhonePrefix = phone.startsWith("0") || phone.startsWith("+");
        if (hasPhonePrefix) {
            if (!Validator.isValidIntlPhone(phone)){
                progressBar.setVisibility(View.GONE);
                ErrorCodePresenter errorPresenter = PresenterFactory.builder(this).errorCodePresenter();
                errorPresenter.setCode(1001);
                errorPresenter.setListener(new ErrorCodeCallback() {
                    @Override
                    public void onSpannableError(SpannableStringBuilder spannable) {
                        phoneInput.setError(spannable);
                    }

                    @Override
                    public void onError(String message) {}
                });
                errorPresenter.show();
                phoneInput.requestFocus();
                return false;
            }
        } else {
            if (!Validator.isValidPhone(phone)) {
                progressBar.setVisibility(View.GONE);
                ErrorCodePresenter errorPresenter = PresenterFactory.builder(this).errorCodePresenter();
                errorPresenter.setCode(1003);
                errorPresenter.setListener(new ErrorCodeCallback() {
                    @Override
                    public void onSpannableError(SpannableStringBuilder spannable) {
                        phoneInput.setError(spannable);
                    }

                    @Override
                    public void onError(String message) {}
                });
                errorPresenter.show();
                phoneInput.requestFocus();
                return false;
            }
        }

        // Passwords shorter than four characters fail with code 1007: "abc" (length 3) fails and
        // "abcd" passes. The empty string fails both tests.
        if (password.equals("") || password.length() < 4) {
            progressBar.setVisibility(View.GONE);
            ErrorCodePresenter errorPresenter = PresenterFactory.builder(this).errorCodePresenter();
            errorPresenter.setCode(1007);
            errorPresenter.setListener(new ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder spannable) {
                    passwordInput.setError(spannable);
                }

                @Override
                public void onError(String message) {}
            });
            errorPresenter.show();
            passwordInput.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * The progress bar is made visible before validation, so validateInput must hide it on each
     * failure path. The request is only built once validation succeeds.
     */
    private void attemptLogin(final String phone, String password){

        progressBar.setVisibility(View.VISIBLE);
        if (validateInput(phone, password)){
            UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
                @Override
                public <T> void onResult(T response) {

                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.toString());
                        if (jsonObject.has("verified")){
                            // An unverified account goes to ActivityConfirmPhone with the token
                            // under AUTH, the id under USERID and verified set to "notRegister".
                            // This screen then finishes, and nothing is saved through App on this
                            // path.
                            if (!jsonObject.getBoolean("verified")){
                                Intent intent = new Intent(ActivityLogin.this, ActivityConfirmPhone.class);
                                intent.putExtra("AUTH", jsonObject.getString("token"));
                                intent.putExtra("USERID", jsonObject.getInt("id"));
                                intent.putExtra("verified", "notRegister");
                                startActivity(intent);
                                finish();
                            }else {
                                // A verified response with a token completes login. Without a
                                // token, a message is shown only when "result" is absent or empty,
                                // since optString returns "" for a missing key.
                                if (jsonObject.has("token")) {
                                    String token = jsonObject.getString("token");
                                    int userId = jsonObject.getInt("id");
                                    completeLogin(token, userId);
                                }else if (jsonObject.has("message") &&
                                        jsonObject.optString("result")
                                                .equals("")){
                                    JsonErrorPresenter jsonPresenter =
                                            PresenterFactory.builder(ActivityLogin.this).jsonErrorPresenter();
                                    jsonPresenter.setBody(jsonObject.getString("message"));
                                    jsonPresenter.setListener(new JsonErrorCallback() {
                                        @Override
                                        public void onSpannableError(SpannableStringBuilder spannable, int code) {

                                        }
                                        // Plain error text from the presenter goes to a snackbar
                                        // on the login layout.
                                        @Override
                                        public void onError(String message, int code) {
                                            SnackbarHelper.showSnackbar(loginLayout, message, 0);
                                        }
                                    });
                                    jsonPresenter.show();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Malformed JSON ends up here. So does a verified response whose token or
                        // id is missing, because getString and getInt throw JSONException. The
                        // progress bar was already hidden at the top of onResult.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(String message) {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        // An error body that is not JSON, or none (network error), throws here and a
                        // generic error is shown in a snackbar.
                        jsonObject = new JSONObject(String.valueOf(message));
                        // Only a JSON error body with a "message" field is passed to the
                        // presenter.
                        if (jsonObject.has("message")){
                            JsonErrorPresenter jsonPresenter =
                                    PresenterFactory.builder(ActivityLogin.this).jsonErrorPresenter();
                            jsonPresenter.setBody(jsonObject.getString("message"));
                            jsonPresenter.setListener(new JsonErrorCallback() {
                                @Override
                                public void onSpannableError(SpannableStringBuilder spannable, int code) {
                                    // Server codes 1003 and 1004 put the message on the phone or
                                    // password field respectively. This callback sets no field
                                    // error for other codes.
                                    switch (code){
                                        case 1003: {
                                            phoneInput.setError(spannable);
                                            break;
                                        }
                                        case 1004: {
                                            passwordInput.setError(spannable);
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onError(String message, int code) {

                                }
                            });
                            jsonPresenter.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SnackbarHelper.showSnackbar(loginLayout, getResources().getString(R.string.loginError), 0);
                    }
                }
            };

            Map<String, String> map = new HashMap<>();
            // The phone string is sent under the email_or_phone key exactly as typed.
            map.put("email_or_phone", phone);
            map.put("password", password);

            try {
                // A token equal to the string "null" is left out. A null token makes equals throw
                // NullPointerException, which the catch swallows, so in both cases the request
                // goes without notification_id.
                String tokenId = new NajvaClient(this).getSubscribedToken();
                if (!tokenId.equals("null"))
                    map.put("notification_id", tokenId);
            } catch (NullPointerException e) {

            }
            // The callback, the params and the "Login" auth value are all set on the client before
            // fetchSettings, which is the last call here.
            UserApiClient userApiClient = new UserApiClient(this);
            userApiClient.setResultCallback(resultCallback);
            userApiClient.setParams(map);
            userApiClient.setAuthToken("Login");
            userApiClient.fetchSettings();
        }
    }

    /**
     * Looks up every view from activity_login. It attaches this activity as click listener to the
     * three clickable views and as focus listener to both inputs.
     */
    private void bindViews(){
        passwordInput = findViewById(R.id.edtLoginPass);
        phoneInput = findViewById(R.id.edtLoginPhone);
        forgetPasswordView = findViewById(R.id.txtForgetPass);
        registerButton = findViewById(R.id.btnLoginRegister);
        loginButton = findViewById(R.id.btnLogin);
        loginLayout = findViewById(R.id.loginLayout);
        progressBar = findViewById(R.id.progressBar);

        passwordInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Stores the token and user id through App, then opens ActivityMain and finishes, so back from
     * the main screen does not return to login.
     */
    private void completeLogin(String token, int userId){
        App.saveToken(token);
        App.saveUserId(userId);
        startActivity(new Intent(ActivityLogin.this, ActivityMain.class));
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
