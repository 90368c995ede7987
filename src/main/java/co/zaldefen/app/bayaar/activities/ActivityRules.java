/*
 * Shows the end-user agreement fetched from the server, with its title and body rendered from
 * HTML. onCreate binds the views and the back button, then loadEula sends a GET to
 * ApiUrls.getEulaUrl(). The title and body from "result" are shown only when the reply's "message"
 * is "Ok". A non-Ok message, a parse failure and a request error all go through showLoadError,
 * which shows a short toast.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRules
        extends AppCompatActivity {
    ImageView backImage;
    TextView ruleText, titleText;

    private void loadEula() {


        // The "GetEula" tag names the request within AndroidNetworking, which lets it be cancelled
        // by that tag.
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(ApiUrls.getEulaUrl());
        request.setTag("GetEula");

        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {


            @Override
            public void onResponse(JSONObject json) {

                // If the message is not "Ok" or parsing fails, the views keep their layout text and
                // an error is shown.
                String title = "";
                String body = "";
                try {

                    String msg = json.getString("message");

                    if (msg.equals("Ok")) {

                        json = json.getJSONObject("result");


                        body = json.getString("body");
                        title = json.getString("title");

                    } else {
                        showLoadError();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                    return;
                }


                // The flag form of Html.fromHtml exists only from API 24 (N), so older devices
                // take the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ruleText.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
                    titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ruleText.setText(Html.fromHtml(body));
                    titleText.setText(Html.fromHtml(title));

                }
            }

            @Override
            public void onError(ANError anError) {
                // A request error is logged and shown, and the views keep their layout text.
                String logMessage = "onError:" + " " + anError.getErrorDetail();
                Log.e("ActivityRules", logMessage);
                showLoadError();
            }
        });


    }

    /**
     * Reuses the loginError string resource as the load-failure message.
     */
    private void showLoadError() {
        Toast.makeText(ActivityRules.this, getResources().getString(R.string.loginError), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rules);

        ruleText = findViewById(R.id.txtRule);
        titleText = findViewById(R.id.txtTitle);
        backImage = findViewById(R.id.imgBack);

        // The back image finishes whatever App.currentActivity refers to, rather than calling
        // finish() on this activity directly.
        backImage.setOnClickListener(v -> {
            App.currentActivity.finish();
        });
        // The request starts only after the text views are bound, because the response callback
        // writes into them.
        loadEula();
    }
}
