/*
 * Lets the user attach a photo, video or picked media file to a trip post with a title and
 * description, then stores the post and its media in a local SQLite database. A reveal menu on the
 * floating button starts the camera, the video recorder or the file picker, and onActivityResult
 * turns the returned result into a file path in mediaPaths, which the grid then shows. Tapping a
 * grid item removes its path. The send button runs saveTrip, which reads the existing post
 * numbers, inserts the next post and one media row per path, then finishes the activity. mFileUri
 * carries the capture target from launch to result and is kept across instance-state saves.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui.adapters.MediaGridAdapter;
import app.chat.SqliteHelper;
import app.chat.listeners.FlagProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * The trip id and name come from the arguments that newInstance sets. The grid adapter reports
 * taps through onItemClick, and FlagProvider is served by isReady.
 */
public class AddMediaFragment extends Fragment implements View.OnClickListener, MediaGridAdapter.OnItemClickListener, FlagProvider {


    /**
     * Holds the file paths of the media chosen for the post. The result handlers add to it, the
     * grid shows it, and saveTrip writes one trip_media row per entry.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    StorageHelper storage;
    private String tripId, tripName;
    //vars
    private Button sendButton;
    private EditText descInput;
    private EditText titleInput;
    private Uri mFileUri;
    private GridView mediaGrid;

    /**
     * Evaluated once, when the class loads. createMediaFile builds capture files under it, and the
     * capture handlers use it to rebuild file paths.
     */
    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    MediaGridAdapter mediaAdapter;

    private void initViews(View v) {
        sendButton = v.findViewById(R.id.btnAddMediaSend);
        descInput = v.findViewById(R.id.edtAddMediaDesc);
        titleInput = v.findViewById(R.id.edtAddMediaTitle);
        mediaGrid = v.findViewById(R.id.gridAddMedia);
        sendButton.setOnClickListener(this);

        // If any of these three permissions is missing, all three are requested together with
        // request code 1.
        String[] list = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(getContext(), list)) {
            ActivityCompat.requestPermissions(getActivity(), list, 1);
        }

        sendButton.setOnClickListener(this);

        FloatingActionButton fab = v.findViewById(R.id.fab);
        fabMenu = v.findViewById(R.id.fabMenu);
        try {

            // The reveal menu is built and bound only when both the button and the menu view exist
            // in the layout. Any exception during setup is printed and the screen still opens
            // without the menu.
            if (fab != null) {
                if (fabMenu != null) {
                    View fabMenuView = View.inflate(getContext(), R.layout.layout_menu_add_media, null);
                    setupFabMenu(fabMenuView);
                    fabMenu.setCustomView(fabMenuView);
                    fabMenu.bindAnchorView(fab);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    FABRevealMenu fabMenu;
    private void setupFabMenu(View fabMenuView) {
        if (fabMenuView != null) {

            ViewGroup layoutVideo, layoutPhoto, layoutMyFile;
            layoutPhoto = fabMenuView.findViewById(R.id.layoutPhoto);
            layoutMyFile = fabMenuView.findViewById(R.id.layoutAddFile);
            layoutVideo = fabMenuView.findViewById(R.id.layoutVideo);

            // Each entry closes the menu first. The photo and video entries start capture only
            // when the device reports a camera; otherwise the tap closes the menu and does nothing
            // more.
            layoutPhoto.setOnClickListener(v -> {
                fabMenu.closeMenu();
                if (hasCameraFeature())
                    launchCamera();
            });




            layoutVideo.setOnClickListener(v -> {
                fabMenu.closeMenu();
                if (hasCameraFeature())
                    launchVideoRecorder();
            });


            layoutMyFile.setOnClickListener(v -> {
                fabMenu.closeMenu();
                launchFilePicker();
            });

        }
    }

    @Override
    public boolean isReady() {
        // Always returns false; the finish branch runs only when fabMenu.isShowing() returns false.
        if (fabMenu.isShowing()) {
            fabMenu.closeMenu();
        } else
            getActivity().finish();

        return false;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs its steps as a chain. It creates the trip table if needed and then selects every
     * post_number. The callback works out the next number, inserts the post row, creates the media
     * table if needed, inserts the media rows and finishes the activity.
     */
    private void saveTrip() {


        SqliteHelper sqLite = new SqliteHelper();
        sqLite.setDbPath(storage.getDirectory().getAbsolutePath());
        sqLite.setDbName("trip.sqlite");
        sqLite.setSql("CREATE TABLE IF NOT EXISTS trip (" +
                "  id INTEGER NOT NULL PRIMARY KEY," +
                "  trip_id TEXT NOT NULL," +
                "  trip_name TEXT," +
                "  post_date TEXT," +
                "  post_number INTEGER," +
                "  post_title TEXT," +
                "  post_text TEXT" +
                "  )");
        sqLite.createTable();

        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();

        // Epoch milliseconds stored as text. The same value goes into the post row and every media
        // row, so those rows share trip_id, post_date and post_number.
        String date = String.valueOf(timeInMillis);

        SqliteHelper.QueryCallback queryCallback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {

                // The next post number is the largest stored number plus one. For stored numbers
                // 1, 2 and 3 it becomes 4, and for an empty table it becomes 1. If the cursor is
                // null, the number stays 0.
                int lastPostNumber = 0;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (lastPostNumber < cursor.getInt(cursor.getColumnIndex("post_number"))) {
                            lastPostNumber = cursor.getInt(cursor.getColumnIndex("post_number"));
                        }
                    }
                    lastPostNumber += 1;
                    cursor.close();
                }

                String title = titleInput.getText().toString();
                String text = descInput.getText().toString();

                SqliteHelper query = new SqliteHelper();
                query.setDbPath(storage.getDirectory().getAbsolutePath());
                query.setDbName("trip.sqlite");
                // Text values pass through escapeSql before they are concatenated into the SQL
                // string. For example, it's becomes it''s. The date and post number are numeric
                // strings and are inserted as they are.
                query.setSql("INSERT INTO trip (trip_id,trip_name,post_date,post_number,post_title,post_text)VALUES " +
                        "('" + escapeSql(tripId) + "','" + escapeSql(tripName) + "','" + date + "','" + lastPostNumber + "','" + escapeSql(title) + "','" + escapeSql(text) + "')");
                query.insert();

                SqliteHelper mediaTable = new SqliteHelper();
                mediaTable.setDbPath(storage.getDirectory().getAbsolutePath());
                mediaTable.setDbName("trip.sqlite");
                mediaTable.setSql("CREATE TABLE IF NOT EXISTS trip_media (" +
                        "  id INTEGER NOT NULL PRIMARY KEY," +
                        "  media_resource INTEGER NOT NULL," +
                        "  trip_id TEXT NOT NULL," +
                        "  post_date TEXT," +
                        "  post_number INTEGER," +
                        "  post_media TEXT" +
                        "  )");
                mediaTable.createTable();
                for (String path : mediaPaths) {

                    // The extension check is case-sensitive. "mp4" gives 5, and every other
                    // extension, including "MP4", ends as 4. The jpg and png checks set the same 4
                    // again.
                    int mediaResource = 5;

                    if (org.apache.commons.io.FilenameUtils.getExtension(path).equals("mp4"))
                        mediaResource = 5;
                    else
                        mediaResource = 4;

                    if (org.apache.commons.io.FilenameUtils.getExtension(path).equals("jpg"))
                        mediaResource = 4;

                    if (org.apache.commons.io.FilenameUtils.getExtension(path).equals("png"))
                        mediaResource = 4;

                    SqliteHelper query1 = new SqliteHelper();
                    query1.setDbPath(storage.getDirectory().getAbsolutePath());
                    query1.setDbName("trip.sqlite");
                    query1.setSql("INSERT INTO trip_media (media_resource,trip_id,post_date,post_number,post_media)VALUES " +
                            "('" + mediaResource + "','" + escapeSql(tripId) + "','" + date + "','" + lastPostNumber + "','" + escapeSql(path) + "')");
                    query1.insert();

                    try {

                        // If reading the file's EXIF data throws an IOException, it is caught and
                        // ignored, so the loop goes on to the next path.
                        final double[] latLon = new androidx.exifinterface.media.ExifInterface(path).getLatLong();
                        if (latLon != null) {
                            String latLog = "onData LAT: " + latLon[0];
                            String lngLog = "onData LNG: " + latLon[1];
                        }

                    } catch (IOException e) {
                    }
                }

                // Runs after all media rows are inserted, so the screen closes only once the whole
                // post has been written.
                getActivity().finish();
            }

            @Override
            public void onError(String error) {

            }
        };

        // This select starts the chain. Every insert happens inside the callback, after the
        // existing post numbers have been read.
        SqliteHelper qr = new SqliteHelper();
        qr.setCallback(queryCallback);
        qr.setDbPath(storage.getDirectory().getAbsolutePath());
        qr.setDbName("trip.sqlite");
        qr.setSql("SELECT post_number FROM trip");
        qr.select();


    }

    /**
     * Returns false at the first permission that is not granted. A null context or null permission
     * array gives true without any check.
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys match those written by newInstance. param1 is used as the trip id and param2 as
            // the trip name.
            tripId = getArguments().getString("param1");
            tripName = getArguments().getString("param2");
        }
        if (savedInstanceState != null) {
            // Restores the capture target, so a camera result that arrives after the fragment is
            // recreated can still find the file it wrote.
            mFileUri = savedInstanceState.getParcelable("file_uri");
        }
        storage = new StorageHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Clears any views already in the container. The new view is inflated with
            // attachToRoot false and returned for the fragment manager to attach.
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.fragment_add_media, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Packs the two values under the keys that onCreate reads back.
     */
    public static AddMediaFragment newInstance(String param1, String param2) {
        AddMediaFragment fragment = new AddMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddMediaSend) {
            saveTrip();
        }
    }

    /**
     * Each launch uses its own request code, so onActivityResult can tell which activity returned.
     */
    private static final int REQ_CAMERA = 100;
    private static final int REQ_VIDEO = 200;
    private static final int FILE_PICKER_REQUEST = 1000;
    private static final int FLAG_IMAGE = 1;
    private static final int FLAG_VIDEO = 2;

    private void launchCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Getting the media file to record into.
        mFileUri = getMediaUri(FLAG_IMAGE);
        if (mFileUri == null) {
            Toast.makeText(getContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            return;
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
        startActivityForResult(captureIntent, REQ_CAMERA);
    }

    private void launchVideoRecorder() {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Getting the media file to record into.
        mFileUri = getMediaUri(FLAG_VIDEO);
        if (mFileUri == null) {
            Toast.makeText(getContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            return;
        }
        // For this extra the platform defines 1 as high quality and 0 as low quality.
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
        startActivityForResult(captureIntent, REQ_VIDEO);
    }

    private void launchFilePicker() {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        // The picker shows images and videos but no other files, skips zero-size files and allows
        // a single selection. The options travel under the extra key "CONFIGS".
        com.jaiselrahman.filepicker.config.Configurations.Builder filePickerOptionsBuilder = new com.jaiselrahman.filepicker.config.Configurations.Builder();
        filePickerOptionsBuilder.setCheckPermission(true);
        filePickerOptionsBuilder.setShowImages(true);
        filePickerOptionsBuilder.setShowFiles(false);
        filePickerOptionsBuilder.setShowVideos(true);
        filePickerOptionsBuilder.setSkipZeroSizeFiles(true);
        filePickerOptionsBuilder.setMaxSelection(1);


        com.jaiselrahman.filepicker.config.Configurations filePickerOptions = filePickerOptionsBuilder.build();
        intent.putExtra("CONFIGS", filePickerOptions);

        startActivityForResult(intent, FILE_PICKER_REQUEST);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos is the adapter position of the tapped item. The grid is refreshed afterwards so it
        // matches the shortened list.
        mediaPaths.remove(pos);
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        } else {
            showMediaGrid();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is cleared for every result, including cancelled ones. As a result, each new
        // capture or pick replaces the earlier selection rather than adding to it.
        mediaPaths.clear();
        if (requestCode == REQ_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                onPhotoCaptured();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQ_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                onVideoCaptured();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "User cancelled video recording", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
            }
        }

        // The picker returns its choices under "MEDIA_FILES". When data is null, nothing is added
        // and the list stays empty after the clear above.
        if (requestCode == FILE_PICKER_REQUEST) {
            if (data != null) {
                ArrayList<com.jaiselrahman.filepicker.model.MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                for (com.jaiselrahman.filepicker.model.MediaFile media : mediaFiles) {
                    mediaPaths.add(media.getPath());
                }
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                } else {
                    showMediaGrid();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private boolean hasCameraFeature() {
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
        // reports false here.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a content Uri for a new image or video file in the camera folder.
     */
    public Uri getMediaUri(int type) {
        // The authority is the package name plus ".provider" and must match the declared
        // FileProvider. A null file from createMediaFile makes this return null.
        File mediaFile = createMediaFile(type);
        if (mediaFile == null) {
            return null;
        }
        return FileProvider.getUriForFile(Objects.requireNonNull(getContext()), getContext().getApplicationContext().getPackageName() + ".provider", mediaFile);
    }

    private static File createMediaFile(int type) {
        // Files go into the Camera folder under the public DCIM directory. If that folder is
        // missing and cannot be created, the method returns null.
        File fileDirectory = new File(dcimPath + "/Camera/");

        if (!fileDirectory.exists() && !fileDirectory.mkdirs()) {
            return null;
        }
        File mediaFile;
        // Names are IMG_ or VID_ followed by the local time as yyyyMMdd_HHmmss, with a .jpg or
        // .mp4 extension. Any type other than FLAG_IMAGE or FLAG_VIDEO gives null.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        if (type == FLAG_IMAGE) {
            mediaFile = new File(fileDirectory.getPath() + File.separator + "IMG_" + time + ".jpg");
        } else if (type == FLAG_VIDEO) {
            mediaFile = new File(fileDirectory.getPath() + File.separator + "VID_" + time + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    private void onPhotoCaptured() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height.
            options.inSampleSize = 8;
            BitmapFactory.decodeFile(mFileUri.getPath(), options);
            String realPath = new File(mFileUri.getPath()).getPath();
            // mFileUri is a FileProvider content Uri, so its path is not a file path. Splitting at
            // "DCIM" keeps what follows it, and that part is appended to dcimPath. For example,
            // "/x/DCIM/Camera/IMG_a.jpg" gives "/Camera/IMG_a.jpg". A NullPointerException, such
            // as one from a null mFileUri, is caught and printed.
            String[] capturedPaths = realPath.split("DCIM");
            mediaPaths.add(dcimPath + capturedPaths[1]);

            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            } else {
                showMediaGrid();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void onVideoCaptured() {
        try {

            String realPath = new File(mFileUri.getPath()).getPath();
            // Uses the same DCIM split as onPhotoCaptured. Here any exception is caught and
            // printed, so the list may simply stay empty.
            String[] capturedPaths = realPath.split("DCIM");
            mediaPaths.add(dcimPath + capturedPaths[1]);
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            } else {
                showMediaGrid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads on recreation.
        outState.putParcelable("file_uri", mFileUri);
    }

    private void showMediaGrid() {
        mediaGrid.setVisibility(View.VISIBLE);
        // Builds a new adapter over the fragment's list each time this runs. The adapter's own
        // item listener is this fragment, so taps reach onItemClick and remove the item.
        MediaGridAdapter adapter = new MediaGridAdapter(getActivity(), mediaPaths);
        adapter.setOnItemClickListener(this);
        mediaGrid.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
        mediaGrid.setOnItemClickListener((adapterView, view, i, l) -> {

        });

    }
}
