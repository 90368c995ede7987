/*
 * Lists trip-type tags as rows, each showing the tag's name with a cancel button. The adapter only
 * displays the caller's list. Taps on the row and on the cancel button both go to one item click
 * listener, which tells them apart by the view it receives.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.model.Tag;

import java.util.List;

public class TripTypeAdapter extends RecyclerView.Adapter<TripTypeAdapter.TripTypeHolder> {

    public class TripTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageButton cancelButton;

        TripTypeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtTypeName);
            cancelButton = (ImageButton) itemView.findViewById(R.id.btnTripTypeCancel);

            itemView.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped. The position is the
            // holder's adapter position, which is -1 if the row is no longer bound.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private List<Tag> tripTypes;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    /**
     * The caller's list is kept as is, so getItemCount and binding reflect later changes to it
     * once the adapter is notified.
     */
    public TripTypeAdapter(Context context, List<Tag> tripTypes) {
        this.inflater = LayoutInflater.from(context);
        this.tripTypes = tripTypes;
    }

    @Override
    public void onBindViewHolder(final TripTypeHolder holder, int position) {
        String name = tripTypes.get(position).getName();
        holder.nameView.setText(name);
    }

    @Override
    public TripTypeHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_trip_type, parent, false);
        return new TripTypeHolder(view);
    }

    @Override
    public int getItemCount() {
        return tripTypes.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
