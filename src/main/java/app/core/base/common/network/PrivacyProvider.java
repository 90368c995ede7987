package app.core.base.common.network;

import android.content.Context;

import app.core.base.common.model.GroupRule;
import app.core.base.common.model.PrivacyGroup;
import app.core.base.common.model.PrivacyRule;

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
 * Builder-style client for privacy groups and rules: set the callback, headers, tag and, where the
 * call needs them, body and id, then call one request method. The lists are read into the models
 * with Gson, whose fields carry the server keys. The callback may be left null.
 */
public class PrivacyProvider {

    private RequestCallback callback;
    private HashMap<String, String> headers;
    /**
     * A label such as "GetPRivacyGroup", sent as the request tag or User-Agent.
     */
    private String tag;
    private JSONObject body;
    /**
     * The group id; only updateGroup puts it in the URL.
     */
    private int id;

    /**
     * The context argument is not kept.
     */
    public PrivacyProvider(Context context) {
    }

    public PrivacyProvider setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public PrivacyProvider setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PrivacyProvider setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public PrivacyProvider setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public PrivacyProvider setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * The user's groups as ArrayList<PrivacyGroup>. Each entry of result gives name, id and
     * groupmembers [{username, member}]; the members become the group's users, member being the
     * user id.
     */
    public void getPrivacyGroups() {
        get(ApiUrls.getPrivacyGroupsListUrl(), new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<PrivacyGroup> groups = new ArrayList<>();
                Gson gson = new Gson();
                try {
                    JSONArray array = response.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        JSONArray groupMembers = object.getJSONArray("groupmembers");
                        JSONArray members = new JSONArray();
                        for (int j = 0; j < groupMembers.length(); j++) {
                            JSONObject member = new JSONObject();
                            member.put("id", groupMembers.getJSONObject(j).getInt("member"));
                            member.put("username", groupMembers.getJSONObject(j).getString("username"));
                            members.put(member);
                        }
                        JSONObject group = new JSONObject();
                        group.put("id", object.getInt("id"));
                        group.put("name", object.getString("name"));
                        group.put("members", members);
                        groups.add(gson.fromJson(group.toString(), PrivacyGroup.class));
                    }
                    if (callback != null) {
                        callback.onSuccess(groups);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every rule as ArrayList<PrivacyRule> (id, name of each entry of result), all disabled.
     */
    public void getPrivacyRules() {
        getList(ApiUrls.getPrivacyUrl(), "result", PrivacyRule.class);
    }

    /**
     * Every group's rules as ArrayList<GroupRule> (group, policy of each entry of results, plural);
     * the caller picks the entries of its group.
     */
    public void getGroupRules() {
        getList(ApiUrls.getGroupPolicyUrl(), "results", GroupRule.class);
    }

    /**
     * POSTs body ({group: {name, owner}, groupmembers: []}). The result entries ({name, id}) go on
     * as ArrayList<PrivacyRule>; the last one is the new group.
     */
    public void createGroup() {
        send(com.androidnetworking.AndroidNetworking.post(ApiUrls.getPrivacyGroupsUrl()), new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<PrivacyRule> groups = toList(response.getJSONArray("result"), PrivacyRule.class);
                    if (callback != null) {
                        callback.onSuccess(groups);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * PUTs body (name, and add_users / rm_users / add_privacies / rm_privacies) to the group URL
     * with id in place of {}. The reply goes on as its String form.
     */
    public void updateGroup() {
        String url = ApiUrls.getPrivacyGroupUrl().replace("{}", String.valueOf(id));
        send(com.androidnetworking.AndroidNetworking.put(url), new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(String.valueOf(response));
                }
            }
        });
    }

    /**
     * A reply without the array key reaches neither callback.
     */
    private <T> void getList(String url, String key, Class<T> type) {
        get(url, new Reply() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<T> list = toList(response.getJSONArray(key), type);
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A GET with the headers and the tag.
     */
    private void get(String url, Reply reply) {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addHeaders(headers);
        builder.setTag(tag);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(reply);
    }

    /**
     * Sends body as JSON with the headers, the tag going as the User-Agent.
     */
    private void send(ANRequest.PostRequestBuilder builder, Reply reply) {
        builder.addJSONObjectBody(body);
        builder.addHeaders(headers);
        builder.setContentType("application/json");
        builder.setUserAgent(tag);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(reply);
    }

    private static <T> ArrayList<T> toList(JSONArray array, Class<T> type) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            list.add(gson.fromJson(array.getJSONObject(i).toString(), type));
        }
        return list;
    }

    /**
     * An error passes the error body to the callback.
     */
    private abstract class Reply implements com.androidnetworking.interfaces.JSONObjectRequestListener {
        @Override
        public void onError(com.androidnetworking.error.ANError anError) {
            if (callback != null) {
                callback.onError(anError.getErrorBody());
            }
        }
    }

    /**
     * onSuccess gets ArrayList<PrivacyGroup>, ArrayList<PrivacyRule> or ArrayList<GroupRule> from
     * the list calls and createGroup, and the reply's String form from updateGroup; onError gets
     * the error body.
     */
    public interface RequestCallback {
        <T> void onSuccess(T response);

        void onError(String response);
    }
}
