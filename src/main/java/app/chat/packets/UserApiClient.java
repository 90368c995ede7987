/*
 * Wraps Fast Android Networking calls to URLs from ApiUrls behind chainable setters. Callers store
 * the body, params, headers, label, files and path suffix through the setters, then call one
 * request method, which builds a request from those fields and enqueues it. Responses come back
 * asynchronously: fetchProfile reports through profileCallback, and every other request reports
 * through resultCallback. All request methods read the same fields, so values set for one call
 * stay in place for the next call on the same instance.
 */
package app.chat.packets;

import android.content.Context;
import android.os.Handler;

import app.model.Document;
import app.model.Interest;
import app.model.Profile;
import app.model.Waypoint;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of request settings. Each call sends from the current field values, so a second
 * call on the same instance carries over the earlier body, params, headers and label unless they
 * are set again.
 */
public class UserApiClient {

        /**
         * JSON object that downloadDocument reads for its "document" key and that submitJson sends
         * as the request body; no other method reads it.
         */
        private JSONObject body;
        /**
         * Key/value pairs sent as multipart parameters by getRequest and uploadFile, and as query
         * parameters by the GET, PUT and DELETE builders.
         */
        private Map<String, String> params;
        /**
         * Extra HTTP headers added to every request this class builds.
         */
        private HashMap<String, String> headers;
        /**
         * One string used two ways: as the request tag by the multipart and GET builders, and as
         * the User-Agent by putRequest, sendJsonPost and submitJson.
         */
        private String authToken;

        /**
         * Files attached under the multipart field name "file"; uploadFile is their only reader.
         */
        private List<File> files;

        /**
         * Receives results, errors and upload progress for every request except fetchProfile. Each
         * use checks for null, so with no callback set, responses are dropped.
         */
        private ResultCallback resultCallback;
        /**
         * Used only by fetchProfile, both for the parsed Profile and for the error body.
         */
        private ProfileCallback profileCallback;



        /**
         * The result type T is fixed at the call site. getRequest delivers a JSONObject;
         * postRequest, putRequest, sendJsonPost, uploadFile and submitJson deliver the JSON text
         * as a String; fetchCategories, fetchDocumentList and fetchRatings deliver an ArrayList.
         * The implementer must cast to match the method that was called.
         */
        public interface ResultCallback {
                // Callers override onResult/onError or onSuccess/onFailure; the client calls the
                // first pair, whose defaults hand the call on to the second.
                default <T> void onResult(T result) { onSuccess(result); }
                default void onError(String error) { onFailure(error); }
                default <T> void onSuccess(T result) { }
                default void onFailure(String error) { }
                /**
                 * This is the only abstract method, so every implementer must supply it, even for
                 * requests that never report progress. uploadFile is its only caller and passes a
                 * whole percent.
                 */
                void onProgress(int percent);
        }
        /**
         * Separate callback for fetchProfile, which reports here instead of through
         * resultCallback.
         */
        public interface ProfileCallback {
                void onProfile(Profile profile);
                void onError(String error);

        }

        public UserApiClient(Context context) {
                // new Handler() binds to the calling thread's Looper, so the client has to be
                // constructed on a thread that has one, such as the main thread.
                new Handler();

        }

        /**
         * Every setter only stores its argument and returns this, so calls can be chained before
         * the request method. Nothing is sent until that method runs.
         */
        public UserApiClient setProfileCallback(ProfileCallback profileCallback) {
                this.profileCallback = profileCallback;
                return this;
        }

        public UserApiClient setResultCallback(ResultCallback resultCallback) {
                this.resultCallback = resultCallback;
                return this;
        }

        public UserApiClient setBody(JSONObject body) {
                this.body = body;
                return this;
        }

        public UserApiClient setParams(Map<String, String> params) {
                this.params = params;
                return this;
        }

        public UserApiClient setFiles(List<File> files) {
                this.files = files;
                return this;
        }

        public UserApiClient setHeaders(HashMap<String, String> headers) {
                this.headers = headers;
                return this;
        }

        public UserApiClient setAuthToken(String authToken) {
                this.authToken = authToken;
                return this;
        }

        // setTag, setMethod, setCallback, setId and requestUser are the names the screens use
        // for the setters above, setPathSuffix and fetchProfile.

        /**
         * setTag and setMethod set the request label that setAuthToken sets.
         */
        public UserApiClient setTag(String tag) {
                return setAuthToken(tag);
        }

        public UserApiClient setMethod(String method) {
                return setAuthToken(method);
        }

        public UserApiClient setCallback(ResultCallback resultCallback) {
                return setResultCallback(resultCallback);
        }

        /**
         * The overload is chosen from the callback type, so passing a ProfileCallback fills only
         * profileCallback and leaves resultCallback as it was.
         */
        public UserApiClient setCallback(ProfileCallback profileCallback) {
                return setProfileCallback(profileCallback);
        }

        /**
         * The user whose profile requestUser loads.
         */
        public UserApiClient setId(String id) {
                return setPathSuffix(id);
        }

        public void requestUser() {
                fetchProfile();
        }

        public UserApiClient setChunkSize(int chunkSizeBytes) {
                return this;
        }

        // -------- HTTP helpers --------

        public void getRequest(String endpointUrl) {
                // Builds a multipart upload to endpointUrl that carries params as form parts, with
                // authToken as the tag and medium priority. The response JSONObject reaches
                // resultCallback as an object, not as text.
                ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(endpointUrl);
                builder.addMultipartParameter(params);
                builder.setTag(authToken);
                builder.addHeaders(headers);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                // getAsJSONObject enqueues the request and returns at once; the listener runs
                // later, when the response or failure arrives, so this method returns before any
                // callback fires.
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                        resultCallback.onResult(jsonObject);
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        // Only the error body text from the ANError is forwarded
                                        // to the caller.
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        public void postRequest(String endpointUrl) {
                // Builds a GET to endpointUrl with params as query parameters and authToken as the
                // tag; the response goes on as JSON text.
                ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(endpointUrl);
                builder.addQueryParameter(params);
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                                // String.valueOf calls toString, so a response
                                                // {"ok":true} reaches the callback as the String
                                                // {"ok":true}, and the caller has to parse it again.
                                                resultCallback.onResult(String.valueOf(jsonObject));

                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        public void downloadDocument() {
                try {
                        // Appends body's "document" string to ApiUrls.getDocumentUrl() and sends
                        // the result through sendJsonPost. body must be set first. If it has no
                        // "document" key, the JSONException is only printed, nothing is sent and
                        // no callback fires.
                        sendJsonPost(ApiUrls.getDocumentUrl() + body.getString("document"));
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }
        public void putRequest(String endpointUrl) {
                // Builds a PUT to endpointUrl with a JSON content type and authToken as the
                // User-Agent. The (Object) cast makes the compiler pick the Object overload of
                // addQueryParameter instead of the Map one.
                ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.put(endpointUrl);
                builder.addQueryParameter((Object) params);
                builder.addHeaders(headers);
                builder.setContentType("application/json");
                builder.setUserAgent(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                        resultCallback.onResult(String.valueOf(jsonObject));
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        private void sendJsonPost(String endpointUrl) {
                // Issues a DELETE to endpointUrl through a builder of the post builder type, with
                // params passed through the Object overload, authToken as the User-Agent and a
                // JSON content type. downloadDocument and fetchRooms use it.
                ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(endpointUrl);
                builder.addQueryParameter((Object) params);
                builder.setUserAgent(authToken);
                builder.addHeaders(headers);
                builder.setContentType("application/json");
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                        resultCallback.onResult(String.valueOf(jsonObject));
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        public void uploadFile(String endpointUrl) {
                // Multipart upload that sends every entry of files under the field "file", plus
                // params. It runs at high priority, the only request here above medium. Progress
                // and then the final JSON text go to resultCallback.
                ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(endpointUrl);
                builder.addMultipartFileList("file", files);
                builder.addMultipartParameter(params);
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.HIGH);
                ANRequest request = builder.build();
                request.setUploadProgressListener((com.androidnetworking.interfaces.UploadProgressListener) (bytesUploaded, totalBytes) -> {
                        // Report progress percent (0-100)
                        if (resultCallback != null) {
                                // Whole percent, rounded down: 512 of 2048 bytes reports 25, and
                                // 1023 of 1024 reports 99, so 100 appears only once every byte has
                                // gone.
                                int percent = (int) ((bytesUploaded * 100L) / (totalBytes));
                                resultCallback.onProgress(percent);
                        }
                });
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                        resultCallback.onResult(String.valueOf(jsonObject));
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        // -------- Endpoint-specific helpers --------

        public void fetchPreferences() {
                // Multipart upload of files and params; resultCallback gets onProgress calls, then
                // the JSON text.
                uploadFile(ApiUrls.getCoverImageUrl());
        }

        public void fetchFavorites() {
                // Multipart request with params only; resultCallback receives the response as a
                // JSONObject.
                getRequest(ApiUrls.getRegisterUrl());
        }

        public void fetchSettings() {
                // Same path as fetchFavorites: multipart params out, JSONObject back.
                getRequest(ApiUrls.getLoginUrl());
        }

        public void fetchNotifications() {
                // Multipart params out through getRequest, JSONObject back.
                getRequest(ApiUrls.getVerifyAltUrl());
        }

        public void fetchCategories() {
                // A GET that sends no params, unlike the other GETs here. Each entry of the
                // "results" array becomes a Waypoint, with id stored as its order and title as its
                // label.
                ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getFellowTravelerCategoryUrl());
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                ArrayList<Waypoint> waypoints = new ArrayList<>();
                                try {
                                        JSONArray resultsArray = jsonObject.getJSONArray("results");
                                        for (int i = 0; i < resultsArray.length(); i++) {
                                                JSONObject activity = resultsArray.getJSONObject(i);
                                                Waypoint waypoint = new Waypoint();
                                                waypoint.setOrder(activity.getInt("id"));
                                                waypoint.setLabel(activity.getString("title"));
                                                waypoints.add(waypoint);
                                        }

                                } catch (JSONException e) {
                                      e.printStackTrace();
                                }
                                // A parse failure is only printed, and the list built so far still
                                // goes to onResult. If the third entry lacks "title", the caller
                                // gets two waypoints; a missing "results" key gives an empty list.
                                // onError is reached only when the request itself fails.
                                if (resultCallback != null) {
                                        resultCallback.onResult(waypoints);
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });

        }

        public void fetchMemberships() {

                // Multipart params out through getRequest, JSONObject back.
                getRequest(ApiUrls.getForgetPasswordUrl());
        }

        public void fetchDocuments() {
                // Multipart upload of files and params with progress reporting.
                uploadFile(ApiUrls.getUserImageUrl());
        }

        public void fetchProfile() {
                String url = ApiUrls.getSelfUserAltUrl();
                // The empty default pathSuffix keeps the self-user URL. Any other suffix, for
                // example "17" set through setId, gives ApiUrls.getUserBaseUrl() + "17" instead.
                if(!pathSuffix.equals("")){
                        url = ApiUrls.getUserBaseUrl() + pathSuffix;
                }
                ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
                builder.addQueryParameter(params);
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                // A fresh Profile goes to onProfile whatever the response holds.
                                // It is filled when message is "Success" and parsing finishes,
                                // part-filled when a field is missing or has the wrong type, and
                                // left empty when message is absent or different.
                                Profile profile = new Profile();
                                try {
                                        if (jsonObject.has("message")&&jsonObject.getString("message").equals("Success")) {
                                                // result is read as text and parsed again into its
                                                // own object. If that text is not JSON, an exception
                                                // is thrown and the profile stays empty.
                                                JSONObject result = new JSONObject(jsonObject.getString("result"));
                                                profile.setRank(result.getInt("id"));
                                                profile.setAge(result.getInt("profile_percentage"));
                                                profile.skipStreet(result.getString("national_code"));
                                                profile.setCountry(result.getString("birthday"));
                                                profile.noteRank(result.getInt("city"));
                                                profile.setNickname(result.getString("description"));
                                                profile.setTitle(result.getString("car"));
                                                profile.setStreet(result.getString("job"));
                                                 // On Android's org.json, getString on a JSON null
                                                 // returns the text "null", so a null status counts
                                                 // as "Single" and sets premium to false. Any other
                                                 // text, such as "Married", sets it to true.
                                                 if (result.getString("marital_status").equals("null")||result.getString("marital_status").equals("Single")) {
                                                         profile.setPremium(false);
                                                 } else {
                                                         profile.setPremium(true);
                                                 }
                                                String gender = result.getString("gender");
                                                // Male gives true and Female gives false; the
                                                // comparisons are case-sensitive, so "male" matches
                                                // neither.
                                                if (gender.equals("Male")) {
                                                        profile.setEnabled(true);
                                                } else if (gender.equals("Female")) {
                                                        profile.setEnabled(false);
                                                } else {
                                                        profile.setEnabled((Boolean) null);
                                                }

                                                // interests and documents must both be arrays. If
                                                // either is missing, parsing stops there, and every
                                                // field set after it, from the documents through
                                                // invitation_code, stays unset. Interest images,
                                                // document URLs and the profile and cover images all
                                                // get the ApiUrls.getBaseUrl() prefix.
                                                JSONArray interests = result.getJSONArray("interests");
                                                ArrayList<Interest> list = new ArrayList<>();
                                                for (int i = 0; i < interests.length(); i++) {
                                                        JSONObject interest = interests.getJSONObject(i);
                                                        Interest interestModel = new Interest();
                                                        interestModel.setId(interest.getInt("id"));
                                                        interestModel.setName(interest.getString("name"));
                                                        interestModel.setParentInterest(interest.getString("parent_interest"));
                                                        interestModel.setImage(ApiUrls.getBaseUrl()+interest.getString("image"));
                                                        list.add(interestModel);

                                                }
                                                profile.setAddresses(list);
                                                JSONArray documents = result.getJSONArray("documents");
                                                ArrayList<Document> documentList = new ArrayList<>();
                                                for (int i = 0; i < documents.length(); i++) {
                                                        JSONObject document = documents.getJSONObject(i);
                                                        Document documentModel = new Document();
                                                        documentModel.setId(document.getInt("id"));
                                                        documentModel.setName(document.getString("name"));
                                                        documentModel.setDocUrl(ApiUrls.getBaseUrl()+document.getString("doc_url"));
                                                        documentModel.setVerified(document.getBoolean("verified"));
                                                        documentModel.setCreateDate(document.getString("create_date"));
                                                        documentList.add(documentModel);
                                                }
                                                profile.setTags(documentList);
                                                profile.setState(ApiUrls.getBaseUrl() +result.getString("profile_image"));
                                                profile.setPostcode(ApiUrls.getBaseUrl()+result.getString("cover_image"));
                                                profile.setEmail(result.getString("email"));
                                                profile.setCity(result.getString("phone"));
                                                profile.setFirstName(result.getString("fullname"));
                                                profile.setLastName(result.getString("username"));
                                                profile.noteCity(result.getString("country"));
                                                profile.skipTitle(result.getString("province"));
                                                profile.setWeight(result.getInt("follower_count"));
                                                profile.setScore(result.getInt("following_count"));
                                                profile.setPhone(result.getString("city_name"));
                                                profile.skipWeight(result.getInt("province_id"));
                                                profile.skipAge(result.getInt("rank"));
                                                profile.setVisits(result.getInt("points"));
                                                profile.skipCountry(result.getString("invitation_code"));
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                }
                                if (profileCallback != null) {
                                        profileCallback.onProfile(profile);
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (profileCallback != null) {
                                        // Only request failures arrive here, carrying the server's
                                        // error body text.
                                        profileCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        public void fetchBasics() {
                // Multipart params out through getRequest, JSONObject back.
                getRequest(ApiUrls.getUserInterestsAltUrl());
        }

        public void fetchSummary() {
                // Multipart params out through getRequest, JSONObject back.
                getRequest(ApiUrls.getChangePasswordUrl());
        }

        public void updateSettings() {
                // PUT through putRequest with params in the query; resultCallback gets JSON text.
                putRequest(ApiUrls.getSelfUserUrl());
        }

        public void submitJson() {
                // The only method that sends body as a JSON request body. It sends no params, uses
                // authToken as the User-Agent and returns the response as JSON text.
                ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getLogoutUrl());
                builder.addJSONObjectBody(body);
                builder.setContentType("application/json");
                builder.setUserAgent(authToken);
                builder.addHeaders(headers);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                if (resultCallback != null) {
                                                resultCallback.onResult(String.valueOf(jsonObject));
                                }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });
        }

        public void fetchInterests() {
                // Sent as a GET through postRequest, with params in the query string; the result
                // is JSON text.
                postRequest(ApiUrls.getSelfStatsUrl());
        }

        public void fetchHistory() {
                // Multipart upload of files and params with progress reporting.
                uploadFile(ApiUrls.getDocumentBaseUrl());
        }

        public void fetchTopics() {
                // GET through postRequest with params in the query; the result is JSON text.
                postRequest(ApiUrls.getVerifyUrl());
        }

        public void fetchRooms() {
                // Sent as a DELETE through sendJsonPost with params in the query string; the
                // result is JSON text.
                sendJsonPost(ApiUrls.getUserInterestsUrl());
        }

        public void fetchDocumentList() {
                // A GET with params. Each entry of the "result" array becomes a Document whose
                // doc_url gets the ApiUrls.getBaseUrl() prefix; unlike fetchProfile, no message
                // check comes first.
                ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.getDocumentAltUrl());
                builder.addQueryParameter(params);
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                ArrayList<Document> documentList = new ArrayList<>();
                                        try {

                                                JSONArray documents = jsonObject.getJSONArray("result");
                                                for (int i = 0; i < documents.length(); i++) {
                                                        JSONObject document = documents.getJSONObject(i);
                                                        Document documentModel = new Document();
                                                        documentModel.setId(document.getInt("id"));
                                                        documentModel.setName(document.getString("name"));
                                                        documentModel.setDocUrl(ApiUrls.getBaseUrl()+document.getString("doc_url"));
                                                        documentModel.setVerified(document.getBoolean("verified"));
                                                        documentModel.setCreateDate(document.getString("create_date"));
                                                        documentList.add(documentModel);
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                      // As in fetchCategories, an entry that fails to parse ends
                                      // the loop, but the documents parsed before it are still
                                      // delivered, and a missing "result" key gives an empty list.
                                      if (resultCallback != null) {
                                        resultCallback.onResult(documentList);
                                        }

                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }

                        }
                });
        }
        /**
         * Shared by fetchProfile, which appends it to the user base URL when it is non-empty, and
         * by fetchRatings, which puts it in place of "{}". setId and setPathSuffix both set it,
         * and it stays set for later calls on the same instance.
         */
        private String pathSuffix="";

        public UserApiClient setPathSuffix(String pathSuffix) {
                this.pathSuffix = pathSuffix;
                return this;
        }

        public void fetchAccount() {
                // GET through postRequest with params in the query; the result is JSON text.
                postRequest(ApiUrls.getUserTokenUrl());
        }

        public void fetchRatings() {
                // String.replace swaps every "{}" in the URL for pathSuffix. With the default
                // empty suffix the placeholder simply disappears, so the id has to be set before
                // this call.
                String url = ApiUrls.getFellowTravelerAvgRateUrl().replace("{}",pathSuffix);
                ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
                builder.addQueryParameter(params);
                builder.addHeaders(headers);
                builder.setTag(authToken);
                builder.setPriority(Priority.MEDIUM);
                ANRequest request = builder.build();
                request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                                ArrayList<Waypoint> waypointList = new ArrayList<>();

                                // Entries are parsed only when message is exactly "Ok". Otherwise,
                                // or with no message key, an empty list is still sent to onResult.
                                // fetchProfile looks for "Success" instead.
                                if (jsonObject.has("message")) {
                                        try {
                                                if(jsonObject.getString("message").equals("Ok")) {
                                                        JSONArray result = jsonObject.getJSONArray("result");
                                                        for (int i = 0; i < result.length(); i++) {
                                                                JSONObject rating = result.getJSONObject(i);
                                                                Waypoint waypointModel = new Waypoint();
                                                                waypointModel.setOrder(rating.getInt("category_id"));
                                                                // rating is read as a double and narrowed to float,
                                                                // so a value such as 4.35 is stored as the nearest
                                                                // float.
                                                                waypointModel.setWeight((float) rating.getDouble("rating"));
                                                                waypointModel.setLabel(rating.getString("category_name"));
                                                                waypointList.add(waypointModel);
                                                        }
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                }
                                        // A bad entry ends the loop, but the waypoints parsed
                                        // before it are still delivered; onError is reserved for
                                        // request failures.
                                        if (resultCallback != null) {
                                        resultCallback.onResult(waypointList);
                                        }

                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                                if (resultCallback != null) {
                                        resultCallback.onError(anError.getErrorBody());
                                }
                        }
                });

        }
}
