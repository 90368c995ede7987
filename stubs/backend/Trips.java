// Part of the backend stand-in: trips, their members and places, favourites, trip types and the place, weather and directions services.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls for trips, their members and places, favourites, trip types, the articles and default
 * content of the home feed, and the place, weather and directions services. State is kept per
 * user: each trip lists its members (the owner first), each favourite its user.
 */
public class Trips implements Backend.Routes {
    public static final int PAGE_SIZE = 10;
    /** Trip status: running, planned, ended. */
    public static final int RUNNING = 0, PLANNED = 1, ENDED = 2;

    /** Trip types by id. */
    public final Map<Integer, String> types = new LinkedHashMap<>();
    /**
     * Every trip by id: id, owner (user id), name, travel_type (type ids), status, plan_start_time,
     * plan_end_time, start_time, end_time, budget, description, rate, tags, public, chat_room {uuid},
     * members [{id (member id), user, is_owner, status "Pending"|"Accept"}].
     */
    public final Map<Integer, JSONObject> trips = new LinkedHashMap<>();
    /** Every place by id: id, title, description, lat, lng, creator (0 for the built-in gazetteer). */
    public final Map<Integer, JSONObject> places = new LinkedHashMap<>();
    /** Places linked to trips, by id: id, place, travel, priority, mode ("Dest"|"Tran"). */
    public final Map<Integer, JSONObject> tripPlaces = new LinkedHashMap<>();
    /** Favourites by id: id, travel, user. */
    public final Map<Integer, JSONObject> favorites = new LinkedHashMap<>();
    /** Checklist items by id: id, trip, item, status, description, member (member id), ctype. */
    public final Map<Integer, JSONObject> checklist = new LinkedHashMap<>();
    /** Scrapbook contents: id, trip, title, date, is_default, is_text, is_image, is_video, is_audio, payload. */
    public final List<JSONObject> contents = new ArrayList<>();
    /** Articles of the home feed, newest last: id, title, image (rel), rate, category, content, writer, voter_count, created_at. */
    public final List<JSONObject> articles = new ArrayList<>();

    public Trips() {
        String[] names = {"تفریحی", "خانوادگی", "طبیعت‌گردی", "کاری", "زیارتی"};
        for (int i = 0; i < names.length; i++) {
            types.put(i + 1, names[i]);
        }
        Object[][] gazetteer = {{"تهران", 35.6892, 51.3890}, {"اصفهان", 32.6546, 51.6680}, {"شیراز", 29.5918, 52.5837},
                {"تبریز", 38.0800, 46.2919}, {"مشهد", 36.2605, 59.6168}, {"یزد", 31.8974, 54.3569},
                {"کاشان", 33.9850, 51.4100}, {"رشت", 37.2808, 49.5832}, {"کیش", 26.5577, 53.9800}};
        int id = -gazetteer.length;
        for (Object[] place : gazetteer) {
            put(places, obj("id", id++, "title", place[0], "description", place[0], "lat", place[1], "lng", place[2], "creator", 0));
        }
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        String p = call.path;
        String m = call.method;
        Backend.User user = backend.user(call);
        if (m.equals("GET") && p.equals("content")) {
            return page(call, "content", articles, a -> without(a, "content"));
        }
        if (m.equals("GET") && p.matches("content/\\d+")) {
            for (JSONObject article : articles) {
                if (article.getInt("id") == Integer.parseInt(call.segment(1))) {
                    return Backend.ok("", article);
                }
            }
            return Backend.json(404, Backend.message("Not found"));
        }
        if (call.is("GET", "trip/types")) {
            JSONArray result = new JSONArray();
            types.forEach((id, name) -> result.put(obj("id", id, "name", name)));
            return Backend.ok("", result);
        }
        if (call.is("POST", "services/place")) {
            return searchPlaces(call);
        }
        if (call.is("POST", "services/weather")) {
            return weather(backend, call);
        }
        if (call.is("POST", "services/directions")) {
            return directions(call);
        }
        if (!p.startsWith("trip")) {
            return null;
        }
        if (user == null) {
            return null;
        }
        if (m.equals("GET") && p.matches("trip/content/default/\\d+")) {
            JSONArray result = new JSONArray();
            for (JSONObject content : contents) {
                if (content.getInt("trip") == Integer.parseInt(call.segment(3)) && content.optBoolean("is_default")) {
                    result.put(obj("id", content.get("id"), "payload", content.get("payload")));
                }
            }
            return Backend.ok("", result);
        }
        if (call.is("GET", "trip/public")) {
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject trip : trips.values()) {
                if (trip.optBoolean("public")) {
                    shown.add(trip);
                }
            }
            return page(call, "trip/public", shown, trip -> summary(backend, trip, user));
        }
        if (m.equals("GET") && p.matches("trip/public/request/\\d+")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(3)));
            if (trip == null || trip.getInt("owner") != user.id()) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            trip.put("public", true);
            return Backend.ok("Published", summary(backend, trip, user));
        }
        if (call.is("GET", "trip")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject trip : trips.values()) {
                if (member(trip, user.id()) != null) {
                    mine.add(trip);
                }
            }
            java.util.Collections.reverse(mine);
            return page(call, "trip", mine, trip -> summary(backend, trip, user));
        }
        if (call.is("POST", "trip/create_trip")) {
            if (call.string("name") == null || call.string("name").trim().isEmpty()) {
                return Backend.json(400, Backend.message(obj("name", new JSONArray().put("This field may not be blank."))));
            }
            JSONObject trip = create(backend, user, call.params);
            return Backend.ok("Created", summary(backend, trip, user));
        }
        if (p.matches("trip/\\d+")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            if (trip == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (m.equals("GET")) {
                return Backend.ok("", summary(backend, trip, user).put("is_favorite", favorite(trip.getInt("id"), user.id()) != null));
            }
            if (trip.getInt("owner") != user.id()) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (m.equals("PUT")) {
                update(trip, call.params);
                return Backend.ok("Updated", summary(backend, trip, user));
            }
            if (m.equals("DELETE")) {
                delete(trip.getInt("id"));
                return Backend.ok("Deleted", new JSONObject());
            }
        }
        if (m.equals("POST") && p.matches("trip/\\d+/(start|end)")) {
            // the owner starts a planned trip and ends a running one; the day is kept as its start or end time
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            boolean start = call.segment(2).equals("start");
            if (trip == null || trip.getInt("owner") != user.id()) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (trip.getInt("status") != (start ? PLANNED : RUNNING)) {
                return Backend.json(400, Backend.message(start ? "trip is not planned" : "trip is not running"));
            }
            trip.put("status", start ? RUNNING : ENDED).put(start ? "start_time" : "end_time", date(
                    new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date())));
            return Backend.ok(start ? "Started" : "Ended", summary(backend, trip, user));
        }
        if (p.matches("trip/\\d+/request")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            JSONObject member = trip == null ? null : member(trip, user.id());
            if (member == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (m.equals("PUT")) {
                member.put("status", "Accept");
                return Backend.ok("Accepted", summary(backend, trip, user));
            }
            if (m.equals("DELETE")) {
                if (member.getBoolean("is_owner")) {
                    delete(trip.getInt("id"));
                } else {
                    removeMember(trip, member.getInt("id"));
                }
                return Backend.ok("Deleted", new JSONObject());
            }
        }
        if (call.method.equals("POST") && p.matches("trip/\\d+/member")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            Backend.User friend = backend.user(Integer.parseInt(String.valueOf(call.params.get("friend_id"))));
            if (trip == null || trip.getInt("owner") != user.id()) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            if (friend == null) {
                return Backend.json(400, Backend.message(obj("friend_id", new JSONArray().put("Invalid user."))));
            }
            JSONObject member = member(trip, friend.id());
            if (member == null) {
                member = addMember(backend, trip, friend.id(), false);
            }
            return Backend.ok("Created", obj("id", member.getInt("id"), "user", friend.id(), "status", member.get("status")));
        }
        if (m.equals("DELETE") && p.matches("trip/\\d+/member/\\d+")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            if (trip == null || trip.getInt("owner") != user.id()) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            removeMember(trip, Integer.parseInt(call.segment(3)));
            return Backend.ok("Deleted", new JSONObject());
        }
        if (call.is("POST", "trip/places")) {
            if (call.params.get("lat") == null || call.params.get("lng") == null) {
                return Backend.json(400, Backend.message(obj("lat", new JSONArray().put("This field is required."))));
            }
            JSONObject place = obj("id", backend.ids.incrementAndGet(), "title", String.valueOf(call.params.get("title")),
                    "description", String.valueOf(call.params.getOrDefault("description", "")),
                    "lat", number(call.params.get("lat")), "lng", number(call.params.get("lng")), "creator", user.id());
            place.putOpt("ptype", call.params.get("ptype")).putOpt("rate", call.params.get("rate"));
            put(places, place);
            return Backend.ok("Created", place);
        }
        if (m.equals("GET") && p.matches("trip/places/-?\\d+")) {
            JSONObject place = places.get(Integer.parseInt(call.segment(2)));
            return place == null ? Backend.json(404, Backend.message("Not found")) : Backend.ok("", place);
        }
        if (p.equals("trip/trip_place")) {
            JSONObject trip = trips.get(integer(call.params.get("travel")));
            Integer placeId = integer(call.params.get("place"));
            if (trip == null || member(trip, user.id()) == null || placeId == null || !places.containsKey(placeId)) {
                return Backend.json(400, Backend.message(obj("place", new JSONArray().put("Invalid place or trip."))));
            }
            JSONObject link = link(trip.getInt("id"), placeId);
            if (m.equals("POST") && link == null) {
                link = obj("id", backend.ids.incrementAndGet(), "place", placeId, "travel", trip.getInt("id"));
                put(tripPlaces, link);
            }
            if (link == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            link.put("priority", call.params.containsKey("priority") ? integer(call.params.get("priority")) : JSONObject.NULL)
                    .put("mode", String.valueOf(call.params.getOrDefault("mode", "Dest")));
            return Backend.ok(m.equals("POST") ? "Created" : "Updated", link);
        }
        if (m.equals("DELETE") && p.matches("trip/trip_place/\\d+/-?\\d+")) {
            JSONObject link = link(Integer.parseInt(call.segment(2)), Integer.parseInt(call.segment(3)));
            if (link == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            tripPlaces.remove(link.getInt("id"));
            return Backend.ok("Deleted", new JSONObject());
        }
        if (m.equals("GET") && p.matches("trip/\\d+/checklist")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(1)));
            JSONArray result = new JSONArray();
            for (JSONObject item : checklist.values()) {
                if (trip != null && item.getInt("trip") == trip.getInt("id")) {
                    JSONObject member = memberById(trip, item.getInt("member"));
                    Backend.User owner = member == null ? null : backend.user(member.getInt("user"));
                    result.put(obj("id", item.get("id"), "item", item.get("item"), "ctype", item.get("ctype"),
                            "member_id", item.get("member"), "member_name", owner == null ? "" : name(owner), "status", item.get("status")));
                }
            }
            return Backend.ok("", result);
        }
        if (m.equals("POST") && p.matches("trip/check_list/item/create/\\d+")) {
            JSONObject trip = trips.get(Integer.parseInt(call.segment(4)));
            if (trip == null || member(trip, user.id()) == null) {
                return Backend.json(403, Backend.message("you dont have permission"));
            }
            Integer member = integer(call.params.get("member"));
            if (call.string("item") == null || call.string("item").isEmpty() || member == null || memberById(trip, member) == null) {
                return Backend.json(400, Backend.message(obj("member", new JSONArray().put("Invalid member or item."))));
            }
            JSONObject item = obj("id", backend.ids.incrementAndGet(), "trip", trip.getInt("id"), "item", call.string("item"),
                    "status", Boolean.parseBoolean(String.valueOf(call.params.get("status"))),
                    "description", String.valueOf(call.params.getOrDefault("description", "")), "member", member,
                    "ctype", integer(call.params.getOrDefault("ctype", 1)));
            put(checklist, item);
            return Backend.ok("Created", item);
        }
        if (call.is("POST", "trip/favorite")) {
            JSONObject trip = trips.get(integer(call.params.get("travel")));
            if (trip == null) {
                return Backend.json(400, Backend.message(obj("travel", new JSONArray().put("Invalid trip."))));
            }
            JSONObject favorite = favorite(trip.getInt("id"), user.id());
            if (favorite == null) {
                favorite = obj("id", backend.ids.incrementAndGet(), "travel", trip.getInt("id"), "user", user.id());
                put(favorites, favorite);
            }
            return Backend.ok("Created", favorite);
        }
        if (m.equals("DELETE") && p.matches("trip/favorite/\\d+")) {
            JSONObject favorite = favorites.get(Integer.parseInt(call.segment(2)));
            if (favorite == null || favorite.getInt("user") != user.id()) {
                return Backend.json(404, Backend.message("Not found"));
            }
            favorites.remove(favorite.getInt("id"));
            return Backend.ok("Deleted", new JSONObject());
        }
        if (call.is("GET", "trip/favorite/list")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject favorite : favorites.values()) {
                if (favorite.getInt("user") == user.id() && trips.containsKey(favorite.getInt("travel"))) {
                    mine.add(favorite);
                }
            }
            return page(call, "trip/favorite/list", mine, f -> f);
        }
        return null;
    }

    /** A new trip of the user from the fields the create call names (status planned, the user its owning member), with its chat room. */
    public JSONObject create(Backend backend, Backend.User owner, Map<String, Object> fields) throws JSONException {
        int id = backend.ids.incrementAndGet();
        JSONObject trip = obj("id", id, "owner", owner.id(), "name", "", "travel_type", new JSONArray(), "status", PLANNED,
                "plan_start_time", JSONObject.NULL, "plan_end_time", JSONObject.NULL, "start_time", JSONObject.NULL,
                "end_time", JSONObject.NULL, "budget", 0, "description", "", "rate", 0.0, "tags", "", "public", false,
                "chat_room", obj("uuid", UUID.randomUUID().toString()), "members", new JSONArray());
        update(trip, fields);
        trips.put(id, trip);
        backend.chat.createRoom(trip.getJSONObject("chat_room").getString("uuid"), owner, trip.getString("name"));
        addMember(backend, trip, owner.id(), true);
        return trip;
    }

    /** Adds a place of the trip's owner and links it to the trip as its next destination; returns the place. */
    public JSONObject addDestination(Backend backend, JSONObject trip, String title, double lat, double lng) throws JSONException {
        JSONObject place = obj("id", backend.ids.incrementAndGet(), "title", title, "description", title, "lat", lat, "lng", lng,
                "creator", trip.getInt("owner"));
        put(places, place);
        int priority = 1;
        for (JSONObject link : tripPlaces.values()) {
            if (link.getInt("travel") == trip.getInt("id")) {
                priority++;
            }
        }
        put(tripPlaces, obj("id", backend.ids.incrementAndGet(), "place", place.getInt("id"), "travel", trip.getInt("id"),
                "priority", priority, "mode", "Dest"));
        return place;
    }

    /** Sets the fields the call names; dates are kept as yyyy/MM/dd. */
    void update(JSONObject trip, Map<String, Object> fields) throws JSONException {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            Object value = field.getValue();
            if (key.equals("travel_type")) {
                JSONArray ids = new JSONArray();
                JSONArray sent = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
                for (int i = 0; i < sent.length(); i++) {
                    if (types.containsKey(sent.optInt(i))) {
                        ids.put(sent.optInt(i));
                    }
                }
                trip.put(key, ids);
            } else if (key.endsWith("_time")) {
                trip.put(key, date(value));
            } else if (key.equals("budget")) {
                trip.put(key, integer(value) == null ? 0 : integer(value));
            } else if (key.equals("name") || key.equals("description") || key.equals("tags")) {
                trip.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
            }
        }
    }

    void delete(int tripId) {
        trips.remove(tripId);
        tripPlaces.values().removeIf(link -> link.optInt("travel") == tripId);
        favorites.values().removeIf(f -> f.optInt("travel") == tripId);
        checklist.values().removeIf(i -> i.optInt("trip") == tripId);
    }

    public JSONObject addMember(Backend backend, JSONObject trip, int userId, boolean owner) throws JSONException {
        JSONObject member = obj("id", backend.ids.incrementAndGet(), "user", userId, "is_owner", owner, "status", owner ? "Accept" : "Pending");
        trip.getJSONArray("members").put(member);
        backend.chat.join(trip.getJSONObject("chat_room").getString("uuid"), userId, owner);
        return member;
    }

    void removeMember(JSONObject trip, int memberId) throws JSONException {
        JSONArray members = trip.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getInt("id") == memberId && !members.getJSONObject(i).getBoolean("is_owner")) {
                members.remove(i);
                checklist.values().removeIf(item -> item.optInt("member") == memberId);
                return;
            }
        }
    }

    /** The member entry of the user in the trip, or null. */
    public JSONObject member(JSONObject trip, int userId) throws JSONException {
        JSONArray members = trip.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getInt("user") == userId) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject memberById(JSONObject trip, int memberId) throws JSONException {
        JSONArray members = trip.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getInt("id") == memberId) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject favorite(int tripId, int userId) throws JSONException {
        for (JSONObject favorite : favorites.values()) {
            if (favorite.getInt("travel") == tripId && favorite.getInt("user") == userId) {
                return favorite;
            }
        }
        return null;
    }

    JSONObject link(int tripId, int placeId) throws JSONException {
        for (JSONObject link : tripPlaces.values()) {
            if (link.getInt("travel") == tripId && link.getInt("place") == placeId) {
                return link;
            }
        }
        return null;
    }

    /** The trip as the app reads it (GET trip/{id} and the lists), seen by the user. */
    public JSONObject summary(Backend backend, JSONObject trip, Backend.User user) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "status", "plan_start_time", "plan_end_time", "start_time", "end_time",
                "budget", "description", "rate", "tags", "chat_room"}) {
            out.put(key, trip.get(key));
        }
        JSONArray travelTypes = new JSONArray();
        JSONArray ids = trip.getJSONArray("travel_type");
        for (int i = 0; i < ids.length(); i++) {
            travelTypes.put(obj("id", ids.getInt(i), "name", types.get(ids.getInt(i))));
        }
        out.put("travel_type", travelTypes);
        List<JSONObject> links = new ArrayList<>();
        for (JSONObject link : tripPlaces.values()) {
            if (link.getInt("travel") == trip.getInt("id")) {
                links.add(link);
            }
        }
        links.sort((a, b) -> Integer.compare(a.optInt("priority", Integer.MAX_VALUE), b.optInt("priority", Integer.MAX_VALUE)));
        JSONArray destinations = new JSONArray();
        for (JSONObject link : links) {
            JSONObject place = places.get(link.getInt("place"));
            destinations.put(obj("place_id", place.getInt("id"), "lat", place.get("lat"), "lng", place.get("lng"),
                    "title", place.get("title"), "mode", link.get("mode"), "priority", link.opt("priority")));
        }
        out.put("destinations", destinations);
        out.put("is_owner", trip.getInt("owner") == user.id());
        JSONArray detail = new JSONArray();
        JSONArray members = trip.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            Backend.User who = backend.user(member.getInt("user"));
            String image = who == null ? "" : who.profile.optString("profile_image");
            detail.put(obj("id", member.get("id"), "is_owner", member.get("is_owner"), "status", member.get("status"),
                    "member", obj("id", member.get("user"), "fullname", who == null ? "" : name(who),
                            "profile_image", image.isEmpty() ? JSONObject.NULL : Backend.HOST + image)));
        }
        out.put("travel_detail", detail);
        return out;
    }

    static String name(Backend.User user) {
        String fullname = user.profile.optString("fullname");
        return fullname.isEmpty() ? user.profile.optString("username") : fullname;
    }

    /** Adds an article to the home feed and returns it. */
    public JSONObject addArticle(Backend backend, String title, String category, String content) throws JSONException {
        String image = "media/content/" + (articles.size() + 1) + ".png";
        backend.files.put(image, Backend.PNG.toByteArray());
        JSONObject article = obj("id", backend.ids.incrementAndGet(), "title", title, "image", image, "rate", 4.5,
                "category", category, "content", content, "writer", "تحریریه", "voter_count", 12,
                "created_at", "2024-05-01T10:00:00");
        articles.add(article);
        return article;
    }

    /** Adds a default image to a trip's contents (as a scrapbook cover) and returns it. */
    public JSONObject addDefaultImage(Backend backend, int tripId) throws JSONException {
        int id = backend.ids.incrementAndGet();
        String path = "media/trip/" + tripId + "/" + id + ".png";
        backend.files.put(path, Backend.PNG.toByteArray());
        JSONObject content = obj("id", id, "trip", tripId, "title", "", "date", "2024-05-01 10:00:00", "is_default", true,
                "is_text", false, "is_image", true, "is_video", false, "is_audio", false, "payload", Backend.HOST + path);
        contents.add(content);
        return content;
    }

    /** Places whose title holds the text, nearest to the sent location first. */
    MockResponse searchPlaces(Backend.Call call) throws JSONException {
        String text = String.valueOf(call.params.getOrDefault("text", "")).trim();
        JSONObject location = call.params.get("location") instanceof JSONObject ? (JSONObject) call.params.get("location") : new JSONObject();
        double lat = location.optDouble("lattitude", 0), lng = location.optDouble("longitude", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places.values()) {
            if (!text.isEmpty() && place.getString("title").contains(text)) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
                distance(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));
        JSONArray result = new JSONArray();
        for (JSONObject place : found) {
            result.put(obj("name", place.get("title"), "lat", place.get("lat"), "lng", place.get("lng")));
        }
        return Backend.ok("Ok", result);
    }

    /**
     * A forecast per point: three readings a day (00, 08, 16 o'clock) from the start to the end date
     * (the next five days when no dates are sent), warmer to the south and in summer.
     */
    MockResponse weather(Backend backend, Backend.Call call) throws JSONException {
        backend.files.putIfAbsent("media/weather/01d.png", Backend.PNG.toByteArray());
        backend.files.putIfAbsent("media/weather/04d.png", Backend.PNG.toByteArray());
        Calendar start = calendar(call.params.get("start_date"));
        Calendar end = calendar(call.params.get("end_date"));
        if (start == null) {
            start = Calendar.getInstance();
        }
        if (end == null || end.before(start)) {
            end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 4);
        }
        JSONArray points = call.params.get("points") instanceof JSONArray ? (JSONArray) call.params.get("points") : new JSONArray();
        JSONArray result = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            double lat = points.getJSONObject(i).optDouble("lattitude"), lng = points.getJSONObject(i).optDouble("longitude");
            JSONArray weathers = new JSONArray();
            Calendar day = (Calendar) start.clone();
            for (int n = 0; !day.after(end) && n < 16; n++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                double season = Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 200) / 365.0);
                for (int hour : new int[]{0, 8, 16}) {
                    double temp = Math.round((40 - 0.9 * (lat - 25) + 10 * season - (hour == 0 ? 8 : hour == 8 ? 2 : 0)) * 10) / 10.0;
                    int humidity = (int) Math.min(95, Math.max(10, 30 + Math.abs(lng - 52) * 5 + (hour == 0 ? 20 : 0)));
                    String icon = humidity > 60 ? "04d" : "01d";
                    weathers.put(obj("status", humidity > 60 ? "Clouds" : "Clear", "temp", temp, "humidity", humidity,
                            "wind_speed", Math.round((2 + Math.abs(lat - lng) % 7) * 10) / 10.0, "wind_deg", (int) Math.abs(lat * lng) % 360,
                            "icon", Backend.HOST.replace("https", "http") + "media/weather/" + icon + ".png",
                            "reference_time", String.format("%04d-%02d-%02d %02d:00:00+00", day.get(Calendar.YEAR),
                                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), hour)));
                }
            }
            result.put(obj("lattitude", lat, "longitude", lng, "weathers", weathers));
        }
        return Backend.ok("Ok", result);
    }

    /** One straight leg per stop (origin, waypoints, destination), encoded as a Google polyline, its length by haversine. */
    MockResponse directions(Backend.Call call) throws JSONException {
        List<double[]> stops = new ArrayList<>();
        stops.add(point(call.params.get("origin")));
        if (call.params.get("waypoints") instanceof JSONArray) {
            JSONArray waypoints = (JSONArray) call.params.get("waypoints");
            for (int i = 0; i < waypoints.length(); i++) {
                stops.add(point(waypoints.get(i)));
            }
        }
        stops.add(point(call.params.get("destination")));
        if (stops.contains(null)) {
            return Backend.json(400, Backend.message("origin and destination are required"));
        }
        JSONArray legs = new JSONArray();
        long total = 0;
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] a = stops.get(i), b = stops.get(i + 1);
            long meters = Math.round(distance(a[0], a[1], b[0], b[1]));
            total += meters;
            JSONObject step = obj("distance", obj("value", meters, "text", meters / 1000 + " km"),
                    "polyline", obj("points", encode(a, b)), "start_location", obj("lat", a[0], "lng", a[1]),
                    "end_location", obj("lat", b[0], "lng", b[1]));
            legs.put(obj("distance", obj("value", meters), "steps", new JSONArray().put(step)));
        }
        return Backend.ok("Ok", obj("output", obj("legs", legs, "distance", total)));
    }

    static double[] point(Object value) {
        if (!(value instanceof JSONObject) || !((JSONObject) value).has("lattitude")) {
            return null;
        }
        return new double[]{((JSONObject) value).optDouble("lattitude"), ((JSONObject) value).optDouble("longitude")};
    }

    /** Metres between two points on the earth (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of the points. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** A y/m/d or y-m-d date as yyyy/MM/dd, or null. */
    static Object date(Object value) {
        Calendar day = calendar(value);
        return day == null ? JSONObject.NULL : String.format("%04d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    static Calendar calendar(Object value) {
        String[] parts = value == null ? new String[0] : String.valueOf(value).trim().split("[/\\- T]");
        try {
            return parts.length < 3 ? null : new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer integer(Object value) {
        try {
            return value == null || value == JSONObject.NULL ? null : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double number(Object value) {
        return Double.parseDouble(String.valueOf(value));
    }

    interface View {
        JSONObject of(JSONObject item) throws JSONException;
    }

    /** One DRF-style page (?page=N, from 1) of the items: count, next, previous, results. */
    static MockResponse page(Backend.Call call, String path, List<JSONObject> items, View view) throws JSONException {
        Integer asked = integer(call.params.get("page"));
        // A page number below 1 or one that is not a number falls back to page 1, and a page past
        // the end gives an empty results list with status 200. Django REST framework's page-number
        // pagination differs: it answers 404 for an invalid or out-of-range page.
        int page = asked == null || asked < 1 ? 1 : asked;
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            results.put(view.of(items.get(i)));
        }
        String base = Backend.HOST + path + "/?page=";
        return Backend.json(200, obj("count", items.size(),
                "next", page * PAGE_SIZE < items.size() ? base + (page + 1) : JSONObject.NULL,
                "previous", page > 1 ? base + (page - 1) : JSONObject.NULL, "results", results));
    }

    static JSONObject without(JSONObject object, String key) throws JSONException {
        JSONObject copy = new JSONObject(object.toString());
        copy.remove(key);
        return copy;
    }

    static void put(Map<Integer, JSONObject> table, JSONObject row) {
        table.put(row.optInt("id"), row);
    }

    static JSONObject obj(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
