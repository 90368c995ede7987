package base.app.core.shared.network;

import android.content.Context;

import app.model.Interest;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder-style client for the interest categories: set headers, params, listener and the request
 * label (getRequest), then call fetchTopInterests or fetchInterests. The listener may be left null.
 */
public class InterestApiClient {

    private HashMap<String, String> headers;
    private Map<String, String> params;
    private ListCallback listener;
    private String tag;
    private String parentId = "";

    /**
     * The context argument is not kept.
     */
    public InterestApiClient(Context context) {
    }

    public InterestApiClient setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Sent as the query string of the request.
     */
    public InterestApiClient setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public InterestApiClient setListener(ListCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the request label (such as "getInterest"); it is sent as the request tag, not as a
     * URL.
     */
    public InterestApiClient getRequest(String tag) {
        this.tag = tag;
        return this;
    }

    public InterestApiClient setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    /**
     * The top categories: id and name of each entry of result.
     */
    public void fetchTopInterests() {
        fetch(ApiUrls.getInterestParentsUrl(), false);
    }

    /**
     * The interests under parentId: the parents URL with the id and a slash appended (parent 3
     * gives ".../interest/parents/3/"). Each entry of result gives id, name, parent_interest and
     * image, a relative path that gets the base URL prepended.
     */
    public void fetchInterests() {
        fetch(ApiUrls.getInterestParentsAltUrl() + parentId + "/", true);
    }

    /**
     * A missing key in any entry drops the whole reply: neither callback is called.
     */
    private void fetch(String url, boolean children) {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addQueryParameter(params);
        builder.addHeaders(headers);
        builder.setTag(tag);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Interest> interests = new ArrayList<>();
                try {
                    JSONArray result = response.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        Interest interest = new Interest();
                        interest.setId(object.getInt("id"));
                        interest.setName(object.getString("name"));
                        if (children) {
                            interest.setParentInterest(object.getString("parent_interest"));
                            interest.setImage(ApiUrls.getBaseUrl() + object.getString("image"));
                        }
                        interests.add(interest);
                    }
                    if (listener != null) {
                        listener.onResult(interests);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                }
            }
        });
    }

    public interface ListCallback {
        void onResult(ArrayList<Interest> result);

        void onError(String error);
    }
}
