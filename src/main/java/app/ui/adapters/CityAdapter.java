/*
 * Lists Place names, one per row, and passes whole-row taps with the adapter position to a
 * listener that can be set at any time after construction.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Place;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {
    /**
     * Holds the caller's list reference. Changes to it show only after the caller sends matching
     * notify calls.
     */
    private List<Place> items;
    private LayoutInflater inflater;
    private CityClickListener listener;

    public CityAdapter(Context context, List<Place> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public interface CityClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        String text = items.get(position).getName();
        // Fills only the title view, from getName.
        holder.title.setText(text);
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.recyclerview_row_city, parent, false);
        return new CityHolder(v);
    }

    public class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;

        CityHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before setOnItemClickListener is called are ignored.
            if (listener != null) {
                // The position is passed on as is. It can be RecyclerView.NO_POSITION if the row
                // is tapped while its removal is still pending layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(CityClickListener listener) {
        this.listener = listener;
    }

}
