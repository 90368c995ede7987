/*
 * Runs the place requests: loading one place, removing a place from a trip, listing place types
 * and searching places, all on the networking library's request builders. Setters store ids, body,
 * header map and token on the instance, and each request reads them when it builds its request.
 * Results reach the PlaceListener asynchronously: a Place2 from loadPlace, the raw JSONObject from
 * removePlace, a List<PlaceSummary> from fetchPlaces and a List<Place2> from searchPlaces. The
 * aliases at the end forward to the setters and requests above, so both sets of names share one
 * state.
 */
package app.chat.packets;

import android.content.Context;
import android.util.Log;

import app.model.Place2;
import app.model.PlaceSummary;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceApi {

    /**
     * Receives results through the onResult/onError pair; each callback checks it for null first.
     */
    private PlaceListener listener;
    /**
     * The JSON body that searchPlaces posts.
     */
    private JSONObject body;
    /**
     * Despite the name, this map is passed to addHeaders in every request, so its entries become
     * HTTP headers.
     */
    private HashMap<String, String> params;
    /**
     * Passed as query parameters in the GET requests loadPlace and fetchPlaces.
     */
    private Map<String, String> headers;
    /**
     * Sent as the request tag in GET requests and as the User-Agent in removePlace and
     * searchPlaces.
     */
    private String token;
    /**
     * tripId is read only by removePlace; placeId by loadPlace and removePlace.
     */
    private String tripId, placeId;

    /**
     * The Context is not kept.
     */
    public PlaceApi(Context context) {}

    public PlaceApi setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Required before removePlace, which puts it into the "{tripID}" slot.
     */
    public PlaceApi setTripId(String place) {
        this.tripId = place;
        return this;
    }

    /**
     * GETs a single place by substituting placeId for "{}" in the place URL and parsing the
     * "result" object into a Place2.
     */
    public void loadPlace() {
        String url = ApiUrls.getPlaceUrl().replace("{}", placeId);
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: ";
                        Log.d(TAG, "onResponse: " + response);

                        // When "result" is absent the method ends without calling the listener, so
                        // the caller gets no answer at all.
                        if (response.has("result")) {
                            try {
                                // Here "result" is a single object, not an array as in
                                // searchPlaces.
                                JSONObject object = response.getJSONObject("result");
                                Place2 place = new Place2();
                                // lng, lat, id and title are all required; any missing one ends
                                // parsing in the catch block.
                                place.setLongitude(object.getDouble("lng"));
                                place.setLatitude(object.getDouble("lat"));
                                place.setId(object.getInt("id"));
                                place.setTitle(object.getString("title"));
                                Log.d(TAG, "onResponse: " + place.getTitle());

                                if (listener != null) {
                                    listener.onResult(place);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    // The listener gets the cause's message when the exception
                                    // wraps one, otherwise the exception's own message.
                                    listener.onError(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });

    }

    /**
     * Used by both loadPlace and removePlace, so one instance can load and then remove the same
     * place.
     */
    public PlaceApi setPlaceId(String placeId) {
        this.placeId = placeId;
        return this;
    }

    /**
     * Deletes a place from a trip; e.g. tripId "3" and placeId "9" replace "{tripID}" and
     * "{placeID}" in the trip-place URL template.
     */
    public void removePlace() {
        String tripPlaceUrl = ApiUrls.getTripPlaceUrl();
        tripPlaceUrl = tripPlaceUrl.replace("{tripID}", tripId);
        tripPlaceUrl = tripPlaceUrl.replace("{placeID}", placeId);
        String TAG = "removePlace: ";
        Log.d(TAG, "removePlace: " + tripPlaceUrl);

        // Unlike the GET requests, this one adds no query parameters.
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(tripPlaceUrl);
        builder.addHeaders(params);
        builder.setUserAgent(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: ";
                        Log.d(TAG, "onResponse: " + response);

                        if (listener != null) {
                            // The raw response is passed on unparsed.
                            listener.onResult(response);
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        String TAG = "onError: ";
                        // The error body is logged before the listener check, so it is logged even
                        // with no listener set.
                        Log.d(TAG, "onError: " + anError.getErrorBody());
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs the place types and maps each "results" entry to a PlaceSummary with id and title.
     */
    public void fetchPlaces() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getPlaceTypesUrl());
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: ";
                        Log.d(TAG, "onResponse: " + response);

                        List<PlaceSummary> placeSummaryList = new ArrayList<>();

                        // A missing "results" key ends the call with no listener callback; a
                        // JSONException on any entry goes to onError. An empty array delivers an empty list.
                        if (response.has("results")) {
                            try {
                                JSONArray array = response.getJSONArray("results");
                                // The list is delivered only after the loop finishes, so a bad
                                // entry sends onError and no partial list.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    PlaceSummary summary = new PlaceSummary();
                                    summary.setId(object.getInt("id"));
                                    summary.setTitle(object.getString("title"));
                                    placeSummaryList.add(summary);
                                }
                                if (listener != null) {
                                    listener.onResult(placeSummaryList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    // Only the exception message is passed, not the cause's
                                    // message as in loadPlace.
                                    listener.onError(e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Returns this so it chains before a request method.
     */
    public PlaceApi setListener(PlaceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Needed before searchPlaces; no other request here reads the body.
     */
    public PlaceApi setBody(JSONObject postPlace) {
        this.body = postPlace;
        return this;
    }

    /**
     * POSTs the search body and maps each "result" entry to a full Place2, including parent id,
     * creator, description, rate, status and type.
     */
    public void searchPlaces() {
        String url = ApiUrls.getPlaceSearchUrl();
        String TAG = "searchPlace: ";
        Log.d(TAG, "searchPlace: " + url);
        Log.d(TAG, "searchPlace: " + body);
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(url);
        builder.addJSONObjectBody(body);
        builder.addHeaders(params);
        // The token is sent as the User-Agent here, not as a tag.
        builder.setUserAgent(this.token);
        builder.setPriority(Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Place2> places = new ArrayList<>();

                        try {
                            // There is no has() check: a missing "result" throws, is caught below,
                            // and the listener still gets an empty list.
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                Place2 place = new Place2();
                                place.setId(array.getJSONObject(i).getInt("id"));
                                // isNull is true for both a JSON null and an absent key, so either
                                // case leaves the parent id unset.
                                if (!array.getJSONObject(i).isNull("place_id")) {
                                    place.setParentId(array.getJSONObject(i).getInt("place_id"));
                                }
                                place.setTitle(array.getJSONObject(i).getString("title"));
                                place.setLatitude(array.getJSONObject(i).getDouble("lat"));
                                place.setLongitude(array.getJSONObject(i).getDouble("lng"));
                                place.setCreatorId(array.getJSONObject(i).getInt("creator"));
                                place.setDescription(array.getJSONObject(i).getString("description"));
                                // The double rate is narrowed to float, e.g. 4.25 stays 4.25 but
                                // more decimal places may be lost.
                                place.setRate((float) array.getJSONObject(i).getDouble("rate"));
                                place.setStatus(array.getJSONObject(i).getInt("status"));
                                // Like place_id, a null or missing ptype leaves the place type
                                // unset.
                                if (!array.getJSONObject(i).isNull("ptype")) {
                                    place.setPlaceType(array.getJSONObject(i).getInt("ptype"));
                                }
                                places.add(place);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "onResponse: " + e.getMessage());
                            Log.d(TAG, "onResponse: " + e.getCause());
                        }
                        // onResult runs after every successful HTTP response, even when parsing
                        // failed part way; parse errors are only logged.
                        if (listener != null) {
                            listener.onResult(places);
                        }

                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        // TAG is the method's local "searchPlace: ", captured by the anonymous
                        // listener.
                        Log.d(TAG, "onError: " + anError.getErrorDetail());
                        Log.d(TAG, "onError: " + anError.getErrorBody());
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * A caller may implement just one pair; e.g. overriding onSuccess alone still receives every
     * result, because onResult forwards to it.
     */
    public interface PlaceListener {
        // Callers override onResult/onError or onSuccess/onFailure; the client calls the first
        // pair, whose defaults hand the call on to the second.
        default <T> void onResult(T result) { onSuccess(result); }

        default void onError(String error) { onFailure(error); }

        /**
         * Both defaults do nothing, so a listener that overrides neither pair silently drops
         * results and errors.
         */
        default <T> void onSuccess(T result) { }

        default void onFailure(String error) { }
    }

    /**
     * Shares its field with setHeaders, so whichever runs last decides the map sent.
     */
    public PlaceApi setParams(HashMap<String, String> queries) {
        this.params = queries;
        return this;
    }

    // The names below are the ones the screens call; each is the setter or request above that
    // does the same job.

    /**
     * The auth headers; they go where setParams puts them, into the HTTP headers.
     */
    public PlaceApi setHeaders(HashMap<String, String> headers) {
        // Because it writes the same field as setParams, a later call to either replaces the
        // earlier map.
        return setParams(headers);
    }

    /**
     * The request label that setToken sets.
     */
    public PlaceApi setTag(String tag) {
        // Writes the same field as setToken; the last call wins.
        return setToken(tag);
    }

    /**
     * The place categories (place types); the listener gets List<PlaceSummary>.
     */
    public void fetchCategories() {
        // Runs the same GET as fetchPlaces, so results and errors arrive the same way.
        fetchPlaces();
    }
}
