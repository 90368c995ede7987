/*
 * Shows a single content item. onCreate inflates the layout and binds the views, then reads an
 * integer id from the intent extras and asks ContentApi for that item. When the request succeeds,
 * the title and writer views are filled, and the body is wrapped by buildPageHtml and loaded into
 * the WebView. A failure shows a toast. initViews has to run before loadContent, because the
 * success callback writes straight into the bound views.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import app.chat.packets.ContentApi;
import app.model.ContentItem;

import java.util.HashMap;

public class ActivityShowContent extends AppCompatActivity {

    TextView titleView;
    TextView writerView;
    ImageView backButton;
    WebView contentWebView;

    /**
     * Starts as an empty item and is replaced by the object the success callback receives.
     */
    ContentItem content = new ContentItem();

    /**
     * Puts a style block in front of the content that loads a font from the app assets and
     * justifies the text. It adds an opening right-to-left body tag only when the content has
     * none, and a closing tag only when none is found. For example, "<p>hi</p>" gets both tags,
     * while "<BODY>x</BODY>" gets neither, because both checks are case-insensitive. The argument
     * must not be null, since toLowerCase is called on it.
     */
    public static String buildPageHtml(String pageContent) {

        // The opening check looks for the literal "<body>", so a body tag that has attributes does
        // not count as present. The closing check only looks for the "</body" prefix, so "</body
        // >" does count.
        boolean needsBodyOpen = !pageContent.toLowerCase().contains("<body>");
        boolean needsBodyClose = !pageContent.toLowerCase().contains("</body");

        return "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: Persian;" +
                "src: url(\"file:///android_asset/iran_ultra_light.ttf\")}" +
                "body {" +
                "font-family: 'Persian';" +
                "font-size: light;" +
                "text-align: justify;" +
                "}b{" +
                "font-size: normal}" +
                "</style>" +
                (needsBodyOpen ? "<body dir=\'rtl\'>" : "") +
                pageContent +
                (needsBodyClose ? "</body>" : "");
    }

    private void loadContent(int contentId) {

        ContentApi.ContentListener callback = new ContentApi.ContentListener() {
            @Override
            public <T> void onSuccess(T result, String message) {

                // The cast expects ContentApi to deliver a ContentItem as the result for this
                // request.
                content = (ContentItem) result;

                titleView.setText(content.getTitle());
                writerView.setText(content.getWriter());

                String text = "<html><head>"
                        + "<style type='text/css'>"
                        + "@font-face {font-family: mainfont;"
                        + "src: url('file:///android_asset/font/iran_ultra_light.ttf')}"
                        + "body { font-family: mainfont; font-size: medium; text-align: justify;}"
                        + "</style></head>"
                        + "<body>"
                        + content.getBody()
                        + "</body >"
                        + "</html >";

                contentWebView.loadDataWithBaseURL("file:///android_asset/",
                        buildPageHtml(content.getBody()), "text/html", "UTF-8", "");
            }

            @Override
            public void onFailure(String message) {
                // Shows a fixed string resource and ignores the message passed in.
                Toast.makeText(ActivityShowContent.this, getResources().getString(R.string.loginError), Toast.LENGTH_LONG).show();
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        // The stored token goes in the header, so the request carries the current user's session.
        headers.put(App.TOKEN_HEADER, App.getToken());

        ContentApi serviceClient = new ContentApi(this);

        serviceClient.setListener(callback);
        serviceClient.setHeaders(headers);
        serviceClient.setTag("getContent");
        serviceClient.setContentId(contentId);

        serviceClient.fetch();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.txtContentTitle);
        writerView = (TextView) findViewById(R.id.txtWriter);
        backButton = (ImageView) findViewById(R.id.imgBack);
        contentWebView = (WebView) findViewById(R.id.webview);

        backButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_content);
        initViews();

        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is requested and the views keep their layout contents. getInt
        // gives 0 when the key is missing.
        if (bundle != null) {
            int contentId = bundle.getInt("INTENT_DATA");
            loadContent(contentId);
        }
    }
}
