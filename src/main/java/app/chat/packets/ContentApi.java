package app.chat.packets;

import android.content.Context;

import app.model.ContentItem;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder-style client for one article: set the headers, tag, listener and content id, then call
 * fetch. The listener may be left null.
 */
public class ContentApi {

    private HashMap<String, String> headers;
    private String tag;
    private ContentListener listener;
    private int contentId;

    /**
     * The context argument is not kept.
     */
    public ContentApi(Context context) {
    }

    public ContentApi setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ContentApi setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ContentApi setListener(ContentListener listener) {
        this.listener = listener;
        return this;
    }

    public ContentApi setContentId(int contentId) {
        this.contentId = contentId;
        return this;
    }

    /**
     * GETs the content URL with the id appended (42 gives getContentUrl() + "42"). The reply's
     * result object (title, writer and the HTML content) becomes the ContentItem handed to
     * onSuccess with the reply's message. A reply without a result object reaches neither
     * callback.
     */
    public void fetch() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getContentUrl() + contentId);
        builder.addHeaders(headers);
        builder.setTag(tag);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    // The model's fields are the server keys title, writer and content.
                    ContentItem item = new Gson().fromJson(result.toString(), ContentItem.class);
                    if (listener != null) {
                        listener.onSuccess(item, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onFailure(anError.getErrorBody());
                }
            }
        });
    }

    /**
     * onSuccess carries a ContentItem and the reply's message ("" when it has none).
     */
    public interface ContentListener {
        <T> void onSuccess(T result, String message);

        void onFailure(String message);
    }
}
