/*
 * Shows a list of Candidate rows. Each row has a checkbox for the selected state, the item name, a
 * person label and a type icon picked from weights 1 to 4. A tap on any of the row's five views
 * goes to one listener, which also gets the row's weight. The person label comes from one of three
 * places: a shared "all persons" string when depth is -1, the stored title when it is non-empty,
 * or the first name from an asynchronous profile fetch that uses depth as the user id. The
 * personName tag records which user id a holder is waiting for, so a late reply for a recycled row
 * is dropped.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistHolder> {
    /**
     * The constructor keeps the caller's list reference, so removeByRank also removes the entry
     * from the caller's list.
     */
    private List<Candidate> items;
    private LayoutInflater inflater;
    private ChecklistActionListener listener;
    private Context context;

    /**
     * Until a listener is set, taps are ignored.
     */
    public void setOnItemClickListener(ChecklistActionListener listener) {
        this.listener = listener;
    }

    public ChecklistAdapter(Context context, List<Candidate> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Removes the row whose server rank is rank, found where it is now, since rows above it may
     * have been removed since it was tapped.
     */
    public void removeByRank(int rank) {
        // This is a linear scan that removes only the first row whose rank matches, and does
        // nothing if none matches. For example, with ranks [5, 7, 9], removeByRank(7) removes
        // index 1 and notifies position 1, so the row with rank 9 moves up to index 1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRank() == rank) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * The key argument is the row's weight, not its rank or id.
     */
    public interface ChecklistActionListener {
        void onItemClick(View view, int position, int key);
    }

    @Override
    public void onBindViewHolder(ChecklistHolder holder, int position) {
        String text = items.get(position).getName();
        holder.itemName.setText(text);
        // The tag is cleared before anything else. Then a recycled holder whose new row needs no
        // fetch will ignore a profile reply still in flight for its previous row, because the tag
        // no longer matches.
        holder.personName.setTag(null);
        String logMessage = "onBindViewHolder: " + items.get(position).getDepth();
        if (items.get(position).getDepth() != -1) {
            // The title must be non-null here. An empty title blanks the label first, so the
            // previous row's name does not show while the fetch runs.
            if (items.get(position).getTitle().equals("")) {
                holder.personName.setText("");
                loadProfileName(holder, items.get(position).getDepth());
            } else {
                holder.personName.setText(items.get(position).getTitle());
            }
        } else {
            holder.personName.setText(context.getResources().getString(R.string.allPerson));
        }

        // Both branches set the checkbox, because a recycled holder keeps the checked state of its
        // previous row.
        if (items.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Maps weights 1 to 4 to the vehicle, stay, food and personal-item icons. The switch has
        // no default branch.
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
    public ChecklistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_checklist, parent, false);
        return new ChecklistHolder(view);
    }

    /**
     * All five views share this one click handler, so the listener tells them apart by the View it
     * receives.
     */
    public class ChecklistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox checkBox;
        TextView personName;
        TextView itemName;
        ImageButton cancelButton;
        ImageView typeIcon;

        ChecklistHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBoxReady);
            personName = itemView.findViewById(R.id.txtCheckListPerson);
            itemName = itemView.findViewById(R.id.txtCheckListItem);
            cancelButton = itemView.findViewById(R.id.btnCancel);
            typeIcon = itemView.findViewById(R.id.imgType);

            itemView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            personName.setOnClickListener(this);
            itemName.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a change such as removeByRank is still
            // pending layout. The guard skips such taps rather than reading items at -1.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position, items.get(position).getWeight());
            }
        }
    }

    private void loadProfileName(ChecklistHolder holder, final int userId) {
        // Stores the id as a boxed Integer. onProfile compares it with Integer.valueOf(userId)
        // through equals, because comparing the references would not be reliable.
        holder.personName.setTag(userId);
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {
            @Override
            public void onProfile(final Profile profile) {
                // Applies the reply only if the holder still waits for this same user id, for
                // example a tag of 12 and a reply for 12. If the holder was rebound to 30 or
                // cleared to null, the reply is dropped.
                if (Integer.valueOf(userId).equals(holder.personName.getTag())) {
                    holder.personName.setText(profile.getFirstName());
                }
            }

            @Override
            public void onError(String error) {
            }
        };


        HashMap<String, String> params = new HashMap<>();
        // Each request sends the app's stored token under App.tokenKey as a header.
        params.put(App.tokenKey, App.getToken());

        UserApiClient apiClient = new UserApiClient(context);
        apiClient.setProfileCallback(callback);
        apiClient.setHeaders(params);
        // The user id becomes the request path suffix. The callback and headers are set before
        // fetchProfile starts the request.
        apiClient.setPathSuffix(String.valueOf(userId));
        apiClient.setAuthToken("GetProfile");
        apiClient.fetchProfile();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

}
