/*
 * Builds a support-ticket form. When the view is created it requests the ticket categories, puts
 * the first three titles on three segmented buttons and tracks which one is chosen. Tapping send
 * posts the subject, the description and the chosen category id. If the picker left any file
 * paths, a second request uploads them against the detail id from the first response. Both
 * successful paths end by asking the hosting ActivitySupport to show the tickets. filePaths is
 * shared: onActivityResult refills it, the attachment adapter displays it, and the send and upload
 * steps read it.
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivitySupport;
import co.zaldefen.app.bayaar.utilities.App;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import app.ui.adapters.AttachmentAdapter;
import app.chat.packets.ApiRequest2;
import app.model.Ticket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTicketFragment extends Fragment
        implements View.OnClickListener, AttachmentAdapter.ItemClickListener {
    private EditText subjectInput, descriptionInput;
    private Button sendButton, addFileButton;
    private SegmentedButtonGroup ticketCategory;
    /**
     * Ticket objects here carry a category, with the title in name and the server id in amount.
     * This field is null until a category response with three or more entries arrives.
     */
    private Ticket selectedCategory;
    private String logTag = "MYLOG";
    SegmentedButton categoryButtonOne, categoryButtonTwo, categoryButtonThree;
    private RecyclerView attachmentsList;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Rebuilt from filePaths on each upload, so it holds File objects for the current selection
     * only.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * The attachment adapter is built over this same list object, so every change to it must be
     * followed by a notify call on the adapter.
     */
    ArrayList<String> filePaths = new ArrayList<>();

    private void initViews(View view) {
        ticketCategory = view.findViewById(R.id.svTicketCategory);
        sendButton = view.findViewById(R.id.btnSendTicket);
        subjectInput = view.findViewById(R.id.edtTicketSubject);
        descriptionInput = view.findViewById(R.id.edtTicketDescription);
        addFileButton = view.findViewById(R.id.btnAddFile);
        categoryButtonOne = view.findViewById(R.id.segmentOne);
        categoryButtonTwo = view.findViewById(R.id.segmentTwo);
        categoryButtonThree = view.findViewById(R.id.segmentThree);
        attachmentsList = view.findViewById(R.id.rcvAttachments);

        // Both buttons go to onClick, which picks the action by view id.
        sendButton.setOnClickListener(this);
        addFileButton.setOnClickListener(this);

        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        // requireNonNull throws if the fragment has no context, so initViews must run while the
        // fragment is attached, as it does from onCreateView.
        ApiRequest2 request = new ApiRequest2(Objects.requireNonNull(getContext()));
        request.setToken("getTicketCat");
        request.setParams(headers);
        // Only onResult acts. A failed category request leaves the segments with their layout text
        // and selectedCategory null, so send does nothing.
        request.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                showCategories(String.valueOf(result));
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        });
        request.fetchDetail();

        // The adapter gets filePaths itself, not a copy made here, so later edits to that list
        // show up in the list view.
        attachmentAdapter = new AttachmentAdapter(getContext(), filePaths);
        attachmentAdapter.setItemClickListener(this);

        // Reverse layout is passed to the constructor and set again, so items are laid out
        // starting from the end edge of the horizontal row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        mLayoutManager.setReverseLayout(true);
        attachmentsList.setLayoutManager(mLayoutManager);
        attachmentsList.setAdapter(attachmentAdapter);
    }

    private void uploadAttachments(int detailId) {
        // Clearing first keeps repeated uploads from sending the same file twice.
        selectedFiles.clear();
        for (String file : filePaths) {
            File f = new File(file);
            selectedFiles.add(f);
        }
        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        HashMap<String, String> tags = new HashMap<>();
        // The detail id from the ticket post goes as the ticket_det_id tag, which ties the
        // uploaded files to that ticket entry.
        tags.put("ticket_det_id", String.valueOf(detailId));

        ApiRequest2 request2 = new ApiRequest2(Objects.requireNonNull(getContext()));
        request2.setToken("sendFile");
        request2.setParams(headers);
        request2.setTag((Map) tags);
        request2.setFiles(selectedFiles);
        request2.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                String message = "onDataTwo: " + result.toString();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Only an exact "Success" message moves on to the ticket list. Any other
                    // response, or unparseable text, leaves the form on screen.
                    if (object.has("message") && object.getString("message").equals("Success")) {
                        ((ActivitySupport) getActivity()).showTickets();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String error) {
            }
        });
        request2.uploadDefault();
    }

    /**
     * No arguments are set, so onCreate finds getArguments null.
     */
    public static CreateTicketFragment newInstance() {
        CreateTicketFragment fragment = new CreateTicketFragment();
        return fragment;
    }

    /**
     * Sends nothing until showCategories has run, because selectedCategory is first assigned there.
     */
    private void submitTicket() {
        if (selectedCategory == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();

        headers.put(App.HEADER_KEY, App.getHeaderValue());

        HashMap<String, String> params = new HashMap<>();
        // The category sent is the server id kept in amount, not the title shown on the button.
        params.put("title", subjectInput.getText().toString());
        params.put("category", String.valueOf(selectedCategory.getAmount()));
        params.put("post_text", descriptionInput.getText().toString());

        ApiRequest2 request = new ApiRequest2(Objects.requireNonNull(getContext()));
        request.setToken("getTicketCat");
        request.setParams(headers);
        request.setTag((Map) params);
        request.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T result) {
                String message = "onDataOne: " + result.toString();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.has("message") && object.getString("message").equals("Success")) {
                        // With attachments, the detail id from result.detail_id starts the upload,
                        // and moving to the ticket list waits for that upload's own success.
                        // Without attachments it moves on at once.
                        if (filePaths.size() != 0) {
                            // A missing result or detail_id throws JSONException, which the catch
                            // below only logs, so no upload starts and the screen stays.
                            int detailId = object.getJSONObject("result").getInt("detail_id");
                            uploadAttachments(detailId);
                        }else {
                            ((ActivitySupport) getActivity()).showTickets();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        request.postItems();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendTicket:
                submitTicket();
                break;
            case R.id.btnAddFile:
                // requestPermissions returns at once, so the picker starts in the same click
                // whether or not the grant has arrived. The builder also asks the picker to check
                // permission itself.
                String[] REQUIRED_PERMISSIONS = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (!hasPermissions(getContext(), REQUIRED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this.getActivity(), REQUIRED_PERMISSIONS, 1);
                }
                Intent intent = new Intent(getContext(), FilePickerActivity.class);
                com.jaiselrahman.filepicker.config.Configurations.Builder builder = new com.jaiselrahman.filepicker.config.Configurations.Builder();
                builder.setCheckPermission(true);
                builder.setShowImages(true);
                builder.setShowFiles(true);
                // Images plus these document suffixes can be picked. Videos and zero-size files
                // are left out.
                builder.setSuffixes("txt", "pdf", "csv", "doc", "docx", "xls", "xlsx", "zip", "rar");
                builder.setShowVideos(false);
                builder.setSkipZeroSizeFiles(true);
                // One file per pick. Each result replaces the earlier selection rather than adding
                // to it.
                builder.setMaxSelection(1);
                intent.putExtra("CONFIGS", builder.build());
                // Request code 1000 is the one onActivityResult handles.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes any views already in the container before this layout is inflated for it.
        if (container != null) {
            container.removeAllViews();
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_creat_ticket, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Returns true when context or permissions is null, and false at the first permission not
     * granted. For example, with read granted and write denied it returns false on the second
     * check.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, before the request code or data is checked, so a result with
        // no data leaves no attachments selected.
        filePaths.clear();

        switch (requestCode) {
            case 1000:
                // Notifying after the clear makes the adapter drop the old rows before the new
                // ones are inserted one at a time.
                attachmentAdapter.notifyDataSetChanged();
                if (data != null) {
                    ArrayList<com.jaiselrahman.filepicker.model.MediaFile> files = data.getParcelableArrayListExtra("MEDIA_FILES");
                    for (com.jaiselrahman.filepicker.model.MediaFile file : files) {
                        // Each path is announced by its new index, so the first picked file is
                        // inserted at position 0.
                        filePaths.add(file.getPath());
                        attachmentAdapter.notifyItemInserted(filePaths.size() - 1);
                    }
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCategories(String object) {
        // The position listener below captures this list, so later segment changes index into it,
        // not into any later response.
        ArrayList<Ticket> categories = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(object);
            if (jsonObject.has("result")) {
                JSONArray cats = jsonObject.getJSONArray("result");
                for (int i = 0; i < cats.length(); i++) {
                    Ticket ticket = new Ticket();
                    ticket.setName(cats.getJSONObject(i).getString("title"));
                    ticket.setAmount(cats.getJSONObject(i).getInt("id"));
                    categories.add(ticket);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before a failing entry stay in the list.
            e.printStackTrace();
        }

        // At least three categories are required; a shorter list, including an empty one after a
        // JSON error, leaves the segments' layout text and no category selected.
        if (categories.size() < 3) {
            return;
        }
        categoryButtonOne.setText(categories.get(0).getName());
        categoryButtonTwo.setText(categories.get(1).getName());
        categoryButtonThree.setText(categories.get(2).getName());
        // The first segment's category is the default, matching position 0 of the group.
        selectedCategory = categories.get(0);
        // Positions 0 to 2 map to the three segments. For example, tapping the middle segment sets
        // selectedCategory to categories.get(1).
        ticketCategory.setOnPositionChangedListener(position -> selectedCategory = categories.get(position));
    }
}
