// Part of the backend stand-in: scrapbook contents, GPX tracks, comments, scores and the user's places.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls for scrapbook contents, GPX tracks, comments, scores and the user's places. Contents
 * are kept in Trips' contents list (its default images feed the home cards); places and their
 * links to trips in Trips' places and tripPlaces. Uploaded media and tracks are served as files
 * under the base URL.
 */
public class Scrapbooks implements Backend.Routes {
    /** Place types by id: the categories of places and the filter chips of the places map. */
    public final Map<Integer, String> placeTypes = new LinkedHashMap<>();
    /** The last GPX track uploaded per trip id: the relative path of the file served. */
    public final Map<Integer, String> tracks = new LinkedHashMap<>();
    /** Comments: id, trip, user, text, date. */
    public final List<JSONObject> comments = new ArrayList<>();
    /** Trip scores: travel (trip id), user, rate; a user's later score replaces the earlier. */
    public final List<JSONObject> tripRates = new ArrayList<>();

    public Scrapbooks() {
        String[] names = {"رستوران", "اقامتگاه", "جاذبه طبیعی", "بنای تاریخی", "پمپ بنزین"};
        for (int i = 0; i < names.length; i++) {
            placeTypes.put(i + 1, names[i]);
        }
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        String p = call.path;
        String m = call.method;
        boolean mine = p.equals("trip/places/types") || p.equals("trip/places/search") || p.startsWith("trip/content/")
                || p.matches("trip/\\d+/(tracking/gpx|comment)") || p.equals("trip/comment") || p.equals("trip/rate")
                || p.equals("trip/fellow_travelers/rate");
        if (!mine) {
            return null;
        }
        Backend.User user = backend.user(call);
        if (user == null) {
            return Backend.json(401, Backend.message("Invalid token"));
        }
        Trips trips = backend.trips;
        if (call.is("GET", "trip/places/types")) {
            JSONArray results = new JSONArray();
            placeTypes.forEach((id, title) -> results.put(Trips.obj("id", id, "title", title)));
            return Backend.json(200, Trips.obj("count", results.length(), "next", JSONObject.NULL,
                    "previous", JSONObject.NULL, "results", results));
        }
        if (call.is("POST", "trip/places/search")) {
            return searchPlaces(backend, call, user);
        }
        if (call.is("POST", "trip/content/search")) {
            JSONArray asked = call.params.get("trip") instanceof JSONArray ? (JSONArray) call.params.get("trip") : new JSONArray();
            JSONArray result = new JSONArray();
            for (JSONObject content : trips.contents) {
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject trip = trips.trips.get(asked.optInt(i));
                    if (trip != null && content.getInt("trip") == trip.getInt("id")
                            && (trip.optBoolean("public") || trips.member(trip, user.id()) != null)) {
                        result.put(Trips.without(content, "trip"));
                    }
                }
            }
            return Backend.ok("", result);
        }
        if (call.is("POST", "trip/content/create")) {
            return createContent(backend, call, user);
        }
        if (call.is("PATCH", "trip/content/update")) {
            JSONObject content = content(trips, Trips.integer(call.params.get("id")));
            if (content == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (trips.member(trips.trips.get(content.getInt("trip")), user.id()) == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            for (String key : new String[]{"title", "date"}) {
                if (call.string(key) != null) {
                    content.put(key, call.string(key));
                }
            }
            if (content.getBoolean("is_text") && call.string("text") != null) {
                content.put("payload", call.string("text"));
            }
            if (call.params.containsKey("is_default")) {
                setDefault(trips, content, Boolean.parseBoolean(call.string("is_default")));
            }
            return Backend.ok("Updated", Trips.without(content, "trip"));
        }
        if (m.equals("DELETE") && p.matches("trip/content/\\d+")) {
            JSONObject content = content(trips, Integer.parseInt(call.segment(2)));
            if (content == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (trips.member(trips.trips.get(content.getInt("trip")), user.id()) == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            trips.contents.remove(content);
            if (content.has("file")) {
                backend.files.remove(content.getString("file"));
            }
            return Backend.ok("Deleted", new JSONObject());
        }
        if (p.matches("trip/\\d+/tracking/gpx")) {
            JSONObject trip = trips.trips.get(Integer.parseInt(call.segment(1)));
            if (trip == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (m.equals("GET")) {
                String path = tracks.get(trip.getInt("id"));
                return path == null ? Backend.json(404, Backend.message("Not found")) : Backend.ok("", Trips.obj("gpx_file", path));
            }
            JSONObject member = trips.member(trip, user.id());
            byte[] gpx = file(call, "gpx_file");
            if (member == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (gpx == null || gpx.length == 0) {
                return Backend.json(400, Backend.message(Trips.obj("gpx_file", new JSONArray().put("No file was submitted."))));
            }
            String path = "media/gpx/" + trip.getInt("id") + "/" + member.getInt("id") + ".gpx";
            backend.files.put(path, gpx);
            tracks.put(trip.getInt("id"), path);
            return Backend.ok("Created", Trips.obj("gpx_file", path, "member", member.getInt("id")));
        }
        if (m.equals("GET") && p.matches("trip/\\d+/comment")) {
            int tripId = Integer.parseInt(call.segment(1));
            JSONArray result = new JSONArray();
            for (JSONObject comment : comments) {
                if (comment.getInt("trip") == tripId) {
                    result.put(Trips.without(comment, "trip"));
                }
            }
            return Backend.ok("Ok", result);
        }
        if (call.is("POST", "trip/comment")) {
            JSONObject trip = trips.trips.get(Trips.integer(call.params.get("trip")));
            String text = call.string("text") == null ? "" : call.string("text").trim();
            if (trip == null) {
                return Backend.json(400, Backend.message(Trips.obj("trip", new JSONArray().put("Invalid trip."))));
            }
            if (text.isEmpty()) {
                return Backend.json(400, Backend.message(Trips.obj("text", new JSONArray().put("This field may not be blank."))));
            }
            JSONObject comment = Trips.obj("id", backend.ids.incrementAndGet(), "trip", trip.getInt("id"), "user", user.id(),
                    "text", text, "date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            comments.add(comment);
            return Backend.ok("Created", comment);
        }
        if (call.is("POST", "trip/rate")) {
            JSONObject trip = trips.trips.get(Trips.integer(call.params.get("travel")));
            Integer rate = Trips.integer(call.params.get("rate"));
            if (trip == null || trips.member(trip, user.id()) == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (rate == null || rate < 1 || rate > 5) {
                return Backend.json(400, Backend.message(Trips.obj("rate", new JSONArray().put("Ensure this value is between 1 and 5."))));
            }
            tripRates.removeIf(r -> r.optInt("travel") == trip.optInt("id") && r.optInt("user") == user.id());
            JSONObject given = Trips.obj("travel", trip.getInt("id"), "user", user.id(), "rate", rate);
            tripRates.add(given);
            double sum = 0;
            int count = 0;
            for (JSONObject r : tripRates) {
                if (r.getInt("travel") == trip.getInt("id")) {
                    sum += r.getInt("rate");
                    count++;
                }
            }
            trip.put("rate", sum / count);
            return Backend.ok("Created", given);
        }
        if (call.is("POST", "trip/fellow_travelers/rate")) {
            Integer from = Trips.integer(call.params.get("rating_from")), to = Trips.integer(call.params.get("rating_to"));
            Integer category = Trips.integer(call.params.get("category"));
            Double rate = call.params.get("rate") == null ? null : Double.valueOf(String.valueOf(call.params.get("rate")));
            JSONObject trip = from == null ? null : tripOfMember(trips, from);
            JSONObject rater = trip == null ? null : trips.memberById(trip, from);
            JSONObject rated = trip == null || to == null ? null : trips.memberById(trip, to);
            if (rater == null || rater.getInt("user") != user.id() || rated == null || rated == rater) {
                return Backend.json(400, Backend.message(Trips.obj("rating_to", new JSONArray().put("Invalid member."))));
            }
            if (category == null || !backend.profiles.rateCategories.containsKey(category) || rate == null || rate < 0 || rate > 5) {
                return Backend.json(400, Backend.message(Trips.obj("category", new JSONArray().put("Invalid category or rate."))));
            }
            backend.profiles.rate(user.id(), rated.getInt("user"), category, rate);
            return Backend.ok("Created", Trips.obj("rating_from", from, "rating_to", to, "category", category, "rate", rate));
        }
        return null;
    }

    /**
     * {for_trip}: the places linked to the trip; {is_owner: true}: the places the user made. Each
     * with the fields the places map reads.
     */
    MockResponse searchPlaces(Backend backend, Backend.Call call, Backend.User user) throws JSONException {
        Trips trips = backend.trips;
        Integer tripId = Trips.integer(call.params.get("for_trip"));
        boolean owner = Boolean.parseBoolean(call.string("is_owner"));
        if (tripId == null && !owner) {
            return Backend.json(400, Backend.message("for_trip or is_owner is required"));
        }
        JSONArray result = new JSONArray();
        for (JSONObject place : trips.places.values()) {
            boolean shown = tripId == null ? place.getInt("creator") == user.id()
                    : trips.link(tripId, place.getInt("id")) != null || place.optInt("for_trip", -1) == tripId;
            if (shown) {
                result.put(Trips.obj("id", place.get("id"), "place_id", place.opt("place_id"), "title", place.get("title"),
                        "lat", place.get("lat"), "lng", place.get("lng"), "creator", place.get("creator"),
                        "description", place.get("description"), "rate", place.optDouble("rate", 0),
                        "status", place.optInt("status", 1), "ptype", place.opt("ptype")));
            }
        }
        return Backend.ok("Ok", result);
    }

    /**
     * One content per file part (a text content when there is none), with the Recorder's form
     * fields; media is served under the base URL and its absolute URL is the payload.
     */
    MockResponse createContent(Backend backend, Backend.Call call, Backend.User user) throws JSONException {
        Trips trips = backend.trips;
        JSONObject trip = trips.trips.get(Trips.integer(call.params.get("trip")));
        JSONObject member = trip == null ? null : trips.member(trip, user.id());
        if (member == null) {
            return Backend.json(403, Backend.message("you dont have permission"));
        }
        Integer sent = Trips.integer(call.params.get("member"));
        if (sent != null && sent != member.getInt("id")) {
            return Backend.json(400, Backend.message(Trips.obj("member", new JSONArray().put("Invalid member."))));
        }
        boolean text = Boolean.parseBoolean(call.string("is_text"));
        List<String> parts = new ArrayList<>();
        for (String key : call.files.keySet()) {
            if (key.startsWith("file#")) {
                parts.add(key);
            }
        }
        if (parts.isEmpty() && !text) {
            return Backend.json(400, Backend.message(Trips.obj("file", new JSONArray().put("No file was submitted."))));
        }
        JSONArray created = new JSONArray();
        for (int i = 0; i < Math.max(1, parts.size()); i++) {
            int id = backend.ids.incrementAndGet();
            JSONObject content = Trips.obj("id", id, "trip", trip.getInt("id"), "member", member.getInt("id"),
                    "title", call.string("title") == null ? "" : call.string("title"),
                    "date", call.string("date") == null ? "" : call.string("date"), "is_default", false,
                    "is_text", parts.isEmpty(), "is_image", !parts.isEmpty() && Boolean.parseBoolean(call.string("is_image")),
                    "is_video", !parts.isEmpty() && Boolean.parseBoolean(call.string("is_video")),
                    "is_audio", !parts.isEmpty() && Boolean.parseBoolean(call.string("is_audio")),
                    "payload", call.string("text") == null ? "" : call.string("text"));
            if (!parts.isEmpty()) {
                String name = call.fileNames.get(parts.get(i)).replaceAll("[^\\w.-]", "_");
                String path = "media/trip/" + trip.getInt("id") + "/" + id + "/" + name;
                backend.files.put(path, call.files.get(parts.get(i)));
                content.put("file", path).put("payload", Backend.HOST + path);
            }
            trips.contents.add(content);
            if (Boolean.parseBoolean(call.string("is_default"))) {
                setDefault(trips, content, true);
            }
            created.put(Trips.without(content, "trip"));
        }
        return Backend.ok("Created", created.length() == 1 ? created.get(0) : created);
    }

    /** Makes the content the trip's one default picture (or takes the mark off it). */
    static void setDefault(Trips trips, JSONObject content, boolean on) throws JSONException {
        if (on) {
            for (JSONObject other : trips.contents) {
                if (other.getInt("trip") == content.getInt("trip")) {
                    other.put("is_default", false);
                }
            }
        }
        content.put("is_default", on);
    }

    static JSONObject content(Trips trips, Integer id) throws JSONException {
        for (JSONObject content : trips.contents) {
            if (id != null && content.getInt("id") == id) {
                return content;
            }
        }
        return null;
    }

    static JSONObject tripOfMember(Trips trips, int memberId) throws JSONException {
        for (JSONObject trip : trips.trips.values()) {
            if (trips.memberById(trip, memberId) != null) {
                return trip;
            }
        }
        return null;
    }

    /** The bytes of the first file part under the name, or null. */
    static byte[] file(Backend.Call call, String name) {
        for (Map.Entry<String, byte[]> part : call.files.entrySet()) {
            if (part.getKey().startsWith(name + "#")) {
                return part.getValue();
            }
        }
        return null;
    }
}
