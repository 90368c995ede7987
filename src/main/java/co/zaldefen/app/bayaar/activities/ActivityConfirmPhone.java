/*
 * Confirms a phone number with a five-character code, using the auth token and user id passed in
 * the launching intent. onCreate starts a 120-second countdown that locks the resend button. When
 * the countdown ends the button scales back in and resend is allowed; each resend shrinks it and
 * restarts the lock. On confirm, verifyCode posts the code with a "Token " header, and any success
 * result leads to saveLoginAndOpenMain, which stores the credentials and opens the main screen.
 * Both the on-screen back image and the system back open the login screen and finish
 * App.previousActivity.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import app.ui.common.ErrorCodePresenter;
import app.ui.common.JsonErrorPresenter;
import app.ui.common.PresenterFactory;
import app.chat.packets.UserApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirmPhone extends AppCompatActivity implements View.OnClickListener {

    EditText codeField;
    Button confirmButton, resendButton;
    ProgressBar progressBar;
    /**
     * Defaults to -1 when the "USERID" extra is missing, and that value is then saved unchanged on
     * success.
     */
    int userId;
    String authToken;
    ViewGroup confirmLayout;
    TextView timerText;
    ImageView backImage;
    CountDownTimer countDownTimer;
    /**
     * True while a countdown runs; only onFinish clears it, and the resend click is ignored while
     * it is set.
     */
    boolean resendLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);
        authToken = getIntent().getStringExtra("AUTH");
        userId = getIntent().getIntExtra("USERID", -1);
        initViews();
        startCountdown();
    }

    private void initViews() {
        confirmButton = findViewById(R.id.btnConfirm);
        timerText = findViewById(R.id.txtConfirmTimer);
        TextView textView = findViewById(R.id.txtConfirmTitle);
        codeField = findViewById(R.id.edtConfirmCode);
        confirmLayout = findViewById(R.id.confirmLayout);
        resendButton = findViewById(R.id.btnConfirmCodeResend);
        backImage = findViewById(R.id.imgBack);
        progressBar = findViewById(R.id.progressBar);
        resendButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The success result is ignored, so a resend gives no confirmation beyond the restarted
     * countdown. The request carries the same "Token " header as verification and is started with
     * fetchTopics.
     */
    private void resendCode() {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public <T> void onResult(T result) {

            }

            @Override
            public void onError(String error) {
                // Unlike verifyCode, the error string is not parsed; every failure shows code
                // 1000, and the presenter's message goes to a snackbar through onError.
                ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmPhone.this).errorCodePresenter();
                errorCodePresenter.setCode(1000);
                errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                    @Override
                    public void onSpannableError(SpannableStringBuilder spannableString) {

                    }

                    @Override
                    public void onError(String msg) {
                        SnackbarHelper.showSnackbar(confirmLayout, msg, 0);
                    }
                });
                errorCodePresenter.show();
            }
        };
        HashMap<String, String> headerP = new HashMap<>();
        headerP.put(App.authHeader, "Token " + authToken);
        UserApiClient jsonApiTask = new UserApiClient(this);
        jsonApiTask.setResultCallback(resultCallback);
        jsonApiTask.setHeaders(headerP);
        jsonApiTask.setAuthToken("resendCode");
        jsonApiTask.fetchTopics();
    }

    private void startCountdown() {
        resendLocked = true;
        timerText.setVisibility(View.VISIBLE);
        // 120000 ms in total with a tick every 1000 ms, so the label counts down from about 119
        // seconds.
        countDownTimer = new CountDownTimer(1000 * 120, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining seconds shown with Arabic-Indic digits
                String number = millisUntilFinished / 1000 + "";
                // Ten replacement characters indexed by digit value. Subtracting 48, the code of
                // '0', from an ASCII digit gives its index. Example: 119000 ms left gives "119",
                // which is rebuilt from entries 1, 1 and 9.
                char[] persianNumbers = new char[]{'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669'};
                StringBuilder out = new StringBuilder();
                // Each character of the decimal seconds string is mapped in turn; any non-digit
                // would be copied unchanged.
                for (int i = 0; i < number.length(); i++) {
                    char ch;
                    if (Character.isDigit(number.charAt(i))) {
                        ch = persianNumbers[number.charAt(i) - 48];
                        out.append(ch);
                    } else {
                        out.append(number.charAt(i));
                    }
                }
                if (out.toString().length() == 1) {
                    number = out.toString() + "\u062b\u0627\u0646\u06cc\u0647";
                } else {
                    number = out.toString() + "\u062b\u0627\u0646\u06cc\u0647";
                }
                timerText.setText(number);
            }

            @Override
            public void onFinish() {
                // Unlocks resend and scales the button back to full size over 250 ms, undoing the
                // shrink done on click.
                resendLocked = false;
                timerText.setText("\u06f0\u06f0:\u06f0\u06f0");
                resendButton.animate().scaleY(1).scaleX(1).setDuration(250).start();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no further ticks try to update views after the activity is gone; the null
        // check covers a destroy before startCountdown ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back step the login screen is started explicitly, and
        // App.previousActivity is finished as well.
        startActivity(new Intent(ActivityConfirmPhone.this, ActivityLogin.class));
        App.previousActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm: {
                KeyboardHelper.hideKeyboard(ActivityConfirmPhone.this);
                String code = codeField.getText().toString();
                // Only an exact length of five passes; the characters themselves are not checked.
                // Example: "1234" or "123456" shows code 1012 on the code field.
                if (code.equals("") || code.length() != 5) {
                    ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmPhone.this).errorCodePresenter();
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
                    codeField.requestFocus();
                } else {
                    verifyCode(code);
                }
            }
            break;
            case R.id.btnConfirmCodeResend: {
                // While locked, taps do nothing. Otherwise the button shrinks to scale 0 over 250
                // ms, a new code is requested, and the lock restarts.
                if (!resendLocked) {
                    resendButton.animate().scaleY(0).scaleX(0).setDuration(250).start();
                    resendCode();
                    startCountdown();
                }
            }
            break;
            case R.id.imgBack:
                startActivity(new Intent(ActivityConfirmPhone.this, ActivityLogin.class));
                App.previousActivity.finish();
                break;
        }
    }

    /**
     * Posts the code as "verification_code" with the token header, starts the request with
     * fetchNotifications, then shows the spinner that both callbacks hide.
     */
    private void verifyCode(String code) {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public <T> void onResult(T result) {
                // The result body is not inspected; any success reply counts as verified and logs
                // the user in with the intent's token and id.
                progressBar.setVisibility(View.GONE);
                saveLoginAndOpenMain(authToken, userId);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(error));
                    // Only this exact message is treated as a wrong code and marked on the code
                    // field. Other JSON errors go to a snackbar. Non-JSON errors are caught and
                    // show a generic error.
                    if (jsonObject.has("message") && jsonObject.getString("message").equals("Authentication failed")) {
                        JsonErrorPresenter presenter = PresenterFactory.builder(ActivityConfirmPhone.this).jsonErrorPresenter();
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
                        ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityConfirmPhone.this).errorCodePresenter();
                        // Any other JSON error shows the generic code 1000, and its message is
                        // shown in a snackbar on confirmLayout.
                        errorCodePresenter.setCode(1000);
                        errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                            @Override
                            public void onSpannableError(SpannableStringBuilder spannableString) {
                            }

                            @Override
                            public void onError(String msg) {
                                SnackbarHelper.showSnackbar(confirmLayout, msg, 0);
                            }
                        });
                        errorCodePresenter.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackbarHelper.showSnackbar(confirmLayout, getResources().getString(R.string.loginError), 0);
                }
            }
        };
        Map<String, String> postPrams = new HashMap<>();
        postPrams.put("verification_code", code);
        HashMap<String, String> headerP = new HashMap<>();
        // The header value is the literal prefix "Token " plus the raw token, while
        // saveLoginAndOpenMain stores the raw token alone.
        headerP.put(App.authHeader, "Token " + authToken);
        UserApiClient jsonApiTask = new UserApiClient(this);
        jsonApiTask.setResultCallback(resultCallback);
        jsonApiTask.setHeaders(headerP);
        jsonApiTask.setParams(postPrams);
        jsonApiTask.fetchNotifications();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void saveLoginAndOpenMain(String token, int id) {
        // The token is saved as received, without the "Token " header prefix, together with the
        // user id, through App before the main screen starts.
        App.saveToken(token);
        App.saveUserId(id);
        startActivity(new Intent(ActivityConfirmPhone.this, ActivityMain.class));
        finish();
    }
}
