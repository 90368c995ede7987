/*
 * Starts a password reset. The user enters a phone number, the click handler validates it, and
 * requestReset posts it under the "email_or_phone" key. On success a snackbar appears, and 1.5
 * seconds later ActivityConfirmForgetPass opens with the number as its "phone" extra while this
 * screen finishes. Request errors show the generic 1000 message in a snackbar.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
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
import co.zaldefen.app.bayaar.utilities.KeyboardHelper;
import co.zaldefen.app.bayaar.utilities.Validator;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import app.ui.common.ErrorCodePresenter;
import app.ui.common.PresenterFactory;
import app.chat.packets.UserApiClient;

import java.util.HashMap;
import java.util.Map;

public class ActivityForget extends AppCompatActivity implements View.OnFocusChangeListener {

    EditText phoneField;
    Button forgetButton;
    ViewGroup forgetLayout;
    ProgressBar progressBar;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initViews();
        forgetButton.setOnClickListener(v -> {
            KeyboardHelper.hideKeyboard(ActivityForget.this);
            String phone = phoneField.getText().toString();
            // Checked in order: empty input gives code 1010, then input that
            // Validator.isValidPhone rejects gives 1001. Only input that passes both reaches
            // requestReset, even though the request key also names email.
            if (phone.equals("")) {
                ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityForget.this).errorCodePresenter();
                errorCodePresenter.setCode(1010);
                errorCodePresenter.setListener(new ForgetErrorHandler(ActivityForget.this));
                errorCodePresenter.show();
                phoneField.requestFocus();
            } else if (!Validator.isValidPhone(phone)) {
                ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityForget.this).errorCodePresenter();
                errorCodePresenter.setCode(1001);
                errorCodePresenter.setListener(new ForgetErrorNotifier(ActivityForget.this));
                errorCodePresenter.show();
                phoneField.requestFocus();
            } else {
                // The spinner is hidden here, and requestReset makes it visible once the request
                // has been started.
                progressBar.setVisibility(View.GONE);
                requestReset(phone);
            }
        });
        backImage.setOnClickListener(view -> finish());
    }

    private void initViews() {
        phoneField = findViewById(R.id.edtForgetPhone);
        forgetButton = findViewById(R.id.btnForget);
        forgetLayout = findViewById(R.id.forgetLayout);
        progressBar = findViewById(R.id.progressBar);
        backImage = findViewById(R.id.imgBack);

        phoneField.setOnFocusChangeListener(this);
    }

    private void requestReset(String phone) {
        UserApiClient.ResultCallback resultCallback = new UserApiClient.ResultCallback() {
            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public <T> void onResult(T result) {
                progressBar.setVisibility(View.GONE);
                SnackbarHelper.showSnackbar(forgetLayout, getResources().getString(R.string.forgetSuccess), 0);
                // The 1500 ms delay keeps the success snackbar on screen. The phone parameter
                // captured by the lambda becomes the next screen's "phone" extra.
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(ActivityForget.this, ActivityConfirmForgetPass.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                }, 1500);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityForget.this).errorCodePresenter();
                errorCodePresenter.setCode(1000);
                errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                    @Override
                    public void onSpannableError(SpannableStringBuilder spannableString) {

                    }

                    @Override
                    public void onError(String msg) {
                        SnackbarHelper.showSnackbar(forgetLayout, msg, 0);
                    }
                });
                errorCodePresenter.show();
            }
        };
        // No headers are set on this request; only the single form field is sent.
        Map<String, String> postPrams = new HashMap<>();
        postPrams.put("email_or_phone", phone);
        UserApiClient jsonApiTask = new UserApiClient(ActivityForget.this);
        jsonApiTask.setResultCallback(resultCallback);
        jsonApiTask.setParams(postPrams);
        jsonApiTask.setChunkSize(2);
        // The request is started with fetchMemberships, and the spinner is shown only after that
        // call returns; both callbacks hide it.
        jsonApiTask.fetchMemberships();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish after super makes back always close this screen.
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
}
