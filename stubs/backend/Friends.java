// Part of the backend stand-in: friendships, contacts and privacy groups.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls for friendships (friendship/...), phone contacts (user/contacts/lookup, user/invite)
 * and privacy groups with their rules (privacy/...), kept per user.
 */
public class Friends implements Backend.Routes {
    private static final int PAGE = 10;

    /** Friendships, both ways: user id to the ids of their friends. */
    private final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>();
    /** Pending requests as "from>to". */
    private final Set<String> requests = new LinkedHashSet<>();
    /** Phones each user invited to the app. */
    private final Map<Integer, List<String>> invites = new LinkedHashMap<>();
    /** Privacy groups by id. */
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** The privacy rules the server offers: id to {id, name, description}. */
    private final Map<Integer, JSONObject> rules = new LinkedHashMap<>();

    /** A privacy group of its owner: its members and the rules (policies) it grants them. */
    public static class Group {
        public int id;
        public int owner;
        public String name;
        public final Set<Integer> members = new LinkedHashSet<>();
        /** Rule id to the id of its group_policy entry. */
        public final Map<Integer, Integer> policies = new LinkedHashMap<>();
    }

    public Friends() {
        addRule(1, "شماره تلفن", "دیدن شماره تلفن");
        addRule(2, "سفرها", "دیدن سفرهای من");
        addRule(3, "سفرنامه‌ها", "دیدن سفرنامه‌های من");
        addRule(4, "موقعیت", "دیدن موقعیت من در سفر");
    }

    private void addRule(int id, String name, String description) {
        try {
            rules.put(id, new JSONObject().put("id", id).put("name", name).put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes two users friends. */
    public void befriend(int a, int b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    public boolean areFriends(int a, int b) {
        return friends.getOrDefault(a, Set.of()).contains(b);
    }

    /** Records a pending friend request. */
    public void request(int from, int to) {
        requests.add(from + ">" + to);
    }

    public boolean requested(int from, int to) {
        return requests.contains(from + ">" + to);
    }

    public List<String> invited(int user) {
        return invites.getOrDefault(user, List.of());
    }

    /** Makes a privacy group for its owner, with the given members. */
    public Group addGroup(Backend backend, int owner, String name, Integer... members) {
        Group group = new Group();
        group.id = backend.ids.incrementAndGet();
        group.owner = owner;
        group.name = name;
        group.members.addAll(List.of(members));
        groups.put(group.id, group);
        return group;
    }

    /** The groups the user owns, oldest first. */
    public List<Group> groupsOf(int owner) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.owner == owner) {
                list.add(group);
            }
        }
        return list;
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        String p = call.path;
        boolean ours = p.equals("friendship") || p.startsWith("friendship/") || p.equals("privacy")
                || p.startsWith("privacy/") || p.equals("user/contacts/lookup") || p.equals("user/invite");
        if (!ours) {
            return null;
        }
        Backend.User me = backend.user(call);
        if (me == null) {
            return Backend.json(401, Backend.message("Invalid token"));
        }
        int my = me.id();
        if (call.is("GET", "friendship")) {
            List<JSONObject> list = new ArrayList<>();
            for (int id : friends.getOrDefault(my, Set.of())) {
                list.add(entry(backend, id));
            }
            return page(call, list);
        }
        if (call.is("GET", "friendship/requests")) {
            List<JSONObject> list = new ArrayList<>();
            for (String request : requests) {
                int from = Integer.parseInt(request.split(">")[0]);
                int to = Integer.parseInt(request.split(">")[1]);
                if (from == my || to == my) {
                    JSONObject user = entry(backend, from == my ? to : from);
                    // active: sent by me, still pending on their side
                    list.add(new JSONObject().put("user", user.getInt("id")).put("fullname", user.get("fullname"))
                            .put("username", user.get("username")).put("profile_image", user.get("profile_image"))
                            .put("active", from == my));
                }
            }
            return page(call, list);
        }
        if (call.is("POST", "friendship/requests")) {
            Backend.User other = find(backend, call.string("user"));
            if (other == null || other.id() == my) {
                return Backend.json(400, Backend.message("Invalid user"));
            }
            if (areFriends(my, other.id())) {
                return Backend.json(400, Backend.message("Already friends"));
            }
            if (requests.remove(other.id() + ">" + my)) {
                befriend(my, other.id());
            } else {
                request(my, other.id());
            }
            return Backend.ok("Success!", entry(backend, other.id()));
        }
        if (call.method.equals("DELETE") && p.matches("friendship/requests/\\d+")) {
            int other = Integer.parseInt(call.segment(2));
            if (!requests.remove(other + ">" + my) && !requests.remove(my + ">" + other)) {
                return Backend.json(404, Backend.message("No such request"));
            }
            return Backend.ok("Success!", entry(backend, other));
        }
        if (call.is("DELETE", "friendship")) {
            Backend.User other = find(backend, call.string("user"));
            if (other == null || !areFriends(my, other.id())) {
                return Backend.json(404, Backend.message("Not a friend"));
            }
            friends.get(my).remove(other.id());
            friends.get(other.id()).remove(my);
            return Backend.ok("Success!", entry(backend, other.id()));
        }
        if (call.is("POST", "friendship/search")) {
            String name = call.string("name");
            String username = call.string("username");
            JSONArray result = new JSONArray();
            for (Backend.User user : backend.users) {
                String value = user.profile.optString(username != null ? "username" : "fullname");
                String query = username != null ? username : name;
                if (user.id() != my && query != null && !query.isEmpty()
                        && value.toLowerCase().contains(query.toLowerCase())) {
                    result.put(entry(backend, user.id()));
                }
            }
            return Backend.ok("Found", result);
        }
        if (call.is("POST", "user/contacts/lookup")) {
            if (!(call.json instanceof JSONArray)) {
                return Backend.json(400, Backend.message("A list of contacts is expected"));
            }
            JSONArray contacts = (JSONArray) call.json;
            JSONArray result = new JSONArray();
            for (int i = 0; i < contacts.length(); i++) {
                String phone = contacts.getJSONObject(i).optString("phone");
                for (Backend.User user : backend.users) {
                    if (user.id() != my && phone.equals(user.profile.optString("phone"))) {
                        result.put(new JSONObject().put("phone", phone).put("id_user", user.id()));
                    }
                }
            }
            return Backend.ok("Ok", result);
        }
        if (call.is("POST", "user/invite")) {
            String phones = call.string("phones");
            if (phones == null || phones.isBlank()) {
                return Backend.json(400, Backend.message("No phones"));
            }
            List<String> list = invites.computeIfAbsent(my, k -> new ArrayList<>());
            for (String phone : phones.split(",")) {
                list.add(phone.trim());
            }
            return Backend.ok("Success!", new JSONObject().put("phones", new JSONArray(list)));
        }
        if (call.is("GET", "privacy")) {
            return Backend.ok("", new JSONArray(rules.values()));
        }
        if (call.is("GET", "privacy/group_policy")) {
            JSONArray results = new JSONArray();
            for (Group group : groupsOf(my)) {
                for (Map.Entry<Integer, Integer> policy : group.policies.entrySet()) {
                    results.put(new JSONObject().put("id", policy.getValue()).put("group", group.id)
                            .put("policy", policy.getKey()));
                }
            }
            return Backend.json(200, new JSONObject().put("count", results.length()).put("next", JSONObject.NULL)
                    .put("previous", JSONObject.NULL).put("results", results));
        }
        if (call.is("GET", "privacy/groups")) {
            JSONArray result = new JSONArray();
            for (Group group : groupsOf(my)) {
                result.put(group(backend, group));
            }
            return Backend.ok("", result);
        }
        if (call.is("POST", "privacy/groups")) {
            Object spec = call.params.get("group");
            String name = spec instanceof JSONObject ? ((JSONObject) spec).optString("name").trim() : "";
            if (name.isEmpty()) {
                return Backend.json(400, Backend.message(new JSONObject().put("name",
                        new JSONArray().put("This field may not be blank."))));
            }
            Group group = addGroup(backend, my, name);
            Object members = call.params.get("groupmembers");
            if (members instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) members).length(); i++) {
                    group.members.add(((JSONArray) members).getInt(i));
                }
            }
            JSONArray result = new JSONArray();
            for (Group each : groupsOf(my)) {
                result.put(new JSONObject().put("name", each.name).put("id", each.id));
            }
            return Backend.ok("Created", result);
        }
        if (p.matches("privacy/groups/\\d+")) {
            Group group = groups.get(Integer.parseInt(call.segment(2)));
            if (group == null || group.owner != my) {
                return Backend.json(404, Backend.message("Group not found"));
            }
            if (call.method.equals("DELETE")) {
                groups.remove(group.id);
                return Backend.ok("Successfull!", new JSONObject().put("id", group.id));
            }
            if (call.method.equals("PUT")) {
                String name = call.string("name");
                if (name != null && name.trim().isEmpty()) {
                    return Backend.json(400, Backend.message(new JSONObject().put("name",
                            new JSONArray().put("This field may not be blank."))));
                }
                for (int id : ids(call, "add_users")) {
                    if (find(backend, String.valueOf(id)) == null) {
                        return Backend.json(400, Backend.message("Invalid user " + id));
                    }
                }
                for (int id : ids(call, "add_privacies")) {
                    if (!rules.containsKey(id)) {
                        return Backend.json(400, Backend.message("Invalid privacy " + id));
                    }
                }
                if (name != null) {
                    group.name = name.trim();
                }
                group.members.addAll(ids(call, "add_users"));
                group.members.removeAll(ids(call, "rm_users"));
                for (int id : ids(call, "add_privacies")) {
                    group.policies.computeIfAbsent(id, k -> backend.ids.incrementAndGet());
                }
                for (int id : ids(call, "rm_privacies")) {
                    group.policies.remove(id);
                }
                return Backend.ok("Updated", group(backend, group));
            }
        }
        return null;
    }

    /** One page (?page=N, from 1) of a DRF-style list. */
    private static MockResponse page(Backend.Call call, List<JSONObject> list) throws JSONException {
        String asked = call.string("page");
        int page = asked == null || !asked.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(asked));
        int from = Math.min(list.size(), (page - 1) * PAGE);
        int to = Math.min(list.size(), from + PAGE);
        Object next = to < list.size() ? Backend.HOST + call.path + "/?page=" + (page + 1) : JSONObject.NULL;
        Object previous = page > 1 ? Backend.HOST + call.path + "/?page=" + (page - 1) : JSONObject.NULL;
        return Backend.json(200, new JSONObject().put("count", list.size()).put("next", next)
                .put("previous", previous).put("results", new JSONArray(list.subList(from, to))));
    }

    private static Backend.User find(Backend backend, String id) {
        if (id == null || !id.trim().matches("\\d+")) {
            return null;
        }
        return backend.user(Integer.parseInt(id.trim()));
    }

    /** A user as the friend lists give it: id, fullname, username, profile_image (relative). */
    private static JSONObject entry(Backend backend, int id) throws JSONException {
        Backend.User user = find(backend, String.valueOf(id));
        JSONObject profile = user == null ? new JSONObject() : user.profile;
        return new JSONObject().put("id", id).put("fullname", profile.optString("fullname"))
                .put("username", profile.optString("username")).put("profile_image", profile.optString("profile_image"));
    }

    private static JSONObject group(Backend backend, Group group) throws JSONException {
        JSONArray members = new JSONArray();
        for (int id : group.members) {
            members.put(new JSONObject().put("member", id).put("username", entry(backend, id).getString("username")));
        }
        return new JSONObject().put("name", group.name).put("id", group.id).put("owner", group.owner)
                .put("groupmembers", members);
    }

    private static List<Integer> ids(Backend.Call call, String key) throws JSONException {
        List<Integer> list = new ArrayList<>();
        Object value = call.params.get(key);
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).getInt(i));
            }
        }
        return list;
    }
}
