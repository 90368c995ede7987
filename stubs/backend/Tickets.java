// Part of the backend stand-in: support tickets.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls for support tickets: each user's own tickets, newest first in pages of ten, each with
 * its thread of messages and the files attached to them (served under the base URL).
 */
public class Tickets implements Backend.Routes {
    public static final int PAGE_SIZE = 10;
    /** Ticket statuses by id: a new or answered-by-user ticket waits, support answers, it closes. */
    public static final int WAITING = 1, ANSWERED = 2, CLOSED = 3;

    public final Map<Integer, String> categories = new LinkedHashMap<>();
    public final Map<Integer, String> statuses = new LinkedHashMap<>();
    /** Every ticket by id: id, title, user, category, date_created, status. */
    public final Map<Integer, JSONObject> tickets = new LinkedHashMap<>();
    /** The messages of every ticket, by ticket id: id, message, ticket, user, and its files. */
    public final Map<Integer, List<Message>> threads = new LinkedHashMap<>();

    /** One message of a thread and the paths of its files under the base URL. */
    public static class Message {
        public final int id, ticket, user;
        public String text;
        public final List<String> files = new ArrayList<>();

        Message(int id, int ticket, int user, String text) {
            this.id = id;
            this.ticket = ticket;
            this.user = user;
            this.text = text;
        }
    }

    public Tickets() {
        categories.put(1, "فنی");
        categories.put(2, "مالی");
        categories.put(3, "پیشنهاد");
        statuses.put(WAITING, "در انتظار پاسخ");
        statuses.put(ANSWERED, "پاسخ داده شد");
        statuses.put(CLOSED, "بسته شد");
    }

    /** Opens a ticket for the user with its first message; returns the ticket. */
    public JSONObject open(Backend backend, Backend.User user, String title, int category, String text) throws JSONException {
        int id = backend.ids.incrementAndGet();
        JSONObject ticket = new JSONObject().put("id", id).put("title", title).put("user", user.id())
                .put("category", category).put("status", WAITING)
                .put("date_created", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()));
        tickets.put(id, ticket);
        threads.put(id, new ArrayList<>());
        add(backend, id, user.id(), text);
        return ticket;
    }

    /** Adds a message to the ticket's thread; one from another user than the owner is support's answer. */
    public Message add(Backend backend, int ticket, int user, String text) throws JSONException {
        Message message = new Message(backend.ids.incrementAndGet(), ticket, user, text);
        threads.get(ticket).add(message);
        JSONObject owner = tickets.get(ticket);
        owner.put("status", owner.getInt("user") == user ? WAITING : ANSWERED);
        return message;
    }

    /** Attaches a file to the message; it is served under the base URL. */
    public void attach(Backend backend, Message message, String name, byte[] content) {
        String path = "media/ticket_attachments/" + message.id + "/" + name.replaceAll("[^\\w.-]", "_");
        backend.files.put(path, content);
        message.files.add(path);
    }

    /** The user's tickets, newest first. */
    public List<JSONObject> of(Backend.User user) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject ticket : tickets.values()) {
            if (ticket.optInt("user") == user.id()) {
                own.add(0, ticket);
            }
        }
        return own;
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        if (!call.path.startsWith("ticket/")) {
            return null;
        }
        Backend.User user = backend.user(call);
        if (user == null) {
            return Backend.json(401, Backend.message("Invalid token"));
        }
        if (call.is("GET", "ticket/category/list")) {
            return Backend.ok("Found", list(categories));
        }
        if (call.is("GET", "ticket/status/list")) {
            return Backend.ok("Found", list(statuses));
        }
        if (call.is("GET", "ticket/listself")) {
            return page(user, call.string("page"));
        }
        if (call.method.equals("GET") && call.path.matches("ticket/get/\\d+")) {
            return thread(user, Integer.parseInt(call.segment(2)));
        }
        if (call.is("POST", "ticket/open")) {
            String title = call.string("title"), text = call.string("post_text"), category = call.string("category");
            JSONObject errors = new JSONObject();
            blank(errors, "title", title);
            blank(errors, "post_text", text);
            if (category == null || !category.matches("\\d+") || !categories.containsKey(Integer.parseInt(category))) {
                errors.put("category", new JSONArray().put("Invalid pk \"" + category + "\" - object does not exist."));
            }
            if (errors.length() > 0) {
                return Backend.json(400, Backend.message(errors));
            }
            JSONObject ticket = open(backend, user, title, Integer.parseInt(category), text);
            List<Message> thread = threads.get(ticket.getInt("id"));
            return Backend.ok("Success", new JSONObject(ticket.toString()).put("detail_id", thread.get(0).id));
        }
        if (call.is("POST", "ticket/detail/edit") || call.is("PUT", "ticket/detail/edit")) {
            String ticket = call.string("ticket"), text = call.string("message"), id = call.string("id");
            JSONObject owner = ticket != null && ticket.matches("\\d+") ? tickets.get(Integer.parseInt(ticket)) : null;
            // POST adds a message to the thread; PUT changes the text of the thread's message with the id.
            Message message = call.method.equals("PUT") && id != null && id.matches("\\d+") ? message(Integer.parseInt(id)) : null;
            if (owner == null || owner.getInt("user") != user.id()
                    || call.method.equals("PUT") && (message == null || message.ticket != owner.getInt("id"))) {
                return Backend.json(404, Backend.message("Not found"));
            }
            JSONObject errors = new JSONObject();
            blank(errors, "message", text);
            if (errors.length() > 0) {
                return Backend.json(400, Backend.message(errors));
            }
            if (message == null) {
                message = add(backend, owner.getInt("id"), user.id(), text);
            } else {
                message.text = text;
            }
            return Backend.ok("Success", detail(message));
        }
        if (call.is("POST", "ticket/detail/attach")) {
            String id = call.string("ticket_det_id");
            Message message = id != null && id.matches("\\d+") ? message(Integer.parseInt(id)) : null;
            if (message == null || tickets.get(message.ticket).getInt("user") != user.id()) {
                return Backend.json(404, Backend.message("Not found"));
            }
            if (call.files.isEmpty()) {
                return Backend.json(400, Backend.message(new JSONObject().put("file", new JSONArray().put("No file was submitted."))));
            }
            for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
                attach(backend, message, call.fileNames.get(file.getKey()), file.getValue());
            }
            return Backend.ok("Success", detail(message));
        }
        return null;
    }

    private MockResponse page(Backend.User user, String page) throws JSONException {
        List<JSONObject> own = of(user);
        int number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        int from = (number - 1) * PAGE_SIZE;
        if (number < 1 || (from >= own.size() && number > 1)) {
            return Backend.json(404, Backend.message("Invalid page."));
        }
        String base = Backend.HOST + "ticket/listself/?page=";
        return Backend.json(200, new JSONObject().put("count", own.size())
                .put("next", from + PAGE_SIZE < own.size() ? base + (number + 1) : JSONObject.NULL)
                .put("previous", number > 1 ? base + (number - 1) : JSONObject.NULL)
                .put("results", new JSONArray(own.subList(from, Math.min(from + PAGE_SIZE, own.size())))));
    }

    private MockResponse thread(Backend.User user, int id) throws JSONException {
        JSONObject ticket = tickets.get(id);
        if (ticket == null || ticket.getInt("user") != user.id()) {
            return Backend.json(404, Backend.message("Not found"));
        }
        JSONArray details = new JSONArray();
        for (Message message : threads.get(id)) {
            details.put(detail(message));
        }
        return Backend.ok("Found", new JSONObject(ticket.toString()).put("details", details));
    }

    private Message message(int id) {
        for (List<Message> thread : threads.values()) {
            for (Message message : thread) {
                if (message.id == id) {
                    return message;
                }
            }
        }
        return null;
    }

    /** A message as the server sends it: its files as full addresses joined by ';'. */
    private static JSONObject detail(Message message) throws JSONException {
        List<String> urls = new ArrayList<>();
        for (String path : message.files) {
            urls.add(Backend.HOST + path);
        }
        return new JSONObject().put("id", message.id).put("message", message.text).put("ticket", message.ticket)
                .put("user", message.user).put("attachments", String.join(";", urls));
    }

    private static JSONArray list(Map<Integer, String> entries) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            list.put(new JSONObject().put("id", entry.getKey()).put("title", entry.getValue()));
        }
        return list;
    }

    private static void blank(JSONObject errors, String field, String value) throws JSONException {
        if (value == null || value.trim().isEmpty()) {
            errors.put(field, new JSONArray().put("This field may not be blank."));
        }
    }
}
