/*
 * Shows Booking rows as messages in a support ticket thread. The code is the message text,
 * position is the author's user id, and title is a semicolon-separated attachment list shown in a
 * nested horizontal list. For each bind, loadUserName stamps the holder with the author id, resets
 * the avatar and name, and starts a profile fetch. The reply is applied only if the stamp still
 * matches. The author label is the profile's first name when the author is the signed-in user, and
 * the shared admin string otherwise.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.UserApiClient;
import app.model.Booking;
import app.model.Profile;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketThreadAdapter extends RecyclerView.Adapter<TicketThreadAdapter.ThreadHolder> {
    private List<Booking> items;
    private LayoutInflater inflater;
    private ThreadClickListener listener;
    private Context context;

    public interface ThreadClickListener {
        void onItemClick(View view, int position);
    }

    public TicketThreadAdapter(Context context, List<Booking> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ThreadHolder holder, int position) {
        String title = items.get(position).getCode();
        // getPosition here is the Booking's author user id, not the adapter position.
        int userId = items.get(position).getPosition();
        items.get(position).getSequence();

        holder.title.setText(title);
        loadUserName(holder, userId);

        // The title must be non-null. Both the empty string and the literal text "null" count as
        // no attachments, and the nested list is then hidden.
        if (!items.get(position).getTitle().equals("") &&!items.get(position).getTitle().equals("null")) {
            holder.attachments.setVisibility(View.VISIBLE);
        } else {
            holder.attachments.setVisibility(View.GONE);
        }

        if (!items.get(position).getTitle().equals("") && !items.get(position).getTitle().equals("null")) {
            // Splits on semicolons and drops entries that end with "ticket_attachments/". For
            // example, "a.png;ticket_attachments/;b.pdf" gives [a.png, b.pdf].
            String[] attachments = items.get(position).getTitle().split(";");
            List<String> list = new ArrayList<>();
            for (String item : attachments) {
                if (!item.endsWith("ticket_attachments/")){
                    list.add(item);
                }
            }
            holder.attachments.setLayoutManager(new LinearLayoutManager(context));
            // A new AttachmentAdapter is built on every bind, so the nested list always reflects
            // the current row.
            final AttachmentAdapter attachmentAdapter = new AttachmentAdapter(context, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            // The horizontal layout manager is set last, so it is the one in effect.
            holder.attachments.setLayoutManager(layoutManager);
            holder.attachments.setAdapter(attachmentAdapter);


        }
    }

    @Override
    public ThreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_support_ticket_thread, parent, false);
        return new ThreadHolder(view);
    }

    private void loadUserName(final ThreadHolder holder, final int userId) {
        // The author id is stamped on the holder before the request, so the callback can tell
        // whether the holder has been rebound since.
        holder.boundUserId = userId;
        // Cancels any pending avatar load and blanks the name, so a recycled holder never shows
        // the previous author while the fetch runs.
        Picasso.get().cancelRequest(holder.userImage);
        holder.userImage.setImageResource(R.drawable.ic_user);
        holder.user.setText("");
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(final Profile profile) {
                // Drops a reply meant for an author this holder no longer shows. For example, a
                // stamp of 7 ignores the reply for 3.
                if (holder.boundUserId != userId) {
                    return;
                }
                RequestCreator creator = Picasso.get().load(profile.getState());
                creator.placeholder(R.drawable.ic_user);
                creator.into(holder.userImage);
                // Messages whose author id equals App.getUserId() show the profile's first name.
                // Every other author shows the admin string.
                if (userId == App.getUserId()) {
                    holder.user.setText(profile.getFirstName());
                } else {
                    holder.user.setText(context.getResources().getString(R.string.admin));
                }
            }

            @Override
            public void onError(String error) {
            }
        };


        HashMap<String, String> params = new HashMap<>();
        // The stored token travels in the headers under App.tokenKey, and the author id in the
        // path suffix.
        params.put(App.tokenKey, App.getToken());

        UserApiClient apiClient = new UserApiClient(context);
        apiClient.setProfileCallback(callback);
        apiClient.setHeaders(params);
        apiClient.setPathSuffix(String.valueOf(userId));
        apiClient.setAuthToken("GetProfile");
        apiClient.fetchProfile();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ThreadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView user;
        TextView title;
        CircularImageView userImage;
        RecyclerView attachments;
        /**
         * Holds the author id from the most recent bind. onProfile compares it with the id it was
         * fetched for.
         */
        int boundUserId;

        ThreadHolder(View itemView) {
            super(itemView);
            user = itemView.findViewById(R.id.txtTicketUser);
            TextView date = itemView.findViewById(R.id.txtTicketDate);
            TextView status = itemView.findViewById(R.id.txtTicketStatus);
            title = itemView.findViewById(R.id.txtTicketTitle);
            userImage = itemView.findViewById(R.id.imgTicketUser);
            attachments = itemView.findViewById(R.id.rcvAttachment);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are forwarded only after setOnItemClickListener has been called.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(ThreadClickListener listener) {
        this.listener = listener;
    }

}
