/*
 * Turns a numeric error code into a localized message and hands it to a listener as plain text and
 * as styled text. Callers chain setListener and setCode, then call show. show reads the code,
 * looks up a string resource and delivers the result; any code it does not recognise gets the
 * general error message.
 */
package app.ui.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

public class ErrorCodePresenter {
    /**
     * Stays 0 if setCode is never called, and 0 matches no check, so show then reports the general
     * error.
     */
    int code;
    Context context;

    public interface ErrorCodeCallback {
        void onError(String message);
        void onSpannableError(SpannableStringBuilder s);
    }

    private ErrorCodeCallback listener;

    public ErrorCodePresenter(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained. A later call replaces the earlier listener.
     */
    public ErrorCodePresenter setListener(ErrorCodeCallback listener) {
        this.listener = listener;
        return this;
    }

    public ErrorCodePresenter setCode(int code) {
        this.code = code;
        return this;
    }

    public void show() {
        // Fallback message. It stays when no check below matches, for example for codes 0 or 1000.
        String error = context.getResources().getString(R.string.generalError);
        // The checks are separate ifs, not else-ifs, so every one is evaluated and the last
        // matching assignment wins. For example, code 1024 passes every test but one and ends as
        // the zeroBudget text.
        if (code == 1006)
            error = context.getResources().getString(R.string.wrongLoginData);
        if (code == 1004)
            error = context.getResources().getString(R.string.wrongPassword);
        if (code == 1005)
            error = context.getResources().getString(R.string.errorReLogin);
        if (code == 1004)
            error = context.getResources().getString(R.string.wrongPassword);
        if (code == 1001)
            error = context.getResources().getString(R.string.wrongPhone);
        if (code == 1002)
            error = context.getResources().getString(R.string.wrongInternationalCode);
        if (code == 1007)
            error = context.getResources().getString(R.string.shortPassword);
        if (code == 1008)
            error = context.getResources().getString(R.string.acceptRuleCheck);
        if (code == 1009)
            error = context.getResources().getString(R.string.emptyName);
        // Codes 1017 and 1019 both give the emptyNickname text.
        if (code == 1017)
            error = context.getResources().getString(R.string.emptyNickname);
        if (code == 1019)
            error = context.getResources().getString(R.string.emptyNickname);
        if (code == 1003)
            error = context.getResources().getString(R.string.wrongEmail);
        if (code == 1011)
            error = context.getResources().getString(R.string.wrongChangePass);
        if (code == 1018)
            error = context.getResources().getString(R.string.emptyAboutMe);
        if (code == 1012)
            error = context.getResources().getString(R.string.confirmCode);
        if (code == 1010)
            error = context.getResources().getString(R.string.enterPhoneToReset);
        if (code == 1012)
            error = context.getResources().getString(R.string.confirmCode);
        if (code == 1013)
            error = context.getResources().getString(R.string.wrongConfirmCode);
        if (code == 1014)
            error = context.getResources().getString(R.string.emptyOldPass);
        // The codes are not in numeric order, so scan the whole chain before you add or change a
        // mapping.
        if (code == 1015)
            error = context.getResources().getString(R.string.StorageWarning);
        if (code == 1016)
            error = context.getResources().getString(R.string.upload_error);
        if (code == 1020)
            error = context.getResources().getString(R.string.emptyDestination);
        if (code == 1021)
            error = context.getResources().getString(R.string.emptyStartDate);
        if (code == 1022)
            error = context.getResources().getString(R.string.emptyEndDate);
        if (code == 1023)
            error = context.getResources().getString(R.string.emptyTripTitle);
        if (code == 1024)
            error = context.getResources().getString(R.string.zeroBudget);
        if (code == 1025)
            error = context.getResources().getString(R.string.emptyTripType);

        // With no listener, show still reads the resources but delivers nothing.
        if (listener != null) {
            listener.onError(error);
            // Both callbacks get the same text: the plain form first, then the styled form.
            listener.onSpannableError(toSpannable(error));
        }
    }

    /**
     * Wraps the text in a span that uses the app's default typeface.
     */
    private SpannableStringBuilder toSpannable(CharSequence text) {
        SpannableStringBuilder issueText = new SpannableStringBuilder(text);
        // The span covers the whole text, from 0 to its length. SPAN_EXCLUSIVE_INCLUSIVE makes
        // text inserted at the end take the typeface, but not text inserted at the start.
        issueText.setSpan(new StyledTypefaceSpan("", App.defaultTypeface), 0, issueText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return issueText;
    }
}
