// Part of the backend stand-in: profiles, documents, interests and the country/province lists.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calls for profiles, documents, interests and the country/province lists. A user's
 * interests and documents live in the profile JSON itself (its "interests" and "documents"
 * arrays); uploaded images and documents are served as files under the base URL.
 */
public class Profiles implements Backend.Routes {
    /** Interest categories, top level: id → name. */
    public final Map<Integer, String> parents = new LinkedHashMap<>();
    /** Interests under a category, as the profile lists them: {id, name, parent_interest, image}. */
    public final List<JSONObject> interests = new ArrayList<>();
    /** Provinces of country 1 ({id, name, lat, lon}) and cities ({id, name, lat, lon, province}). */
    public final List<JSONObject> provinces = new ArrayList<>();
    public final List<JSONObject> cities = new ArrayList<>();
    /** Fellow-traveller score categories: id → title. */
    public final Map<Integer, String> rateCategories = new LinkedHashMap<>();
    /** Scores given to users: {from, to (user ids), category, rate}. */
    public final List<JSONObject> ratings = new ArrayList<>();
    /** Per user id, the figures GET user/stats/self reports. */
    public final Map<Integer, JSONObject> stats = new LinkedHashMap<>();

    private int nextId = 1;

    public Profiles() {
        try {
            int nature = addParent("طبیعت گردی");
            addInterest(nature, "کوهنوردی");
            addInterest(nature, "کمپینگ");
            addInterest(nature, "دریا");
            int culture = addParent("فرهنگی");
            addInterest(culture, "موزه");
            addInterest(culture, "بناهای تاریخی");
            int food = addParent("غذا");
            addInterest(food, "غذاهای محلی");
            addInterest(food, "کافه گردی");

            int tehran = addProvince("تهران", 35.69, 51.39);
            addCity(tehran, "تهران", 35.69, 51.39);
            addCity(tehran, "شمیرانات", 35.80, 51.50);
            int isfahan = addProvince("اصفهان", 32.65, 51.67);
            addCity(isfahan, "اصفهان", 32.65, 51.67);
            addCity(isfahan, "کاشان", 33.98, 51.44);
            int fars = addProvince("فارس", 29.59, 52.58);
            addCity(fars, "شیراز", 29.59, 52.58);

            for (String title : new String[]{"همکاری", "خوش اخلاقی", "وقت شناسی"}) {
                rateCategories.put(nextId++, title);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int addParent(String name) {
        int id = nextId++;
        parents.put(id, name);
        return id;
    }

    public JSONObject addInterest(int parent, String name) throws Exception {
        int id = nextId++;
        JSONObject interest = new JSONObject().put("id", id).put("name", name).put("parent_interest", parent)
                .put("image", "media/interests/" + id + ".png");
        interests.add(interest);
        return interest;
    }

    public int addProvince(String name, double lat, double lon) throws Exception {
        int id = nextId++;
        provinces.add(new JSONObject().put("id", id).put("name", name).put("lat", lat).put("lon", lon));
        return id;
    }

    public int addCity(int province, String name, double lat, double lon) throws Exception {
        int id = nextId++;
        cities.add(new JSONObject().put("id", id).put("name", name).put("lat", lat).put("lon", lon).put("province", province));
        return id;
    }

    /** Records a score one user gave another in a category (1 to 5). */
    public void rate(int from, int to, int category, double rate) throws Exception {
        ratings.add(new JSONObject().put("from", from).put("to", to).put("category", category).put("rate", rate));
    }

    /** The user's figures, zero until something sets them. */
    public JSONObject stats(Backend.User user) throws Exception {
        JSONObject figures = stats.get(user.id());
        if (figures == null) {
            figures = new JSONObject().put("max_altitude", 0).put("max_trip_length", 0).put("places_add", 0)
                    .put("total_fellow_travelers", 0).put("total_trip_count", 0);
            stats.put(user.id(), figures);
        }
        return figures;
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        String p = call.path;
        // geo lists and score categories need no user
        if (call.method.equals("GET") && p.matches("app/country/\\d+")) {
            JSONArray result = new JSONArray();
            if (call.segment(2).equals("1")) {
                provinces.forEach(result::put);
            }
            return Backend.ok("Ok", result);
        }
        if (call.method.equals("GET") && p.matches("app/province/\\d+")) {
            JSONArray result = new JSONArray();
            for (JSONObject city : cities) {
                if (String.valueOf(city.getInt("province")).equals(call.segment(2))) {
                    result.put(city);
                }
            }
            return Backend.ok("Ok", result);
        }
        if (call.is("GET", "trip/fellow_travelers/rate/category")) {
            JSONArray results = new JSONArray();
            rateCategories.forEach((id, title) -> results.put(new JSONObject(Map.of("id", id, "title", title))));
            return Backend.json(200, new JSONObject().put("count", results.length()).put("next", JSONObject.NULL)
                    .put("previous", JSONObject.NULL).put("results", results));
        }
        if (call.method.equals("GET") && p.matches("trip/fellow_travelers/rate/avg/\\d+")) {
            int userId = Integer.parseInt(call.segment(4));
            JSONArray result = new JSONArray();
            for (Map.Entry<Integer, String> category : rateCategories.entrySet()) {
                double sum = 0;
                int count = 0;
                for (JSONObject rating : ratings) {
                    if (rating.getInt("to") == userId && rating.getInt("category") == category.getKey()) {
                        sum += rating.getDouble("rate");
                        count++;
                    }
                }
                if (count > 0) {
                    result.put(new JSONObject().put("category_id", category.getKey()).put("rating", sum / count)
                            .put("category_name", category.getValue()));
                }
            }
            return Backend.ok("Ok", result);
        }
        if (call.method.equals("GET") && p.equals("interest/parents")) {
            JSONArray result = new JSONArray();
            parents.forEach((id, name) -> result.put(new JSONObject(Map.of("id", id, "name", name))));
            return Backend.ok("Ok", result);
        }
        if (call.method.equals("GET") && p.matches("interest/parents/\\d+")) {
            JSONArray result = new JSONArray();
            for (JSONObject interest : interests) {
                if (String.valueOf(interest.getInt("parent_interest")).equals(call.segment(2))) {
                    result.put(interest);
                }
            }
            return Backend.ok("Ok", result);
        }
        if (call.method.equals("GET") && p.matches("media/interests/\\d+\\.png")) {
            return new MockResponse().setBody(new okio.Buffer().write(Backend.PNG));
        }

        boolean mine = p.equals("user/self") || p.matches("user/\\d+") || p.equals("user/stats/self")
                || p.equals("user/image") || p.equals("user/cover") || p.equals("document") || p.matches("document/\\d+")
                || p.equals("interest/user_interests");
        if (!mine && !p.equals("user/change_password")) {
            return null;
        }
        Backend.User user = backend.user(call);
        if (user == null) {
            // the reset-code form of change_password carries no token: not a profile call
            return mine ? Backend.json(401, Backend.message("Invalid token")) : null;
        }
        JSONObject profile = user.profile;

        if (call.is("GET", "user/self")) {
            return Backend.ok("Success", profile);
        }
        if (call.method.equals("GET") && p.matches("user/\\d+")) {
            for (Backend.User other : backend.users) {
                if (String.valueOf(other.id()).equals(call.segment(1))) {
                    return Backend.ok("Success", other.profile);
                }
            }
            return Backend.json(404, Backend.message("Not found"));
        }
        if (call.is("PUT", "user/self")) {
            return save(backend, user, call);
        }
        if (call.is("GET", "user/stats/self")) {
            return Backend.ok("Success", stats(user));
        }
        if (call.method.equals("POST") && (p.equals("user/image") || p.equals("user/cover"))) {
            if (call.files.isEmpty()) {
                return Backend.json(400, Backend.message("No file"));
            }
            String kind = call.segment(1);
            String path = "media/" + kind + "/" + user.id() + "_" + backend.ids.incrementAndGet() + ".jpg";
            backend.files.put(path, call.files.values().iterator().next());
            profile.put(kind.equals("image") ? "profile_image" : "cover_image", path);
            return Backend.ok("Success", new JSONObject().put("url", path));
        }
        if (call.is("POST", "user/change_password")) {
            String old = call.string("old_password");
            String next = call.string("new_password");
            if (old == null || !old.equals(user.password)) {
                return Backend.json(400, Backend.message(new JSONObject().put("non_field_errors",
                        new JSONArray().put("Incorrect password."))));
            }
            if (next == null || next.isEmpty()) {
                return Backend.json(400, Backend.message(new JSONObject().put("new_password",
                        new JSONArray().put("This field may not be blank."))));
            }
            user.password = next;
            return Backend.json(200, Backend.message("OK"));
        }
        if (call.is("GET", "document")) {
            return Backend.ok("Ok", profile.getJSONArray("documents"));
        }
        if (call.is("POST", "document")) {
            String name = call.string("name");
            if (call.files.isEmpty() || name == null || name.isEmpty()) {
                return Backend.json(400, Backend.message(new JSONObject().put(call.files.isEmpty() ? "file" : "name",
                        new JSONArray().put("This field is required."))));
            }
            int id = backend.ids.incrementAndGet();
            String fileName = call.fileNames.values().stream().findFirst().orElse("");
            String path = "media/documents/" + user.id() + "_" + id + fileName.replaceAll("^[^.]*", "");
            backend.files.put(path, call.files.values().iterator().next());
            JSONObject document = new JSONObject().put("id", id).put("name", name).put("doc_url", path)
                    .put("verified", false).put("create_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            profile.getJSONArray("documents").put(document);
            return Backend.ok("Ok", document);
        }
        if (call.method.equals("DELETE") && p.matches("document/\\d+")) {
            JSONArray documents = profile.getJSONArray("documents");
            for (int i = 0; i < documents.length(); i++) {
                if (String.valueOf(documents.getJSONObject(i).getInt("id")).equals(call.segment(1))) {
                    backend.files.remove(documents.getJSONObject(i).getString("doc_url"));
                    documents.remove(i);
                    return Backend.json(200, Backend.message("Deleted"));
                }
            }
            return Backend.json(404, Backend.message("Not found"));
        }
        if (p.equals("interest/user_interests") && (call.method.equals("POST") || call.method.equals("DELETE"))) {
            String id = call.string("interest_id");
            JSONObject interest = null;
            for (JSONObject candidate : interests) {
                if (String.valueOf(candidate.getInt("id")).equals(id)) {
                    interest = candidate;
                }
            }
            if (interest == null) {
                return Backend.json(400, Backend.message(new JSONObject().put("interest_id",
                        new JSONArray().put("Invalid pk \"" + id + "\" - object does not exist."))));
            }
            JSONArray held = profile.getJSONArray("interests");
            int index = -1;
            for (int i = 0; i < held.length(); i++) {
                if (held.getJSONObject(i).getInt("id") == interest.getInt("id")) {
                    index = i;
                }
            }
            if (call.method.equals("POST")) {
                if (index < 0) {
                    held.put(new JSONObject(interest.toString()));
                }
                return Backend.json(201, Backend.message("Created"));
            }
            if (index >= 0) {
                held.remove(index);
            }
            return Backend.json(200, Backend.message("Deleted"));
        }
        return null;
    }

    /** PUT user/self: the fields sent replace the profile's; a city id also sets its names. */
    private MockResponse save(Backend backend, Backend.User user, Backend.Call call) throws Exception {
        JSONObject profile = user.profile;
        String username = call.string("username");
        if (username != null) {
            for (Backend.User other : backend.users) {
                if (other != user && username.equals(other.profile.optString("username"))) {
                    return Backend.json(400, Backend.message(new JSONObject().put("username",
                            new JSONArray().put("A user with that username already exists."))));
                }
            }
        }
        for (String key : new String[]{"description", "gender", "marital_status", "email", "phone", "fullname",
                "username", "car", "job"}) {
            String value = call.string(key);
            if (value != null) {
                profile.put(key, value);
            }
        }
        String birthday = call.string("birthday");
        if (birthday != null) {
            String[] parts = birthday.split("[/-]");
            profile.put("birthday", String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        String city = call.string("city");
        if (city != null) {
            for (JSONObject candidate : cities) {
                if (String.valueOf(candidate.getInt("id")).equals(city)) {
                    profile.put("city", candidate.getInt("id")).put("city_name", candidate.getString("name"))
                            .put("province_id", candidate.getInt("province")).put("country", "ایران");
                    for (JSONObject province : provinces) {
                        if (province.getInt("id") == candidate.getInt("province")) {
                            profile.put("province", province.getString("name"));
                        }
                    }
                }
            }
        }
        return Backend.ok("Success", profile);
    }
}
