/*
 * Lists trip members by their profile first names, one per row, using the scrapbook member row
 * layout. Whole-row taps go, with the adapter position, to a listener set through
 * setClickListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Profile;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class TripMemberAdapter2 extends RecyclerView.Adapter<TripMemberAdapter2.TripMemberHolder> {
    /**
     * These are the caller's Profile objects, read only for getFirstName.
     */
    private List<Profile> items;
    private TripMemberClickListener listener;
    private LayoutInflater inflater;

    public TripMemberAdapter2(Context context, List<Profile> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        String logMessage = "AdapterTripMember: " + this.items.size();

    }

    /**
     * Until this is called, taps on member rows are ignored.
     */
    public void setClickListener(TripMemberClickListener listener) {
        this.listener = listener;
    }

    public interface TripMemberClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(TripMemberHolder holder, int position) {
        String text = items.get(position).getFirstName();
        // Only the first name is shown, and no other profile field is bound here.
        holder.userName.setText(text);
    }

    @Override
    public TripMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.recyclerview_row_scrapbook_member, parent, false);
        return new TripMemberHolder(v);
    }

    public class TripMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView userName;

        TripMemberHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.txtUserName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION if the row is tapped while its
                // removal is still pending layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is taken from the shared list, so the caller must notify the adapter after
        // changing that list.
        return items.size();
    }
}
