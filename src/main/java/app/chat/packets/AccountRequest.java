/*
 * Builds trip-cost HTTP requests with the AndroidNetworking library, sends them, and reports each
 * outcome to an AccountCallback. A caller chains the setters to fill shared fields and then calls
 * one action method. Each action reads only the fields it needs, so those fields must be set
 * before the call. The cost and transfer list calls parse a "result" array into Payment or Receipt
 * lists. The post, upload and delete calls return the raw response as a string. Every response and
 * error path checks that a callback is set before using it.
 */
package app.chat.packets;

import android.content.Context;

import app.model.Payment;
import app.model.Receipt;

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
 * One instance holds the state for a request. Each setter returns this so calls can be chained,
 * and a later call to the same setter overwrites the earlier value.
 */
public class AccountRequest {

    /**
     * send() reads the size of this list, so it must be set before send() is called, even if only
     * to an empty list.
     */
    private List<File> files;
    /**
     * The GET and multipart calls use the token as the request tag, and AndroidNetworking can
     * cancel requests by tag. The JSON POST and DELETE calls send it as the User-Agent value
     * instead.
     */
    private String token;
    /**
     * Replaces every "{}" in the list and settle URLs, so fetchList and fetchTransfers need it to
     * be non-null.
     */
    private String ownerId;
    /**
     * Replaces "{cid}" in the cost URL for submitToCategory. It must be non-null there, because
     * String.replace rejects null.
     */
    private String categoryId;
    /**
     * Sent as query parameters on GET calls and as form fields on multipart calls.
     */
    private Map<String, String> params;
    private HashMap<String, String> headers;
    private AccountCallback callback;
    /**
     * Sent as the JSON body, and only by submitJson and submitToCategory.
     */
    private JSONObject body;

    /**
     * The context is not kept, and nothing is set up here.
     */
    public AccountRequest(Context context) {

    }

    public AccountRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public AccountRequest setOwnerId(String id) {
        this.ownerId = id;
        return this;
    }

    public AccountRequest setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public AccountRequest setCategoryId(String id) {
        this.categoryId = id;
        return this;
    }

    public AccountRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public AccountRequest setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public AccountRequest setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public AccountRequest setCallback(AccountCallback callback) {
        this.callback = callback;
        return this;
    }

    // setTripId, setAction, setMethod and requestCost are the names the scrapbook screens use for
    // setOwnerId, setToken and fetchList.

    public AccountRequest setTripId(String tripId) {
        return setOwnerId(tripId);
    }

    public AccountRequest setAction(String action) {
        return setToken(action);
    }

    public AccountRequest setMethod(String method) {
        return setToken(method);
    }

    public void requestCost() {
        fetchList();
    }

    /**
     * Both branches send a multipart request to the same trip-costs URL. A non-empty files list
     * adds image parts and progress reports, while an empty list sends the params only.
     */
    public void send() {
        if (this.files.size() > 0) {
            uploadFiles(ApiUrls.tripCostsUrl());
        } else {
            postData(ApiUrls.tripCostsUrl());
        }
    }

    public void fetchList() {
        // Because String.replace is used, every "{}" in the URL takes the ownerId value.
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.tripCostListUrl().replace("{}", this.ownerId));
        builder.addQueryParameter(this.params);
        builder.addHeaders(this.headers);
        builder.setTag(this.token);
        builder.setPriority(Priority.MEDIUM);
        ANRequest request = builder.build();
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Payment> payments = new ArrayList<>();
                try {
                    // An empty "result" array still calls onSuccess with an empty list; a missing
                    // one throws, and then onError is called.
                    if (response.getJSONArray("result").length() > 0) {
                        JSONArray costList = response.getJSONArray("result");
                        for (int i = 0; i < costList.length(); i++) {
                            Payment payment = new Payment();
                            payment.setTitle(costList.getJSONObject(i).getString("title"));
                            payment.setMemberName(costList.getJSONObject(i).getString("member_name"));
                            // The sum is read as a JSON int and widened to the long that Payment
                            // stores.
                            payment.setSum((long) costList.getJSONObject(i).getInt("sum"));
                            payment.setId(costList.getJSONObject(i).getInt("id"));
                            payment.setImage(costList.getJSONObject(i).getString("image"));
                            payments.add(payment);
                        }
                    }
                    // The callback receives an ArrayList<Payment>, so callers cast the generic
                    // result to that type.
                    if (callback != null) callback.onSuccess(payments);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                // Network and HTTP failures pass the server's error body rather than an exception
                // message.
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    /**
     * Follows the same flow as fetchList, but against the settle URL with "{}" replaced by
     * ownerId, and it produces Receipt objects.
     */
    public void fetchTransfers() {
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.tripSettleUrl().replace("{}", this.ownerId));
        builder.addQueryParameter(this.params);
        builder.addHeaders(this.headers);
        builder.setTag(this.token);
        builder.setPriority(Priority.MEDIUM);
        ANRequest request = builder.build();
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Receipt> receipts = new ArrayList<>();
                try {
                    if (response.getJSONArray("result").length() > 0) {
                        JSONArray costList = response.getJSONArray("result");
                        for (int i = 0; i < costList.length(); i++) {
                            Receipt receipt = new Receipt();
                            receipt.setToFullname(costList.getJSONObject(i).getString("to_fullname"));
                            receipt.setFromFullname(costList.getJSONObject(i).getString("from_fullname"));
                            receipt.setSum(costList.getJSONObject(i).getInt("sum"));
                            // Skip empty transfers and transfers to oneself
                            if (receipt.getSum() > 0 && !receipt.getFromFullname().equals(receipt.getToFullname())) {
                                receipts.add(receipt);
                            }
                        }
                    }
                    // The callback receives an ArrayList<Receipt>. For entries A→B 30, A→A 10 and
                    // B→C 0, only A→B survives the filter.
                    if (callback != null) callback.onSuccess(receipts);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    /**
     * Posts the body as JSON to the member-cost URL. It sends no params and uses the token as the
     * User-Agent rather than as a tag.
     */
    public void submitJson() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.memberCostUrl());
        builder.addJSONObjectBody(body);
        builder.setUserAgent(this.token);
        builder.addHeaders(this.headers);
        builder.setContentType("application/json");
        builder.setPriority(Priority.MEDIUM);
        ANRequest request = builder.build();
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the whole response is handed back as its JSON string, not as a parsed
                // model.
                if (callback != null) callback.onSuccess(String.valueOf(response));
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    public void submitToCategory() {
        // Sends a DELETE request that carries the body as JSON, to the cost URL with "{cid}"
        // replaced by categoryId.
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(ApiUrls.tripCostUrl().replace("{cid}", categoryId));
        builder.addJSONObjectBody(body);
        builder.setUserAgent(this.token);
        builder.addHeaders(this.headers);
        builder.setContentType("application/json");
        builder.setPriority(Priority.MEDIUM);
        ANRequest request = builder.build();
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) callback.onSuccess(String.valueOf(response));
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) callback.onError(anError.getErrorBody());
            }
        });
    }

    /**
     * A multipart request without files, used by send() when the files list is empty.
     */
    private void postData(String url) {
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(url);
        builder.addMultipartParameter(this.params);
        builder.setTag(this.token);
        builder.addHeaders(this.headers);
        builder.setPriority(Priority.MEDIUM);
        ANRequest anRequest = builder.build();
        anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) callback.onSuccess(String.valueOf(response));
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) {
                    callback.onError(anError.getErrorBody());
                }
            }
        });
    }

    private void uploadFiles(String url) {
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(url);
        // Every file is sent under the same part name, "image".
        builder.addMultipartFileList("image", files);
        builder.addMultipartParameter(this.params);
        builder.addHeaders(this.headers);
        builder.setTag(this.token);
        // Uploads get HIGH priority, while every other call in this class uses MEDIUM.
        builder.setPriority(Priority.HIGH);
        ANRequest anRequest = builder.build();
        // Report upload progress as a percentage
        anRequest.setUploadProgressListener((com.androidnetworking.interfaces.UploadProgressListener) (bytesSent, totalBytes) -> {
            // The multiplication and division happen in long arithmetic before the cast to int, so
            // 512 of 2048 bytes reports 25.
            if (callback != null)
                callback.onProgress((int) (bytesSent * 100 / totalBytes));
        });
        anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) callback.onSuccess(String.valueOf(response));
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null)
                    callback.onError(anError.getErrorBody());
            }
        });
    }

    /**
     * All actions share this callback. T is an ArrayList of Payment or Receipt for the two list
     * calls and a String for the others, so callers must cast it. onProgress fires only from
     * uploads.
     */
    public interface AccountCallback {
        <T> void onSuccess(T result);

        void onError(String error);

        void onProgress(int progress);
    }
}
