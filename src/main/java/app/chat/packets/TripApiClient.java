/*
 * Sends the app's trip HTTP requests through the AndroidNetworking library and turns each JSON
 * reply into model objects or plain text for a caller-supplied callback. A caller configures one
 * instance with chained setters (body, headers, the value sent as User-Agent, target id, page,
 * member id, content id and callbacks) and then calls one request method. That method mostly reads
 * those fields when it builds the request. Replies arrive asynchronously in anonymous
 * JSONObjectRequestListener objects, and the results and errors of most requests go to the
 * ResponseCallback, while a parsed route goes to the RoutesCallback. The short methods at the end
 * are further names that forward to the requests and setters above.
 */
package app.chat.packets;

import android.content.Context;

import app.model.Bounds;
import app.model.Candidate;
import app.model.Itinerary;
import app.model.Place2;
import app.model.Profile;
import app.model.Range;
import app.model.Tag;
import app.model.Token;
import app.model.Zone;

import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.RouteStorage;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one request's configuration in plain mutable fields. Setting a field after a
 * request has been built affects only later requests, with one exception: joinTrip reads body
 * again when its reply arrives.
 */
public class TripApiClient {

    /**
     * JSON sent as the request body by the POST and PUT methods, and by getTripStatus with a
     * DELETE. getMessages and getPayloads pass it to addQueryParameter instead, and joinTrip reads
     * friend_id from it in its reply handler.
     */
    private JSONObject body;

    /**
     * Extra headers added to every request. setHeaders stores the caller's map object itself, so
     * changes the caller makes to that map show up in requests built afterwards.
     */
    private HashMap<String, String> headers;

    /**
     * Page value for the three paged list requests. It must be non-null when one of them runs,
     * because they call page.equals(""). An empty string requests the base URL with no page query.
     */
    private String page;

    /**
     * Receives results and errors from the requests. Every call site checks it for null, so a
     * request made without a listener still goes out but reports nothing.
     */
    private TripApiClient.ResponseCallback listener;

    /**
     * Receives only getRoute's parsed paths and distance; getRoute's network failures go to
     * listener instead.
     */
    private TripApiClient.RoutesCallback routesListener;

    /**
     * Passed to setUserAgent by every request, so it travels as the User-Agent header value.
     * setAuthToken, setTag, setAction and setMethod all write this one field.
     */
    private String authToken;
    /**
     * Text put in place of every "{}" in most URLs, and appended as is by getTripDetail.
     * String.replace throws a NullPointerException for a null replacement, so it must be set
     * before any method that substitutes it.
     */
    private String targetId;
    /**
     * Map handed to addQueryParameter by getTravelTypes and by the three send helpers at the end.
     */
    private Map<String, String> queryParams;
    /**
     * Fills the "{memberID}" placeholder in removeTripMember's URL, alongside targetId for
     * "{tripID}".
     */
    private String memberId;
    /**
     * Numeric id that deleteContent turns into text for its URL. It is written by setTripId and by
     * setContentId.
     */
    private int tripId;

    public TripApiClient(Context context) {
    }

    /**
     * POSTs body to the trip rating URL. On success the reply JSON goes to onResult as its string
     * form with a null next page. Unlike most POSTs here, this one sets no content type of its
     * own.
     */
    public void sendTripGrade(){
        String TAG = "sendTripGrade: "+body.toString();
        AndroidNetworking.post(ApiUrls.getTripRateUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is not parsed; the caller gets the whole JSON as text.
                        if(listener != null){
                            listener.onResult(response.toString(),null);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures pass anError.getErrorBody(), the text that came with the failed
                        // response, as most requests here do.
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body as a new trip comment and hands the stored comment back as a Token. The Token is
     * delivered even when message is absent, is not "Created", or parsing fails. In those cases it
     * carries only the fields set before that point, which may be none.
     */
    public void createMessage(){
        AndroidNetworking.post(ApiUrls.getTripCommentUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Token token = new Token();
                        if(response.has("message")){
                            try {
                                if(response.getString("message").equals("Created")){
                                    // Fields map as text to setValue, date to skipValue, trip to
                                    // skipLength and user to setLength. getMessages uses the same
                                    // setters but feeds id, not trip, into skipLength.
                                    JSONObject jsonObject = response.getJSONObject("result");
                                    token.setValue(jsonObject.getString("text"));
                                    token.skipValue(jsonObject.getString("date"));
                                    token.skipLength(jsonObject.getInt("trip"));
                                    token.setLength(jsonObject.getInt("user"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        if(listener != null){
                            listener.onResult(token,null);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs with no body to the trip start URL. Every "{}" in that URL becomes targetId, so
     * targetId "15" turns each "{}" into "15". The request goes through sendPostRequest, which
     * returns the reply as text.
     */
    public void postMemberAction(){
        String url = ApiUrls.getTripStartUrl().replace("{}",targetId);
        sendPostRequest(url);
    }

    public void updateTrip(){
        String TAG = "sendTripGrade: "+body.toString();
        // PUTs body to the trip place URL. Like sendTripGrade, it returns the reply's string form
        // with a null next page.
        AndroidNetworking.put(ApiUrls.getTripPlaceCreateUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(response.toString(),null);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * PUTs body to the trip URL for targetId. Success passes two empty strings, so the caller
     * learns only that the call succeeded, not what the server returned.
     */
    public void updateStatus(){
        AndroidNetworking.put(ApiUrls.getTripIdUrl().replace("{}",targetId))
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult("","");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // An error without code and detail is reported as success
                        if(anError.getErrorCode() == 0 && anError.getErrorDetail() == null){
                            if(listener != null){
                                listener.onResult("","");
                            }
                        } else{
                            // Any other failure reports the error body, as the rest of the class
                            // does.
                            if(listener != null){
                                listener.onError(anError.getErrorBody());
                            }
                        }


                    }
                });
    }

    /**
     * POSTs body to the places URL. The listener hears of success only when message equals
     * "Created" and result.id parses; it then gets the id as a string, so id 57 gives "57". Any
     * other reply, or a parse failure, produces no callback at all, so a caller waiting on
     * onResult gets neither a result nor an error.
     */
    public void createTrip(){
        AndroidNetworking.post(ApiUrls.getPlacesUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int tripID = 0;
                        if(response.has("message")){
                            try {
                                if(response.getString("message").equals("Created")){
                                    JSONObject jsonObject = response.getJSONObject("result");
                                    tripID = jsonObject.getInt("id");
                                    if(listener != null){
                                        listener.onResult(String.valueOf(tripID),"");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Each setter returns this so calls can be chained before the request method, for example
     * setBody(b).setHeaders(h).setListener(l).createTrip().
     */
    public TripApiClient setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    /**
     * Needed before any method that builds its URL from "{}", getTripDetail or removeTripMember.
     */
    public TripApiClient setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    /**
     * DELETEs the content for tripId and hands the reply JSONObject to onResult unchanged. Unlike
     * most requests, an error reports only the numeric error code as text, so a 404 response gives
     * "404" rather than the error body.
     */
    public void deleteContent(){
        String TAG = "deleteContent: "+ ApiUrls.getTripContentUrl().replace("{}",String.valueOf(tripId));
        AndroidNetworking.delete(ApiUrls.getTripContentUrl().replace("{}",String.valueOf(tripId)))
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(response,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(String.valueOf(anError.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Sends a DELETE, not a GET, to the trip URL for targetId and hands the reply JSONObject to
     * onResult unchanged.
     */
    public void fetchDetail(){
        AndroidNetworking.delete(ApiUrls.getTripUrl().replace("{}",targetId))
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(response,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Same shape as postMemberAction, but against the trip end URL: a POST with no body and the
     * reply returned as text.
     */
    public void postTripAction(){
        String url = ApiUrls.getTripEndUrl().replace("{}",targetId);
        sendPostRequest(url);
    }

    /**
     * Results arrive as a type parameter T, so the receiver casts to what the request produces.
     * That is a String for the text and id replies, an ArrayList of models for the lists, an
     * Itinerary, Candidate or Token for single items, and a JSONObject for deleteContent,
     * fetchDetail, removeTripMember and joinTrip.
     */
    public interface ResponseCallback {
        // Callers override one success name and one error name. The client calls onResult and
        // onError, and each default hands the call on to the next name until one is overridden.
        default <T> void onResult(T result, String nextPage) { onSuccess(result, nextPage); }
        /**
         * onError hands on to onFail and then to onFailure. Overriding onError itself skips both.
         */
        default void onError(String message) { onFail(message); }
        /**
         * If a caller overrides an earlier name in the chain, the later ones run only if the
         * override calls them. Overriding onSuccess, for example, means onResponse and onData are
         * never reached.
         */
        default <T> void onSuccess(T result, String nextPage) { onResponse(result, nextPage); }
        default <T> void onResponse(T result, String nextPage) { onData(result, nextPage); }
        /**
         * The success chain ends here with an empty body, so a callback that overrides none of the
         * success names drops results without notice.
         */
        default <T> void onData(T result, String nextPage) { }
        default void onFail(String message) { onFailure(message); }
        /**
         * The error chain also ends with an empty body.
         */
        default void onFailure(String message) { }
    }

    public interface RoutesCallback {
        // getRoute calls onRoutes; the defaults hand it on to the name a caller overrides.
        default public<T> void onRoutes(T result,Long distance, String path) { onResult(result, distance, path); }
        /**
         * distance is the sum of the step distances getRoute read, boxed from long to Long, and
         * getRoute passes an empty string as path.
         */
        default <T> void onResult(T result, Long distance, String path) { onSuccess(result, distance, path); }
        /**
         * Ends the chain with an empty body, so a RoutesCallback that overrides nothing ignores
         * the routes.
         */
        default <T> void onSuccess(T result, Long distance, String path) { }
    }

    /**
     * GETs the comments for targetId, with body handed to addQueryParameter rather than sent as a
     * request body. Parsing starts only when the reply has a message key, whatever its value, and
     * then reads the result array into Tokens. A reply without message, or a parse failure
     * anywhere in the array, gives no callback.
     */
    public void getMessages(){
        AndroidNetworking.get(ApiUrls.getTripCommentsUrl().replace("{}",targetId))
                .addQueryParameter(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response.has("message")){
                            try {
                                String TAG = "onResponse: "+response.toString();
                                JSONArray jsonArray = response.getJSONArray("result");
                                ArrayList<Token> messages = new ArrayList<>();
                                // One Token per comment: text goes to setValue, id to skipLength,
                                // user to setLength and date to skipValue. Order follows the
                                // result array.
                                for(int i = 0;i<jsonArray.length();i++){
                                    Token token = new Token();
                                    token.setValue(jsonArray.getJSONObject(i).getString("text"));
                                    token.skipLength(jsonArray.getJSONObject(i).getInt("id"));
                                    token.setLength(jsonArray.getJSONObject(i).getInt("user"));
                                    token.skipValue(jsonArray.getJSONObject(i).getString("date"));
                                    messages.add(token);
                                }
                                // The whole list is delivered with a null next page, so this
                                // request has no paging.
                                if(listener != null){
                                    TAG = "onResponse: "+messages.size();
                                    listener.onResult(messages,null);
                                }



                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs the checklist for targetId as Candidates. The list is delivered even after a parse
     * failure, holding the items completed before it. An item is added only after all six of its
     * fields parse, so the failing item and every item after it are missing.
     */
    public void getTripItems(){
        AndroidNetworking.get(ApiUrls.getTripChecklistUrl().replace("{}",targetId))
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Candidate> members = new ArrayList<>();
                        try {
                            JSONArray jsonArray = response.getJSONArray("result");
                            for(int i= 0;i < jsonArray.length();i++){
                                Candidate member1 = new Candidate();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Field mapping: item to setName, id to setRank, ctype to
                                // setWeight, member_id to setDepth, member_name to setTitle and
                                // status to setSelected.
                                member1.setName(jsonObject.getString("item"));
                                member1.setRank(jsonObject.getInt("id"));
                                member1.setWeight(jsonObject.getInt("ctype"));
                                member1.setDepth(jsonObject.getInt("member_id"));
                                member1.setTitle(jsonObject.getString("member_name"));
                                member1.setSelected(jsonObject.getBoolean("status"));
                                members.add(member1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(listener != null){
                            listener.onResult(members,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs the default trip content for targetId, with body handed to addQueryParameter. onResult
     * runs once for each element of result, each time with that element's payload string, so the
     * listener sees a series of calls rather than one list.
     */
    public void getPayloads(){
        AndroidNetworking.get(ApiUrls.getDefaultTripContentUrl().replace("{}",targetId))
                .addQueryParameter(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without result, or an empty array, gives no call at all. A parse
                        // failure stops the series after the payloads already sent.
                        if(response.has("result")){
                            try {
                                JSONArray payloads = response.getJSONArray("result");
                                for(int i = 0; i < payloads.length();i++){
                                    if(listener != null){
                                        listener.onResult(payloads.getJSONObject(i).getString("payload"),"");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs one page of the favourite list. With page "" the base URL is used; with page "3" the
     * URL becomes the base plus "?page=3". The listener gets a list of Range and the reply's next
     * value as the next page.
     */
    public void getTripIdsPage(){
        String url = ApiUrls.getFavoriteListUrl();
        if (!page.equals("")) {
            url = ApiUrls.getFavoriteListUrl()+ "?page=" + page ;
        }
        ArrayList<Range> tripAreas = new ArrayList<>();
        AndroidNetworking.get(url)
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both next and results must parse, and every entry must have id, travel
                        // and user; otherwise the whole page is dropped without a callback.
                        try {
                            String nextPage = response.getString("next");
                            JSONArray jsonArray = response.getJSONArray("results");
                            ArrayList<Range> tripAreas = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Range tripArea = new Range();
                                    // Field mapping: id to setEnd, travel to setStart and user to
                                    // noteSpan.
                                    tripArea.setEnd(jsonObject.getInt("id"));
                                    tripArea.setStart(jsonObject.getInt("travel"));
                                    tripArea.noteSpan(jsonObject.getInt("user"));
                                    tripAreas.add(tripArea);
                            }
                            if(listener != null){
                                listener.onResult(tripAreas,nextPage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });

    }

    /**
     * GETs one page of public trips with the same page handling as getTripIdsPage, builds an
     * Itinerary for each entry and delivers the list with the reply's next value. The list is
     * created before the request and filled inside the reply handler. A missing key in any entry
     * drops the whole page without a callback.
     */
    public void getTripListPage(){
        String url = ApiUrls.getPublicTripUrl();
        if (!page.equals("")) {
            url = ApiUrls.getPublicTripUrl()+ "?page=" + page;
        }
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        AndroidNetworking.get(url)
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: "+response;
                        try {
                            String nextPage = response.getString("next");
                            JSONArray jsonArray = response.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Itinerary itinerary = new Itinerary();
                                // chat_room may be JSON null; its uuid goes to setCurrency only
                                // when present, so trips without one keep whatever a new Itinerary
                                // holds.
                                if(!jsonArray.getJSONObject(i).isNull("chat_room")){
                                    itinerary.setCurrency(jsonArray.getJSONObject(i).getJSONObject("chat_room").getString("uuid"));
                                }
                                itinerary.setIndex(jsonArray.getJSONObject(i).getInt("id"));
                                itinerary.setTitle(jsonArray.getJSONObject(i).getString("name"));
                                // Each travel_type entry becomes a Tag with id as its order and
                                // name as its label, and the tag list is handed to addStops.
                                JSONArray jsonArray1 = new JSONArray();
                                jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("travel_type");
                                ArrayList<Tag> tags = new ArrayList<>();
                                for(int item = 0; item < jsonArray1.length();item++){
                                    Tag tag = new Tag();
                                    tag.setOrder(jsonArray1.getJSONObject(item).getInt("id"));
                                    tag.setLabel(jsonArray1.getJSONObject(item).getString("name"));
                                    tags.add(tag);
                                }
                                itinerary.addStops(tags);
                                // Times are copied as strings: plan_start_time to setCode,
                                // plan_end_time to setLabel, start_time to setNotes and end_time
                                // to setRegion. This list reads all four whatever the trip's
                                // status, so each key must exist in every entry.
                                itinerary.setCode(jsonArray.getJSONObject(i).getString("plan_start_time"));
                                itinerary.setLabel(jsonArray.getJSONObject(i).getString("plan_end_time"));
                                itinerary.setNotes(jsonArray.getJSONObject(i).getString("start_time"));
                                itinerary.setRegion(jsonArray.getJSONObject(i).getString("end_time"));
                                JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("destinations");
                                ArrayList<Zone> areas = new ArrayList<>();
                                // Each destination becomes a Zone: place_id to setIndex, lng to
                                // setSize, lat to setOffset, title to setName and mode to
                                // setLabel. Every zone is marked locked.
                                for (int item = 0; item < jsonArray2.length(); item++) {
                                    Zone zone = new Zone();
                                    String TAG1 = "onResponse: "+jsonArray2.getJSONObject(item);
                                    zone.setIndex(jsonArray2.getJSONObject(item).getInt("place_id"));
                                    zone.setSize(jsonArray2.getJSONObject(item).getDouble("lng"));
                                    zone.setOffset(jsonArray2.getJSONObject(item).getDouble("lat"));
                                    zone.setName(jsonArray2.getJSONObject(item).getString("title"));
                                    zone.setLabel(jsonArray2.getJSONObject(item).getString("mode"));
                                    zone.setLocked(true);
                                    // A non-null priority becomes a letter counted from 'A':
                                    // priority 1 gives 'A' and 3 gives 'C'. The int sum is cast
                                    // back to char.
                                    if(!jsonArray2.getJSONObject(item).isNull("priority")){
                                        zone.setSymbol((char) ('A' + jsonArray2.getJSONObject(item).getInt("priority")-1));
                                    }
                                    areas.add(zone);
                                }
                                itinerary.setLegs(areas);
                                // budget is read as an int into setTimestamp, description goes to
                                // setOwner, and tags, read as a single string, goes to
                                // setCategory.
                                itinerary.setTimestamp(jsonArray.getJSONObject(i).getInt("budget"));
                                itinerary.setOwner(jsonArray.getJSONObject(i).getString("description"));
                                itinerary.setCategory(jsonArray.getJSONObject(i).getString("tags"));
                                itineraries.add(itinerary);
                            }
                            if(listener != null){
                                listener.onResult(itineraries,nextPage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TAG = "onResponse: "+e.getCause();
                            TAG = "onResponse: "+e.getMessage();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body to the place search URL and returns Place2 objects. Whenever a reply arrives the
     * list is delivered. It is empty when message is missing or is not "Ok", and it holds the
     * places parsed so far if a later entry fails.
     */
    public void getPlaces(){
        String TAG = "onResponse: "+body;
        AndroidNetworking.post(ApiUrls.getPlaceServiceUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Place2> places2s = new ArrayList<>();
                        if(response.has("message")){
                            try {
                                if(response.getString("message").equals("Ok")){
                                    JSONArray jsonArray = response.getJSONArray("result");
                                    for(int i = 0;i<jsonArray.length();i++){
                                        Place2 place2 = new Place2();
                                        // The name field fills both the title and the name of each
                                        // Place2.
                                        place2.setTitle(jsonArray.getJSONObject(i).getString("name"));
                                        place2.setName(jsonArray.getJSONObject(i).getString("name"));
                                        place2.setLat(jsonArray.getJSONObject(i).getDouble("lat"));
                                        place2.setLng(jsonArray.getJSONObject(i).getDouble("lng"));
                                        places2s.add(place2);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(listener != null){
                            listener.onResult(places2s,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body to the directions URL. Each step's encoded polyline is decoded by
     * RouteStorage.decodePolyline into a LatLng list, and the steps' distance values are summed.
     * routes holds one path per step, in leg order and then step order. Two steps of 120 and 380,
     * for example, give two paths and a distance of 500.
     */
    public void getRoute(){

        // The list is created for each call outside the handler and captured by it, so paths from
        // separate requests are not mixed.
        ArrayList<List<LatLng>> routes = new ArrayList<>();
        AndroidNetworking.post(ApiUrls.getDirectionsUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: "+response;
                        long mapDistance = 0;

                        try {
                            // The path through the reply is result.output.legs[].steps[]. From
                            // each step it reads polyline.points and distance.value.
                            JSONArray jsonArray = response.getJSONObject("result").getJSONObject("output").getJSONArray("legs");
                            for(int item = 0;item<jsonArray.length();item++){
                                    JSONArray jsonArray1 = jsonArray.getJSONObject(item).getJSONArray("steps");
                                    for(int item1 = 0; item1 < jsonArray1.length();item1++){
                                        JSONObject jsonObject = jsonArray1.getJSONObject(item1).getJSONObject("polyline");
                                        // Distance is added before the points are decoded. If
                                        // points is missing, the total already counts a step whose
                                        // path is not in routes.
                                        mapDistance += jsonArray1.getJSONObject(item1).getJSONObject("distance").getLong("value");
                                        List<LatLng> path = RouteStorage.decodePolyline(jsonObject.getString("points"));
                                        routes.add(path);
                                    }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TAG = "onResponse: "+e.getCause();
                        }
                        // Whatever was parsed before a failure is still reported
                        if(routesListener != null){
                            routesListener.onRoutes(routes,mapDistance,"");
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures go to listener, not routesListener, so a caller needs
                        // both set to see both outcomes.
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body to the weather URL and reads only the first entry of result, turning its weathers
     * array into Bounds objects. The list, possibly partial or empty, is delivered whenever a
     * reply arrives.
     */
    public void getWeather(){
        AndroidNetworking.post(ApiUrls.getWeatherUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Bounds> bounds = new ArrayList<>();
                        try {
                            JSONArray jsonArray = response.getJSONArray("result").getJSONObject(0).getJSONArray("weathers");
                            for(int i = 0;i<jsonArray.length();i++){
                                Bounds bounds1 = new Bounds();
                                // Field mapping: status to noteUnit, temp to setWidth, humidity to
                                // noteWidth, wind_speed to setHeight, wind_deg to noteHeight, icon
                                // to setUnit and reference_time to setLabel.
                                bounds1.noteUnit(jsonArray.getJSONObject(i).getString("status"));
                                bounds1.setWidth(jsonArray.getJSONObject(i).getDouble("temp"));
                                bounds1.noteWidth(jsonArray.getJSONObject(i).getInt("humidity"));
                                bounds1.setHeight(jsonArray.getJSONObject(i).getDouble("wind_speed"));
                                bounds1.noteHeight(jsonArray.getJSONObject(i).getInt("wind_deg"));
                                bounds1.setUnit(jsonArray.getJSONObject(i).getString("icon"));
                                bounds1.setUnit(jsonArray.getJSONObject(i).getString("icon"));
                                bounds1.setLabel(jsonArray.getJSONObject(i).getString("reference_time"));
                                bounds.add(bounds1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(listener != null){
                           listener.onResult(bounds,"");
                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs the travel types, with queryParams passed through the Map overload of
     * addQueryParameter, and returns them as Tags. After a parse failure the listener gets onError
     * and then onResult with the tags read before the failure, so one reply can produce both
     * calls.
     */
    public void getTravelTypes(){
        AndroidNetworking.get(ApiUrls.getTripTypesUrl())
                .addQueryParameter(queryParams)
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Tag> tags = new ArrayList<>();
                        try {
                            JSONArray jsonArray = response.getJSONArray("result");
                            // An empty result array leaves tags empty, and the empty list is still
                            // delivered below.
                            if(jsonArray.length() == 0){

                            } else{
                                for(int i = 0;i < jsonArray.length();i++){
                                    Tag tag = new Tag();
                                    tag.setOrder(jsonArray.getJSONObject(i).getInt("id"));
                                    tag.setLabel(jsonArray.getJSONObject(i).getString("name"));
                                    tags.add(tag);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener != null){
                                // String.valueOf turns a missing cause into the text "null", so
                                // that may be the error message the listener sees.
                                listener.onError(String.valueOf(e.getCause()));
                            }
                        }
                        if(listener != null){
                            listener.onResult(tags,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs one trip by appending targetId directly to the trips URL, with no placeholder. It
     * builds one Itinerary with destinations, tags, status-dependent times, price and members, and
     * delivers it only if every read succeeds. Any failure gives no callback.
     */
    public void getTripDetail(){
        AndroidNetworking.get(ApiUrls.getTripsUrl()+targetId)
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("result");
                            Itinerary itinerary = new Itinerary();
                            // is_favorite goes to setOpen; only this detail request reads it.
                            itinerary.setOpen(jsonObject.getBoolean("is_favorite"));
                            if(!jsonObject.isNull("chat_room")){
                                itinerary.setCurrency(jsonObject.getJSONObject("chat_room").getString("uuid"));
                            }
                            JSONArray jsonArray2 = jsonObject.getJSONArray("destinations");
                            ArrayList<Zone> areas = new ArrayList<>();
                            for (int item = 0; item < jsonArray2.length(); item++) {
                                Zone zone = new Zone();
                                zone.setIndex(jsonArray2.getJSONObject(item).getInt("place_id"));
                                zone.setSize(jsonArray2.getJSONObject(item).getDouble("lng"));
                                zone.setOffset(jsonArray2.getJSONObject(item).getDouble("lat"));
                                zone.setName(jsonArray2.getJSONObject(item).getString("title"));
                                zone.setLabel(jsonArray2.getJSONObject(item).getString("mode"));
                                zone.setLocked(true);
                                if(!jsonArray2.getJSONObject(item).isNull("priority")){
                                    zone.setSymbol((char) ('A' + jsonArray2.getJSONObject(item).getInt("priority")-1));
                                }
                                areas.add(zone);
                            }
                            itinerary.setRoutes(areas);
                            itinerary.setLegs(areas);
                            itinerary.setIndex(jsonObject.getInt("id"));
                            itinerary.setTitle(jsonObject.getString("name"));
                            JSONArray jsonArray=new JSONArray();
                            jsonArray = jsonObject.getJSONArray("travel_type");
                            ArrayList<Tag> tags = new ArrayList<>();
                            for(int item = 0; item < jsonArray.length();item++){
                                Tag tag = new Tag();
                                tag.setOrder(jsonArray.getJSONObject(item).getInt("id"));
                                tag.setLabel(jsonArray.getJSONObject(item).getString("name"));
                                tags.add(tag);
                            }
                            itinerary.addStops(tags);
                            int status = jsonObject.getInt("status");

                            // Status 0, 1 and 2 set capacity to the same number. Any other value
                            // leaves capacity as a new Itinerary has it, and the time blocks below
                            // then run only if that value happens to be 0, 1 or 2.
                            switch (status) {
                                case 0:
                                    itinerary.setCapacity(0);
                                    break;
                                case 1:
                                    itinerary.setCapacity(1);
                                    break;
                                case 2:
                                    itinerary.setCapacity(2);
                                    break;
                            }
                            // Which times are read depends on capacity. Status 1 reads only the
                            // planned start and end, 0 adds start_time, and 2 adds start_time and
                            // end_time. So for status 1 a missing start_time causes no failure,
                            // and notes and region stay unset.
                            if(itinerary.getCapacity() == 1){
                                itinerary.setCode(jsonObject.getString("plan_start_time"));
                                itinerary.setLabel(jsonObject.getString("plan_end_time"));
                            }
                            if(itinerary.getCapacity() == 0){
                                itinerary.setCode(jsonObject.getString("plan_start_time"));
                                itinerary.setLabel(jsonObject.getString("plan_end_time"));
                                itinerary.setNotes(jsonObject.getString("start_time"));
                            }
                            if(itinerary.getCapacity() == 2){
                                itinerary.setCode(jsonObject.getString("plan_start_time"));
                                itinerary.setLabel(jsonObject.getString("plan_end_time"));
                                itinerary.setNotes(jsonObject.getString("start_time"));
                                itinerary.setRegion(jsonObject.getString("end_time"));
                            }
                            itinerary.setTimestamp(jsonObject.getInt("budget"));
                            itinerary.setOwner(jsonObject.getString("description"));
                            // rate is read as a double and narrowed to float for setPrice.
                            itinerary.setPrice((float) jsonObject.getDouble("rate"));
                            itinerary.setCategory(jsonObject.getString("tags"));
                            JSONArray jsonArray1 = jsonObject.getJSONArray("travel_detail");
                            ArrayList<Itinerary.Assignment> members = new ArrayList<>();
                            // Each travel_detail entry becomes an Assignment with its nested
                            // member object turned into a Profile. is_owner goes to setConfirmed
                            // and the entry id to setPosition.
                            for(int item = 0; item < jsonArray1.length();item++){
                                Itinerary.Assignment member = new Itinerary.Assignment();
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(item).getJSONObject("member");
                                member.setConfirmed(jsonArray1.getJSONObject(item).getBoolean("is_owner"));
                                member.setPosition(jsonArray1.getJSONObject(item).getInt("id"));
                                // When an owner entry's member id equals the id App.getUserId
                                // returns, the trip gets setExpress(true) and that id goes to
                                // setDuration. Otherwise neither is touched.
                                if(member.isConfirmed() && jsonObject1.getInt("id") == App.getUserId()){
                                    itinerary.setExpress(true);
                                    itinerary.setDuration(jsonObject1.getInt("id"));
                                }
                                // Only "Pending", "Accept" and "Reject" are matched,
                                // case-sensitively. Any other status leaves setDecision uncalled
                                // for that member.
                                switch (jsonArray1.getJSONObject(item).getString("status")){
                                    case "Pending":
                                        member.setDecision(Itinerary.Assignment.Verdict.pending);
                                        break;
                                    case "Accept":
                                        member.setDecision(Itinerary.Assignment.Verdict.accept);
                                        break;
                                    case "Reject":
                                        member.setDecision(Itinerary.Assignment.Verdict.reject);
                                        break;
                                }
                                Profile user = new Profile();
                                // Profile mapping: fullname to setFirstName, profile_image to
                                // setState and id to setRank.
                                user.setFirstName(jsonObject1.getString("fullname"));
                                user.setState(jsonObject1.getString("profile_image"));
                                user.setRank(jsonObject1.getInt("id"));
                                member.setProfile(user);
                                members.add(member);
                            }
                            String TAG1 = "detailOnResponse: "+members.size();
                            itinerary.setAssignments(members);
                            if(listener != null){
                                listener.onResult(itinerary,"");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * GETs one page of trips from the alternate trips URL, with page handling as in
     * getTripListPage. Entries are parsed much like getTripDetail, but without is_favorite,
     * setRoutes, member positions or setDuration. A parse failure in any entry drops the whole
     * page without a callback.
     */
    public void getTripSummaryPage(){
        String url = ApiUrls.getTripsAltUrl();
        if (!page.equals("")) {
            url = ApiUrls.getTripsAltUrl() + "?page=" + page;
        }
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        AndroidNetworking.get(url)
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String nextPage = response.getString("next");
                            JSONArray jsonArray = response.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Itinerary itinerary = new Itinerary();
                                if(!jsonArray.getJSONObject(i).isNull("chat_room")){
                                    itinerary.setCurrency(jsonArray.getJSONObject(i).getJSONObject("chat_room").getString("uuid"));
                                }
                                itinerary.setIndex(jsonArray.getJSONObject(i).getInt("id"));
                                itinerary.setTitle(jsonArray.getJSONObject(i).getString("name"));
                                JSONArray jsonArray1 = new JSONArray();
                                jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("travel_type");
                                ArrayList<Tag> tags = new ArrayList<>();
                                for(int item = 0; item < jsonArray1.length();item++){
                                    Tag tag = new Tag();
                                    tag.setOrder(jsonArray1.getJSONObject(item).getInt("id"));
                                    tag.setLabel(jsonArray1.getJSONObject(item).getString("name"));
                                    tags.add(tag);
                                }
                                itinerary.addStops(tags);

                                int status = jsonArray.getJSONObject(i).getInt("status");

                                switch (status) {
                                    case 0:
                                        itinerary.setCapacity(0);
                                        break;
                                    case 1:
                                        itinerary.setCapacity(1);
                                        break;
                                    case 2:
                                        itinerary.setCapacity(2);
                                        break;
                                }

                                if(itinerary.getCapacity() == 1){
                                    itinerary.setCode(jsonArray.getJSONObject(i).getString("plan_start_time"));
                                    itinerary.setLabel(jsonArray.getJSONObject(i).getString("plan_end_time"));
                                }
                                if(itinerary.getCapacity() == 0){
                                    itinerary.setCode(jsonArray.getJSONObject(i).getString("plan_start_time"));
                                    itinerary.setLabel(jsonArray.getJSONObject(i).getString("plan_end_time"));
                                    itinerary.setNotes(jsonArray.getJSONObject(i).getString("start_time"));
                                }
                                if(itinerary.getCapacity() == 2){
                                    itinerary.setCode(jsonArray.getJSONObject(i).getString("plan_start_time"));
                                    itinerary.setLabel(jsonArray.getJSONObject(i).getString("plan_end_time"));
                                    itinerary.setNotes(jsonArray.getJSONObject(i).getString("start_time"));
                                    itinerary.setRegion(jsonArray.getJSONObject(i).getString("end_time"));
                                }
                                JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("destinations");
                                ArrayList<Zone> areas = new ArrayList<>();
                                for (int item = 0; item < jsonArray2.length(); item++) {
                                    Zone zone = new Zone();
                                    zone.setIndex(jsonArray2.getJSONObject(item).getInt("place_id"));
                                    zone.setSize(jsonArray2.getJSONObject(item).getDouble("lng"));
                                    zone.setOffset(jsonArray2.getJSONObject(item).getDouble("lat"));
                                    zone.setName(jsonArray2.getJSONObject(item).getString("title"));
                                    zone.setLabel(jsonArray2.getJSONObject(item).getString("mode"));
                                    zone.setLocked(true);
                                    if(!jsonArray2.getJSONObject(item).isNull("priority")){
                                        zone.setSymbol((char) ('A' + jsonArray2.getJSONObject(item).getInt("priority")-1));
                                    }
                                    areas.add(zone);
                                }
                                itinerary.setLegs(areas);
                                itinerary.setTimestamp(jsonArray.getJSONObject(i).getInt("budget"));
                                itinerary.setOwner(jsonArray.getJSONObject(i).getString("description"));
                                itinerary.setPrice((float) jsonArray.getJSONObject(i).getDouble("rate"));
                                itinerary.setCategory(jsonArray.getJSONObject(i).getString("tags"));
                                // is_owner at trip level sets express first. The member loop below
                                // can only turn it to true, never back to false.
                                itinerary.setExpress(jsonArray.getJSONObject(i).getBoolean("is_owner"));
                                JSONArray jsonArray3 = jsonArray.getJSONObject(i).getJSONArray("travel_detail");
                                ArrayList<Itinerary.Assignment> members = new ArrayList<>();
                                for(int item = 0; item < jsonArray3.length();item++){
                                    Itinerary.Assignment member1 = new Itinerary.Assignment();
                                    JSONObject jsonObject3 = jsonArray3.getJSONObject(item).getJSONObject("member");
                                    member1.setConfirmed(jsonArray3.getJSONObject(item).getBoolean("is_owner"));
                                    if(member1.isConfirmed() && jsonObject3.getInt("id") == App.getUserId()){
                                        itinerary.setExpress(true);
                                    }
                                    switch (jsonArray3.getJSONObject(item).getString("status")){
                                        case "Pending":
                                            member1.setDecision(Itinerary.Assignment.Verdict.pending);
                                            break;
                                        case "Accept":
                                            member1.setDecision(Itinerary.Assignment.Verdict.accept);
                                            break;
                                        case "Reject":
                                            member1.setDecision(Itinerary.Assignment.Verdict.reject);
                                            break;
                                    }
                                    Profile user = new Profile();
                                    user.setFirstName(jsonObject3.getString("fullname"));
                                    user.setState(jsonObject3.getString("profile_image"));
                                    user.setRank(jsonObject3.getInt("id"));
                                    member1.setProfile(user);
                                    members.add(member1);
                                }
                                itinerary.setAssignments(members);
                                itineraries.add(itinerary);
                            }
                            if(listener != null){
                                listener.onResult(itineraries,nextPage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body to the create-checklist-item URL for targetId and returns the created item as a
     * Candidate. The Candidate is delivered even after a parse failure, holding the fields read
     * before it. The member id comes from member here, while getTripItems reads member_id.
     */
    public void getTripMember(){
        AndroidNetworking.post(ApiUrls.getCreateChecklistItemUrl().replace("{}",targetId))
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Candidate member1 = new Candidate();
                        try {
                            JSONObject jsonObject = response.getJSONObject("result");
                            member1.setRank(jsonObject.getInt("id"));
                            member1.setName(jsonObject.getString("item"));
                            member1.setSelected(jsonObject.getBoolean("status"));
                            member1.setDepth(jsonObject.getInt("member"));
                            member1.setWeight(jsonObject.getInt("ctype"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(listener != null){
                            listener.onResult(member1,"");
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * DELETEs the trip request for targetId through sendDeleteRequest, which sends no body and
     * returns the reply as text.
     */
    public void deleteTrip(){
        String url = ApiUrls.getTripRequestAltUrl().replace("{}", targetId);
        sendDeleteRequest(url);
    }

    /**
     * Sends a DELETE carrying body as JSON to the favourite URL for targetId, and returns the
     * reply's string form.
     */
    public void getTripStatus(){
        AndroidNetworking.delete(ApiUrls.getTripFavoriteUrl().replace("{}",targetId))
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Fills two named placeholders, {tripID} from targetId and {memberID} from memberId, so
     * targetId "3" and memberId "8" put 3 and 8 in their places. Both must be set, because replace
     * rejects null. The reply object goes to onResult unchanged.
     */
    public void removeTripMember(){
        String url = ApiUrls.getTripMemberUrl().replace("{tripID}",targetId)
                .replace("{memberID}",memberId);
        String TAG = "removeTripMember: "+url;
        AndroidNetworking.delete(ApiUrls.getTripMemberUrl().replace("{tripID}",targetId)
                .replace("{memberID}",memberId))
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(response,"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    public void getTripRaw(){
        // GETs the public trip request for targetId and returns the whole reply as text, without
        // parsing.
        AndroidNetworking.get(ApiUrls.getPublicTripRequestUrl().replace("{}",targetId))
                .addHeaders(headers)
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(response.toString(),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * POSTs body to the fellow traveller rating URL. A successful reply reaches no callback; only
     * failures reach the listener, so a caller cannot wait on onResult here.
     */
    public void notifyEvent(){
        AndroidNetworking.post(ApiUrls.getFellowTravelerRateUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * A single listener serves every request method; setting a new one replaces the old one for
     * replies still to come.
     */
    public TripApiClient setListener(TripApiClient.ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must be called before any of the paged list requests. An empty string selects the first
     * page.
     */
    public TripApiClient setPage(String page) {
        this.page = page;
        return this;
    }


    /**
     * POSTs body to the trip members URL for targetId. On a reply with result, it builds a new
     * JSONObject holding memberID from result.id and userID from body's friend_id. body is read
     * again when the reply arrives, so it must still hold friend_id then. A reply without result,
     * or a missing key, gives no callback.
     */
    public void joinTrip(){
        AndroidNetworking.post(ApiUrls.getTripMembersUrl().replace("{}",targetId))
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if(response.has("result")){
                                jsonObject.put("memberID",response.getJSONObject("result").getInt("id"));
                                jsonObject.put("userID", body.getInt("friend_id"));
                                if(listener != null){
                                    listener.onResult(jsonObject,"");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }



    public void getAppConfig(){

        // POSTs body to the trip favourites URL and returns the reply's string form. addFavorite
        // forwards here.
        AndroidNetworking.post(ApiUrls.getTripFavoritesUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    public void getUserInfo(){
        // POSTs body to the create trip URL and returns the reply's string form without parsing.
        AndroidNetworking.post(ApiUrls.getCreateTripUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }


    /**
     * Needed only for getRoute; other requests report through the ResponseCallback.
     */
    public TripApiClient setRoutesListener(TripApiClient.RoutesCallback routesListener) {
        this.routesListener = routesListener;
        return this;
    }

    /**
     * Same reply handling as createTrip, but posted to the trip place base URL. The listener gets
     * the new id as a string, and no callback unless message is "Created".
     */
    public void createGroup(){
        AndroidNetworking.post(ApiUrls.getTripPlaceBaseUrl())
                .addJSONObjectBody(body)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int tripID = 0;
                        if(response.has("message")){
                            try {
                                if(response.getString("message").equals("Created")){
                                    JSONObject jsonObject = response.getJSONObject("result");
                                    tripID = jsonObject.getInt("id");
                                    if(listener != null){
                                        listener.onResult(String.valueOf(tripID),"");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * body must be set before any request that sends it. A null body would reach addJSONObjectBody
     * as is.
     */
    public TripApiClient setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public TripApiClient setTripId(int tripId) {
        this.tripId = tripId;
        return this;
    }

    public TripApiClient setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }


    /**
     * Stores the caller's map itself; see the headers field.
     */
    public TripApiClient setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }



    /**
     * PUTs with no body to the trip request URL for targetId through sendPutRequest, and returns
     * the reply as text.
     */
    public void acceptTrip(){
        String url = ApiUrls.getTripRequestUrl().replace("{}", targetId);
        sendPutRequest(url);
    }

    /**
     * Used by deleteTrip. It sends no body, and the cast makes the compiler pick the overload of
     * addQueryParameter that takes Object rather than a Map. The reply text goes to onResult and
     * the error body to onError.
     */
    private void sendDeleteRequest(String url) {
        AndroidNetworking.delete(url)
                .addQueryParameter((Object) queryParams)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Used by acceptTrip: the same handling as sendDeleteRequest, sent as a PUT.
     */
    public void sendPutRequest(String url) {
        AndroidNetworking.put(url)
                .addQueryParameter((Object) queryParams)
                .addHeaders(headers)
                .setContentType("application/json")
                .setUserAgent(authToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Used by postMemberAction and postTripAction: a POST with no body and the same reply handling
     * as the other two helpers.
     */
    public void sendPostRequest(String url) {
        AndroidNetworking.post(url)
                .addQueryParameter((Object) queryParams)
                .setUserAgent(authToken)
                .addHeaders(headers)
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(listener != null){
                            listener.onResult(String.valueOf(response),"");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if(listener != null){
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    // The names below are the ones the screens call; each is the request or setter above that
    // has the same label, body and parser.

    public TripApiClient setCallback(TripApiClient.ResponseCallback listener) {
        // Same as setListener; both names write the one listener field.
        return setListener(listener);
    }

    /**
     * setTag, setAction and setMethod all set the request label that setAuthToken sets.
     */
    public TripApiClient setTag(String tag) {
        // All three names write one field, so the last call wins: setTag("a").setMethod("b")
        // leaves "b".
        return setAuthToken(tag);
    }

    public TripApiClient setAction(String action) {
        return setAuthToken(action);
    }

    public TripApiClient setMethod(String method) {
        return setAuthToken(method);
    }

    /**
     * The trip or favourite id that fills "{}" in the URL, as setTargetId.
     */
    public TripApiClient setId(String id) {
        return setTargetId(id);
    }

    /**
     * The content id that deleteContent puts in its URL.
     */
    public TripApiClient setContentId(int contentId) {
        // The int becomes text only when deleteContent builds its URL, so 42 becomes "42".
        return setTripId(contentId);
    }

    public void getTrip() {
        // getTrip and requestTrip both fetch the full detail through getTripDetail, so targetId
        // must be set first.
        getTripDetail();
    }

    public void requestTrip() {
        getTripDetail();
    }

    public void getTrips() {
        // Needs page set first, because getTripSummaryPage calls page.equals.
        getTripSummaryPage();
    }

    public void getTripTypes() {
        // Sends queryParams, not body, with the request.
        getTravelTypes();
    }

    public void requestPublic() {
        // The listener gets the raw reply text.
        getTripRaw();
    }

    public void addMember() {
        // body must hold friend_id, which joinTrip reads back when the reply arrives.
        joinTrip();
    }

    public void removeMember() {
        // Needs both targetId and memberId set first.
        removeTripMember();
    }

    /**
     * A guest declines or leaves the trip: DELETE on the trip's request URL, the counterpart of
     * acceptTrip.
     */
    public void rejectTrip() {
        // Needs targetId set first; the reply comes back as text.
        deleteTrip();
    }

    public void addFavorite() {
        // Adding a favourite POSTs body to the favourites URL via getAppConfig.
        getAppConfig();
    }

    public void removeFavorite() {
        // Removing a favourite sends a DELETE with body via getTripStatus.
        getTripStatus();
    }

    /**
     * Creates a place; the listener gets the new place id as a string.
     */
    public void addPlace() {
        createTrip();
    }

    public void createPlace() {
        // Same request as addPlace, with the new id given only on a "Created" reply.
        createTrip();
    }

    /**
     * Links a place to a trip; the listener gets the new link id as a string.
     */
    public void addTripPlace() {
        createGroup();
    }

    public void linkPlace() {
        // Same request as addTripPlace.
        createGroup();
    }

    public void updateLocations() {
        // A PUT via updateTrip; the reply text goes to onResult.
        updateTrip();
    }

    public void searchPlaces() {
        // getPlaces delivers a list, possibly empty, whenever a reply arrives.
        getPlaces();
    }

    /**
     * Creates one checklist item; the listener gets it as a Candidate.
     */
    public void addCheckList() {
        getTripMember();
    }

    public void addItem() {
        // Same request as addCheckList.
        getTripMember();
    }

    public void getCheckLists() {
        // Fetches the checklist for targetId as Candidates through getTripItems.
        getTripItems();
    }
}
