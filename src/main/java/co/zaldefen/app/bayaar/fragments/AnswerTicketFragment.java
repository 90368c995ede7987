/*
 * Posts a new ticket message, or a reply to an existing ticket, with up to three attached files,
 * then switches the host ActivityShowTicketThread to its thread view. onCreate reads the
 * arguments, and when the send button is pressed a null ticket id picks sendNewTicket over
 * sendTicketReply. The picker result fills filePaths, which the attachment strip shows. When the
 * response's message is Success, each path goes through uploadFile with the id from result, and
 * uploadedCount counts the upload responses until it matches the number of paths. The host
 * activity must be ActivityShowTicketThread, because the send and upload callbacks both cast it.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityShowTicketThread;
import co.zaldefen.app.bayaar.utilities.App;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import app.ui.adapters.AttachmentAdapter;
import app.chat.packets.ApiRequest2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerTicketFragment extends Fragment implements View.OnClickListener, AttachmentAdapter.ItemClickListener {

    private Button sendButton;
    private Button addFileButton;
    private AttachmentAdapter attachmentAdapter;
    RecyclerView attachmentsView;
    ProgressBar progressBar;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * From argument param1: the category for a new ticket, and the id value sent with a reply.
     */
    private String ticketCategory;
    /**
     * From argument param2; shown in the description box when the view is built.
     */
    private String initialText;
    private EditText descriptionInput;
    private String logTag = "MYLOG";
    /**
     * Holds only the file being handed to the current upload, because uploadFile clears it each
     * time.
     */
    List<File> files = new ArrayList<>();
    /**
     * Paths picked in the file picker, shared with AttachmentAdapter; onActivityResult changes the
     * list in place and notifies the adapter.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Number of upload responses received since the last Success answer to a send; it is compared
     * with filePaths.size() to tell when every upload is done.
     */
    int uploadedCount = 0;
    private static final String ARG_PARAM0 = "param0";
    /**
     * From argument param0, which only the three-argument newInstance sets; when present, the send
     * button posts a reply.
     */
    private String ticketId;

    public AnswerTicketFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {

        descriptionInput = view.findViewById(R.id.edtTicketDescription);
        sendButton = view.findViewById(R.id.btnSendTicket);
        addFileButton = view.findViewById(R.id.btnAddFile);
        attachmentsView = view.findViewById(R.id.rcvAttachments);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        sendButton.setOnClickListener(this);
        addFileButton.setOnClickListener(this);

        attachmentAdapter = new AttachmentAdapter(getContext(), filePaths);
        attachmentAdapter.setItemClickListener(this);
        // A horizontal strip laid out in reverse, so the first picked file sits at the end side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        attachmentsView.setLayoutManager(layoutManager);
        attachmentsView.setAdapter(attachmentAdapter);

        // Prefills the description from argument param2.
        if (initialText != null)
            descriptionInput.setText(initialText);
    }

    /**
     * Builds a request whose params carry the token from App.getToken and whose tag carries the
     * category and the typed message, then sends it with fetchSummary.
     */
    private void sendNewTicket() {
        HashMap<String, String> map = new HashMap<>();
        map.put(App.tokenKey, App.getToken());
        HashMap<String, String> tag = new HashMap<>();
        tag.put("ticket", ticketCategory);
        tag.put("message", descriptionInput.getText().toString());

        String logMessage = "sendTicket: " + tag.toString();
        ApiRequest2 apiRequest2 =new ApiRequest2(Objects.requireNonNull(getContext()));;
        apiRequest2.setToken("getTicketCat");
        apiRequest2.setParams(map);
        apiRequest2.setTag(tag);
        apiRequest2.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                String logMessage = "detail: " + result.toString();
                try {
                    // Only a message equal to Success continues, and the id in its result object
                    // is used for every attachment upload; with no attachments the thread view
                    // opens at once.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.has("message")) {
                        if (jsonObject.getString("message").equals("Success")) {
                            if (filePaths.size() != 0) {
                                uploadedCount = 0;
                                // One uploadFile call per picked path, each sending a single file;
                                // uploadedCount is reset first so this batch counts from zero.
                                for (String filePath : filePaths) {
                                    File file = new File(filePath);
                                    files.add(file);
                                    uploadFile(jsonObject.getJSONObject("result").getInt("id"), file);
                                }
                            } else if (getActivity() != null) {
                                ((ActivityShowTicketThread) (getActivity())).showThreadFragment();
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            // Hides the spinner and, while still attached, shows the error message.
            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                if (getContext() != null)
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        apiRequest2.fetchSummary();
    }

    /**
     * Same flow as sendNewTicket, but the tag carries ticket with the existing ticket id and id
     * with the param1 value, and the request goes out with putSummary.
     */
    private void sendTicketReply() {
        HashMap<String, String> map = new HashMap<>();
        map.put(App.tokenKey, App.getToken());
        HashMap<String, String> tag = new HashMap<>();
        tag.put("ticket", ticketId);
        tag.put("id", ticketCategory);
        tag.put("message", descriptionInput.getText().toString());

        String logMessage = "sendTicket: " + tag.toString();
        ApiRequest2 apiRequest2 =new ApiRequest2(Objects.requireNonNull(getContext()));;
        apiRequest2.setToken("getTicketCat");
        apiRequest2.setParams(map);
        apiRequest2.setTag(tag);
        apiRequest2.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                String logMessage = "detail: " + result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.has("message")) {
                        if (jsonObject.getString("message").equals("Success")) {
                            if (filePaths.size() != 0) {
                                uploadedCount = 0;
                                for (String filePath : filePaths) {
                                    File file = new File(filePath);
                                    files.add(file);
                                    uploadFile(jsonObject.getJSONObject("result").getInt("id"), file);
                                }
                            } else if (getActivity() != null) {
                                ((ActivityShowTicketThread) (getActivity())).showThreadFragment();
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String message) {
                // Hides the spinner without showing a message, unlike the new-ticket path.
                progressBar.setVisibility(View.GONE);
            }
        });
        apiRequest2.putSummary();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // param1, param2 and param0 fill ticketCategory, initialText and ticketId.
            ticketCategory = getArguments().getString(ARG_PARAM1);
            initialText = getArguments().getString(ARG_PARAM2);
            ticketId = getArguments().getString(ARG_PARAM0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendTicket:
                // The spinner stays visible until a callback hides it or the thread view opens.
                progressBar.setVisibility(View.VISIBLE);
                if (ticketId == null)
                    sendNewTicket();
                else
                    sendTicketReply();
                break;
            case R.id.btnAddFile:
                // Storage permission is requested with code 1, but the picker starts at once
                // either way; the picker is also told to check permissions itself.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!hasPermissions(getContext(), permissions)) {
                    ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), permissions, 1);
                }
                Intent intent = new Intent(getContext(), FilePickerActivity.class);
                com.jaiselrahman.filepicker.config.Configurations.Builder builder = new com.jaiselrahman.filepicker.config.Configurations.Builder();
                builder.setCheckPermission(true);
                // The picker shows images and files with the listed suffixes, hides videos, skips
                // empty files and allows at most three picks; request code 1000 is matched in
                // onActivityResult.
                builder.setShowImages(true);
                builder.setShowFiles(true);
                builder.setSuffixes("txt", "pdf", "csv", "doc", "docx", "xls", "xlsx", "zip", "rar");
                builder.setShowVideos(false);
                builder.setSkipZeroSizeFiles(true);
                builder.setMaxSelection(3);
                intent.putExtra("CONFIGS", builder.build());
                startActivityForResult(intent, 1000);
                break;
        }
    }

    /**
     * This two-argument form leaves ticketId null, so sending creates a new ticket; the
     * three-argument form below makes the send a reply to ticket param0.
     */
    public static AnswerTicketFragment newInstance(String param1, String param2) {
        AnswerTicketFragment fragment = new AnswerTicketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public static AnswerTicketFragment newInstance(String param0, String param1, String param2) {
        AnswerTicketFragment fragment = new AnswerTicketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM0, param0);
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears whatever views the container already holds before inflating without attaching.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_answer_ticket, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Sends one file, tagged with the detail id from a send as ticket_det_id. Every response
     * raises uploadedCount before it is parsed. With three paths, the thread view opens only when
     * the third response arrives and that response says Success; earlier responses only add to the
     * count.
     */
    private void uploadFile(int fileId, File file) {
        String logMessage = "sendFile: " + fileId;
        // Leaves files holding just this one file when it is passed to setFiles.
        files.clear();
        files.add(file);
        String sizeMessage = "sendFile: " + files.size();
        HashMap<String, String> map = new HashMap<>();
        map.put(App.tokenKey, App.getToken());
        HashMap<String, String> tag = new HashMap<>();
        tag.put("ticket_det_id", String.valueOf(fileId));
        ApiRequest2 apiRequest2 =new ApiRequest2(Objects.requireNonNull(getContext()));;
        apiRequest2.setToken("sendFile");
        apiRequest2.setParams(map);
        apiRequest2.setTag(tag);
        apiRequest2.setFiles(files);
        apiRequest2.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                String logMessage = "onDataTwo: " + result.toString();
                uploadedCount++;
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.has("message")) {
                        if (jsonObject.getString("message").equals("Success")) {
                            if (uploadedCount == filePaths.size() && getActivity() != null)
                                ((ActivityShowTicketThread) (getActivity())).showThreadFragment();

                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
            }
        });
        apiRequest2.uploadDefault();
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * when the context or the list is null.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, even a cancelled picker with no data, first empties the current selection;
        // only a 1000 result with data refills it, with one notified insert per picked file.
        filePaths.clear();
        attachmentAdapter.notifyDataSetChanged();
        if (requestCode == 1000 && data != null) {
            // Each MediaFile in the picker's MEDIA_FILES extra contributes its path.
            ArrayList<com.jaiselrahman.filepicker.model.MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
            for (com.jaiselrahman.filepicker.model.MediaFile mediaFile : mediaFiles) {
                filePaths.add(mediaFile.getPath());
                attachmentAdapter.notifyItemInserted(filePaths.size() - 1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
