/*
 * Read-only report version of the checklist. Each row shows the item name, a person label, a tick
 * in the accent colour or a cross in red for the selected state, and the same weight-based type
 * icon. Only whole-row taps are reported, with the row's weight. The person label is filled in two
 * passes: a non-null title is shown, otherwise a fetch starts. Then, if the title is null or
 * empty, a second pass starts a fetch or shows the shared string. Fetch replies are checked
 * against whatever row the holder is bound to when they arrive.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.UserApiClient;
import app.model.Candidate;
import app.model.Profile;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import java.util.HashMap;
import java.util.List;

public class ChecklistReportAdapter extends RecyclerView.Adapter<ChecklistReportAdapter.ReportHolder> {
    /**
     * This is the caller's own list reference. Replies in loadProfileName read it by the holder's
     * current position.
     */
    private List<Candidate> items;
    private LayoutInflater inflater;
    private ReportActionListener listener;
    private Context context;

    public ChecklistReportAdapter(Context context, List<Candidate> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public interface ReportActionListener {
        void onItemClick(View view, int position, int key);
    }

    @Override
    public void onBindViewHolder(ReportHolder holder, int position) {
        String text = items.get(position).getName();
        holder.itemName.setText(text);

        // Only null is tested here. An empty title is set as blank text and then handled by the
        // block below.
        if (items.get((position)).getTitle() != null) {
            holder.personName.setText(items.get((position)).getTitle());
        } else {
            loadProfileName(holder, items.get((position)).getDepth());
        }

        String logMessage = "onBindViewHolder: " + items.get(position).getTitle();
        // Depth -1 shows the shared "all persons" string. Any other depth starts a profile fetch,
        // and its first name lands in personName when the reply arrives.
        // Entries with a title keep it.
        if (TextUtils.isEmpty(items.get(position).getTitle())) {
            if (items.get(position).getDepth() != -1) {
                loadProfileName(holder, items.get(position).getDepth());
            } else {
                holder.personName.setText(context.getResources().getString(R.string.allPerson));
            }
        }

        if (items.get(position).isSelected()) {
            // The drawable and the tint are both reset on every bind, because a recycled holder
            // would otherwise keep the icon of its previous row.
            holder.readyIcon.setImageDrawable(context.getDrawable(R.drawable.ic_check));
            holder.readyIcon.setColorFilter(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.readyIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel));
            holder.readyIcon.setColorFilter(context.getResources().getColor(R.color.redRUBY_RED));
        }

        // Weights 1 to 4 choose the vehicle, stay, food and personal-item icons, as in
        // ChecklistAdapter.
        switch (items.get(position).getWeight()) {
            case 1:
                holder.typeIcon.setImageResource(R.drawable.ic_icon_vehicle);
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.ic_icon_stay);
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.ic_icon_food);
                break;
            case 4:
                holder.typeIcon.setImageResource(R.drawable.ic_icon_personalitem);
                break;
        }
    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_checklist_report, parent, false);
        return new ReportHolder(view);
    }

    /**
     * Only the row view is registered for clicks, so every tap reaches the listener with itemView
     * as its view.
     */
    public class ReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView readyIcon;
        TextView personName;
        TextView itemName;
        ImageView typeIcon;

        ReportHolder(View itemView) {
            super(itemView);
            readyIcon = itemView.findViewById(R.id.imgReady);
            personName = itemView.findViewById(R.id.txtCheckListPerson);
            itemName = itemView.findViewById(R.id.txtCheckListItem);
            typeIcon = itemView.findViewById(R.id.imgType);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the position at tap time, with that row's weight as the key.
                listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()).getWeight());
            }
        }
    }

    /**
     * No tag is stored on the holder. Instead, onProfile checks the row the holder is bound to
     * when the reply arrives.
     */
    private void loadProfileName(ReportHolder holder, final int userId) {
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(final Profile profile) {
                // The reply is used only if the position is valid and in range, that row's title
                // is still empty, and its depth equals the requested id. For example, a holder
                // rebound from depth 12 to depth 30 ignores the reply for 12.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < items.size()
                        && TextUtils.isEmpty(items.get(pos).getTitle()) && items.get(pos).getDepth() == userId) {
                    holder.personName.setText(profile.getFirstName());
                }
            }

            @Override
            public void onError(String error) {
            }
        };


        HashMap<String, String> params = new HashMap<>();
        // The stored token goes in the header under App.tokenKey. The id goes in the path suffix.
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
        // Counts the shared list directly, so the count tracks changes the caller makes to it.
        return items.size();
    }

}
