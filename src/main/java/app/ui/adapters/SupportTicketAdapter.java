/*
 * Shows Schedule rows as support tickets. The venue is the title, the note is the date, duration
 * is the user id for the avatar, and minute is the ticket id. Each bind resets the row and starts
 * two independent requests. One is a profile fetch for the avatar. The other fetches the ticket
 * list and scans it for this ticket's id to set the status line. When each reply arrives, it
 * checks that the holder's current row still has the same user id or ticket id, so recycled
 * holders ignore stale replies.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.ApiRequest2;
import app.chat.packets.UserApiClient;
import app.model.Profile;
import app.model.Schedule;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicketAdapter extends RecyclerView.Adapter<SupportTicketAdapter.TicketHolder> {
    /**
     * Fields are read by position in onBindViewHolder, and again when replies arrive.
     */
    private List<Schedule> items;
    private LayoutInflater inflater;
    private TicketClickListener listener;
    private Context context;

    public interface TicketClickListener {
        void onItemClick(View view, int position);
    }

    public SupportTicketAdapter(Context context, List<Schedule> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Loads only the avatar image. The user's name is not shown in this row.
     */
    private void loadUserAvatar(final TicketHolder holder, final int userId) {
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(final Profile profile) {
                int pos = holder.getAdapterPosition();
                // Drops the reply if the holder is unbound or its current row belongs to a
                // different user id.
                if (pos == RecyclerView.NO_POSITION || items.get(pos).getDuration() != userId) {
                    return;
                }
                // profile.getState() is the image source given to Picasso, with the default icon
                // as placeholder.
                RequestCreator creator = Picasso.get().load(profile.getState());
                creator.placeholder(R.drawable.ic_user);
                creator.into(holder.userImage);
            }

            @Override
            public void onError(String error) {
            }
        };


        HashMap<String, String> params = new HashMap<>();
        params.put(App.tokenKey, App.getToken());

        UserApiClient apiClient = new UserApiClient(context);
        apiClient.setProfileCallback(callback);
        apiClient.setHeaders(params);
        apiClient.setPathSuffix(String.valueOf(userId));
        apiClient.setAuthToken("GetProfile");
        apiClient.fetchProfile();
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {
        String title = items.get(position).getVenue();
        // getDuration gives the user id for the avatar fetch, and getMinute gives the ticket id
        // matched in the status reply.
        int userId = items.get(position).getDuration();
        int ticketId = items.get(position).getMinute();

        String date = items.get(position).getNote();
        DateFormatter ticket = new DateFormatter();
        // The note must contain a space, with three slash-separated integers before it. Otherwise
        // the indexing or Integer.parseInt throws. The three numbers go to DateFormatter.setDate
        // in their order in the text.
        String[] parts = date.split(" ");
        String[] date2 = parts[0].split("/");
        ticket.setDate(Integer.parseInt(date2[0]), Integer.parseInt(date2[1]), Integer.parseInt(date2[2]));
        // The shown date is DateFormatter's day, a slash, its month, a space and the second
        // space-separated part of the note. Anything after a further space is dropped.
        String dateV = ticket.getDay() + "/" + ticket.getMonth() + " " + parts[1];


        holder.date.setText(dateV);
        holder.title.setText(title);
        // Clears the status and resets the avatar, cancelling any pending Picasso load, so a
        // recycled holder shows nothing stale while both requests run.
        holder.status.setText("");
        Picasso.get().cancelRequest(holder.userImage);
        holder.userImage.setImageResource(R.drawable.ic_user);
        loadUserAvatar(holder, userId);
        // Every bind sends its own ticket request, so a screen of n rows makes n full ticket-list
        // fetches.
        loadTicketStatus(holder, ticketId);
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_support_ticket, parent, false);
        return new TicketHolder(view);
    }

    public class TicketHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView date;
        TextView status;
        TextView title;
        CircularImageView userImage;

        TicketHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.txtTicketDate);
            status = itemView.findViewById(R.id.txtTicketStatus);
            title = itemView.findViewById(R.id.txtTicketTitle);
            userImage = itemView.findViewById(R.id.imgTicketUser);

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

    /**
     * Requests the whole ticket list with the "getTickets" token, then picks out the entry whose
     * id equals ticketId.
     */
    private void loadTicketStatus(final TicketHolder holder, final int ticketId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(App.tokenKey, App.getToken());


        // requireNonNull throws immediately if the adapter was built with a null context.
        ApiRequest2 request = new ApiRequest2(Objects.requireNonNull(context));
        request.setCallback(new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T t) {
                try {
                    // The reply is parsed from its string form before the position check, so
                    // malformed JSON reaches the catch block even for a row that has since
                    // changed.
                    JSONObject jsonTicket = new JSONObject(String.valueOf(t));
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || items.get(pos).getMinute() != ticketId) {
                        return;
                    }
                    if (jsonTicket.has("message")) {
                        // The status is filled only when message is exactly "Found". Any other
                        // reply leaves it blank.
                        if (jsonTicket.getString("message").equals("Found")) {
                            JSONArray array = jsonTicket.getJSONArray("result");
                            // The loop does not stop at the first match, so if the list repeats an
                            // id, the last matching entry sets the text.
                            for (int i = 0; i < array.length(); i++) {
                                if (ticketId == array.getJSONObject(i).getInt("id")) {
                                    // The text is the localised status label, a colon, and the
                                    // matching entry's title, for example label + ":" + "Open" for
                                    // an entry titled "Open".
                                    String status2 = context.getResources().getString(R.string.status) + ":" + array.getJSONObject(i).getString("title");
                                    holder.status.setText(status2);
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error, the trace is printed and the status stays blank.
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
        request.setParams(params);
        request.setToken("getTickets");

        request.fetchAll();
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the shared list, so it follows the caller's edits once
        // notified.
        return items.size();
    }

    public void setOnItemClickListener(TicketClickListener listener) {
        this.listener = listener;
    }

}
