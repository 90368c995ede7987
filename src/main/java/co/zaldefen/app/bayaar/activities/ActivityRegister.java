/*
 * Collects sign-up details, checks them in a fixed order, and submits them through UserApiClient,
 * moving on to phone confirmation when the reply matches. initViews must run in onCreate before
 * anything else, because onClick, validateInputs and register all read the view fields it fills. A
 * register click reads every field and runs validateInputs. It then requires the rules checkbox
 * before calling register, which builds the parameter map and a result callback. On success,
 * openConfirmPhone passes the token and user id on and closes this screen. The inviter field can
 * be prefilled from the launching intent's URL_INTENT extra.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.common.ErrorCodePresenter;
import app.ui.common.PresenterFactory;
import app.chat.packets.UserApiClient;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.utilities.Validator;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.rilixtech.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister
        extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * These view fields are null until initViews assigns them from the activity_register layout.
     */
    EditText phoneInput, emailInput, nameInput, passwordInput, inviterInput, nickNameInput;
    CountryCodePicker countryPicker;
    ProgressBar progressBar;
    /**
     * Starts as "" and keeps that value when the intent has no extras; it becomes null if the
     * extras bundle lacks the URL_INTENT key.
     */
    String urlIntent = "";
    Button btnRegister;
    CheckBox chkRule;
    TextView ruleText;
    ImageView imgBack;
    ViewGroup registerLayout;

    /**
     * Null and empty strings are rejected here, so Validator.isPhone is only given non-empty
     * input.
     */
    private boolean isPhoneValid(String phone) {
        if (phone == null || phone.equals("")) {
            return false;
        }

        return Validator.isPhone(phone);
    }

    private void initViews() {
        phoneInput = findViewById(R.id.edtRegisterPhone);
        emailInput = findViewById(R.id.edtRegisterEmail);
        passwordInput = findViewById(R.id.edtRegisterPass);
        ruleText = findViewById(R.id.txtRegisterRule);
        nameInput = findViewById(R.id.edtRegisterName);
        inviterInput = findViewById(R.id.edtRegisterInviter);
        nickNameInput = findViewById(R.id.edtRegisterNickName);
        progressBar = findViewById(R.id.progressBar);
        btnRegister = findViewById(R.id.btnRegister);
        chkRule = findViewById(R.id.chkRule);
        registerLayout = findViewById(R.id.registerLayout);

        imgBack = findViewById(R.id.imgBack);

        imgBack.setOnClickListener(this);

        btnRegister.setOnClickListener(this);
        ruleText.setOnClickListener(this);

        nameInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        inviterInput.setOnFocusChangeListener(this);
        nickNameInput.setOnFocusChangeListener(this);

        countryPicker = findViewById(R.id.ccp);
        // Binding phoneInput to the picker is what lets onClick read the phone through
        // countryPicker.getNumber() instead of from the text field.
        countryPicker.registerPhoneNumberTextView(phoneInput);
        countryPicker.enableHint(true);
        countryPicker.enablePhoneAutoFormatter(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                KeyboardHelper.hide(this);
                // The phone comes from the country picker, not from phoneInput's raw text, while
                // the other values are read straight from their fields.
                String phone = countryPicker.getNumber();
                String password = passwordInput.getText().toString();
                String email = emailInput.getText().toString();
                String fullName = nameInput.getText().toString();
                String userName = nickNameInput.getText().toString();
                String inviter = inviterInput.getText().toString();

                // Field validation runs before the checkbox test, so an unchecked rules box is
                // only reported once name, phone, email and password all pass.
                if (validateInputs(fullName, phone, email, password)) {
                    if (chkRule.isChecked()) {
                        register(fullName, userName, phone, email, password, inviter);
                    } else {
                        // The checkbox has no input field to mark, so only onError is handled,
                        // showing the presenter's message as a red snackbar on registerLayout.
                        ErrorCodePresenter presenter_error = PresenterFactory.builder(this).errorCodePresenter();
                        presenter_error.setCode(1008);
                        presenter_error.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                            @Override
                            public void onSpannableError(SpannableStringBuilder builder) {

                            }

                            @Override
                            public void onError(String error) {
                                SnackbarHelper.showSnackbar(registerLayout, error, getResources().getColor(R.color.redRUBY_RED));
                            }
                        });

                        presenter_error.show();
                    }
                }
                break;
            case R.id.txtRegisterRule:
                // Opens the rules screen on top of this one, which stays open underneath.
                startActivity(new Intent(this, ActivityRules.class));
                break;
            case R.id.imgBack:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            urlIntent = extras.getString("URL_INTENT");
            // The null test is needed because getString returns null when the extras bundle lacks
            // URL_INTENT.
            if (urlIntent != null && !urlIntent.equals("")) {
                inviterInput.setText(urlIntent);

            }
        }
    }

    private void register(String fullname, String userName, String phone, String email, String password, String inviter) {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {


            @Override
            public <T> void onResult(T result) {


                // The spinner is hidden before parsing, so it stops on every reply, including one
                // that fails to parse.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(result.toString());

                    // The reply is nested: "result" and "token" hold JSON text, not objects. For
                    // example, a message of "User Created" with result
                    // "{"user":{"id":5},"token":"{\"token\":\"abc\"}"}" yields userId 5 and token
                    // "abc". Any other message leaves the screen as it is, with only the spinner
                    // hidden.
                    if (json.has("message") && json.getString("message").equals("User Created")) {
                        json = new JSONObject(json.getString("result"));
                        JSONObject userJson = json.getJSONObject("user");
                        json = new JSONObject(json.getString("token"));
                        String token = json.getString("token");
                        int userId = userJson.getInt("id");
                        openConfirmPhone(token, userId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackbarHelper.showSnackbar(registerLayout, getResources().getString(R.string.loginError), 0);

                }
            }

            @Override
            public void onError(String error) {


                progressBar.setVisibility(View.GONE);
                // The generic error is always shown first; a server message is shown after it only
                // when the error text parses as JSON with a "message" key.
                SnackbarHelper.showSnackbar(registerLayout, getResources().getString(R.string.loginError), 0);


                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(error));

                    if (jsonObject.has("message")) {
                        SnackbarHelper.showSnackbar(registerLayout, jsonObject.getString("message"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onProgress(int progress) {

            }
        };


        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("email", email.replace(" ", ""));
        params.put("fullname", fullname);
        params.put("username", userName);
        params.put("inviter", inviter);


        String logMessage = "register: " + params.toString();

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(resultCallback);
        userApiClient.setParams(params);
        // The request is started before the spinner is shown; the callback hides it again on
        // either result or error.
        userApiClient.fetchFavorites();

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The auth token and numeric user id travel as the AUTH and USERID extras, and finish() keeps
     * back navigation from returning to the form.
     */
    private void openConfirmPhone(String token, int userId) {
        Intent myIntent = new Intent(this, ActivityConfirmPhone.class);
        myIntent.putExtra("AUTH", token);
        myIntent.putExtra("USERID", userId);
        this.startActivity(myIntent);
        finish();
    }


    /**
     * Checks run in the order name, phone, email, password and stop at the first failure. Each
     * failure passes its own error code to a presenter, whose spannable error is set on the
     * failing field, then focuses that field and returns false.
     */
    private boolean validateInputs(String fullName, String phone, String email, String password) {

        if (fullName.equals("")) {
            ErrorCodePresenter presenter_error = PresenterFactory.builder(this).errorCodePresenter();
            presenter_error.setCode(1009);
            presenter_error.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder builder) {
                    nameInput.setError(builder);
                }

                @Override
                public void onError(String error) {

                }
            });

            presenter_error.show();
            nameInput.requestFocus();
            return false;
        }

        if (!isPhoneValid(phone)) {
            ErrorCodePresenter presenter_error = PresenterFactory.builder(this).errorCodePresenter();
            presenter_error.setCode(1001);
            presenter_error.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder builder) {
                    phoneInput.setError(builder);
                }

                @Override
                public void onError(String error) {

                }
            });

            presenter_error.show();
            phoneInput.requestFocus();
            return false;
        }

        if (!isEmailValid(email)) {
            ErrorCodePresenter presenter_error = PresenterFactory.builder(this).errorCodePresenter();
            presenter_error.setCode(1003);
            presenter_error.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder builder) {
                    emailInput.setError(builder);
                }

                @Override
                public void onError(String error) {

                }
            });

            presenter_error.show();
            emailInput.requestFocus();
            return false;
        }

        // The empty-string test is already covered by the length test: "abc" (3 characters) fails
        // and "abcd" (4) passes.
        if (password.equals("") || password.length() < 4) {
            ErrorCodePresenter presenter_error = PresenterFactory.builder(this).errorCodePresenter();
            presenter_error.setCode(1007);
            presenter_error.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onSpannableError(SpannableStringBuilder builder) {
                    passwordInput.setError(builder);
                }

                @Override
                public void onError(String error) {

                }
            });

            presenter_error.show();
            passwordInput.requestFocus();
            return false;
        }


        return true;
    }


    /**
     * Unlike isPhoneValid, there is no null or empty check before delegating to Validator.isEmail.
     */
    public boolean isEmailValid(String email) {
        return Validator.isEmail(email);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
