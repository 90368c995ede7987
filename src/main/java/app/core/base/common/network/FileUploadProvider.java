package app.core.base.common.network;

import android.content.Context;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builder-style multipart upload: set the callback, files, headers, form fields and the upload
 * type, then call upload. The callback may be left null.
 */
public class FileUploadProvider {

    private UploadCallback callback;
    private ArrayList<File> files;
    private HashMap<String, String> headers;
    private Map<String, String> params;
    private String uploadType;

    /**
     * The context argument is not kept.
     */
    public FileUploadProvider(Context context) {
    }

    public FileUploadProvider setCallback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public FileUploadProvider setFiles(ArrayList<File> files) {
        this.files = files;
        return this;
    }

    public FileUploadProvider setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Sent as multipart form fields.
     */
    public FileUploadProvider setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Chooses the target: "document" uploads to the document URL. Any other type sends nothing.
     */
    public FileUploadProvider setUploadType(String uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    /**
     * Every file goes under the part name "file", with params as form fields. Progress reaches
     * onProgress as a whole percent; the reply goes to onSuccess as its String form and an error
     * passes the error body.
     */
    public void upload() {
        String url;
        switch (uploadType) {
            case "document":
                url = ApiUrls.getDocumentBaseUrl();
                break;
            default:
                return;
        }
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(url);
        builder.addMultipartFileList("file", files);
        builder.addMultipartParameter(params);
        builder.addHeaders(headers);
        builder.setTag(uploadType);
        builder.setPriority(Priority.HIGH);
        ANRequest request = builder.build();
        request.setUploadProgressListener((bytesUploaded, totalBytes) -> {
            if (callback != null) {
                // Multiplying first keeps the long division from truncating to zero: 512 of 2048
                // bytes gives 25.
                int progress = (int) (100 * bytesUploaded / totalBytes);
                callback.onProgress(progress);
            }
        });
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(String.valueOf(response));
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

    public interface UploadCallback {
        <T> void onSuccess(T response);

        void onProgress(int progress);

        void onError(String response);
    }
}
