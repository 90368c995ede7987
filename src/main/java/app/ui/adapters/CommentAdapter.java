/*
 * Shows Token rows as comments. The value is the comment text and the length is the sender's user
 * id. For each bind, the row is reset to an empty sender and the default avatar, and a profile
 * fetch starts. When it succeeds, the fetch fills the sender's first name and loads the avatar
 * with Picasso. The reply is applied only if the holder is still bound to a row with the same
 * sender id.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.UserApiClient;
import app.model.Profile;
import app.model.Token;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
    /**
     * Each Token is read for its value, the comment text, and its length, the sender's user id.
     */
    private List<Token> items;
    private LayoutInflater inflater;
    private CommentClickListener listener;
    private Context context;

    public CommentAdapter(Context context, List<Token> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public interface CommentClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        String text = items.get(position).getValue();
        holder.comment.setText(text);
        // Blanks the sender and resets the image before each fetch, so a recycled holder does not
        // show the previous comment's sender while the new one loads.
        holder.sender.setText("");
        // Cancelling any Picasso load still pending for this ImageView stops an image meant for
        // the previous row from arriving after the reset below.
        Picasso.get().cancelRequest(holder.profileImage);
        holder.profileImage.setImageResource(R.drawable.ic_user);
        // A profile request is sent on every bind, including each time a row scrolls back into
        // view.
        loadProfile(holder, items.get(position).getLength());
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_comment, parent, false);
        return new CommentHolder(view);
    }

    public class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView comment;
        ImageView profileImage;
        TextView sender;

        CommentHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.txtComment);
            profileImage = itemView.findViewById(R.id.imgProfile);
            sender = itemView.findViewById(R.id.txtCommentSender);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are forwarded only once a listener has been assigned. This class has no setter
            // for it.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fetches the sender's profile and fills the name and avatar, both at once, on success.
     */
    private void loadProfile(final CommentHolder holder, final int userId) {
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(final Profile profile) {
                int pos = holder.getAdapterPosition();
                // Drops the reply if the holder has no position or now shows a comment from
                // another sender. For example, a holder rebound from sender 4 to sender 9 ignores
                // the reply for 4.
                if (pos == RecyclerView.NO_POSITION || items.get(pos).getLength() != userId) {
                    return;
                }
                holder.sender.setText(profile.getFirstName());
                // The value of profile.getState() is passed to Picasso as the image source. The
                // default user icon shows until the load completes.
                RequestCreator creator = Picasso.get().load(profile.getState());
                creator.placeholder(R.drawable.ic_user);
                creator.into(holder.profileImage);
            }

            @Override
            public void onError(String error) {
            }
        };


        HashMap<String, String> params = new HashMap<>();
        // Every request carries the stored token in its headers under App.tokenKey.
        params.put(App.tokenKey, App.getToken());

        UserApiClient apiClient = new UserApiClient(context);
        apiClient.setProfileCallback(callback);
        apiClient.setHeaders(params);
        apiClient.setPathSuffix(String.valueOf(userId));
        apiClient.setAuthToken("GetProfile");
        apiClient.fetchProfile();
    }


}
