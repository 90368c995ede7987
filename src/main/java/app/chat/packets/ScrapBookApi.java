/*
 * Handles trip content: a PATCH update, multipart uploads of content files or a GPX track, a
 * search that returns content entries, and a two-step GPX download to local storage, all reported
 * through ScrapBookListener. Setters store the body, header map, token, file list, form data, trip
 * id and download target on the instance, and each request reads them when it runs; many alias
 * setters at the end write the same fields. Uploads and downloads report progress through
 * onProgress as a whole percentage before their final onResult or onError. fetchScrapBook turns
 * each content entry into a Journey holding at most one Segment, chosen by the entry's text,
 * image, video and audio flags.
 */
package app.chat.packets;

import android.content.Context;
import android.util.Log;

import app.model.Journey;
import app.model.Recorder;
import app.model.Segment;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrapBookApi {
    /**
     * Receives results, errors and progress; each callback checks it for null first.
     */
    private ScrapBookListener listener;
    /**
     * JSON body for updateScrapBook and fetchScrapBook.
     */
    private JSONObject body;
    /**
     * Passed to addHeaders in every request, so despite the name it travels as HTTP headers.
     */
    private HashMap<String, String> params;
    /**
     * Sent as query parameters only by downloadGpx.
     */
    private Map<String, String> headers;
    /**
     * fileName and directory are read only by downloadFile, so set them before downloadGpx or
     * downloadFile.
     */
    private String token, mimeType, fileName;
    private String directory;
    /**
     * Starts at 2, so uploadGpx and downloadGpx target id 2 and fetchScrapBook reports "2" until
     * setBookId or an alias changes it.
     */
    private int bookId = 2;
    /**
     * Uploaded by uploadFile under the multipart name "file".
     */
    private ArrayList<File> files;
    /**
     * Uploaded by uploadGpx under the multipart name "gpx_file".
     */
    private File gpxFile;
    /**
     * Added as multipart parameters in both uploads.
     */
    private Recorder formData;

    /**
     * The Context is not kept.
     */
    public ScrapBookApi(Context context) {
    }

    /**
     * Stored only; none of the requests shown reads mimeType.
     */
    public ScrapBookApi setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ScrapBookApi setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * PATCHes the body to the content-update URL at high priority and passes the raw response
     * JSONObject to onResult.
     */
    public void updateScrapBook() {
        String TAG = "updateScrapBook: ";
        Log.d(TAG, "updateScrapBook: " + body);

        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.patch(ApiUrls.getContentUpdateUrl());
        builder.addJSONObjectBody(body);
        builder.addHeaders(params);
        builder.setUserAgent(this.token);
        builder.setPriority(Priority.HIGH);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResult(response);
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

    public ScrapBookApi setListener(ScrapBookListener listener) {
        this.listener = listener;
        return this;
    }

    public ScrapBookApi setBookId(int bookId) {
        this.bookId = bookId;
        return this;
    }

    /**
     * Uploads the file list together with the form data to the create-content URL; on success the
     * listener gets the response as a String.
     */
    public void uploadFile() {
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(ApiUrls.getCreateTripContentUrl());
        builder.addMultipartFileList("file", files);
        builder.addMultipartParameter(formData);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.HIGH);
        ANRequest request = builder.build();
        // Progress is reported as a percentage of the total size.
        request.setUploadProgressListener((com.androidnetworking.interfaces.UploadProgressListener) (bytesUploaded, totalBytes) -> {
            // The percentage uses long division, e.g. 512 of 2048 bytes gives 25 and 999 of 1000
            // gives 99, so 100 is reported only when every byte is sent.
            if (listener != null) listener.onProgress(bytesUploaded * 100 / totalBytes);
        });
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: ";
                        Log.d(TAG, "onResponse: " + response.toString());
                        if (listener != null) {
                            // String.valueOf hands the listener a String rather than the
                            // JSONObject that updateScrapBook passes.
                            listener.onResult(String.valueOf(response));
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        String TAG = "onError: ";
                        Log.d(TAG, "onError: " + anError.getErrorDetail());
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }

    /**
     * Uploads gpxFile to the trip-GPX URL after putting bookId in place of "{}", e.g. the default
     * id gives "2".
     */
    public void uploadGpx() {
        String path = ApiUrls.getTripGpxUrl();
        path = path.replace("{}", String.valueOf(bookId));
        ANRequest.MultiPartBuilder builder = com.androidnetworking.AndroidNetworking.upload(path);
        // The server receives the track under the part name "gpx_file".
        builder.addMultipartFile("gpx_file", gpxFile);
        builder.addMultipartParameter(formData);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.HIGH);
        ANRequest request = builder.build();
        // The cast picks the upload-progress overload of setUploadProgressListener; same truncating percentage as in
        // uploadFile.
        request.setUploadProgressListener((com.androidnetworking.interfaces.UploadProgressListener) (bytesUploaded, totalBytes) -> {
            if (listener != null) listener.onProgress(bytesUploaded * 100 / totalBytes);
        });
        request.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String TAG = "onResponse: ";
                        Log.d(TAG, "onResponse: " + response.toString());
                        if (listener != null) {
                            // As in uploadFile, the result is the response's string form.
                            listener.onResult(String.valueOf(response));
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        String TAG = "onError: ";
                        Log.d(TAG, "onError: " + anError.getErrorDetail());
                        if (listener != null) {
                            listener.onError(anError.getErrorBody());
                        }
                    }
                });
    }


    /**
     * Becomes the local file name in downloadFile.
     */
    public ScrapBookApi setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Shared by both uploads; setRecorder writes the same field.
     */
    public ScrapBookApi setFormData(Recorder formData) {
        this.formData = formData;
        return this;
    }

    public ScrapBookApi setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    /**
     * POSTs the search body and converts each "result" entry into a Journey for the current trip,
     * delivering the list to onResult.
     */
    public void fetchScrapBook() {
        ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.post(ApiUrls.getTripContentSearchUrl());
        builder.addJSONObjectBody(body);
        builder.addHeaders(params);
        builder.setUserAgent(this.token);
        builder.setPriority(Priority.HIGH);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<Journey> journeyList = new ArrayList<>();

                String TAG = "onResponse: ";
                Log.d(TAG, "onResponse: " + response);
                // Without "result" the list stays empty and is still delivered below.
                if (response.has("result")) {
                    try {
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            Journey journey = new Journey();
                            // The entry id fills both sequence and position, so list order and
                            // identity share one number.
                            journey.setSequence(array.getJSONObject(i).getInt("id"));
                            journey.setPosition(array.getJSONObject(i).getInt("id"));
                            journey.setTitle(array.getJSONObject(i).getString("title"));
                            journey.setCode(array.getJSONObject(i).getString("date"));
                            // The current bookId, as a string, is passed to reportTitle for every
                            // entry.
                            journey.reportTitle(String.valueOf(bookId));
                            journey.setVisible(array.getJSONObject(i).getBoolean("is_default"));
                            ArrayList<Segment> segments = new ArrayList<>();
                            Segment segment = new Segment();
                            // A text entry keeps its payload as the summary and adds no segment,
                            // so its segment list is empty.
                            if (array.getJSONObject(i).getBoolean("is_text")) {
                                journey.setSummary(array.getJSONObject(i).getString("payload"));
                                journey.setPinned(true);
                            } else {
                                if (array.getJSONObject(i).getBoolean("is_image")) {
                                    // The flags are checked independently: if several are true,
                                    // each sets its own journey flag but the last match sets the
                                    // length, e.g. image and audio both true give length 2 with
                                    // selected and hidden both set.
                                    segment.setLength(4);
                                    journey.setSelected(true);
                                }
                                if (array.getJSONObject(i).getBoolean("is_video")) {
                                    segment.setLength(5);
                                    journey.setStarred(true);
                                }
                                if (array.getJSONObject(i).getBoolean("is_audio")) {
                                    segment.setLength(2);
                                    journey.setHidden(true);
                                }
                                // A non-text entry always gets one segment holding the payload,
                                // even when all three media flags are false and no length is set.
                                segment.setKind(array.getJSONObject(i).getString("payload"));
                                segments.add(segment);
                            }
                            journey.setSegments(segments);
                            journeyList.add(journey);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "onResponse: " + e.getCause());
                        // The error is reported, and the entries read before the bad one still go
                        // to onResult below, since no listener acts on the error.
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                }
                // Runs after a successful HTTP response whatever happened above, so a parse
                // failure produces onError followed by onResult.
                if (listener != null) {
                    listener.onResult(journeyList);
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

    public ScrapBookApi setFiles(ArrayList<File> files) {
        this.files = files;
        return this;
    }

    public ScrapBookApi setGpxFile(File file) {
        this.gpxFile = file;
        return this;
    }

    /**
     * Every method is abstract, so each listener must handle results, errors and progress.
     */
    public interface ScrapBookListener {
        <T> void onResult(T result);

        void onError(String error);

        /**
         * Receives upload or download progress as a percentage from 0 to 100.
         */
        void onProgress(long i);
    }

    /**
     * Shares its field with setHeaders; the last call decides the map sent.
     */
    public ScrapBookApi setParams(HashMap<String, String> queries) {
        this.params = queries;
        return this;
    }

    /**
     * Two-step download. This request reads the gpx_file path, then downloadFile fetches it. A
     * missing "result" ends the chain with no callback; a JSONException is passed to onError.
     */
    public void downloadGpx() {
        // The trip id replaces "{}" in the GPX tracking URL, e.g. bookId 5 gives a URL ending in
        // the id 5.
        String url = ApiUrls.getTripGpxTrackingUrl().replace("{}", String.valueOf(bookId));
        ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
        builder.addQueryParameter(headers);
        builder.addHeaders(params);
        builder.setTag(token);
        builder.setPriority(Priority.HIGH);
        builder.build().getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("result")) {
                    try {
                        JSONObject object = response.getJSONObject("result");
                        String url = object.getString("gpx_file");
                        // The second request starts from inside this callback; its completion,
                        // progress and errors reach the listener from downloadFile.
                        downloadFile(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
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
     * Can also be called directly with any server path, skipping the lookup in downloadGpx.
     */
    public void downloadFile(String url) {
        // The path from the server is appended to the base URL as is, so it must fit directly
        // after it. The file is saved as directory/fileName.
        ANRequest.DownloadBuilder builder = com.androidnetworking.AndroidNetworking.download(ApiUrls.getBaseUrl() + url,
                directory, fileName);
        builder.setTag(token);
        builder.setPriority(Priority.MEDIUM);
        ANRequest request = builder.build();
        // Progress uses the same truncating percentage as the uploads.
        request.setDownloadProgressListener((com.androidnetworking.interfaces.DownloadProgressListener) (bytesDownloaded, totalBytes) -> {
                    if (listener != null) {
                        listener.onProgress(bytesDownloaded * 100 / totalBytes);
                    }
                });
        request.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                if (listener != null) {
                    // Completion carries no value; the file is already written under directory
                    // with the name fileName.
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                if (listener != null) {
                    // This error path passes getErrorDetail() to the listener, while every other method in
                    // these classes passes getErrorBody().
                    listener.onError(anError.getErrorDetail());
                }
            }
        });
    }

    // The given id is ignored.
    public ScrapBookApi setOptionalId(int optionId) {
        return this;
    }

    // The names below are the ones the screens call; each is the setter or request above that
    // does the same job.

    /**
     * setAction and setMethod set the request label that setToken sets.
     */
    public ScrapBookApi setAction(String action) {
        // Writes the same token field as setToken and setMethod; the last call wins.
        return setToken(action);
    }

    public ScrapBookApi setMethod(String method) {
        return setToken(method);
    }

    /**
     * The auth headers; they go where setParams puts them, into the HTTP headers.
     */
    public ScrapBookApi setHeaders(HashMap<String, String> headers) {
        // Writes the same field as setParams, replacing any map set earlier.
        return setParams(headers);
    }

    /**
     * setId and setTripId set the trip id that setBookId sets.
     */
    public ScrapBookApi setId(int id) {
        // Changes the id used by the GPX requests and reported in fetchScrapBook.
        return setBookId(id);
    }

    public ScrapBookApi setTripId(int tripId) {
        return setBookId(tripId);
    }

    /**
     * The content id travels in the update body, so, like setOptionalId, this keeps nothing.
     */
    public ScrapBookApi setContentId(int contentId) {
        return setOptionalId(contentId);
    }

    /**
     * Target folder for downloadFile; must be set before download or downloadGpx runs.
     */
    public ScrapBookApi setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /**
     * Writes the same field as setFormData, used by both uploads.
     */
    public ScrapBookApi setRecorder(Recorder recorder) {
        return setFormData(recorder);
    }

    /**
     * Sets the GPX track for uploadGpx, not the file list that uploadFile sends.
     */
    public ScrapBookApi setFile(File file) {
        return setGpxFile(file);
    }

    /**
     * Same request as fetchContent and fetchScrapBook, with the same result list.
     */
    public void requestContent() {
        fetchScrapBook();
    }

    public void fetchContent() {
        fetchScrapBook();
    }

    /**
     * Uploads the file list set through setFiles, not the file set through setFile.
     */
    public void uploadContent() {
        uploadFile();
    }

    /**
     * Sends the PATCH with the current body; a content id must already be inside that body.
     */
    public void updateContent() {
        updateScrapBook();
    }

    /**
     * Starts the two-step GPX download, so directory and fileName must already be set.
     */
    public void download() {
        downloadGpx();
    }
}
