// Part of the backend stand-in: checklists and trip costs.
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
 * The calls for checklists and trip costs. Checklist items themselves are kept by Trips (its
 * checklist map, which trip creation fills); this area adds their columns (types), the template
 * items per column and trip type, and editing and removing items. Costs are kept here: who bought
 * what for which trip, each member's shares of it, and the settlement computed from them.
 */
public class Costs implements Backend.Routes {
    /** Checklist columns by id: the four the checklist screens show. */
    public final Map<Integer, String> checklistTypes = new LinkedHashMap<>();
    /** Template items: ctype (column), ttype (trip type), item. */
    public final List<JSONObject> templates = new ArrayList<>();
    /**
     * Costs by id: id, trip, title, type, sum, member (the buyer's member id), image (relative path
     * or null), shares [{member, ratio}] (empty until member_cost names them).
     */
    public final Map<Integer, JSONObject> costs = new LinkedHashMap<>();

    public Costs() {
        String[] columns = {"وسیله نقلیه", "اقامت", "خوراک", "وسایل شخصی"};
        for (int i = 0; i < columns.length; i++) {
            checklistTypes.put(i + 1, columns[i]);
        }
        // trip types as Trips numbers them: 1 leisure, 2 family, 3 nature, 4 business, 5 pilgrimage
        Object[][] items = {{1, 1, "بلیط قطار"}, {1, 2, "بازدید فنی خودرو"}, {1, 3, "زنجیر چرخ"}, {1, 4, "بلیط هواپیما"},
                {2, 1, "رزرو هتل"}, {2, 2, "رزرو ویلا"}, {2, 3, "چادر"}, {2, 4, "رزرو هتل"}, {2, 5, "رزرو زائرسرا"},
                {3, 1, "تنقلات"}, {3, 2, "غذای کودک"}, {3, 3, "کنسرو"}, {3, 3, "آب آشامیدنی"},
                {4, 1, "عینک آفتابی"}, {4, 2, "داروهای شخصی"}, {4, 3, "کیسه خواب"}, {4, 3, "چراغ قوه"},
                {4, 4, "لپ‌تاپ"}, {4, 5, "چادر نماز"}};
        for (Object[] item : items) {
            templates.add(Trips.obj("ctype", item[0], "ttype", item[1], "item", item[2]));
        }
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        String p = call.path;
        String m = call.method;
        if (!p.startsWith("trip/check_list") && !p.startsWith("trip/cost") && !p.equals("trip/member_cost")) {
            return null;
        }
        Backend.User user = backend.user(call);
        if (user == null) {
            return Backend.json(401, Backend.message("Invalid token"));
        }
        if (call.is("GET", "trip/check_list/types")) {
            JSONArray results = new JSONArray();
            checklistTypes.forEach((id, title) -> results.put(Trips.obj("id", id, "title", title)));
            return Backend.json(200, Trips.obj("count", results.length(), "next", JSONObject.NULL,
                    "previous", JSONObject.NULL, "results", results));
        }
        if (call.is("GET", "trip/check_list/template")) {
            Integer ctype = Trips.integer(call.params.get("ctype"));
            Integer ttype = Trips.integer(call.params.get("ttype"));
            JSONArray result = new JSONArray();
            for (JSONObject template : templates) {
                if ((ctype == null || template.getInt("ctype") == ctype) && (ttype == null || template.getInt("ttype") == ttype)) {
                    result.put(template);
                }
            }
            return Backend.ok("Ok", result);
        }
        if ((m.equals("PUT") || m.equals("DELETE")) && p.matches("trip/check_list/item/\\d+/\\d+")) {
            return checklistItem(backend, call, user, Integer.parseInt(call.segment(3)), Integer.parseInt(call.segment(4)));
        }
        if (call.is("POST", "trip/cost")) {
            return addCost(backend, call, user);
        }
        if (call.is("POST", "trip/member_cost")) {
            return shareCost(backend, call, user);
        }
        if (m.equals("GET") && p.matches("trip/cost/list/\\d+")) {
            JSONObject trip = memberTrip(backend, Integer.parseInt(call.segment(3)), user);
            if (trip == null) {
                return forbidden();
            }
            JSONArray result = new JSONArray();
            for (JSONObject cost : costsOf(trip.getInt("id"))) {
                result.put(Trips.obj("id", cost.get("id"), "title", cost.get("title"), "type", cost.get("type"),
                        "sum", cost.get("sum"), "member", cost.get("member"),
                        "member_name", memberName(backend, trip, cost.getInt("member")), "image", cost.get("image")));
            }
            return Backend.ok("", result);
        }
        if (m.equals("GET") && p.matches("trip/cost/settle/\\d+")) {
            JSONObject trip = memberTrip(backend, Integer.parseInt(call.segment(3)), user);
            return trip == null ? forbidden() : Backend.ok("", settle(backend, trip));
        }
        if (m.equals("DELETE") && p.matches("trip/cost/\\d+")) {
            JSONObject cost = costs.get(Integer.parseInt(call.segment(2)));
            if (cost == null) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (memberTrip(backend, cost.getInt("trip"), user) == null) {
                return forbidden();
            }
            costs.remove(cost.getInt("id"));
            if (cost.get("image") != JSONObject.NULL) {
                backend.files.remove(cost.getString("image"));
            }
            return Backend.ok("Deleted", new JSONObject());
        }
        return null;
    }

    /** PUT changes the fields sent (item, member or member_id, status, ctype); DELETE removes the item. */
    MockResponse checklistItem(Backend backend, Backend.Call call, Backend.User user, int tripId, int itemId) throws JSONException {
        JSONObject trip = memberTrip(backend, tripId, user);
        if (trip == null) {
            return forbidden();
        }
        JSONObject item = backend.trips.checklist.get(itemId);
        if (item == null || item.getInt("trip") != tripId) {
            return Backend.json(404, Backend.message("Not found"));
        }
        if (call.method.equals("DELETE")) {
            backend.trips.checklist.remove(itemId);
            return Backend.ok("Deleted", new JSONObject());
        }
        Integer member = Trips.integer(call.params.containsKey("member") ? call.params.get("member") : call.params.get("member_id"));
        if (member != null && backend.trips.memberById(trip, member) == null) {
            return Backend.json(400, Backend.message(Trips.obj("member", new JSONArray().put("Invalid member."))));
        }
        String text = call.string("item");
        if (text != null && text.trim().isEmpty()) {
            return Backend.json(400, Backend.message(Trips.obj("item", new JSONArray().put("This field may not be blank."))));
        }
        Integer ctype = Trips.integer(call.params.get("ctype"));
        if (ctype != null && !checklistTypes.containsKey(ctype)) {
            return Backend.json(400, Backend.message(Trips.obj("ctype", new JSONArray().put("Invalid type."))));
        }
        if (text != null) {
            item.put("item", text);
        }
        if (member != null) {
            item.put("member", member);
        }
        if (ctype != null) {
            item.put("ctype", ctype);
        }
        if (call.params.containsKey("status")) {
            item.put("status", Boolean.parseBoolean(String.valueOf(call.params.get("status"))));
        }
        return Backend.ok("Updated", item);
    }

    /** A cost bought by a member of the trip, with an optional receipt image (the multipart part "image"). */
    MockResponse addCost(Backend backend, Backend.Call call, Backend.User user) throws JSONException {
        Integer tripId = Trips.integer(call.params.get("trip"));
        JSONObject trip = tripId == null ? null : memberTrip(backend, tripId, user);
        if (trip == null) {
            return forbidden();
        }
        String title = call.string("title");
        if (title == null || title.trim().isEmpty()) {
            return Backend.json(400, Backend.message(Trips.obj("title", new JSONArray().put("This field may not be blank."))));
        }
        String sum = call.string("sum");
        if (sum == null || !sum.trim().matches("\\d+")) {
            return Backend.json(400, Backend.message(Trips.obj("sum", new JSONArray().put("A valid integer is required."))));
        }
        Integer buyer = Trips.integer(call.params.get("member"));
        if (buyer == null || backend.trips.memberById(trip, buyer) == null) {
            return Backend.json(400, Backend.message(Trips.obj("member", new JSONArray().put("Invalid member."))));
        }
        int id = backend.ids.incrementAndGet();
        Object image = JSONObject.NULL;
        for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
            if (file.getKey().startsWith("image#")) {
                String name = call.fileNames.get(file.getKey()).replaceAll("[^A-Za-z0-9._-]", "_");
                image = "media/cost/" + id + "/" + name;
                backend.files.put((String) image, file.getValue());
            }
        }
        JSONObject cost = Trips.obj("id", id, "trip", tripId, "title", title, "type", String.valueOf(call.params.getOrDefault("type", "Travel")),
                "sum", Long.parseLong(sum.trim()), "member", buyer, "image", image, "shares", new JSONArray());
        costs.put(id, cost);
        return Backend.ok("Created", Trips.without(cost, "shares"));
    }

    /** The members who share a cost and their ratios (replacing those sent before). */
    MockResponse shareCost(Backend backend, Backend.Call call, Backend.User user) throws JSONException {
        Integer costId = Trips.integer(call.params.get("cost"));
        JSONObject cost = costId == null ? null : costs.get(costId);
        if (cost == null) {
            return Backend.json(400, Backend.message(Trips.obj("cost", new JSONArray().put("Invalid cost."))));
        }
        JSONObject trip = memberTrip(backend, cost.getInt("trip"), user);
        if (trip == null) {
            return forbidden();
        }
        JSONArray sent = call.params.get("items") instanceof JSONArray ? (JSONArray) call.params.get("items") : new JSONArray();
        JSONArray shares = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            Integer member = Trips.integer(sent.getJSONObject(i).opt("member"));
            Integer ratio = Trips.integer(sent.getJSONObject(i).opt("ratio"));
            if (member == null || backend.trips.memberById(trip, member) == null || ratio == null || ratio <= 0) {
                return Backend.json(400, Backend.message(Trips.obj("items", new JSONArray().put("Invalid member or ratio."))));
            }
            shares.put(Trips.obj("member", member, "ratio", ratio));
        }
        cost.put("shares", shares);
        return Backend.ok("Created", Trips.obj("cost", costId, "items", shares));
    }

    /**
     * Who pays whom: each member's balance is what they paid less their shares (a cost split by the
     * ratios; one nobody shares is the buyer's own), then the largest debtor pays the largest
     * creditor until every balance is zero.
     */
    JSONArray settle(Backend backend, JSONObject trip) throws JSONException {
        Map<Integer, Long> balance = new LinkedHashMap<>();
        for (JSONObject cost : costsOf(trip.getInt("id"))) {
            long sum = cost.getLong("sum");
            balance.merge(cost.getInt("member"), sum, Long::sum);
            JSONArray shares = cost.getJSONArray("shares");
            if (shares.length() == 0) {
                shares = new JSONArray().put(Trips.obj("member", cost.getInt("member"), "ratio", 1));
            }
            long ratios = 0;
            for (int i = 0; i < shares.length(); i++) {
                ratios += shares.getJSONObject(i).getLong("ratio");
            }
            long left = sum;
            for (int i = 0; i < shares.length(); i++) {
                // the last sharer takes the remainder, so the shares add up to the sum
                long share = i == shares.length() - 1 ? left : sum * shares.getJSONObject(i).getLong("ratio") / ratios;
                left -= share;
                balance.merge(shares.getJSONObject(i).getInt("member"), -share, Long::sum);
            }
        }
        List<long[]> creditors = new ArrayList<>(), debtors = new ArrayList<>();
        balance.forEach((member, amount) -> {
            if (amount > 0) {
                creditors.add(new long[]{member, amount});
            } else if (amount < 0) {
                debtors.add(new long[]{member, -amount});
            }
        });
        creditors.sort((a, b) -> Long.compare(b[1], a[1]));
        debtors.sort((a, b) -> Long.compare(b[1], a[1]));
        JSONArray result = new JSONArray();
        for (int c = 0, d = 0; c < creditors.size() && d < debtors.size(); ) {
            long[] creditor = creditors.get(c), debtor = debtors.get(d);
            long amount = Math.min(creditor[1], debtor[1]);
            result.put(Trips.obj("from", debtor[0], "from_fullname", memberName(backend, trip, (int) debtor[0]),
                    "to", creditor[0], "to_fullname", memberName(backend, trip, (int) creditor[0]), "sum", amount));
            creditor[1] -= amount;
            debtor[1] -= amount;
            if (creditor[1] == 0) {
                c++;
            }
            if (debtor[1] == 0) {
                d++;
            }
        }
        return result;
    }

    List<JSONObject> costsOf(int tripId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject cost : costs.values()) {
            if (cost.getInt("trip") == tripId) {
                found.add(cost);
            }
        }
        return found;
    }

    /** The trip if the user is one of its members, or null. */
    static JSONObject memberTrip(Backend backend, int tripId, Backend.User user) throws JSONException {
        JSONObject trip = backend.trips.trips.get(tripId);
        return trip == null || backend.trips.member(trip, user.id()) == null ? null : trip;
    }

    static String memberName(Backend backend, JSONObject trip, int memberId) throws JSONException {
        JSONObject member = backend.trips.memberById(trip, memberId);
        Backend.User who = member == null ? null : backend.user(member.getInt("user"));
        return who == null ? "" : Trips.name(who);
    }

    static MockResponse forbidden() {
        return Backend.json(403, Backend.message("you dont have permission"));
    }
}
