/*
 * Lists and posts comments for one trip, whose id comes from the "TRIP_ID" extra. Setup loads the
 * existing comments through TripApiClient and appends them to the list shared with CommentAdapter.
 * The send button posts the input text for the current user, and the returned comment is appended.
 * Both requests send the App token header and the "gtComment" value, and an error leaves the list
 * unchanged.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.CommentAdapter;
import app.model.Token;
import app.chat.packets.TripApiClient;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityComment extends AppCompatActivity {

    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private Button sendButton;
    private EditText commentInput;
    private int tripId;
    private ArrayList<Token> comments = new ArrayList<>();
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Bundle.getInt returns 0 when the key is absent.
        tripId = getIntent().getExtras().getInt("TRIP_ID");
        initViews();
    }

    private void initViews() {
        commentList = findViewById(R.id.rcvScrapbookComment);
        backImage = findViewById(R.id.imgBack);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(this, comments);
        commentList.setAdapter(commentAdapter);
        sendButton = findViewById(R.id.btnScrapBookCommentSend);
        commentInput = findViewById(R.id.edtScrapBookComment);
        // The text is sent as typed, even empty; the field is cleared only after the server
        // returns the new comment.
        sendButton.setOnClickListener((view) -> {
            postComment(commentInput.getText().toString(), App.getUserId(), String.valueOf(tripId));
        });
        loadComments(String.valueOf(tripId));
        backImage.setOnClickListener(view -> finish());

    }

    /**
     * The trip id arrives as a string and is parsed back to an int for the JSON body, so a
     * non-numeric id throws NumberFormatException here.
     */
    private void postComment(String payload, int ownerId, String tripId) {
        TripApiClient.ResponseCallback listener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, String urlType) {
                // The created comment is expected back as a Token and is appended at the end of
                // the list.
                Token token = (Token) data;
                comments.add(token);
                commentAdapter.notifyItemInserted(comments.size() - 1);
                commentInput.setText("");
            }

            @Override
            public void onError(String message) {

            }
        };

        JSONObject rawData = new JSONObject();
        try {
            rawData.put("trip", Integer.parseInt(tripId));
            rawData.put("user", ownerId);
            rawData.put("text", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setBody(rawData);
        apiClient.setTargetId(tripId);
        apiClient.setHeaders(headers);
        apiClient.setListener(listener);
        apiClient.setAuthToken("gtComment");
        apiClient.createMessage();
    }

    /**
     * Requests every comment for the trip and appends the results after any already shown.
     */
    private void loadComments(String tripId) {
        TripApiClient.ResponseCallback listener = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onSuccess(T data, String urlType) {
                int start = comments.size();
                comments.addAll((ArrayList<Token>) data);
                String tag = "onData: " + comments.size();
                // Example: 3 comments shown and 5 received notifies the range starting at 3 with
                // count 5.
                commentAdapter.notifyItemRangeInserted(start, comments.size() - start);
            }

            @Override
            public void onError(String message) {

            }
        };
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.tokenKey, App.getToken());
        TripApiClient apiClient = new TripApiClient(this);
        apiClient.setTargetId(tripId);
        apiClient.setHeaders(headers);
        apiClient.setListener(listener);
        apiClient.setAuthToken("gtComment");
        apiClient.getMessages();
    }
}
