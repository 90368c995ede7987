package app.chat.packets;

import android.content.Context;
import android.util.Log;

import app.model.Config;
import app.model.Group2;
import app.model.GroupPolicy;
import app.model.Profile;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import f.a.b.a_2;
import f.a.b.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent request helper like PlaceApi. onResult carries a String from joinGroup, a JSONObject from
 * editGroup, List<GroupPolicy> from fetchGroups, List<Group2> from fetchGroupDetails and
 * List<Config> from fetchGroupInfo and fetchTrips.
 */
public class GroupApi {
    private int groupId;
    private JSONObject body;
    private String token;
    private HashMap<String, String> params;
    private Map<String, String> headers;
    private GroupListener listener;

    /**
     * The context argument is not kept.
     */
    public GroupApi(Context context) {
    }

    /**
     * body must be set and hold a "group" key, whose string value is appended straight to the URL.
     * Without that key the JSONException is only printed: no request is sent and the listener is
     * never called.
     */
    public void joinGroup() {
        try {
            String url = ApiUrls.getPrivacyGroupsAltUrl() + body.getString("group");
            postJson(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postJson(String url) {
        a_2.o builder = f.a.a_2.a(url);
        // The cast gives headers the static type Object, which picks the overload of a that takes
        // Object.
        builder.a((Object) headers);
        builder.b(token);
        builder.a(params);
        builder.a("application/json");
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
                // The response is delivered as its String form, not as a JSONObject.
                if (listener != null) listener.onResult(String.valueOf(response));
            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    listener.onError(anError.a());
                }
            }
        });
    }


    /**
     * groupId is an int that defaults to 0, so without setGroupId the URL carries "0".
     */
    public void editGroup() {
        String path = ApiUrls.getPrivacyGroupUrl();
        path = path.replace("{}", String.valueOf(groupId));
        Log.d("editGroup: ", "editGroup: " + path);

        a_2.o builder = f.a.a_2.e(path);
        builder.a(body);
        builder.a(params);
        builder.b(token);
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
                Log.d("onResponse: ", "onResponse: " + response);
                if (listener != null) listener.onResult(response);

            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    // Logging happens only inside the null check, so with no listener an error
                    // leaves no log line.
                    listener.onError(anError.a());
                    Log.d("onResponse: ", "onResponse: " + anError.a());
                }
            }
        });
    }

    /**
     * Reads "results" (plural). A missing key or an empty array still delivers an empty list.
     */
    public void fetchGroups() {
        a_2.l_2 builder = f.a.a_2.b(ApiUrls.getGroupPolicyUrl());
        builder.b(headers);
        builder.a(params);
        builder.b(token);
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
                Log.d("onResponse: ", "onResponse: " + response);

                List<GroupPolicy> groups = new ArrayList<>();

                try {
                    if (response.has("results")) {
                        if (!(response.getJSONArray("results").length() == 0)) {
                            JSONArray array = response.getJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                GroupPolicy groupPolicy = new GroupPolicy();
                                // id, group and policy are required on every entry. Any
                                // JSONException skips onResult, so the listener gets no callback
                                // at all.
                                groupPolicy.setId(object.getInt("id"));
                                groupPolicy.setGroupId(object.getInt("group"));
                                groupPolicy.setPolicy(object.getInt("policy"));
                                groups.add(groupPolicy);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    listener.onError(anError.a());
                    Log.d("onResponse: ", "onResponse: " + anError.c());
                }
            }
        });
    }

    /**
     * Each entry of "result" must carry name, id and a groupmembers array; one bad entry or member
     * drops the whole response with no callback.
     */
    public void fetchGroupDetails() {
        a_2.l_2 builder = f.a.a_2.b(ApiUrls.getPrivacyGroupsListUrl());
        builder.b(headers);
        builder.a(params);
        builder.b(token);
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
                List<Group2> groups = new ArrayList<>();

                try {
                    if (response.has("result")) {
                        if (!(response.getJSONArray("result").length() == 0)) {
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Group2 group = new Group2();
                                group.setName(object.getString("name"));
                                group.setId(object.getInt("id"));

                                JSONArray members = object.getJSONArray("groupmembers");
                                ArrayList<Profile> profileList = new ArrayList<>();
                                for (int j = 0; j < members.length(); j++) {
                                    Profile profile = new Profile();
                                    // The member's username is stored through setLastName, and the
                                    // "member" value through setRank.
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
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    listener.onError(anError.a());
                    Log.d("onResponse: ", "onResponse: " + anError.c());
                }
            }
        });
    }

    /**
     * Maps name to label, id to level and description to tag; all three keys are required on every
     * entry.
     */
    public void fetchGroupInfo() {
        a_2.l_2 builder = f.a.a_2.b(ApiUrls.getPrivacyUrl());
        builder.b(headers);
        builder.a(params);
        builder.b(token);
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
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
                                config.setTag(object.getString("description"));

                                groups.add(config);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groups);
                    }

                } catch (JSONException e) {
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    listener.onError(anError.a());
                    Log.d("onResponse: ", "onResponse: " + anError.c());
                }
            }
        });
    }

    public GroupApi setListener(GroupListener listener) {
        this.listener = listener;
        return this;
    }

    public interface GroupListener {
        <T> void onResult(T result);
        void onError(String error);
    }

    public GroupApi setToken(String token) {
        this.token = token;
        return this;
    }

    public GroupApi setBody(JSONObject group) {
        this.body = group;
        return this;
    }

    public GroupApi setParams(HashMap<String, String> queries) {
        this.params = queries;
        return this;
    }

    public GroupApi setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Sends body and delivers List<Config>. Only label and level are filled in; tag is not set
     * here.
     */
    public void fetchTrips() {
        a_2.o builder = f.a.a_2.d(ApiUrls.getPrivacyGroupsUrl());
        builder.a(body);
        builder.a(params);
        builder.b(this.token);
        builder.a(e_2.MEDIUM);
        builder.a().a(new f.a.f.g_2() {
            @Override
            public void a(JSONObject response) {
                Log.d("onResponseDATA: ", "onResponseDATA: " + response);

                List<Config> groups = new ArrayList<>();
                try {
                    if (response.has("result")) {
                        // Missing or empty "result" gives an empty list. A JSONException gives no
                        // callback.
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
                    Log.d("onResponse: ", "onResponse: " + e.getCause());
                    Log.d("onResponse: ", "onResponse: " + e.getMessage());
                    Log.d("onResponse: ", "onResponse: " + e.getStackTrace());
                    e.printStackTrace();
                }
            }

            @Override
            public void a(f.a.d.a_2 anError) {
                if (listener != null) {
                    listener.onError(anError.a());
                    Log.d("onFail: ", "onFail: " + anError.a());
                    Log.d("onFail: ", "onFail: " + anError.c());
                }
            }
        });
    }
}
