/*
 * Sends ticket-related HTTP requests with the Fast Android Networking library and hands each JSON
 * reply, as a string, to a ResponseCallback. Callers set token, params, tag, page, path and files
 * through fluent setters, then call one of the fetch, post, put or upload methods, which pick a
 * URL from ApiUrls and delegate to getRequest, postJson, putJson or uploadFile. Each of these
 * copies params into headers and tag into query or multipart parameters, so those fields must be
 * set before the call that builds the request.
 */
package app.chat.packets;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest2 {
    /**
     * Key/value pairs sent as query parameters on GET and as multipart form fields on uploads.
     */
    private Map<String,String>tag ;
    /**
     * Used as the User-Agent header on POST and PUT but as the request tag on GET and uploads.
     */
    private String token ;
    /**
     * Sent as request headers on every kind of request.
     */
    private HashMap<String,String>params ;
    private ResponseCallback callback;
    /**
     * Starts empty so fetchPage omits the page query until setPage is called.
     */
    private String page="";
    private List<File> files;

    private String path;

    /**
     * The context is not stored or used.
     */
    public ApiRequest2(Context context){
    }

    public void fetchPage(){
        // With page "3" the URL becomes the own-tickets URL followed by "?page=3"; an empty page
        // sends the bare URL.
        if (page.equals("")){
            getRequest(ApiUrls.getOwnTicketsUrl());
        }else{
            getRequest(ApiUrls.getOwnTicketsUrl()+"?page="+this.page);
        }
    }

    public void fetchAll(){
        getRequest(ApiUrls.getTicketStatusListUrl());
    }

    public void fetchByPath(){
        // path is placed between the ticket URL and a trailing slash, so setPath must be called
        // first; unset, the text null is inserted.
        getRequest(ApiUrls.getTicketUrl()+this.path+"/");
    }

    public ApiRequest2 setToken(String token) {
        this.token = token;
        return this;
    }

    public ApiRequest2 setPath(String path){
        this.path = path;
        return this;
    }

    public ApiRequest2 setPage(String page){
        this.page = page;
        return this;
    }

    public void fetchSummary(){
        postJson(ApiUrls.getTicketEditUrl());
    }

    public ApiRequest2 setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public void putSummary(){
        putJson(ApiUrls.getTicketEditUrl());
    }

    public void postJson(String url){
        ANRequest.PostRequestBuilder builder=com.androidnetworking.AndroidNetworking.post(url);
        // The cast selects the Object overload of addQueryParameter for the tag.
        builder.addQueryParameter((Object) tag);
        builder.setUserAgent(token);
        builder.addHeaders(params);
        builder.setContentType("application/json");
        builder.setPriority(com.androidnetworking.common.Priority.MEDIUM);

            // The request is sent asynchronously; both outcomes reach the callback only if one was
            // set, with the reply as its JSON text.
            builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null){
                    callback.onResult(String.valueOf(response));
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) {
                    callback.onError(anError.getErrorBody());
                }
            }
        });
    }

    public void putJson(String url){
        // put returns the same builder type as post, so this mirrors postJson with PUT as the
        // method.
        ANRequest.PostRequestBuilder builder=com.androidnetworking.AndroidNetworking.put(url);
        builder.addQueryParameter((Object) tag);
        builder.addHeaders(params);
        builder.setContentType("application/json");
        builder.setUserAgent(token);
        builder.setPriority(com.androidnetworking.common.Priority.MEDIUM);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null){
                    callback.onResult(String.valueOf(jsonObject));
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) {
                    callback.onError(anError.getErrorBody());
                }
            }
        });
    }

    public void fetchDetail(){
        getRequest(ApiUrls.getTicketCategoriesUrl());
    }

    public void postItems(){
        postJson(ApiUrls.getOpenTicketUrl());
    }

    public void uploadDefault(){
        uploadFile(ApiUrls.getTicketAttachUrl());
    }

    public ApiRequest2 setTag(Map<String, String> tag) {
        this.tag = tag;
        return this;
    }

    public ApiRequest2 setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public void getRequest(String url){
        ANRequest.GetRequestBuilder builder= com.androidnetworking.AndroidNetworking.get(url);
        // Here the tag map is passed directly, so each entry becomes a query parameter.
        builder.addQueryParameter(tag);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(com.androidnetworking.common.Priority.MEDIUM);

            builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null){
                    callback.onResult(String.valueOf(jsonObject));
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (callback != null) {
                    callback.onError(anError.getErrorBody());
                }
            }
        });
    }

    public ApiRequest2 setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public void uploadFile(String url){
        // files.size() is read first, so setFiles must have been called or this throws before any
        // request is built.
        String logMessage = "sendFile: "+files.size();
        ANRequest.MultiPartBuilder builder=com.androidnetworking.AndroidNetworking.upload(url);
        // Every file in the list is sent under the same multipart field name, file.
        builder.addMultipartFileList("file",files);
        builder.addMultipartParameter(tag);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(com.androidnetworking.common.Priority.HIGH);
        ANRequest androidNetworking=builder.build();
        androidNetworking.setUploadProgressListener(new com.androidnetworking.interfaces.UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                if (callback != null){
                    // The product is formed in long before the cast, so 1,536 of 2,048 bytes gives
                    // 153600/2048 = 75 without overflow.
                    int progress = (int)(100*bytesUploaded/totalBytes);
                    callback.onProgress(progress);
                }
            }
        });

        androidNetworking.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    if (callback != null){
                                        callback.onResult(String.valueOf(jsonObject));
                                    }

                                }

                                @Override
                                public void onError(com.androidnetworking.error.ANError anError) {
                                    if (callback != null) {
                                        callback.onError(anError.getErrorBody());
                                    }
                                }
                            }

        );

}



    /**
     * onResult is generic but every call site here passes a String, the JSON text of the reply;
     * onProgress is called only by uploads.
     */
    public interface ResponseCallback{
        <T> void onResult(T response);
        void onError(String error);
        void onProgress(int progress);
    }
}
