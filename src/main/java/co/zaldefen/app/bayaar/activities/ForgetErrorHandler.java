/*
 * Receives ErrorCodePresenter's callbacks for ActivityForget and shows plain messages in a
 * snackbar on the screen's forgetLayout, while spannable errors do nothing here.
 */
package co.zaldefen.app.bayaar.activities;

import android.text.SpannableStringBuilder;

import co.zaldefen.app.bayaar.views.SnackbarHelper;

import app.ui.common.ErrorCodePresenter;

/**
 * Shows ActivityForget's message for an empty phone field in a snackbar.
 */
public class ForgetErrorHandler implements ErrorCodePresenter.ErrorCodeCallback {

    private final ActivityForget activity;

    public ForgetErrorHandler(ActivityForget activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        SnackbarHelper.showSnackbar(activity.forgetLayout, message, 0);
    }

    /**
     * Left empty because ForgetErrorNotifier is the callback that puts the spannable message on
     * the phone field.
     */
    @Override
    public void onSpannableError(SpannableStringBuilder s) {
    }
}
