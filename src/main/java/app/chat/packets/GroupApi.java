/*
 * Sends privacy-group requests through the networking library's request builders and reports each
 * outcome through one GroupListener. Callers chain the setters for token, body, params, group id
 * and listener on one instance, then call a request method, which reads those fields at the moment
 * it builds its request. Responses arrive asynchronously in anonymous JSONObjectRequestListener
 * callbacks, which either parse the JSON into model lists or pass the response on; HTTP failures
 * go to onError with the server's error body. Every callback checks the listener for null, so an
 * instance without one still sends its request but drops the outcome.
 */
package app.chat.packets;

import android.content.Context;
import android.util.Log;

import app.model.Config;
import app.model.Group2;
import app.model.GroupPolicy;
import app.model.Profile;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent request helper like PlaceApi. onResult carries a String from deleteGroup, a JSONObject from
 * editGroup, List<GroupPolicy> from fetchGroups, List<Group2> from fetchGroupDetails and
 * List<Config> from fetchGroupInfo and fetchTrips.
 */
public class GroupApi {
    /**
     * Replaces every "{}" in the privacy-group URL in editGroup; it stays 0 if setGroupId is never
     * called.
     */
    private int groupId;
    /**
     * JSON payload for editGroup and fetchTrips; deleteGroup reads only its "group" key to build
     * the URL.
     */
    private JSONObject body;
    /**
     * Goes out as the User-Agent in the delete, edit and fetchTrips requests, and as the request
     * tag in the GET requests.
     */
    private String token;
    /**
     * Set by setParams, but every request passes this map to addHeaders, so its entries travel as
     * HTTP headers, not as query parameters.
     */
    private HashMap<String, String> params;
    /**
     * Passed to addQueryParameter in the GET requests and in sendDelete.
     */
    private Map<String, String> headers;
    /**
     * Receives every result and error; each callback checks it for null first.
     */
    private GroupListener listener;

    /**
     * The Context is not kept; the instance holds only what the setters store.
     */
    public GroupApi(Context context) {
    }

    /**
     * Appends the body's "group" value to the alternate privacy-groups URL; getString coerces a
     * number, so {"group":7} adds "7" to the end of that URL.
     */
    public void deleteGroup() {
        try {
            // A body without a "group" key throws here, before any request is built.
            String url = ApiUrls.getPrivacyGroupsAltUrl() + body.getString("group");
            sendDelete(url);
        } catch (JSONException e) {
            // On that failure nothing is sent and the listener receives neither onResult nor
            // onError.
            e.printStackTrace();
        }
    }

    /**
     * Shared by deleteGroup; it owns the DELETE request and its callbacks.
     */
    private void sendDelete(String url) {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(url);
        // The cast gives headers the static type Object, which picks the overload of addQueryParameter that takes
        // Object.
        builder.addQueryParameter((Object) headers);
        // The token travels as the User-Agent header of the DELETE request.
        builder.setUserAgent(token);
        // The params map becomes HTTP headers here, as in every other request of this class.
        builder.addHeaders(params);
        builder.setContentType("application/json");
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is turned into its string form, so delete callers get a String and
                // must not cast the result to JSONObject.
                if (listener != null) listener.onResult(String.valueOf(response));
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    // Only the error body reaches the listener; any detail the library adds is not
                    // passed on.
                    listener.onError(anError.getErrorBody());
                }
            }
        });
    }


    /**
     * PUTs the body to the privacy-group URL for one group, e.g. groupId 12 turns "{}" into "12",
     * and hands the raw response JSONObject to onResult.
     */
    public void editGroup() {
        String path = ApiUrls.getPrivacyGroupUrl();
        // String.replace swaps every "{}" in the template, not just the first.
        path = path.replace("{}", String.valueOf(groupId));
        Log.d("editGroup: ", "editGroup: " + path);

        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.put(path);
        // The whole body object is sent as the JSON request body.
        builder.addJSONObjectBody(body);
        builder.addHeaders(params);
        builder.setUserAgent(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onResponse: ", "onResponse: " + response);
                if (listener != null) listener.onResult(response);

            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                    // This log line runs only when a listener is set, because it sits inside the
                    // null check.
                    Log.d("onResponse: ", "onResponse: " + anError.getErrorBody());
                }
            }
        });
    }

    /**
     * GETs the group-policy list and maps each entry of "results" (plural, unlike the other
     * requests here) to a GroupPolicy.
     */
    public void fetchGroups() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getGroupPolicyUrl());
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onResponse: ", "onResponse: " + response);

                List<GroupPolicy> groups = new ArrayList<>();

                try {
                    // A missing or empty "results" array still delivers an empty list to the
                    // listener.
                    if (response.has("results")) {
                        if (!(response.getJSONArray("results").length() == 0)) {
                            JSONArray array = response.getJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                GroupPolicy groupPolicy = new GroupPolicy();
                                // Each entry must have integer "id", "group" and "policy" fields;
                                // one bad entry throws and abandons the whole list.
                                groupPolicy.setId(object.getInt("id"));
                                groupPolicy.setGroupId(object.getInt("group"));
                                groupPolicy.setPolicy(object.getInt("policy"));
                                groups.add(groupPolicy);
                            }
                        }
                    }
                    // The listener is called only after every entry parsed.
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    // A JSONException is only logged, so the listener receives neither onResult
                    // nor onError and the caller waits with no answer.
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                    Log.d("onResponse: ", "onResponse: " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * GETs the privacy groups with their members and builds one Group2 per entry of "result", each
     * holding a Profile list.
     */
    public void fetchGroupDetails() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getPrivacyGroupsListUrl());
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<Group2> groups = new ArrayList<>();

                try {
                    // A missing or empty "result" delivers an empty list, the same as in
                    // fetchGroups.
                    if (response.has("result")) {
                        if (!(response.getJSONArray("result").length() == 0)) {
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Group2 group = new Group2();
                                group.setName(object.getString("name"));
                                group.setId(object.getInt("id"));

                                // "groupmembers" must be present on every group, or the parse
                                // throws and no callback runs; an empty array gives a group with
                                // no profiles.
                                JSONArray members = object.getJSONArray("groupmembers");
                                ArrayList<Profile> profileList = new ArrayList<>();
                                for (int j = 0; j < members.length(); j++) {
                                    Profile profile = new Profile();
                                    // The member's "username" is stored in the profile's last name
                                    // and the "member" number in its rank.
                                    profile.setLastName(members.getJSONObject(j).getString("username"));
                                    profile.setRank(members.getJSONObject(j).getInt("member"));
                                    profileList.add(profile);
                                }

                                group.setMembers(profileList);
                                groups.add(group);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    // As in fetchGroups, a parse failure is only logged and the listener hears
                    // nothing.
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                    Log.d("onResponse: ", "onResponse: " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * GETs privacy settings and maps each "result" entry to a Config, with name as label, id as
     * level and description as tag.
     */
    public void fetchGroupInfo() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getPrivacyUrl());
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onResponse: ", "onResponse: " + response);
                try {
                    List<Config> groups = new ArrayList<>();
                    if (response.has("result")) {
                        if (!(response.getJSONArray("result").length() == 0)) {
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Config config = new Config();
                                config.setLabel(object.getString("name"));
                                config.setLevel(object.getInt("id"));
                                // "description" is required here, unlike in fetchTrips, which
                                // reads only name and id.
                                config.setTag(object.getString("description"));

                                groups.add(config);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    // A missing field stops parsing and only logs; no callback reaches the
                    // listener.
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                    Log.d("onResponse: ", "onResponse: " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained with the other setters before a request method.
     */
    public GroupApi setListener(GroupListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onResult is generic, so one listener receives a different runtime type per request and must
     * cast to the type the class comment lists for the request it made.
     */
    public interface GroupListener {
        <T> void onResult(T result);
        void onError(String error);
    }

    /**
     * The same value serves as User-Agent or request tag depending on the request method used.
     */
    public GroupApi setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Needed before deleteGroup, editGroup and fetchTrips, which all read the body.
     */
    public GroupApi setBody(JSONObject group) {
        this.body = group;
        return this;
    }

    /**
     * Replaces the map reference; later changes to the caller's map before a request runs are
     * still seen, because the map is not copied here.
     */
    public GroupApi setParams(HashMap<String, String> queries) {
        this.params = queries;
        return this;
    }

    public GroupApi setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * POSTs the body to the privacy-groups URL and maps each "result" entry to a Config holding
     * only label and level.
     */
    public void fetchTrips() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getPrivacyGroupsUrl());
        builder.addJSONObjectBody(body);
        builder.addHeaders(params);
        // The token goes out as the User-Agent, as in editGroup and sendDelete.
        builder.setUserAgent(this.token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onResponseDATA: ", "onResponseDATA: " + response);

                List<Config> groups = new ArrayList<>();
                try {
                    // An absent or empty "result" delivers an empty list.
                    if (response.has("result")) {
                        if (!(response.getJSONArray("result").length() == 0)) {
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Config config = new Config();
                                config.setLabel(object.getString("name"));
                                config.setLevel(object.getInt("id"));

                                groups.add(config);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    // A malformed entry only logs; the listener gets no callback.
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    listener.onError(anError.getErrorBody());
                    // Both logs run only inside the listener null check.
                    Log.d("onFail: ", "onFail: " + anError.getErrorBody());
                    Log.d("onFail: ", "onFail: " + anError.getErrorDetail());
                }
            }
        });
    }
}
