// Part of the backend stand-in: the push service's subscribe, device info and operator calls.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

/**
 * The push service's three form calls (paths under the setting push.baseUrl, here the backend's
 * base URL): a subscribe makes a subscriber for the device's token_id and gives it a token
 * (cookie_token), which the app later sends to the app's backend as notification_id; device info
 * and operator updates are kept as they are sent.
 */
public class Push implements Backend.Routes {
    /** One subscriber the push service made. */
    public static class Subscriber {
        public final String tokenId;
        public final String token;
        public final Map<String, Object> fields;

        Subscriber(String tokenId, String token, Map<String, Object> fields) {
            this.tokenId = tokenId;
            this.token = token;
            this.fields = fields;
        }
    }

    /** Subscribers by the token_id they subscribed with. */
    public final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    /** The device info sent, by android_id. */
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** The operator updates sent, in order. */
    public final List<Map<String, Object>> operatorUpdates = new ArrayList<>();

    /** The subscriber the token was given to, or null. */
    public Subscriber subscriber(String token) {
        for (Subscriber subscriber : subscribers.values()) {
            if (subscriber.token.equals(token)) {
                return subscriber;
            }
        }
        return null;
    }

    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        if (call.is("POST", "push/subscriber")) {
            String tokenId = call.string("token_id");
            if (tokenId == null || tokenId.isEmpty()) {
                return Backend.json(400, Backend.message("token_id is required"));
            }
            Subscriber subscriber = subscribers.get(tokenId);
            if (subscriber == null) {
                subscriber = new Subscriber(tokenId, UUID.randomUUID().toString(), new LinkedHashMap<>(call.params));
                subscribers.put(tokenId, subscriber);
            }
            return Backend.json(200, new JSONObject().put("token_id", tokenId).put("cookie_token", subscriber.token));
        }
        if (call.is("POST", "push/device_info")) {
            String androidId = call.string("android_id");
            if (androidId == null || androidId.isEmpty()) {
                return Backend.json(400, Backend.message("android_id is required"));
            }
            devices.put(androidId, new LinkedHashMap<>(call.params));
            return Backend.json(201, new JSONObject(devices.get(androidId)));
        }
        if (call.is("POST", "push/operator")) {
            if (call.string("app_version") == null) {
                return Backend.json(400, Backend.message("app_version is required"));
            }
            operatorUpdates.add(new LinkedHashMap<>(call.params));
            return Backend.json(200, new JSONObject(call.params));
        }
        return null;
    }
}
