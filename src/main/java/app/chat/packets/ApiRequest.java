package app.chat.packets;

import android.content.Context;
import android.util.Log;

import app.model.Profile;
import app.model.Session;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder-style client for friends and phone contacts: set the callback, headers, body and
 * endpoint label, then call one send method. Fields keep their values across calls on the same
 * instance. Both callback kinds may be set; each outcome goes to whichever is not null.
 */
public class ApiRequest {

    /**
     * Both header maps are sent as request headers; the contacts screen sets map, the friends
     * screen sets headers.
     */
    private HashMap<String, String> map;
    private HashMap<String, String> headers;
    /**
     * Form fields of the multipart request (sendNoProgress).
     */
    private HashMap<String, String> params;
    private JSONObject body;
    private JSONArray bodyArray;
    /**
     * A label such as "getFriends": sent as the User-Agent and handed back to Callback.onSuccess.
     */
    private String endpoint;
    /**
     * The page number for sendList and sendPage; "" asks for the first page.
     */
    private String query = "";
    private Callback callback;
    private ResponseCallback responseCallback;

    /**
     * The context argument is not kept.
     */
    public ApiRequest(Context context) {
    }

    public ApiRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest setCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
        return this;
    }

    public ApiRequest setMap(HashMap<String, String> map) {
        this.map = map;
        return this;
    }

    public ApiRequest setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ApiRequest setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public ApiRequest setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public ApiRequest setBodyArray(JSONArray bodyArray) {
        this.bodyArray = bodyArray;
        return this;
    }

    public ApiRequest setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ApiRequest setQuery(String query) {
        this.query = query;
        return this;
    }

    /**
     * POSTs body ({user}) to the friend requests URL: a request to that user, or the acceptance of
     * the request that user sent. The reply goes on as its String form.
     */
    public void send() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getFriendRequestsUrl());
        builder.addJSONObjectBody(body);
        sendJson(builder);
    }

    /**
     * Invites phone numbers to the app: params (phones) go as multipart form fields, with no
     * progress listener.
     */
    public void sendNoProgress() {
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(ApiUrls.getInviteUrl());
        builder.addMultipartParameter(params);
        builder.addHeaders(map);
        builder.addHeaders(headers);
        builder.setTag(endpoint);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(replyAsText());
    }

    /**
     * POSTs bodyArray (the phone contacts, [{name, phone}]) to the contacts lookup URL and logs the
     * upload progress as a whole percent. The reply goes on as its String form; its result lists
     * the registered users ({phone, id_user}).
     */
    public void sendWithProgress() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getContactLookupUrl());
        builder.addJSONArrayBody(bodyArray);
        ANRequest request = jsonRequest(builder, Priority.HIGH);
        request.setUploadProgressListener((bytesUploaded, totalBytes) -> {
            int progress = (int) (100 * bytesUploaded / totalBytes);
            Log.d("sendWithProgress: ", "onProgress: " + progress);
        });
        request.getAsJSONObject(replyAsText());
    }

    /**
     * One page of friends: ArrayList<Profile> and the reply's next URL ("null" on the last page).
     */
    public void sendList() {
        getList(ApiUrls.getFriendshipUrl(), false);
    }

    /**
     * One page of friend requests: ArrayList<Session> and the reply's next URL ("null" on the last
     * page).
     */
    public void sendPage() {
        getList(ApiUrls.getFriendRequestsUrl(), true);
    }

    /**
     * POSTs body ({username} or {name}) to the search URL. The result entries go on as
     * ArrayList<Profile> with a null cursor; a reply without result reaches neither callback.
     */
    public void sendSearch() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getFriendSearchUrl());
        builder.addJSONObjectBody(body);
        jsonRequest(builder, Priority.MEDIUM).getAsJSONObject(new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    deliver(toProfiles(response.getJSONArray("result")), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rejects or withdraws the request of body's "user": DELETE on the friend request URL with
     * that id in place of {}. Without a "user" string in body only the stack trace is printed and
     * no request is sent.
     */
    public void sendRemove() {
        try {
            String url = ApiUrls.getFriendRequestUrl().replace("{}", body.getString("user"));
            ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(url);
            builder.addJSONObjectBody(body);
            sendJson(builder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the friendship with body's "user": DELETE on the friendship URL with body. The reply
     * goes on as its String form (message "Success!" on success).
     */
    public void sendDelete() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(ApiUrls.getFriendshipAltUrl());
        builder.addJSONObjectBody(body);
        sendJson(builder);
    }

    private void sendJson(ANRequest.PostRequestBuilder builder) {
        jsonRequest(builder, Priority.MEDIUM).getAsJSONObject(replyAsText());
    }

    /**
     * Both header maps, a JSON content type and the endpoint label as the User-Agent.
     */
    private ANRequest jsonRequest(ANRequest.PostRequestBuilder builder, Priority priority) {
        builder.addHeaders(map);
        builder.addHeaders(headers);
        builder.setContentType("application/json");
        builder.setUserAgent(endpoint);
        builder.setPriority(priority);
        return builder.build();
    }

    /**
     * The reply goes on as its String form.
     */
    private Reply replyAsText() {
        return new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                deliver(String.valueOf(response), null);
            }
        };
    }

    /**
     * GETs one page of a paged list ({next, results}); query "2" appends "?page=2". The list goes
     * on with next as the cursor, which is the text "null" when next is JSON null. A reply without
     * next or results, or an entry with a missing key, reaches neither callback.
     */
    private void getList(String url, boolean requests) {
        if (!query.equals("")) {
            url = url + "?page=" + query;
        }
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addHeaders(map);
        builder.addHeaders(headers);
        builder.setTag(endpoint);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String next = response.getString("next");
                    JSONArray results = response.getJSONArray("results");
                    if (requests) {
                        deliver(toSessions(results), next);
                    } else {
                        deliver(toProfiles(results), next);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each entry gives id, fullname, username and profile_image, a relative path that gets the
     * base URL prepended.
     */
    private ArrayList<Profile> toProfiles(JSONArray array) throws JSONException {
        ArrayList<Profile> profiles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Profile profile = new Profile();
            profile.setRank(object.getInt("id"));
            profile.setFirstName(object.getString("fullname"));
            profile.setLastName(object.getString("username"));
            profile.setState(ApiUrls.getBaseUrl() + object.getString("profile_image"));
            profiles.add(profile);
        }
        return profiles;
    }

    /**
     * Each entry carries the model's keys (user, fullname, username, profile_image, active);
     * profile_image is relative and gets the base URL prepended before Gson reads the entry.
     */
    private ArrayList<Session> toSessions(JSONArray array) throws JSONException {
        ArrayList<Session> sessions = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            object.put("profile_image", ApiUrls.getBaseUrl() + object.getString("profile_image"));
            sessions.add(gson.fromJson(object.toString(), Session.class));
        }
        return sessions;
    }

    private <T> void deliver(T data, String cursor) {
        if (callback != null) {
            callback.onSuccess(data, endpoint);
        }
        if (responseCallback != null) {
            responseCallback.onSuccess(data, cursor);
        }
    }

    private void fail(String error) {
        if (callback != null) {
            callback.onFail(error);
        }
        if (responseCallback != null) {
            responseCallback.onError(error);
        }
    }

    /**
     * An error passes the error body on to fail.
     */
    private abstract class Reply implements com.androidnetworking.interfaces.JSONObjectRequestListener {
        @Override
        public void onError(com.androidnetworking.error.ANError anError) {
            fail(anError.getErrorBody());
        }
    }

    /**
     * Used by the contacts screen. onSuccess gets the reply and the endpoint label; onFail gets
     * the error body.
     */
    public interface Callback {
        <T> void onSuccess(T data, String endPoint);

        void onFail(String data);
    }

    /**
     * Used by the friends screen. onSuccess gets ArrayList<Profile> (sendList, sendSearch),
     * ArrayList<Session> (sendPage) or the reply's String form (the others), and the next-page
     * cursor (null when the call has none); onError gets the error body.
     */
    public interface ResponseCallback {
        <T> void onSuccess(T message, String cursor);

        void onError(String errorMsg);
    }
}
