/*
 * Single method rendering an object as JSON; the chat packet classes implement it.
 */
package app.chat.listeners;

import org.json.JSONObject;

public interface PacketSource {
    JSONObject toJson();
}
