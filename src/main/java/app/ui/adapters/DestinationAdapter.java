/*
 * Shows Zone items as rows of names, with a selected look for zones whose isVisible is true and a
 * plain look otherwise. Binding is done per position. The row, its inner layout and the name text
 * all forward taps to one optional listener, passing the tapped view and the adapter position.
 * Marking a zone visible changes nothing on screen until the caller notifies the adapter for that
 * row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import java.util.List;

import app.model.Zone;

public class DestinationAdapter extends RecyclerView.Adapter<DestinationAdapter.DestinationHolder> {

    private List<Zone> destinations;
    private Context context;

    private LayoutInflater inflater;
    private DestinationItemClickListener listener;

    public DestinationAdapter(Context ctx, List<Zone> destinations){
        inflater = LayoutInflater.from(ctx);
        this.destinations = destinations;
        this.context = ctx;
    }

    @Override
    public void onBindViewHolder(final DestinationAdapter.DestinationHolder holder, final int position) {

        String name = destinations.get(position).getName();

        holder.nameText.setText(name);

        // The background and text colour are set in both branches, so a recycled row drops the
        // previous zone's selected look.
        if(this.destinations.get(position).isVisible()) {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.background_weather_item_selected));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorWeatherBackground));
        } else {
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.background_weather_item));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public DestinationAdapter.DestinationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_destination, parent, false);
        return new DestinationAdapter.DestinationHolder(view);
    }

    @Override
    public int getItemCount() {
        return destinations.size();
    }

    public class DestinationHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {



        TextView nameText;
        ViewGroup layout;


        DestinationHolder(View itemView) {
            super(itemView);
            nameText = (TextView ) itemView.findViewById(R.id.txtPlaceName);
            layout = (ViewGroup) itemView.findViewById(R.id.destinationLayout);

            // The inner layout and the text register as well, so whichever of the three views
            // receives the tap handles it. The listener may therefore get any of them as the view.
            itemView.setOnClickListener(this);
            layout.setOnClickListener(this);
            nameText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setListener(DestinationAdapter.DestinationItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface DestinationItemClickListener {
        void onItemClick(View view, int position);
    }

}
