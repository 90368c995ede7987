/*
 * Completes a password reset: the user types the received code and a new password twice, onClick
 * checks them locally, and requestPasswordChange posts them with the app-wide auth header. The
 * phone-or-email value is read once in onCreate from the launching intent and is reused for the
 * request. Replies come back through one ResultCallback. A reply whose "message" is "OK" shows a
 * snackbar and closes the screen two seconds later. Error replies are routed to presenters that
 * mark either the code field or the new-password field.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import app.ui.common.ErrorCodePresenter;
import app.ui.common.JsonErrorPresenter;
import app.ui.common.PresenterFactory;
import app.chat.packets.UserApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirmForgetPass extends AppCompatActivity implements View.OnClickListener {

    EditText codeField, newPassField, repeatPassField;
    Button forgetButton;
    ViewGroup forgetLayout;
    ProgressBar progressBar;
    ImageView backImage;
    /**
     * One identifier entered on the previous screen; requestPasswordChange sends this same value
     * under both the "phone" and "email" keys.
     */
    String phoneOrEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_forget_pass);
        // getExtras() must be non-null here; ActivityForget starts this screen with the entered
        // number under the "phone" key.
        phoneOrEmail = getIntent().getExtras().getString("phone");
        initViews();
    }

    private void initViews() {
        codeField = findViewById(R.id.edtForgetCode);
        repeatPassField = findViewById(R.id.edtNewPassRepead);
        newPassField = findViewById(R.id.edtNewPass);
        forgetButton = findViewById(R.id.btnForget);
        forgetLayout = findViewById(R.id.forgetLayout);
        progressBar = findViewById(R.id.progressBar);
        backImage = findViewById(R.id.imgBack);

        // Both views share this activity as listener, and onClick tells them apart by view id.
        forgetButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    /**
     * Builds the callback first, then the headers and form fields, then starts the request. The
     * field values are read at call time, after onClick has validated them.
     */
    private void requestPasswordChange() {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public <T> void onResult(T result) {
                // Hidden first so the spinner stops on every reply, whether or not the JSON below
                // parses.
                progressBar.setVisibility(View.GONE);
                JSONObject response = (JSONObject) result;
                try {
                    // Only a message equal to "OK" takes the success path. A reply with no
                    // "message" key throws JSONException, which is only logged.
                    if (response.getString("message").equals("OK")) {
                        SnackbarHelper.showSnackbar(forgetLayout, getResources().getString(R.string.password_change_success), 0);
                        // The 2000 ms delay keeps the snackbar visible before finish runs; the
                        // method reference targets this activity instance.
                        new Handler().postDelayed(ActivityConfirmForgetPass.this::finish, 2000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The error string is parsed as JSON. If it is not JSON, the JSONException is
                // caught and a generic error is shown in a snackbar.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(error));
                    // This exact message is treated as a wrong code: presenter code 1013 with the
                    // server text as body, and the formatted error is set on codeField.
                    if (jsonObject.has("message") && jsonObject.getString("message").equals("Authentication failed")) {
                        JsonErrorPresenter presenter = PresenterFactory.builder(ActivityConfirmForgetPass.this).jsonErrorPresenter();
                        presenter.setCode(1013);
                        presenter.setBody(jsonObject.getString("message"));
                        presenter.setListener(new JsonErrorPresenter.JsonErrorCallback() {
                            @Override
                            public void onSpannableError(SpannableStringBuilder spannableString, int txt) {
                                codeField.setError(spannableString);
                            }

                            @Override
                            public void onError(String msg, int code) {

                            }
                        });
                        presenter.show();
                        codeField.requestFocus();
                    } else {
                        // Any other JSON error shows code 1000, and its formatted text is placed
                        // on newPassField rather than on the code field.
                        ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmForgetPass.this).errorCodePresenter();
                        errorCodePresenter.setCode(1000);
                        errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                            @Override
                            public void onSpannableError(SpannableStringBuilder spannableString) {
                                newPassField.setError(spannableString);
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
                        errorCodePresenter.show();
                        newPassField.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackbarHelper.showSnackbar(forgetLayout, getResources().getString(R.string.loginError), 0);
                }
            }
        };

        // Unlike the phone-confirmation screen, the header value comes from
        // App.getAuthHeaderValue() instead of a token passed in the intent.
        HashMap<String, String> headerP = new HashMap<>();
        headerP.put(App.authHeader, App.getAuthHeaderValue());

        // The emailed verification code is sent as the old password.
        Map<String, String> postPrams = new HashMap<>();
        postPrams.put("phone", phoneOrEmail);
        postPrams.put("email", phoneOrEmail);
        postPrams.put("old_password", codeField.getText().toString());
        postPrams.put("new_password", newPassField.getText().toString());

        // A new client is made per request; callback, headers and params are all set before
        // fetchSummary starts it.
        UserApiClient jsonApiTask = new UserApiClient(this);
        jsonApiTask.setResultCallback(resultCallback);
        jsonApiTask.setHeaders(headerP);
        jsonApiTask.setParams(postPrams);
        jsonApiTask.fetchSummary();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the normal back step, whatever activity App.previousActivity holds is finished
        // too, so back does not land on it.
        App.previousActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForget: {
                // Checks run in order and the first failure wins: empty code gives 1012, a new
                // password under 4 characters gives 1007, and a mismatch with the repeat field
                // gives 1011. Example: code "12345", new password "abc" and a repeat of "xyz"
                // gives 1007, not 1011.
                if (codeField.getText().toString().length() == 0) {
                    ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmForgetPass.this).errorCodePresenter();
                    errorCodePresenter.setCode(1012);
                    errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                        @Override
                        public void onSpannableError(SpannableStringBuilder spannableString) {
                            codeField.setError(spannableString);
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
                    errorCodePresenter.show();
                } else if (newPassField.getText().toString().length() < 4) {
                    ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmForgetPass.this).errorCodePresenter();
                    errorCodePresenter.setCode(1007);
                    errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                        @Override
                        public void onSpannableError(SpannableStringBuilder spannableString) {
                            newPassField.setError(spannableString);
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
                    errorCodePresenter.show();
                    newPassField.requestFocus();
                } else if (!newPassField.getText().toString().equals(repeatPassField.getText().toString())) {
                    ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmForgetPass.this).errorCodePresenter();
                    errorCodePresenter.setCode(1011);
                    errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                        @Override
                        public void onSpannableError(SpannableStringBuilder spannableString) {
                            newPassField.setError(spannableString);
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
                    errorCodePresenter.show();
                    newPassField.requestFocus();
                } else {
                    // The spinner is shown before the request; onResult and onError both hide it
                    // again.
                    progressBar.setVisibility(View.VISIBLE);
                    requestPasswordChange();
                }
            }
            break;
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
