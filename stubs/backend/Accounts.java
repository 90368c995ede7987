// Part of the backend stand-in: sign-in, registration, phone confirmation, password reset and sign-out.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/** The calls for sign-in, registration, phone confirmation, password reset and sign-out. */
public class Accounts implements Backend.Routes {
    /** The last code texted to each phone to confirm it, and to reset its password. */
    public final Map<String, String> confirmCodes = new HashMap<>();
    public final Map<String, String> resetCodes = new HashMap<>();
    /** Every text sent, as "phone code". */
    public final List<String> texts = new ArrayList<>();
    /** The inviter each registered user named, by user id. */
    public final Map<Integer, String> inviters = new HashMap<>();
    /** The push token (notification_id) a device sent on log in, with its user: sign-out with it drops it. */
    public final Map<String, Integer> notificationIds = new HashMap<>();
    public String eulaTitle = "<b>قوانین</b>";
    public String eulaBody = "<p>با ثبت نام، قوانین استفاده از برنامه را می‌پذیرید.</p>";
    private final Random random = new Random();

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        if (call.is("POST", "user/login")) {
            Backend.User user = find(backend, call.string("email_or_phone"));
            if (user == null) {
                return error(400, "email_or_phone", "No user with this phone or email.");
            }
            if (!user.password.equals(call.string("password"))) {
                return error(400, "non_field_errors", "Incorrect password.");
            }
            if (!user.verified) {
                text(confirmCodes, user);
            }
            if (call.string("notification_id") != null) {
                notificationIds.put(call.string("notification_id"), user.id());
            }
            return Backend.json(200, new JSONObject().put("verified", user.verified)
                    .put("token", backend.login(user)).put("id", user.id()));
        }
        if (call.is("POST", "user/register")) {
            String phone = call.string("phone");
            if (find(backend, phone) != null) {
                return Backend.json(400, Backend.message(new JSONObject().put("phone",
                        new JSONArray().put("A user with this phone already exists."))));
            }
            Backend.User user = backend.addUser(phone, call.string("password"), false);
            user.profile.put("email", call.string("email")).put("fullname", call.string("fullname"))
                    .put("username", call.string("username"));
            inviters.put(user.id(), call.string("inviter"));
            text(confirmCodes, user);
            return Backend.ok("User Created", new JSONObject().put("user", user.profile)
                    .put("token", new JSONObject().put("token", backend.login(user))));
        }
        if (call.path.equals("user/verify")) {
            Backend.User user = backend.user(call);
            if (user == null) {
                return Backend.json(401, Backend.message("Invalid token"));
            }
            String phone = user.profile.getString("phone");
            if (call.method.equals("GET")) {
                text(confirmCodes, user);
                return Backend.json(200, Backend.message("Code sent"));
            }
            String code = confirmCodes.get(phone);
            if (code == null || !code.equals(call.string("verification_code"))) {
                return Backend.json(400, Backend.message("Authentication failed"));
            }
            confirmCodes.remove(phone);
            user.verified = true;
            return Backend.json(200, Backend.message("Verified"));
        }
        if (call.is("POST", "user/forget_password")) {
            Backend.User user = find(backend, call.string("email_or_phone"));
            if (user == null) {
                return Backend.json(404, Backend.message("WRONG_EMAIL"));
            }
            text(resetCodes, user);
            return Backend.json(200, Backend.message("Code sent"));
        }
        if (call.is("POST", "user/change_password") && backend.user(call) == null) {
            // the signed-out form, after a reset: the texted code stands for the old password
            // (the signed-in form is a profile call)
            String phone = call.string("phone");
            String code = phone == null ? null : resetCodes.get(phone);
            if (code == null || !code.equals(call.string("old_password"))) {
                return Backend.json(400, Backend.message("Authentication failed"));
            }
            resetCodes.remove(phone);
            find(backend, phone).password = call.string("new_password");
            return Backend.json(200, Backend.message("OK"));
        }
        if (call.is("POST", "user/logout")) {
            Backend.User user = backend.user(call);
            if (user == null) {
                return Backend.json(401, Backend.message("Invalid token"));
            }
            // as with one token per user, signing out ends every session of the user
            backend.tokens.values().removeIf(user::equals);
            notificationIds.remove(call.string("notification_id"));
            return Backend.json(200, Backend.message("Logged out"));
        }
        if (call.is("GET", "aggreements/eula")) {
            return Backend.ok("Ok", new JSONObject().put("title", eulaTitle).put("body", eulaBody));
        }
        return null;
    }

    /** The user whose phone or email this is, or null. */
    private static Backend.User find(Backend backend, String phoneOrEmail) {
        for (Backend.User user : backend.users) {
            if (phoneOrEmail != null && !phoneOrEmail.isEmpty()
                    && (phoneOrEmail.equals(user.profile.optString("phone")) || phoneOrEmail.equals(user.profile.optString("email")))) {
                return user;
            }
        }
        return null;
    }

    /** Texts a new five-digit code to the user's phone (kept here, as no SMS goes out). */
    private void text(Map<String, String> codes, Backend.User user) {
        String phone = user.profile.optString("phone");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        texts.add(phone + " " + code);
    }

    private static MockResponse error(int status, String field, String text) throws Exception {
        return Backend.json(status, Backend.message(new JSONObject().put(field, new JSONArray().put(text))));
    }
}
