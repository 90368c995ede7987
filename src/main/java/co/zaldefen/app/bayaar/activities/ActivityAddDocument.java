/*
 * Lets the user pick one document or image from storage, previews it, and uploads it together with
 * a typed name. A click on the add button first asks for storage read and write permissions, then
 * opens the file picker for a result. onActivityResult stores the chosen path in selectedFilePath
 * and shows the file through Picasso. The send button passes that path to uploadDocument. When the
 * reply's message is "Ok", the screen returns RESULT_OK with a "result" extra to its caller and
 * closes.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.base.common.network.FileUploadProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddDocument extends AppCompatActivity implements View.OnClickListener {

    Button addFileButton;
    Button sendFileButton;
    ViewGroup addDocLayout;
    ImageView documentImage;
    EditText documentNameEdit;
    ProgressBar progressBar;

    TextView backText;
    TextView pageTitleText;

    /**
     * Empty until a file is picked. uploadDocument treats the empty string as nothing chosen, so
     * pressing send before a pick does nothing.
     */
    String selectedFilePath = "";

    /**
     * Builds a one-file list, a header carrying the auth token and a "name" parameter taken from
     * the edit text. It hands these to FileUploadProvider with upload type "document". The
     * callback then drives the progress bar and decides whether the screen closes.
     */
    private void uploadDocument(String filePath) {
        if (!filePath.equals("")) {
            ArrayList<File> requestFiles = new ArrayList<>();
            File imageFile = new File(filePath);
            requestFiles.add(imageFile);
            FileUploadProvider.UploadCallback requestCallback = new FileUploadProvider.UploadCallback() {
                @Override
                public <T> void onSuccess(T response) {
                    // The bar is hidden before parsing, so it clears even when the reply is not
                    // valid JSON.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The generic response is read through toString and parsed as a JSON
                        // object. A missing message, or any value other than "Ok", leaves the
                        // screen open; a parse failure is only printed.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        if (jsonObject.has("message")) {
                            if (jsonObject.getString("message").equals("Ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("result", "OK");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int progress) {
                    // Each progress report only makes the bar visible; the progress value itself
                    // is not read.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(String response) {
                    // On error the bar is hidden and the screen stays open, so send can be pressed
                    // again with the same path.
                    progressBar.setVisibility(View.GONE);
                }
            };

            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put(App.TOKEN_HEADER, App.getToken());

            HashMap<String, String> requestBody = new HashMap<>();
            requestBody.put("name", documentNameEdit.getText().toString());


            FileUploadProvider mPicUploadProvider = new FileUploadProvider(this);
            mPicUploadProvider.setCallback(requestCallback);
            mPicUploadProvider.setFiles(requestFiles);
            mPicUploadProvider.setHeaders(requestHeaders);
            mPicUploadProvider.setParams((Map) requestBody);

            mPicUploadProvider.setUploadType("document");
            mPicUploadProvider.upload();
        }
    }

    private void initViews() {
        addFileButton = findViewById(R.id.btnAddFile);
        sendFileButton = findViewById(R.id.btnSendFile);
        addDocLayout = findViewById(R.id.addDocLayout);
        documentImage = findViewById(R.id.imgDocument);
        documentNameEdit = findViewById(R.id.edtDocName);
        progressBar = findViewById(R.id.progressBar);

        pageTitleText = findViewById(R.id.txtPageTitle);
        backText = findViewById(R.id.txtBack);

        sendFileButton.setOnClickListener(this);
        addFileButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        pageTitleText.setText(getResources().getString(R.string.activity_AddDocument));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code that the picker below is started with. The result code is not
        // checked, so only a null data intent skips processing.
        if (requestCode == 1000 && data != null) {
            List<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
            // The picker is limited to one selection, so this loop normally runs once. If several
            // files came back, each would be loaded in turn and the last path kept.
            for (MediaFile mediaFile : mediaFiles) {
                selectedFilePath = mediaFile.getPath();
                Uri imageUri = Uri.fromFile(new File(selectedFilePath));
                RequestCreator imageRequestCreator = Picasso.get().load(imageUri);
                // The file icon shows while the image loads. It remains when Picasso cannot decode
                // the file, such as a pdf, and onError then centres that icon inside the view.
                imageRequestCreator.placeholder(R.drawable.ic_file);
                imageRequestCreator.into(documentImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        documentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAddFile:
                // Dexter requests both storage permissions together. The listener opens the picker
                // only when every permission is granted.
                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                // Continuing the request lets the system permission dialog show
                                // again, without a custom rationale first.
                                permissionToken.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    Intent intent = new Intent(ActivityAddDocument.this, FilePickerActivity.class);
                                    Configurations.Builder filePickerOptionsBuilder = new Configurations.Builder();
                                    filePickerOptionsBuilder.setCheckPermission(true);
                                    filePickerOptionsBuilder.setShowImages(true);
                                    filePickerOptionsBuilder.setShowFiles(true);
                                    filePickerOptionsBuilder.setShowVideos(false);

                                    // The picker lists images plus files with these suffixes,
                                    // hides videos, skips zero-size files and allows a single
                                    // selection.
                                    String[] extensions = {"txt", "pdf", "csv", "doc", "docx", "xls", "xlsx"};
                                    filePickerOptionsBuilder.setSuffixes(extensions);
                                    filePickerOptionsBuilder.setSkipZeroSizeFiles(true);
                                    filePickerOptionsBuilder.setMaxSelection(1);

                                    Configurations filePickerOptions = filePickerOptionsBuilder.build();
                                    intent.putExtra("CONFIGS", filePickerOptions);
                                    startActivityForResult(intent, 1000);
                                }

                                // This check is separate from the grant branch. A permanent denial
                                // shows a warning snackbar on the document layout, because the
                                // system dialog will not appear again.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    SnackbarHelper.showSnackbar(addDocLayout, getResources().getString(R.string.contactWarning), 0);
                                }
                            }
                        }).check();
                break;

            case R.id.btnSendFile:
                // Uploads the most recently picked path. When nothing has been picked,
                // uploadDocument returns at once.
                uploadDocument(selectedFilePath);
                break;
            case R.id.txtBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_document);
        // initViews must follow setContentView, because it looks the views up in that layout.
        initViews();
    }
}
