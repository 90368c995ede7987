/*
 * Records voice clips for one trip while the record button is held, keeps each clip as a file in
 * the voice folder of the media directory, and lists the trip's stored clips. A press configures
 * and starts the shared MediaRecorder and a Timer whose VoiceTimerTask updates a progress ring and
 * a time label every 500 ms. Releasing the button, or the task reaching 59 seconds, stops
 * recording; saveVoiceToTrip then writes a trip row and a trip_media row in trip.sqlite, and
 * loadMedia reloads the list. The finished flag, filePath, startTime and the current timer are
 * shared between onTouch and the task. bindViews must run before any press, because it creates the
 * recorder.
 */
package co.zaldefen.app.bayaar.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.budiyev.android.circularprogressbar.CircularProgressBar;

import app.chat.SqliteHelper;
import app.chat.listeners.FlagProvider;
import app.model.Segment;
import app.ui.adapters.VoiceAdapter;
import app.ui.common.MediaOpener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AddVoiceFragment extends Fragment implements FlagProvider, View.OnTouchListener, VoiceAdapter.OnItemClickListener {

    private static final String voicePrefix = "VOC_";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Created in bindViews and released in onDestroyView, so it exists only while the view does;
     * each press configures it again from its initial state.
     */
    MediaRecorder mediaRecorder;
    /**
     * Wall-clock millis at the start of the current press; VoiceTimerTask subtracts it from the
     * current time to get the elapsed recording time.
     */
    long startTime = 0;
    Button recordButton;
    TextView timerText;
    CircularProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Read from argument param1 in onCreate; it tags every saved row and filters loadMedia.
     */
    private String tripId;
    private String tripName;
    /**
     * Path of the clip being recorded; saveVoiceToTrip stores it, and the failed-stop branch
     * deletes the file.
     */
    String filePath = "";
    VoiceAdapter adapter;
    /**
     * Backing list handed to VoiceAdapter; loadMedia fills it in place and notifies the adapter,
     * so it must stay the same list object.
     */
    ArrayList<Segment> items = new ArrayList<>();
    /**
     * True once the current recording has already ended, by a failed start or by the 59-second
     * stop, so that the following ACTION_UP does not stop or save it again.
     */
    boolean finished = false;
    EditText titleInput;
    /**
     * A new Timer is made on each press, because a cancelled java.util.Timer cannot schedule tasks
     * again; onDestroyView cancels whichever one is current.
     */
    Timer timer = new Timer();
    StorageHelper storageHelper;
    ViewGroup voiceLayout;

    public AddVoiceFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the release, so no further tick reaches the views or the
        // recorder afterwards.
        timer.cancel();
        mediaRecorder.release();
        super.onDestroyView();
    }

    /**
     * Returns false so the button's own touch handling still runs; a Button is clickable, so it
     * takes the gesture, and the later ACTION_UP still comes to this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    finished = false;
                    startTime = System.currentTimeMillis();
                    timer = new Timer();
                    // The first tick runs at once, then every 500 ms, to drive the label and the
                    // progress ring.
                    timer.schedule(new VoiceTimerTask(), 0, 500);

                    // MediaRecorder needs this order: source, then output format, then encoder
                    // settings and output file, then prepare and start; calling them out of order
                    // throws IllegalStateException.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncodingBitRate(128000);
                    mediaRecorder.setAudioSamplingRate(44100);

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
                    // Creates the voice folder on first use; mkdirs also builds any missing parent
                    // folders.
                    File directory = new File(storageHelper.getMediaDir().getAbsolutePath() + "/voice");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // The name is VOC_ plus a yyyyMMdd_HHmmss_SSS stamp, so two presses within the
                    // same second still use different paths. The content is AAC in an MPEG-4
                    // container, whatever the extension.
                    filePath = storageHelper.getMediaDir().getAbsolutePath() + "/voice/" + voicePrefix + timeStamp + ".mp3";
                    mediaRecorder.setOutputFile(filePath);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    timer.cancel();
                    mediaRecorder.reset();
                    finished = true;
                    SnackbarHelper.showSnackbar(voiceLayout, getContext().getResources().getString(R.string.errorInVoice), 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Skipped when the press has already ended, so a clip is never stopped or saved
                // twice.
                if (!finished) {
                    timer.cancel();
                    timer.purge();
                    try {
                        // stop() throws a RuntimeException when no valid audio was captured, for
                        // example after a very short press. In that case the clip is discarded and
                        // no post row is written.
                        mediaRecorder.stop();
                        saveVoiceToTrip();
                        loadMedia(tripId);
                    } catch (RuntimeException runtimeException) {
                        // reset brings the recorder back to its initial state so the next press
                        // can configure it, and the partial file is removed.
                        mediaRecorder.reset();
                        new File(filePath).delete();
                        SnackbarHelper.showSnackbar(voiceLayout, getContext().getResources().getString(R.string.errorInVoice), 0);
                    }
                    // Both outcomes clear the ring and show 00:00 again.
                    progressBar.setProgress(0);
                    timerText.setText("00:00");
                }
                break;
        }
        return false;
    }

    /**
     * Doubles each single quote so the value stays inside one quoted SQL literal; for example, a
     * title of it's becomes it''s.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Makes sure the trip table exists, then reads every post_number in it. The callback writes
     * one trip row for the post and one trip_media row for the clip. Both rows share the same date
     * text and the computed number, which ties the clip to its post. The title field is cleared at
     * the end.
     */
    private void saveVoiceToTrip() {
        String title = titleInput.getText().toString();
        String content = "";

        SqliteHelper sqliteHelper = new SqliteHelper();
        sqliteHelper.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
        sqliteHelper.setDbName("trip.sqlite");
        sqliteHelper.setSql("CREATE TABLE IF NOT EXISTS trip (  id INTEGER NOT NULL PRIMARY KEY,  trip_id TEXT NOT NULL,  trip_name TEXT,  post_date TEXT,  post_number INTEGER,  post_title TEXT,  post_text TEXT  )");
        sqliteHelper.createTable();

        // Current epoch time in milliseconds as text, stored as post_date in both rows.
        String today = String.valueOf(Calendar.getInstance().getTimeInMillis());

        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onCursor(Cursor cursor) {
                // The new post number is one above the highest stored one
                int index = 0;
                // The SELECT covers all trips, so the number is one above the highest in the whole
                // table: stored 1, 4 and 2 give 5, an empty table gives 1, and a null cursor
                // leaves 0.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (index < cursor.getInt(cursor.getColumnIndex("post_number"))) {
                            index = cursor.getInt(cursor.getColumnIndex("post_number"));
                        }
                    }
                    index++;
                    cursor.close();
                }

                SqliteHelper sqliteHelper = new SqliteHelper();
                sqliteHelper.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
                sqliteHelper.setDbName("trip.sqlite");
                // Values are spliced into the statement text, with the text fields passed through
                // escapeSql. The number is quoted but goes into an INTEGER column, where SQLite
                // stores it as an integer. post_text is always the empty content.
                sqliteHelper.setSql("INSERT INTO trip (trip_id,trip_name,post_date,post_number,post_title,post_text)VALUES ('"
                        + escapeSql(tripId) + "','" + escapeSql(tripName) + "','" + today + "','" + index + "','" + escapeSql(title) + "','" + content + "')");
                sqliteHelper.insert();

                SqliteHelper sqliteHelper1 = new SqliteHelper();
                sqliteHelper1.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
                sqliteHelper1.setDbName("trip.sqlite");
                // trip_media is created here if it is missing, just before its first insert.
                sqliteHelper1.setSql("CREATE TABLE IF NOT EXISTS trip_media (  id INTEGER NOT NULL PRIMARY KEY,  media_resource INTEGER NOT NULL,  trip_id TEXT NOT NULL,  post_date TEXT,  post_number INTEGER,  post_media TEXT  )");
                sqliteHelper1.createTable();

                SqliteHelper sqliteHelper2 = new SqliteHelper();
                sqliteHelper2.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
                sqliteHelper2.setDbName("trip.sqlite");
                // loadMedia filters on media_resource 2, so rows written here are the ones this
                // screen lists.
                sqliteHelper2.setSql("INSERT INTO trip_media (media_resource,trip_id,post_date,post_number,post_media)VALUES ('2','"
                        + escapeSql(tripId) + "','" + today + "','" + index + "','" + escapeSql(filePath) + "')");
                sqliteHelper2.insert();
                titleInput.setText("");
            }
        };

        // The query result arrives through the callback above, which does all the writing.
        SqliteHelper sqliteHelperx = new SqliteHelper();
        sqliteHelperx.setCallback(callback);
        sqliteHelperx.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
        sqliteHelperx.setDbName("trip.sqlite");
        sqliteHelperx.setSql("SELECT post_number FROM trip");
        sqliteHelperx.select();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 holds the trip id and param2 the trip name, as newInstance stores them.
        if (getArguments() != null) {
            tripId = getArguments().getString(ARG_PARAM1);
            tripName = getArguments().getString(ARG_PARAM2);
        }
        // The media and database paths come from this helper, so it must exist before onCreateView
        // binds the views.
        storageHelper = new StorageHelper(getContext());
    }

    /**
     * Stores the trip id and trip name as arguments; the empty constructor alone would leave
     * onCreate with neither.
     */
    public static AddVoiceFragment newInstance(String param1, String param2) {
        AddVoiceFragment fragment = new AddVoiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears whatever views the container already holds, then inflates without attaching and
        // leaves the fragment manager to add the view.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_add_voice, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Empties the list, then selects this trip's trip_media rows with media_resource 2 and appends
     * one Segment per row, notifying each insert. The post_media file path goes into setKind,
     * which onItemClick reads back through getKind.
     */
    private void loadMedia(String id) {
        items.clear();
        adapter.notifyDataSetChanged();

        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Segment post = new Segment();
                    post.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    post.setLength(cursor.getInt(cursor.getColumnIndex("media_resource")));
                    post.skipIndex(cursor.getString(cursor.getColumnIndex("trip_id")));
                    post.setIndex(cursor.getInt(cursor.getColumnIndex("post_number")));
                    post.setKind(cursor.getString(cursor.getColumnIndex("post_media")));
                    post.skipKind(cursor.getString(cursor.getColumnIndex("post_date")));
                    items.add(post);
                    adapter.notifyItemInserted(items.size() - 1);
                }
                cursor.close();
            }
        };

        SqliteHelper sqliteHelperx = new SqliteHelper();
        sqliteHelperx.setCallback(callback);
        sqliteHelperx.setDbPath(storageHelper.getDatabaseDir().getAbsolutePath());
        sqliteHelperx.setDbName("trip.sqlite");
        sqliteHelperx.setSql("SELECT * FROM trip_media WHERE trip_id='" + escapeSql(id) + "' AND media_resource=2");
        sqliteHelperx.select();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        recordButton = view.findViewById(R.id.btnVoice);
        timerText = view.findViewById(R.id.txtVoiceTimer);
        titleInput = view.findViewById(R.id.edtAddVoiceTitle);
        recyclerView = view.findViewById(R.id.rcvVoicea);
        voiceLayout = view.findViewById(R.id.voiceLayout);
        progressBar = view.findViewById(R.id.pbRecordVoice);
        recordButton.setTypeface(App.typeface);
        // The adapter must exist before loadMedia runs, because loadMedia notifies it.
        adapter = new VoiceAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadMedia(tripId);
        // Asks for microphone permission with request code 1 when it is missing; the answer is not
        // awaited, so the recorder is created either way.
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (!hasPermissions(getContext(), permissions)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        }
        // The recorder is created before the touch listener is attached, so onTouch always finds
        // it.
        mediaRecorder = new MediaRecorder();
        recordButton.setOnTouchListener(this);

        // The back icon closes the host activity.
        view.findViewById(R.id.imgBack).setOnClickListener(view1 -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * when the context or the list is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean isReady() {
        getActivity().finish();
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the clip at the path stored in post_media; requireNonNull throws when the fragment
        // has no activity.
        MediaOpener.open(items.get(position).getKind(), Objects.requireNonNull(getActivity()));
    }

    /**
     * Runs on the Timer's background thread, so all view and recorder work is posted to the UI
     * thread; a detached fragment skips the tick.
     */
    class VoiceTimerTask extends TimerTask {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                long millis = System.currentTimeMillis() - startTime;
                // Example: 30,400 ms elapsed gives 30 seconds and 0 minutes, so the label shows
                // 0:30 and the progress is 3000 / 59 = 50; at 59 seconds it reaches 100.
                int seconds = (int) (millis / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                progressBar.setProgress((seconds * 100) / 59);
                timerText.setText(String.format("%d:%02d", minutes, seconds));
                // Recording stops on its own after 59 seconds
                if (seconds == 59) {
                    // Marks the press finished so the later ACTION_UP does not stop or save again;
                    // an exception from stop is ignored, and the clip is still saved.
                    finished = true;
                    timer.cancel();
                    timer.purge();
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException runtimeException) {

                    }
                    saveVoiceToTrip();
                    loadMedia(tripId);
                    // A Handler with no looper argument uses this thread's looper, which is the
                    // main one inside runOnUiThread; after 250 ms TimerResetRunnable clears the
                    // ring and label that this tick set.
                    new Handler().postDelayed(new TimerResetRunnable(this, AddVoiceFragment.this), 250);
                }
            });
        }
    }

}
