/*
 * Lists Place2 items as rows with a title, a description, a verification status and a five-star
 * rating. onBindViewHolder reads the four values from the item and writes them into the views that
 * PlaceViewHolder found. Taps on the row or on any of its four child views go to one listener with
 * the tapped view, the adapter position and the type tag 1.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Place2;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

    private List<Place2> items;
    /**
     * Used only to read the status strings.
     */
    private Context context;
    private LayoutInflater inflater;
    private PlaceAdapter.OnItemClickListener listener;

    public PlaceAdapter(Context context, List<Place2> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(PlaceAdapter.PlaceViewHolder holder, int position) {
        String title = items.get(position).getTitle();
        String desc = items.get(position).getDescription();
        int status = items.get(position).getStatus();
        float rating = items.get(position).getRating();



        // A null title or description leaves its text view untouched. A reused row then keeps the
        // previous item's text, and a new row keeps the layout's text.
        if (title != null) holder.titleView.setText(title);
        if (desc != null) holder.descriptionView.setText(desc);


        // Status 2 shows the varified string and status 1 shows the pending string. Any other
        // value leaves the status text as it was.
        if (status == 2){
            holder.statusView.setText(context.getResources().getString(R.string.varified));
        }
        if (status == 1){
            holder.statusView.setText(context.getResources().getString(R.string.pending));
        }
        // The star count is reset to 5 on each bind before the rating is set, so a rating of 3.5
        // shows three and a half of five stars.
        holder.ratingBar.setNumStars(5);
        holder.ratingBar.setRating(rating);

    }

    @Override
    public PlaceAdapter.PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_user_place, parent, false);
        return new PlaceAdapter.PlaceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, int type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RatingBar ratingBar;
        TextView titleView, descriptionView, statusView;

        PlaceViewHolder(View itemView) {
            super(itemView);

            ratingBar = itemView.findViewById(R.id.rateBarPlace);
            titleView = itemView.findViewById(R.id.txtPlaceTitle);
            descriptionView = itemView.findViewById(R.id.txtPlaceDesc);
            statusView = itemView.findViewById(R.id.txtStatus);

            // Each child view registers the same handler, so the listener receives the exact view
            // tapped and can tell the rating from the title.
            itemView.setOnClickListener(this);
            ratingBar.setOnClickListener(this);
            titleView.setOnClickListener(this);
            descriptionView.setOnClickListener(this);
            statusView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition(), 1);
        }
    }
}
