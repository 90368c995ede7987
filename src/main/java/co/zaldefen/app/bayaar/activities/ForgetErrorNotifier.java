package co.zaldefen.app.bayaar.activities;

import android.text.SpannableStringBuilder;

import app.ui.common.ErrorCodePresenter;

/**
 * Marks ActivityForget's phone field with the invalid-phone message, as the login screen does.
 */
public class ForgetErrorNotifier implements ErrorCodePresenter.ErrorCodeCallback {

    private final ActivityForget activity;

    public ForgetErrorNotifier(ActivityForget activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onSpannableError(SpannableStringBuilder s) {
        activity.phoneField.setError(s);
    }
}
