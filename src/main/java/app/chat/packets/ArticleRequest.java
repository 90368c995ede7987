/*
 * Loads article listings and single article details with AndroidNetworking and turns the JSON into
 * Contact objects for an ArticleCallback. A caller sets the headers, token and callback, plus
 * either a page or an article id. It then calls fetchPage for a paged listing or fetchDetail for
 * one item. fetchPage passes the server's next-page URL along with the list so the caller can ask
 * for more, and fetchDetail passes null in that slot.
 */
package app.chat.packets;

import android.content.Context;

import app.model.Contact;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRequest {

    /**
     * Starts empty, so fetchPage asks for the first page by default. The value is put into the URL
     * exactly as given.
     */
    private String page = "";
    private Map<String, String> params;
    private HashMap<String, String> headers;
    private ArticleCallback callback;
    /**
     * Used as the request tag on both fetch calls.
     */
    private String token;
    private int articleId;

    public ArticleRequest(Context context) {

    }

    public ArticleRequest setPage(String page) {
        this.page = page;
        return this;
    }

    public ArticleRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public ArticleRequest setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ArticleRequest setCallback(ArticleCallback callback) {
        this.callback = callback;
        return this;
    }

    public ArticleRequest setArticleId(int article) {
        this.articleId = article;
        return this;
    }
    /**
     * Requests one page of the listing. The callback's T is then an ArrayList<Contact>.
     */
    public void fetchPage() {
        // An empty page asks for the first page with no query string; "3" gives getContentAltUrl() +
        // "?page=3". page must not be null.
        String url = page.equals("") ? ApiUrls.getContentAltUrl() : ApiUrls.getContentAltUrl() + "?page=" + page;
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addQueryParameter(this.params);
        builder.addHeaders(this.headers);
        builder.setTag(this.token);
        builder.setPriority(Priority.MEDIUM);
        ANRequest anRequest = builder.build();
        anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                // Parse errors never reach onError here. The callback still gets the items parsed
                // before the failure, so if the third result lacks "rate", the list holds the
                // first two.
                ArrayList<Contact> items = new ArrayList<>();
                String nextPageUrl = null;
                try {
                    // On the last page a JSON null "next" becomes Java null. A missing "next" key
                    // throws before any item is read, which yields an empty list and a null URL.
                    nextPageUrl = response.get("next") == JSONObject.NULL ? null : response.getString("next");
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject itemObject = results.getJSONObject(i);
                        Contact item = new Contact();
                        item.setId(itemObject.getInt("id"));
                        item.setTitle(itemObject.getString("title"));
                        item.setImage(itemObject.getString("image"));
                        item.setRate(itemObject.getDouble("rate"));
                        item.setCategory(itemObject.getString("category"));
                        item.setWriter(itemObject.getString("writer"));
                        item.setVoterCount(itemObject.getLong("voter_count"));
                        item.setCreatedAt(itemObject.getString("created_at"));
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line is reached both on success and after a parse error.
                if (callback != null) callback.onResponse(items, nextPageUrl);
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                // Network and HTTP failures pass the server's error body.
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    public void fetchDetail() {
        // The id is appended directly, so 42 gives getContentUrl() + "42"; an unset id sends 0.
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getContentUrl() + articleId);
        builder.addHeaders(this.headers);
        builder.setTag(this.token);
        builder.setPriority(Priority.MEDIUM);
        ANRequest anRequest = builder.build();
        anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // If any detail field is missing, onError is called with the parse message.
                try {
                    JSONObject detail = response.getJSONObject("result");
                    Contact item = new Contact();
                    item.setId(detail.getInt("id"));
                    item.setTitle(detail.getString("title"));
                    item.setImage(detail.getString("image"));
                    item.setRate(detail.getDouble("rate"));
                    item.setCategory(detail.getString("category"));
                    item.setContent(detail.getString("content"));
                    item.setWriter(detail.getString("writer"));
                    item.setVoterCount(detail.getLong("voter_count"));
                    item.setCreatedAt(detail.getString("created_at"));
                    // Detail responses also fill "content", which fetchPage does not read for list
                    // items.
                    if (callback != null) callback.onResponse(item, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    /**
     * The second onResponse argument carries the next-page URL from fetchPage and null from
     * fetchDetail. T is a list of Contact or a single Contact respectively.
     */
    public interface ArticleCallback {
        <T> void onResponse(T result, String status);

        void onError(String error);
    }
}
