/*
 * Lists place summaries as filter chips, each showing a title on a background that marks whether
 * the place is selected. The adapter only reflects each summary's selected flag and never changes
 * it. Clicks on the row or its title are forwarded with the position to one item click listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.model.PlaceSummary;

import java.util.List;

public class FilterPlaceAdapter extends RecyclerView.Adapter<FilterPlaceAdapter.FilterPlaceHolder> {

    public class FilterPlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ViewGroup layoutView;

        FilterPlaceHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            layoutView = (ViewGroup) itemView.findViewById(R.id.layoutPlaceFilter);

            itemView.setOnClickListener(this);
            // The title is clickable as well, so a tap on the text reports the title view rather
            // than the row, and both go through the same handler.
            titleView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    private List<PlaceSummary> places;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public FilterPlaceAdapter(Context context, List<PlaceSummary> places) {
        this.inflater = LayoutInflater.from(context);
        this.places = places;
    }

    @Override
    public void onBindViewHolder(FilterPlaceHolder holder, int position) {
        String title = places.get(position).getTitle();
        holder.titleView.setText(title);
        // Both branches set a background, so a recycled chip never keeps the accent of a place
        // that was selected before.
        if (places.get(position).isSelected()) {
            holder.layoutView.setBackgroundResource(R.drawable.background_edittext_circular_accent);
        } else {
            holder.layoutView.setBackgroundResource(R.drawable.background_edittext_circular);
        }
    }

    @Override
    public FilterPlaceHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_filter_place, parent, false);
        return new FilterPlaceHolder(view);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
