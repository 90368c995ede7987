/*
 * Saves one text post for a trip into a SQLite file in the app storage directory, then closes the
 * host activity. The trip id and name come from the fragment arguments read in onCreate. Tapping
 * Send first creates the table if it is absent. It then selects every stored post number, and the
 * query callback numbers the new post, inserts the row with the title and description, and
 * finishes the activity. The back image only finishes the activity.
 */
package co.zaldefen.app.bayaar.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.chat.SqliteHelper;
import app.chat.listeners.FlagProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import java.util.Calendar;

/**
 * Through FlagProvider, isReady finishes the host activity and always reports false.
 */
public class FragmentAddText extends Fragment implements View.OnClickListener, FlagProvider {


    /**
     * Set from the "param1" and "param2" arguments in onCreate and written into every inserted
     * row; without arguments they stay null.
     */
    private String tripId;
    private String tripName;

    private Button sendButton;
    private EditText descriptionEdit;
    private EditText titleEdit;
    ImageView backImage;
    /**
     * Created in onCreate; its storage directory holds trip.sqlite for all three helpers used on
     * Send.
     */
    StorageHelper storage;

    public FragmentAddText() {
        // Required empty public constructor
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isReady() {
        // Asking whether the fragment is ready closes the screen as a side effect.
        getActivity().finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddTextSend:

                // The CREATE TABLE IF NOT EXISTS statement is issued before the select and insert
                // so the trip table is there on a new database and left as is on an existing one.
                SqliteHelper tableHelper = new SqliteHelper();
                tableHelper.setDbPath(storage.getStorageDir().getAbsolutePath());
                tableHelper.setDbName("trip.sqlite");
                tableHelper.setSql("CREATE TABLE IF NOT EXISTS trip (  id INTEGER NOT NULL,  trip_id TEXT NOT NULL,  trip_name TEXT,  post_date TEXT,  post_number INTEGER,  post_title TEXT,  post_text TEXT,  PRIMARY KEY(id))");
                tableHelper.createTable();

                // The post date is the epoch time in milliseconds at the moment Send is tapped,
                // stored as text.
                final String date = String.valueOf(Calendar.getInstance().getTimeInMillis());
                final SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
                    @Override
                    public void onCursor(Cursor c) {
                        // The new post gets the number after the highest one stored
                        int max = 0;
                        // Stored numbers 1, 2 and 5 give max 5 and then 6; an empty table gives 1;
                        // a null cursor leaves max at 0, so the post gets number 0.
                        if (c != null) {
                            while (c.moveToNext()) {
                                if (max < c.getInt(c.getColumnIndex("post_number"))) {
                                    max = c.getInt(c.getColumnIndex("post_number"));
                                }

                            }
                            max++;
                            c.close();
                        }
                        // The fields are read when the query result arrives, not when Send was
                        // tapped.
                        final String text = titleEdit.getText().toString();
                        final String desc = descriptionEdit.getText().toString();


                        final int finalMax = max;
                        SqliteHelper sqliteHelper = new SqliteHelper();
                        sqliteHelper.setDbPath(storage.getStorageDir().getAbsolutePath());
                        sqliteHelper.setDbName("trip.sqlite");
                        // Every value is written as a quoted literal, the post number too; the
                        // trip id, trip name, title and description go through escapeSql first.
                        sqliteHelper.setSql(
                                "INSERT INTO trip (trip_id,trip_name,post_date,post_number,post_title,post_text)" +
                                        "VALUES ('"
                                        + escapeSql(tripId) + "'," +
                                        "'" + escapeSql(tripName) + "'," +
                                        "'" + date + "'," +
                                        "'" + finalMax + "'," +
                                        "'" + escapeSql(text) + "'," +
                                        "'" + escapeSql(desc) + "')");
                        sqliteHelper.insert();

                        // The screen closes only from this callback, after the insert; onError
                        // does nothing, so a failed select leaves the screen open.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                };

                // This select drives the whole save: its callback computes the post number and
                // runs the INSERT.
                SqliteHelper dbHelper = new SqliteHelper();
                dbHelper.setCallback(callback);
                dbHelper.setDbPath(storage.getStorageDir().getAbsolutePath());
                dbHelper.setDbName("trip.sqlite");
                dbHelper.setSql("SELECT post_number FROM trip");
                dbHelper.select();

                break;
            case R.id.imgBack:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * param1 becomes the trip id and param2 the trip name when onCreate runs.
     */
    public static FragmentAddText newInstance(String param1, String param2) {
        FragmentAddText fragment = new FragmentAddText();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View v) {
        sendButton = (Button) v.findViewById(R.id.btnAddTextSend);
        descriptionEdit = (EditText) v.findViewById(R.id.edtAddContentDesc);
        titleEdit = (EditText) v.findViewById(R.id.edtAddContentTitle);
        backImage = (ImageView) v.findViewById(R.id.imgBack);

        sendButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tripId = getArguments().getString("param1");
            tripName = getArguments().getString("param2");
        }
        storage = new StorageHelper(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Existing views in the container are cleared; the layout is inflated with attachToRoot
        // false, so the fragment manager attaches the returned view.
        if (container != null) container.removeAllViews();
        View v = inflater.inflate(R.layout.fragment_add_text, container, false);
        bindViews(v);
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}
