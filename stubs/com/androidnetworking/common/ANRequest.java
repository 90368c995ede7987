// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), built on OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One request. It runs on AndroidNetworking's shared OkHttpClient (enqueue, so off the calling
 * thread), and every listener call is posted to the main thread.
 */
public class ANRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String CONNECTION_ERROR = "connectionError";
    private static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    private static final String PARSE_ERROR = "parseError";

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> multipartParameters = new LinkedHashMap<>();
    private final Map<String, List<File>> multipartFiles = new LinkedHashMap<>();
    private boolean multipart;
    private String jsonBody;
    private MediaType contentType;
    private String userAgent;
    private Object tag;
    private String dirPath;
    private String fileName;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        return this;
    }

    /** Status >= 400 gives an ANError with that code and the body; a reply that is no JSON object gives "parseError". */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new Reply(listener::onError) {
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    if (response.code() >= 400) {
                        error(new ANError(RESPONSE_FROM_SERVER_ERROR, response.code(), text, response, null));
                    } else {
                        JSONObject json = new JSONObject(text);
                        post(() -> listener.onResponse(json));
                    }
                } catch (IOException | JSONException e) {
                    error(new ANError(PARSE_ERROR, 0, null, null, e));
                }
            }
        });
    }

    /** Saves the reply to dirPath/fileName (dirPath is created if missing). */
    public void startDownload(final DownloadListener listener) {
        enqueue(new Reply(listener::onError) {
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.code() >= 400) {
                        error(new ANError(RESPONSE_FROM_SERVER_ERROR, response.code(), body.string(), response, null));
                        return;
                    }
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    try (BufferedSource source = body.source(); Sink sink = Okio.sink(new File(dir, fileName))) {
                        Buffer buffer = new Buffer();
                        long read;
                        while ((read = source.read(buffer, 8192)) != -1) {
                            sink.write(buffer, read);
                            done += read;
                            if (downloadProgressListener != null) {
                                long soFar = done;
                                post(() -> downloadProgressListener.onProgress(soFar, total));
                            }
                        }
                    }
                    post(listener::onDownloadComplete);
                } catch (IOException e) {
                    error(new ANError(CONNECTION_ERROR, 0, null, null, e));
                }
            }
        });
    }

    private List<File> files(String key) {
        List<File> files = multipartFiles.get(key);
        if (files == null) {
            files = new ArrayList<>();
            multipartFiles.put(key, files);
        }
        return files;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Errors go to onError on the main thread; a failed connection is a "connectionError". */
    private abstract static class Reply implements Callback {

        private final Consumer<ANError> onError;

        Reply(Consumer<ANError> onError) {
            this.onError = onError;
        }

        void error(ANError error) {
            post(() -> onError.accept(error));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            error(new ANError(CONNECTION_ERROR, 0, null, null, e));
        }
    }

    /** As in the library, a request that cannot even be built is reported as a connection error. */
    private void enqueue(Callback callback) {
        Call call;
        try {
            call = AndroidNetworking.getClient().newCall(toOkHttpRequest());
        } catch (RuntimeException e) {
            callback.onFailure(null, new IOException(e));
            return;
        }
        call.enqueue(callback);
    }

    private Request toOkHttpRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent);
        }
        return builder.method(method, "GET".equals(method) ? null : requestBody()).build();
    }

    private RequestBody requestBody() {
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
                multipartBody.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, List<File>> entry : multipartFiles.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                    RequestBody fileBody = RequestBody.create(
                            MediaType.parse(type != null ? type : "application/octet-stream"), file);
                    multipartBody.addFormDataPart(entry.getKey(), file.getName(), fileBody);
                }
            }
            body = multipartBody.build();
        } else if (jsonBody != null) {
            body = RequestBody.create(contentType != null ? contentType : JSON_MEDIA_TYPE, jsonBody);
        } else {
            body = new FormBody.Builder().build();
        }
        return uploadProgressListener == null ? body : new UploadProgressBody(body);
    }

    /**
     * The fields of an object as strings: a JSONObject's own keys, anything else through Gson
     * (nested values keep their JSON text).
     */
    private static Map<String, String> toStringMap(Object object) {
        JsonElement tree = object instanceof JSONObject
                ? JsonParser.parseString(object.toString()) : new Gson().toJsonTree(object);
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    /** Counts the bytes written and reports them to the upload progress listener. */
    private final class UploadProgressBody extends RequestBody {

        private final RequestBody body;

        UploadProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long soFar = written;
                    post(() -> uploadProgressListener.onProgress(soFar, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    /** What every builder shares: headers, tag, user agent, priority, build(). */
    abstract static class Builder<B extends Builder<B>> {

        final ANRequest request;

        Builder(ANRequest request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B addHeaders(Map<String, String> headerMap) {
            if (headerMap != null) request.headers.putAll(headerMap);
            return self();
        }

        public B setTag(Object tag) {
            request.tag = tag;
            return self();
        }

        public B setUserAgent(String userAgent) {
            request.userAgent = userAgent;
            return self();
        }

        /** OkHttp's dispatcher has no priorities, so this is taken and not used. */
        public B setPriority(Priority priority) {
            return self();
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(new ANRequest("GET", url));
        }

        public GetRequestBuilder addQueryParameter(Map<String, String> queryParameterMap) {
            if (queryParameterMap != null) request.queryParameters.putAll(queryParameterMap);
            return this;
        }

        public GetRequestBuilder addQueryParameter(Object object) {
            if (object != null) request.queryParameters.putAll(toStringMap(object));
            return this;
        }
    }

    /** Also the builder for PUT, DELETE and PATCH. */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        public PostRequestBuilder(String url, String method) {
            super(new ANRequest(method, url));
        }

        public PostRequestBuilder addQueryParameter(Object object) {
            if (object != null) request.queryParameters.putAll(toStringMap(object));
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            if (jsonObject != null) request.jsonBody = jsonObject.toString();
            return this;
        }

        public PostRequestBuilder addJSONArrayBody(JSONArray jsonArray) {
            if (jsonArray != null) request.jsonBody = jsonArray.toString();
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            request.contentType = MediaType.parse(contentType);
            return this;
        }
    }

    /** A multipart/form-data POST. */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        public MultiPartBuilder(String url) {
            super(new ANRequest("POST", url));
            request.multipart = true;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> multiPartParameterMap) {
            if (multiPartParameterMap != null) request.multipartParameters.putAll(multiPartParameterMap);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Object object) {
            if (object != null) request.multipartParameters.putAll(toStringMap(object));
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (file != null) request.files(key).add(file);
            return this;
        }

        public MultiPartBuilder addMultipartFileList(String key, List<File> files) {
            if (files != null) request.files(key).addAll(files);
            return this;
        }
    }

    /** A GET whose reply goes to dirPath/fileName. */
    public static class DownloadBuilder extends Builder<DownloadBuilder> {

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(new ANRequest("GET", url));
            request.dirPath = dirPath;
            request.fileName = fileName;
        }
    }
}
