/*
 * Lets the user edit a profile that arrives as JSON in the launching intent: onCreate decodes it
 * with Gson, initViews finds the widgets and wires their listeners, and bindProfile fills them 50
 * ms later. Clicks reach onClick by view id and open pickers, dialogs or other screens, or send
 * requests through UserApiClient. A new profile or cover picture goes from the file picker to
 * onActivityResult, then to a UCrop crop, back to onActivityResult and into uploadFile, with
 * uploadType linking those steps. userProfile is changed by the segmented groups, the date picker
 * and finished uploads, and saveProfile reads it. documents is one list held by the profile's tags
 * and the document adapter, and it is replaced by loadDocuments and shrunk by deleteDocument.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.UserApiClient;
import app.chat.packets.UserApiClient.ResultCallback;
import app.model.Document;
import app.model.Place;
import app.model.Profile;
import app.ui.adapters.DocumentAdapter;
import app.ui.adapters.InterestAdapter2;
import app.ui.common.ErrorCodePresenter;
import app.ui.common.JsonErrorPresenter;
import app.ui.common.PresenterFactory;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;
import co.zaldefen.app.bayaar.utilities.ImageUtils;
import co.zaldefen.app.bayaar.views.CityPickerDialog;
import co.zaldefen.app.bayaar.views.CityPickerDialog.CityListener;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.google.gson.Gson;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button that initViews wires, and it is the item
 * listener that bindProfile and loadDocuments set on the document adapter and that bindProfile
 * sets on the interest adapter.
 */
public class ActivityEditProfile extends AppCompatActivity
        implements InterestAdapter2.ItemClickListener, View.OnClickListener, DocumentAdapter.OnItemClickListener {
    /**
     * Scroll tasks are queued on this view when the security or privacy panel opens.
     */
    ScrollView scrollView;
    /**
     * Stays null until the user picks a city in this session, and saveProfile sends "city" only
     * when it is set.
     */
    Place selectedCity;
    /**
     * Created with the activity. It runs the delayed view swaps, the delayed first bind and the
     * posted upload progress updates.
     */
    Handler handler = new Handler();
    /**
     * Each progress bar and its text take the place of the matching edit button while an upload
     * runs.
     */
    CircularProgressBar coverProgressBar, imageProgressBar;
    TextView coverProcessText, imageProcessText, cityText, birthdayText;
    ImageView backImage, coverImage;
    CircularImageView profileImage;
    Button saveButton, changePasswordButton;
    ImageButton editCoverButton, editProfileButton, editInterestButton, editDocumentButton, editPrivacyButton;
    EditText carEdit, jobEdit, aboutMeEdit, nameEdit, nicknameEdit, telephoneEdit, emailEdit, oldPasswordEdit, newPasswordEdit,
            newPasswordRepeatEdit;
    ViewGroup editProfileLayout;
    RecyclerView favoriteRecycler, documentsRecycler;
    /**
     * Decoded in onCreate. The gender and marital groups, the date picker and successful uploads
     * write to it, and saveProfile and the interest screen read it. The document callbacks touch
     * the list only when it is non-null.
     */
    Profile userProfile;
    /**
     * A group position maps to a boolean on userProfile: gender to enabled, marital state to
     * premium.
     */
    SegmentedButtonGroup genderGroup, maritalGroup;
    /**
     * Cleared at the start of every onActivityResult call.
     */
    ArrayList<String> pendingFiles = new ArrayList<>();
    /**
     * The same list object that the profile's tags and the current DocumentAdapter hold, so
     * removing an entry here also changes the profile's tag list.
     */
    ArrayList<Document> documents;
    DocumentAdapter documentAdapter;
    InterestAdapter2 interestAdapter;
    /**
     * Holds "updateImage", "updateCover" or "". It links the picker result, the crop result and
     * the upload request.
     */
    String uploadType;
    /**
     * One flag per collapsible panel. Each header click flips its flag at once, before the
     * animation ends.
     */
    boolean personalExpanded = false, securityExpanded = false, privacyExpanded = false;

    /**
     * Shows the message of the given error code in a snackbar.
     */
    private void showErrorCode(int code) {
        ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(this).errorCodePresenter();
        errorCodePresenter.setCode(code);
        // Only the plain-text result is shown, in a snackbar on the root layout. The spannable
        // variant is ignored here.
        errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
            @Override
            public void onError(String error) {
                SnackbarHelper.showSnackbar(editProfileLayout, error, 0);
            }

            @Override
            public void onSpannableError(SpannableStringBuilder spannableString) {
            }
        });
        errorCodePresenter.show();
    }

    /**
     * Deletes the document at the given adapter position on the server. The document id is read
     * now, but list and adapter entries are removed only in the success callback, at the
     * document's position at that time.
     */
    private void deleteDocument(int position) {
        // The reference is captured so the success callback can look the document up again,
        // because other removals may have moved its position by the time the server answers.
        final Document deletedDocument = documents.get(position);

        ResultCallback deleteCallback = new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                if (userProfile != null) {
                    // indexOf uses equals on the list as it is now. Example: delete position 2 of
                    // four documents while a delete of position 0 is still in flight; if that one
                    // finishes first, this document is found at 1 and removed there. If
                    // loadDocuments has swapped in a new list without it, the index is -1 and
                    // nothing is removed.
                    int index = documents.indexOf(deletedDocument);
                    if (index >= 0) {
                        documents.remove(index);
                        documentAdapter.notifyItemRemoved(index);
                    }
                    // An empty list hides the recycler. The add-document result in
                    // onActivityResult makes it visible again before reloading.
                    if (documents.size() == 0)
                        documentsRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                // Every failure of the delete request shows the generic error code 1000.
                showErrorCode(1000);
            }

            @Override
            public void onProgress(int prog) {
            }

        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.headerKey, App.getHeaderValue());
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the document id goes in the body, under "document". It is the same object as
            // deletedDocument, read before any callback can change the list.
            jsonObject.put("document", documents.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The delete request goes through downloadDocument with the "getUserDocument" auth token
        // and the app header, and its outcome arrives in deleteCallback.
        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(deleteCallback);
        userApiClient.setHeaders(headers);
        userApiClient.setBody(jsonObject);
        userApiClient.setAuthToken("getUserDocument");
        userApiClient.downloadDocument();

    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, so the screen closes with no save and no
        // confirmation.
        closeScreen();
        super.onBackPressed();
    }

    private void closeScreen() {
        finish();
    }

    // Validation

    private boolean validateInput() {
        // Checks run in this order: name, nickname, about-me, birthday. The first empty one
        // returns false, so at most one error shows at a time. Only an empty string fails, so a
        // single space passes.
        if (nameEdit.getText().toString().length() == 0) {
            ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(this).errorCodePresenter();
            errorCodePresenter.setCode(1009);
            // The error is shown only through the spannable variant, which marks the field and
            // moves focus to it. The plain-text variant does nothing.
            errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onError(String error) {

                }

                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    nameEdit.setError(spannableString);
                    nameEdit.requestFocus();
                }
            });

            errorCodePresenter.show();
            return false;
        }

        if (nicknameEdit.getText().toString().length() == 0) {
            ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(this).errorCodePresenter();
            errorCodePresenter.setCode(1017);
            errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    nicknameEdit.setError(spannableString);
                    nicknameEdit.requestFocus();
                }
            });

            errorCodePresenter.show();
            return false;
        }

        if (aboutMeEdit.getText().toString().length() == 0) {
            ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(this).errorCodePresenter();
            errorCodePresenter.setCode(1018);
            errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    aboutMeEdit.setError(spannableString);
                    aboutMeEdit.requestFocus();
                }
            });

            errorCodePresenter.show();
            return false;
        }

        // The birthday text stays empty until bindProfile shows a stored date or the date picker
        // sets one.
        if (birthdayText.getText().toString().length() == 0) {
            ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(this).errorCodePresenter();
            errorCodePresenter.setCode(1019);
            errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSpannableError(SpannableStringBuilder spannableString) {
                    birthdayText.setError(spannableString);
                    birthdayText.requestFocus();
                }
            });

            errorCodePresenter.show();
            return false;
        }
        return true;
    }

    /**
     * Fetches the document list, stores it as the profile's tags, and rebuilds the document
     * recycler.
     */
    private void loadDocuments() {
        ResultCallback fetchDocumentsCallback = new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // The result is cast straight to a list of Document. The same list becomes the
                // profile's tags and the documents field, so saving or passing on the profile
                // shows what is listed.
                if (userProfile != null) {
                    ArrayList<Document> data = (ArrayList<Document>) result;
                    String s = "datais null: " + data.size();
                    userProfile.setTags(data);
                    documents = data;
                    // A new adapter replaces the one from bindProfile. deleteDocument notifies
                    // through the field, so later removals reach this adapter.
                    documentAdapter = new DocumentAdapter(ActivityEditProfile.this, documents);
                    documentAdapter.setOnItemClickListener(ActivityEditProfile.this);
                    documentsRecycler.setAdapter(documentAdapter);
                    // Hidden only when empty. The caller in onActivityResult has already set it
                    // visible, so a non-empty reload stays visible.
                    if (documents.size() == 0) documentsRecycler.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onProgress(int prog) {
            }

        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.headerKey, App.getHeaderValue());

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(fetchDocumentsCallback);
        userApiClient.setHeaders(headers);
        // The list is fetched with the same "getUserDocument" token that the delete request uses,
        // and a failed fetch leaves the current list and adapter as they were.
        userApiClient.setAuthToken("getUserDocument");
        userApiClient.fetchDocumentList();


    }

    private void initViews() {
        genderGroup = (SegmentedButtonGroup) findViewById(R.id.svGender);
        imageProcessText = (TextView) findViewById(R.id.txtProcessImage);
        imageProgressBar = (CircularProgressBar) findViewById(R.id.progressImage);
        maritalGroup = (SegmentedButtonGroup) findViewById(R.id.svMaritalState);
        saveButton = (Button) findViewById(R.id.btnEditProfileSave);
        coverImage = (ImageView) findViewById(R.id.imgEditProfileCover);
        profileImage = (CircularImageView) findViewById(R.id.imgEditProfileImage);
        editCoverButton = (ImageButton) findViewById(R.id.btnEPEditCover);
        editProfileButton = (ImageButton) findViewById(R.id.btnEPEditProfile);
        aboutMeEdit = (EditText) findViewById(R.id.edtEPAboutMe);
        nameEdit = (EditText) findViewById(R.id.edtEPName);
        nicknameEdit = (EditText) findViewById(R.id.edtEPNickname);
        telephoneEdit = (EditText) findViewById(R.id.edtEPTelephone);
        birthdayText = (TextView) findViewById(R.id.edtEPBirthday);
        cityText = (TextView) findViewById(R.id.txtEPCity);
        editInterestButton = (ImageButton) findViewById(R.id.btnEPEditInterest);
        editProfileLayout = (ViewGroup) findViewById(R.id.editProfileLayout);
        emailEdit = (EditText) findViewById(R.id.edtEPEmail);
        coverProgressBar = (CircularProgressBar) findViewById(R.id.progressCover);
        coverProcessText = (TextView) findViewById(R.id.txtProcessCover);
        documentsRecycler = (RecyclerView) findViewById(R.id.rcvProfileDocument);
        editDocumentButton = (ImageButton) findViewById(R.id.btnEPEditDocument);
        editPrivacyButton = (ImageButton) findViewById(R.id.btnEditPrivacy);
        oldPasswordEdit = (EditText) findViewById(R.id.edtEPOldPassword);
        newPasswordEdit = (EditText) findViewById(R.id.edtEPNewPassword);
        jobEdit = (EditText) findViewById(R.id.edtEPJob);
        carEdit = (EditText) findViewById(R.id.edtEPCar);
        backImage = (ImageView) findViewById(R.id.imgBack);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        changePasswordButton = (Button) findViewById(R.id.btnEditProfileChangePassword);
        newPasswordRepeatEdit = (EditText) findViewById(R.id.edtEPNewPasswordRepead);
        // These listeners all lead to onClick, which acts on the view id.
        saveButton.setOnClickListener(this);
        editCoverButton.setOnClickListener(this);
        editProfileButton.setOnClickListener(this);
        cityText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        editInterestButton.setOnClickListener(this);
        editDocumentButton.setOnClickListener(this);
        editPrivacyButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // Position 1 sets enabled to false and any other position sets it to true. bindProfile
        // uses the same mapping, and saveProfile sends enabled true as "Male", so position 0 gives
        // "Male" and position 1 gives "Female".
        genderGroup.setOnPositionChangedListener(position -> {
            if (position == 1) {
                userProfile.setEnabled(false);
            } else {
                userProfile.setEnabled(true);
            }
        });

        // Position 0 sets premium to false and any other position sets it to true. saveProfile
        // sends these as "Single" and "Married".
        maritalGroup.setOnPositionChangedListener(position -> {
            if (position == 0) {
                userProfile.setPremium(false);
            } else {
                userProfile.setPremium(true);
            }
        });
        favoriteRecycler = (RecyclerView) findViewById(R.id.rcvProfileFavorite);
        ViewGroup personalLayoutMain = findViewById(R.id.layoutPersonalEditMain);
        ViewGroup personalLayout = findViewById(R.id.layoutPersonalEdit);
        // Opening makes the panel visible and grows scaleY to 1 from a top pivot over 250 ms.
        // Closing shrinks it in 100 ms, and a delayed task marks it GONE 250 ms later so that it
        // stops taking layout space. The security and privacy panels below work the same way.
        personalLayoutMain.setOnClickListener(v -> {
            if (!personalExpanded) {
                personalLayout.setVisibility(View.VISIBLE);
                personalLayout.setPivotY(0);
                personalLayout.animate().scaleY(1).setDuration(250).setStartDelay(10).start();
                personalExpanded = true;
            } else {
                personalExpanded = false;
                personalLayout.setPivotY(0);
                personalLayout.animate().scaleY(0).setDuration(100).start();
                handler.postDelayed(() -> {
                    personalLayout.setVisibility(View.GONE);
                }, 250);
            }
        });
        ViewGroup securityLayoutMain = findViewById(R.id.layoutSecurityEditMain);
        ViewGroup securityLayout = findViewById(R.id.layoutSecurityEdit);
        securityLayoutMain.setOnClickListener(v -> {
            if (!securityExpanded) {
                securityLayout.setVisibility(View.VISIBLE);
                securityLayout.setPivotY(0);
                securityLayout.animate().scaleY(1).setDuration(250).setStartDelay(10).start();
                securityExpanded = true;
                // The task is queued on the scroll view, so it runs after this click handler
                // returns and the panel has been made visible.
                scrollView.post(new ScrollDownTask(this));
            } else {
                securityExpanded = false;
                securityLayout.setPivotY(0);
                securityLayout.animate().scaleY(0).setDuration(100).start();
                handler.postDelayed(() -> {
                    securityLayout.setVisibility(View.GONE);
                }, 250);
            }
        });
        ViewGroup privacyLayoutMain = findViewById(R.id.layoutPrivacyEditMain);
        ViewGroup privacyLayout = findViewById(R.id.layoutPrivacyEdit);
        privacyLayoutMain.setOnClickListener(v -> {
            if (!privacyExpanded) {
                privacyLayout.setVisibility(View.VISIBLE);
                privacyLayout.setPivotY(0);
                privacyLayout.animate().scaleY(1).setDuration(250).setStartDelay(10).start();
                privacyExpanded = true;
                // Same as the security panel, but queues the other scroll task.
                scrollView.post(new ScrollDownTaskAlt(this));
            } else {
                privacyExpanded = false;
                privacyLayout.setPivotY(0);
                privacyLayout.animate().scaleY(0).setDuration(100).start();
                handler.postDelayed(() -> {
                    privacyLayout.setVisibility(View.GONE);
                }, 250);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, including results that are cancelled or not handled here.
        pendingFiles.clear();
        // Request codes: 1000 is the profile image picker, 2000 the cover picker, 3000 the
        // add-document screen, and 69 is the code UCrop.start uses for its crop result.
        if (requestCode == 1000) {
            // Set even when data is null, so a cancelled pick still changes which target a later
            // crop result uploads to.
            uploadType = "updateImage";
            if (data != null) {
                // The picker returns its choices under "MEDIA_FILES". onClick limits the selection
                // to one, so one crop starts.
                ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                for (MediaFile mediaFile : mediaFiles) {
                    String tmpUri = mediaFile.getPath();
                    // The crop output goes beside the source with a "crop_" prefix. Example:
                    // "/storage/x/pic.jpg" splits into "", "storage", "x", "pic.jpg", the loop
                    // rebuilds "/storage/x/", and the output is "/storage/x/crop_pic.jpg".
                    String[] tmpSplit = tmpUri.split("/");
                    String croppedFile = "crop_" + tmpSplit[tmpSplit.length - 1];
                    String cache = "";
                    for (int i = 0; i < tmpSplit.length - 1; i++) {
                        cache = cache + tmpSplit[i] + "/";
                    }
                    final File fileInput = new File(cache + croppedFile);
                    File myFile = new File(tmpUri);
                    try {
                        // createNewFile makes an empty file, or returns false if the file already
                        // exists. An IOException is only logged, and the crop still starts.
                        fileInput.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    UCrop uCrop = UCrop.of(Uri.fromFile(myFile), Uri.fromFile(fileInput));
                    // Profile images are cropped square and capped at 512 by 512 pixels.
                    uCrop.withAspectRatio(1, 1);
                    uCrop.withMaxResultSize(512, 512);
                    uCrop.start(this);
                }
            }
        }
        if (requestCode == 2000) {
            uploadType = "updateCover";
            if (data != null) {
                ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                for (MediaFile mediaFile : mediaFiles) {
                    String tmpUri = mediaFile.getPath();
                    String[] tmpSplit = tmpUri.split("/");
                    String croppedFile = "crop_" + tmpSplit[tmpSplit.length - 1];
                    String cache = "";
                    for (int i = 0; i < tmpSplit.length - 1; i++) {
                        cache = cache + tmpSplit[i] + "/";
                    }
                    final File fileInput = new File(cache + croppedFile);
                    File myFile = new File(tmpUri);
                    try {
                        fileInput.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    UCrop uCrop = UCrop.of(Uri.fromFile(myFile), Uri.fromFile(fileInput));
                    // Covers are cropped at 16:9 with no size cap.
                    uCrop.withAspectRatio(16, 9);
                    uCrop.start(this);
                }
            }

        }

        // The add-document screen must return OK and a "result" extra equal to "OK" before the
        // list is reloaded from the server.
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            documentsRecycler.setVisibility(View.VISIBLE);
            Bundle b = data.getExtras();
            if (b != null) {
                if (b.getString("result").equals("OK")) loadDocuments();
            }

        }

        List<File> files;
        // The cropped file goes up as a one-item list. The target comes from uploadType:
        // "updateImage" means the profile image, and any other value means the cover.
        if (resultCode == RESULT_OK && requestCode == 69) {
            Uri uri = UCrop.getOutput(data);
            File file = new File(uri.getPath());
            files = new ArrayList<>();
            files.add(file);
            if (uploadType.equals("updateImage")) uploadFile(files, UploadTarget.IMAGE);
            else uploadFile(files, UploadTarget.COVER);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            String s = "onActivityResult: " + UCrop.getError(data).getMessage();
        }

        // The base class is called last, after all handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtEPCity:
                // The pick only changes the visible city text and selectedCity. Nothing reaches
                // the server until the profile is saved.
                CityPickerDialog cityPickerDialog = new CityPickerDialog();
                cityPickerDialog.setListener(new CityListener() {
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onCitySelected(Place place) {
                        cityText.setText(place.getName());
                        selectedCity = place;
                    }
                });
                cityPickerDialog.show(this, getResources().getString(R.string.selectYourState), false, 0, this);
                break;
            case R.id.edtEPBirthday:
                PersianDatePickerDialog persianDatePickerDialog = new PersianDatePickerDialog(this);
                persianDatePickerDialog.setPositiveButtonString(getResources().getString(R.string.ok));
                persianDatePickerDialog.setNegativeButton(getResources().getString(R.string.cancel));
                persianDatePickerDialog.setTodayButton(getResources().getString(R.string.today));
                persianDatePickerDialog.setTodayButtonVisible(true);
                // Allows years from 1300 up. The -1 is passed to the library as it is.
                persianDatePickerDialog.setMaxYear(-1);
                persianDatePickerDialog.setMinYear(1300);
                persianDatePickerDialog.setCancelable(true);
                persianDatePickerDialog.setShowInBottomSheet(true);
                persianDatePickerDialog.setActionTextColor(Color.GRAY);
                persianDatePickerDialog.setTypeFace(App.typeface);
                persianDatePickerDialog.setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // The text shows the Persian date as year/month/day without zero padding,
                        // for example "1370/1/1". The profile's country field stores the Gregorian
                        // date from DateFormatter joined with "-", which bindProfile splits and
                        // saveProfile changes to slashes.
                        String dateSelected = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
                        birthdayText.setText(dateSelected);
                        DateFormatter dateFormatter = new DateFormatter();
                        dateFormatter.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        userProfile.setCountry(dateFormatter.getYear() + "-" + dateFormatter.getMonth() + "-" + dateFormatter.getDay());
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                persianDatePickerDialog.show();
                break;
            case R.id.btnEPEditProfile:
                // The picker opens only when both storage permissions are granted. A permanent
                // denial shows code 1015 instead. Both checks run, each on its own.
                Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent i = new Intent(ActivityEditProfile.this, FilePickerActivity.class);
                            i.putExtra("CONFIGS", new Configurations.Builder().setCheckPermission(true)
                                    .setShowImages(true).setShowFiles(false).setShowVideos(false).setSkipZeroSizeFiles(true).setMaxSelection(1).build());
                            // Code 1000 sends the result to the profile-image branch of
                            // onActivityResult.
                            startActivityForResult(i, 1000);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showErrorCode(1015);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request, so the system permission prompt still appears
                        // without a custom explanation.
                        token.continuePermissionRequest();
                    }
                }).check();


                break;
            case R.id.btnEPEditCover:
                Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent i = new Intent(ActivityEditProfile.this, FilePickerActivity.class);
                            i.putExtra("CONFIGS", new Configurations.Builder().setCheckPermission(true)
                                    .setShowImages(true).setShowFiles(false).setShowVideos(false).setSkipZeroSizeFiles(true).setMaxSelection(1).build());
                            // Code 2000 sends the result to the cover branch of onActivityResult.
                            startActivityForResult(i, 2000);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showErrorCode(1015);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();


                break;
            case R.id.btnEPEditInterest:
                Intent intent = new Intent(this, ActivityInterest.class);
                Gson gson = new Gson();
                // The profile is passed under the same "USER_PROFILE" key that onCreate reads, and
                // this screen then finishes. Text typed into the fields is not copied into
                // userProfile, so only changes already written to it go along, such as gender,
                // marital state, birthday or new picture addresses.
                String jsonString = gson.toJson(userProfile);
                intent.putExtra("USER_PROFILE", jsonString);
                startActivity(intent);
                finish();
                break;
            case R.id.btnEPEditDocument:
                Intent intent1 = new Intent(this, ActivityAddDocument.class);
                // The result comes back as code 3000 in onActivityResult.
                startActivityForResult(intent1, 3000);
                break;
            case R.id.btnEditProfileChangePassword:
                // Checks run in order: the old password must be non-empty (1014), the new one must
                // have at least 4 characters (1007), and the repeat must match it (1011). Example:
                // old "abc", new "abc1", repeat "abc2" passes the first two and shows 1011 on the
                // new-password field.
                String oldPass = oldPasswordEdit.getText().toString();
                String newPass = newPasswordEdit.getText().toString();
                String newPassRepeat = newPasswordRepeatEdit.getText().toString();
                if (!oldPasswordEdit.getText().toString().equals("")) {
                    if (newPasswordEdit.getText().toString().length() >= 4) {
                        if (newPassRepeat.equals(newPass)) {
                            changePassword(oldPass, newPass);
                        } else {
                            ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityEditProfile.this).errorCodePresenter();
                            errorCodePresenter.setCode(1011);
                            errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                                @Override
                                public void onError(String error) {

                                }

                                @Override
                                public void onSpannableError(SpannableStringBuilder spannedString) {
                                    newPasswordEdit.setError(spannedString);
                                    newPasswordEdit.requestFocus();
                                }
                            });
                            errorCodePresenter.show();
                        }
                    } else {
                        ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityEditProfile.this).errorCodePresenter();
                        errorCodePresenter.setCode(1007);
                        errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                            @Override
                            public void onError(String error) {

                            }

                            @Override
                            public void onSpannableError(SpannableStringBuilder spannedString) {
                                newPasswordEdit.setError(spannedString);
                                newPasswordEdit.requestFocus();
                            }
                        });
                        errorCodePresenter.show();
                    }

                } else {
                    ErrorCodePresenter errorCodePresenter = PresenterFactory.builder(ActivityEditProfile.this).errorCodePresenter();
                    errorCodePresenter.setCode(1014);
                    errorCodePresenter.setListener(new ErrorCodePresenter.ErrorCodeCallback() {
                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onSpannableError(SpannableStringBuilder spannedString) {
                            oldPasswordEdit.setError(spannedString);
                            oldPasswordEdit.requestFocus();
                        }
                    });
                    errorCodePresenter.show();
                }
                break;
            case R.id.btnEditPrivacy:
                startActivity(new Intent(this, ActivityPrivacy.class));
                break;

            case R.id.imgBack:
                closeScreen();
                break;
            case R.id.btnEditProfileSave:
                // Validation reads the text fields. The profile passed in supplies only gender,
                // marital state and birthday.
                if (validateInput()) saveProfile(userProfile);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Intent intent = this.getIntent();
        // Reads the profile JSON that the caller placed under "USER_PROFILE".
        String json = intent.getStringExtra("USER_PROFILE");
        Gson gson = new Gson();
        userProfile = gson.fromJson(json, Profile.class);
        // Must run before bindProfile, because binding writes into the widget fields set here.
        initViews();
        // Binding is posted 50 ms ahead, so it runs after onCreate has returned.
        handler.postDelayed(() -> {
            bindProfile(userProfile);
        }, 50);

    }

    private void bindProfile(Profile profile) {

        // The profile's state field holds the image address. After an image upload, uploadFile
        // writes the new address here.
        RequestCreator imageRequest = Picasso.get().load(profile.getState());
        imageRequest.placeholder(R.drawable.ic_user);
        imageRequest.into(profileImage);

        // The postcode field holds the cover address. After a cover upload, uploadFile writes the
        // new address here.
        RequestCreator coverRequest = Picasso.get().load(profile.getPostcode());
        coverRequest.placeholder(R.drawable.ic_logo_road);
        coverRequest.into(coverImage, new Callback() {
            @Override
            public void onSuccess() {
                Bitmap bitmapImage = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();

                ImageUtils.isDark(bitmapImage, 0.33f, 0.33f);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Fields map as follows: lastName to nickname, title to car, street to job, firstName to
        // name, phone to the city text, nickname to about-me, city to telephone. The literal text
        // "null" counts as no value for car, job and about-me.
        nicknameEdit.setText(profile.getLastName());
        if (!profile.getTitle().equals("null")) carEdit.setText(profile.getTitle());
        if (!profile.getStreet().equals("null")) jobEdit.setText(profile.getStreet());
        nameEdit.setText(profile.getFirstName());
        // Enabled true selects position 0, the same mapping the gender listener in initViews uses.
        if (profile.getEnabled()) {
            genderGroup.setPosition(0, false);
        } else {
            genderGroup.setPosition(1, false);
        }
        cityText.setText(profile.getPhone());
        DateFormatter dateFormatter = new DateFormatter();
        // Country holds the birthday as Gregorian "year-month-day". Example: "1990-05-21" becomes
        // setGregorianDate(1990, 5, 21), and the converted parts are shown joined with "/". Three
        // numeric parts are needed.
        if (profile.getCountry() != null && !profile.getCountry().equals("") && !profile.getCountry().equals("null")) {

            String[] birthday = profile.getCountry().split("-");
            if (birthday.length > 0) {
                if (!birthday[0].equals("null")) {
                    dateFormatter.setGregorianDate(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]), Integer.parseInt(birthday[2]));
                    String bd = dateFormatter.getYear() + "/" + dateFormatter.getMonth() + "/" + dateFormatter.getDay();
                    birthdayText.setText(bd);
                }
            }

        }
        // Premium true selects position 1, the same mapping the marital listener uses.
        if (profile.getPremium()) {
            maritalGroup.setPosition(1, false);
        } else {
            maritalGroup.setPosition(0, false);
        }
        if (!profile.getNickname().equals("null")) aboutMeEdit.setText(profile.getNickname());
        telephoneEdit.setText(profile.getCity());
        emailEdit.setText(profile.getEmail());

        // The horizontal manager set a few lines below replaces this one.
        favoriteRecycler.setLayoutManager(new LinearLayoutManager(this));
        interestAdapter = new InterestAdapter2(this, profile.getAddresses());
        interestAdapter.setItemClickListener(this);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(ActivityEditProfile.this, LinearLayoutManager.HORIZONTAL, false);
        favoriteRecycler.setLayoutManager(HorizontalLayout);
        favoriteRecycler.setAdapter(interestAdapter);

        documentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // documents, the profile's tags and the adapter share one list from here on, until
        // loadDocuments replaces it.
        documents = profile.getTags();
        documentAdapter = new DocumentAdapter(ActivityEditProfile.this, documents);
        documentAdapter.setOnItemClickListener(this);
        LinearLayoutManager LL = new LinearLayoutManager(ActivityEditProfile.this, LinearLayoutManager.HORIZONTAL, false);
        documentsRecycler.setLayoutManager(LL);
        documentsRecycler.setAdapter(documentAdapter);
        // An empty list hides the recycler at first bind.
        if (documents.size() == 0) documentsRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only taps on the delete icon act, and the position is the adapter position given by
        // DocumentAdapter.
        if (view.getId() == R.id.imgDelete) {
            deleteDocument(position);
        }
    }

    private void changePassword(String oldPassword, String newPassword) {
        ResultCallback changePasswordCallback = new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // The result is treated as a JSONObject. Only a "message" of "OK" shows the
                // success snackbar, and any other message shows nothing.
                JSONObject data = (JSONObject) result;
                try {
                    if (data.getString("message").equals("OK")) {
                        SnackbarHelper.showSnackbar(editProfileLayout, getResources().getString(R.string.password_change_success), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showErrorCode(1000);
            }

            @Override
            public void onProgress(int prog) {

            }


        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.headerKey, App.getHeaderValue());
        // Email and phone come from the profile as loaded, not from the text fields. The phone
        // value is the city field, the same one bindProfile shows as the telephone.
        Map<String, String> data = new HashMap<>();
        data.put("email", userProfile.getEmail());
        data.put("phone", userProfile.getCity());
        data.put("old_password", oldPassword);
        data.put("new_password", newPassword);

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(changePasswordCallback);
        userApiClient.setHeaders(headers);
        userApiClient.setParams(data);
        // The request goes through fetchSummary with chunk size 2, and changePasswordCallback
        // reports the outcome.
        userApiClient.setChunkSize(2);
        userApiClient.fetchSummary();

    }

    private void saveProfile(Profile profile) {
        ResultCallback saveProfileCallback = new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                try {
                    // The result is read as text and parsed. "Success" shows the upload_success
                    // string, any other message shows code 1000, and a reply with no "message"
                    // shows nothing.
                    JSONObject data = new JSONObject(result.toString());
                    if (data.has("message")) {
                        if (data.getString("message").equals("Success")) {
                            SnackbarHelper.showSnackbar(editProfileLayout, getResources().getString(R.string.upload_success), 0);
                        } else {
                            showErrorCode(1000);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                try {
                    // The error text must be JSON whose "message" is an object. Anything else ends
                    // in the catch and shows error 1000.
                    JSONObject jsonObject = new JSONObject(String.valueOf(error));
                    // The "message" object is shown twice: once as its raw JSON text in a
                    // snackbar, then through JsonErrorPresenter, whose plain-text errors also go
                    // to a snackbar.
                    SnackbarHelper.showSnackbar(editProfileLayout, jsonObject.getJSONObject("message").toString(), 0);
                    JsonErrorPresenter jsonErrorPresenter = PresenterFactory.builder(ActivityEditProfile.this).jsonErrorPresenter();
                    jsonErrorPresenter.setBody(jsonObject.getJSONObject("message").toString());
                    jsonErrorPresenter.setListener(new JsonErrorPresenter.JsonErrorCallback() {
                        @Override
                        public void onError(String error, int code) {
                            SnackbarHelper.showSnackbar(editProfileLayout, error, 0);
                        }

                        @Override
                        public void onSpannableError(SpannableStringBuilder spannableString, int code) {

                        }

                    });
                    jsonErrorPresenter.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorCode(1000);
                }
            }

            @Override
            public void onProgress(int prog) {
            }

        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.headerKey, App.getHeaderValue());

        // Text values are read from the fields at save time. Gender, marital state and birthday
        // come from the profile object.
        Map<String, String> body = new HashMap<>();
        body.put("description", aboutMeEdit.getText().toString());
        // Enabled true is sent as "Male" and false as "Female".
        if (profile.getEnabled()) {
            body.put("gender", "Male");
        } else {
            body.put("gender", "Female");
        }
        // Premium true is sent as "Married" and false as "Single".
        if (profile.getPremium()) {
            body.put("marital_status", "Married");
        } else {
            body.put("marital_status", "Single");
        }
        body.put("email", emailEdit.getText().toString());
        body.put("phone", telephoneEdit.getText().toString());
        body.put("fullname", nameEdit.getText().toString());
        body.put("username", nicknameEdit.getText().toString());
        body.put("car", carEdit.getText().toString());
        body.put("job", jobEdit.getText().toString());
        // Dashes become slashes, so "1990-05-21" is sent as "1990/05/21".
        if (profile.getCountry() != null)
            body.put("birthday", profile.getCountry().replace("-", "/"));
        // The city goes as its numeric id, and only when picked in this session. Otherwise no
        // "city" key is sent.
        if (selectedCity != null) body.put("city", String.valueOf(selectedCity.getId()));

        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setResultCallback(saveProfileCallback);
        userApiClient.setHeaders(headers);
        userApiClient.setParams(body);
        // The form goes to updateSettings as plain parameters, with the same app header as the
        // other requests.
        userApiClient.updateSettings();


    }

    /**
     * The upload runs in four steps. The edit button shrinks, then the progress views appear, then
     * progress updates arrive, then success or error reverses the swap. The callbacks use the
     * target passed in to pick their widgets.
     */
    private void uploadFile(List files, final UploadTarget target) {
        // Cleared first, then set again in the branch below to "updateImage" or "updateCover".
        // That value is passed to setAuthToken.
        uploadType = "";

        ResultCallback fileUploadCallback = new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                try {
                    // The reply is parsed from its text. Only a "message" of "Success" restores
                    // the widgets and takes the new address from result.url.
                    JSONObject data = new JSONObject(result.toString());
                    if (data.has("message")) {
                        if (data.getString("message").equals("Success")) {
                            // The progress views shrink over 250 ms. After 300 ms they are hidden
                            // and the edit button is shown and scaled back in.
                            if (target == UploadTarget.COVER) {
                                coverProgressBar.animate().scaleX(0).scaleY(0).setDuration(250).start();
                                coverProcessText.animate().scaleX(0).scaleY(0).setDuration(250).start();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        coverProgressBar.setVisibility(View.GONE);
                                        coverProcessText.setVisibility(View.GONE);
                                        editCoverButton.setVisibility(View.VISIBLE);
                                        editCoverButton.animate().scaleX(1).scaleY(1).setDuration(250).start();
                                    }
                                }, 300);
                                // The server returns a relative url. The base URL is put in front
                                // of it and stored as the cover address, and then loaded into
                                // the cover view.
                                userProfile.setPostcode(ApiUrls.getBaseUrl() + data.getJSONObject("result").getString("url"));
                                Picasso.get().load(userProfile.getPostcode()).placeholder(R.drawable.ic_logo_road).into(coverImage);
                            }
                            // Same flow for the profile image, writing to the state field that
                            // bindProfile loads as the image.
                            if (target == UploadTarget.IMAGE) {
                                imageProgressBar.animate().scaleX(0).scaleY(0).setDuration(250).start();
                                imageProcessText.animate().scaleX(0).scaleY(0).setDuration(250).start();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageProgressBar.setVisibility(View.GONE);
                                        imageProcessText.setVisibility(View.GONE);
                                        editProfileButton.setVisibility(View.VISIBLE);
                                        editProfileButton.animate().scaleX(1).scaleY(1).setDuration(250).start();
                                    }
                                }, 300);
                                userProfile.setState(ApiUrls.getBaseUrl() + data.getJSONObject("result").getString("url"));
                                Picasso.get().load(userProfile.getState()).placeholder(R.drawable.ic_user).into(profileImage);
                            }
                        } else
                            SnackbarHelper.showSnackbar(editProfileLayout, data.getString("message"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The upload_error snackbar and error code 1016 are both shown.
                SnackbarHelper.showSnackbar(editProfileLayout, getResources().getString(R.string.upload_error), 0);
                showErrorCode(1016);

                // After 300 ms the progress views are hidden and the edit button comes back scaled
                // in, so another upload can start.
                if (target == UploadTarget.COVER) {
                    coverProgressBar.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    editCoverButton.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    handler.postDelayed(() -> {
                        coverProgressBar.setVisibility(View.GONE);
                        coverProcessText.setVisibility(View.GONE);
                        editCoverButton.setVisibility(View.VISIBLE);
                        editCoverButton.animate().scaleX(1).scaleY(1).setDuration(250).start();
                    }, 300);
                } else {
                    imageProgressBar.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    imageProcessText.animate().scaleX(0).scaleY(0).setDuration(250).start();
                    handler.postDelayed(() -> {
                        imageProgressBar.setVisibility(View.GONE);
                        imageProcessText.setVisibility(View.GONE);
                        editProfileButton.setVisibility(View.VISIBLE);
                        editProfileButton.animate().scaleX(1).scaleY(1).setDuration(250).start();
                    }, 300);
                }
            }

            @Override
            public void onProgress(int prog) {
                // Updates are posted to the handler so the widgets change on the thread that
                // created the activity. The text shows the raw number, for example 42 as "42".
                handler.post(() -> {
                    if (target == UploadTarget.COVER) {
                        coverProgressBar.setProgress(prog);
                        coverProcessText.setText(String.valueOf(prog));
                    } else {
                        imageProgressBar.setProgress(prog);
                        imageProcessText.setText(String.valueOf(prog));
                    }
                });
            }

        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.headerKey, App.getHeaderValue());
        // The edit button shrinks over 250 ms, and 300 ms later it is replaced by the progress
        // views, which scale in. The request starts right away, without waiting for this swap.
        if (target == UploadTarget.IMAGE) {
            editProfileButton.animate().scaleX(0).scaleY(0).setDuration(250).start();
            handler.postDelayed(() -> {
                imageProgressBar.setVisibility(View.VISIBLE);
                imageProcessText.setVisibility(View.VISIBLE);
                editProfileButton.setVisibility(View.GONE);
                imageProcessText.animate().scaleX(1).scaleY(1).setDuration(250).start();
                imageProgressBar.animate().scaleX(1).scaleY(1).setDuration(250).start();
            }, 300);
            // This value is passed as the auth token. The image upload goes through fetchDocuments
            // with chunk size 2.
            uploadType = "updateImage";
            UserApiClient userApiClient = new UserApiClient(this);
            userApiClient.setResultCallback(fileUploadCallback);
            userApiClient.setHeaders(headers);
            userApiClient.setChunkSize(2);
            userApiClient.setFiles(files);
            userApiClient.setAuthToken(uploadType);
            userApiClient.fetchDocuments();

        } else {
            // The cover upload uses the token "updateCover" and goes through fetchPreferences,
            // with the same headers and chunk size.
            uploadType = "updateCover";
            editCoverButton.animate().scaleX(0).scaleY(0).setDuration(250).start();
            handler.postDelayed(() -> {
                coverProgressBar.setVisibility(View.VISIBLE);
                coverProcessText.setVisibility(View.VISIBLE);
                editCoverButton.setVisibility(View.GONE);
                coverProcessText.animate().scaleX(1).scaleY(1).setDuration(250).start();
                coverProgressBar.animate().scaleX(1).scaleY(1).setDuration(250).start();
            }, 300);
            UserApiClient userApiClient = new UserApiClient(this);
            userApiClient.setResultCallback(fileUploadCallback);
            userApiClient.setHeaders(headers);
            userApiClient.setChunkSize(2);
            userApiClient.setFiles(files);
            userApiClient.setAuthToken(uploadType);
            userApiClient.fetchPreferences();

        }
    }

    /**
     * Picks which widgets the upload callbacks change and which request uploadFile sends.
     */
    enum UploadTarget {
        IMAGE, COVER
    }

}
