/*
 * Reads a server error body, picks a localized message and a numeric code for it, and reports both
 * to a listener. show first tries to parse the body as a JSON object and checks known keys. If
 * parsing fails, it compares the raw body against fixed strings. The code from setCode matters
 * only for an "Invalid token" body that is not JSON. Unmatched bodies give the general error with
 * code 1000.
 */
package app.ui.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonErrorPresenter {
    /**
     * Must be set before show. Both the JSON parse and the string comparisons in the catch block
     * read it.
     */
    String body;
    int code;
    Context context;

    public interface JsonErrorCallback {
        void onError(String message, int fullCode);
        void onSpannableError(SpannableStringBuilder s, int fullCode);
    }

    private JsonErrorCallback listener;

    public JsonErrorPresenter(Context context) {
        this.context = context;
    }

    public JsonErrorPresenter setListener(JsonErrorCallback listener) {
        this.listener = listener;
        return this;
    }

    public JsonErrorPresenter setCode(int code) {
        this.code = code;
        return this;
    }

    public JsonErrorPresenter setBody(String body) {
        this.body = body;
        return this;
    }

    public void show() {
        String error = context.getResources().getString(R.string.generalError);
        // Reported together with the general error when nothing matches.
        int fullCode = 1000;
        try {
            JSONObject json = new JSONObject(body);
            // Both keys are checked. If a body has both and the first non_field_errors entry is
            // "Incorrect password.", the later check wins and the result is wrongPassword with
            // 1004.
            if (json.has("email_or_phone")) {
                error = context.getResources().getString(R.string.wrongLoginData);
                fullCode = 1003;
            }
            if(json.has("non_field_errors")) {
                JSONArray errors = json.getJSONArray("non_field_errors");
                if(errors.length() > 0) {
                    // Only the first array entry is compared, with an exact, case-sensitive match.
                    String msg = errors.getString(0);
                    if(msg.equals("Incorrect password.")) {
                        error = context.getResources().getString(R.string.wrongPassword);
                        fullCode = 1004;
                    }
                }
            }

        } catch (JSONException ex) {
            // Reached only when the body is not a JSON object, such as a plain-text reply.
            if (body.equals("Invalid token")) {
                error = context.getResources().getString(R.string.errorReLogin);
                fullCode = 1005;
            }

            // Runs after the check above. With code 1013, an "Invalid token" body ends as
            // wrongConfirmCode with 1013 instead of errorReLogin with 1005.
            if (body.equals("Invalid token") && code == 1013) {
                error = context.getResources().getString(R.string.wrongConfirmCode);
                fullCode = 1013;
            }

            if (body.equals("WRONG_EMAIL")) {
                error = context.getResources().getString(R.string.wrongLoginData);
                fullCode = 1003;
            }

            if (body.equals("Authentication failed")) {
                error = context.getResources().getString(R.string.wrongConfirmCode);
                fullCode = 1013;
            }
            // The stack trace is printed for every non-JSON body, including bodies that matched.
            ex.printStackTrace();
        }

        if (listener != null) {
            // Both callbacks get the same full code.
            listener.onError(error, fullCode);
            listener.onSpannableError(toSpannable(error), fullCode);
        }
    }

    /**
     * Wraps the text in a span that uses the app's default typeface.
     */
    public SpannableStringBuilder toSpannable(CharSequence text) {
        // Public here, unlike the other presenter, so callers can style their own text the same
        // way.
        SpannableStringBuilder issueText = new SpannableStringBuilder(text);
        issueText.setSpan(new StyledTypefaceSpan("", App.defaultTypeface), 0, issueText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return issueText;
    }
}
