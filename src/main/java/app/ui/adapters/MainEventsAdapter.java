/*
 * Lists Contact items as event rows with one title each, and forwards row taps to a listener
 * together with the type tag 1. onCreateViewHolder inflates the row, EventViewHolder finds the
 * title view, and onBindViewHolder fills it.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class MainEventsAdapter extends RecyclerView.Adapter<MainEventsAdapter.EventViewHolder> {

    private List<Contact> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public MainEventsAdapter(Context context, List<Contact> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // The event title shown is the item's getPhone() value.
        String title = items.get(position).getPhone();
        holder.titleView.setText(title);
    }


    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_main_events, viewGroup, false);
        return new EventViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The third argument is a fixed tag for each adapter: this one passes 1, NewsAdapter 2,
     * TipsAdapter 3, ScrapbookAdapter 4, and PlaceAdapter also 1.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position, int type);
    }

    public void setOnItemClickListener(MainEventsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;

        EventViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtEventTitle);
            CardView eventCard = itemView.findViewById(R.id.eventCard);
            itemView.setOnClickListener(this);
        }

        /**
         * Taps are ignored while no listener is set. The position can be RecyclerView.NO_POSITION
         * (-1) during layout changes.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition(), 1);
        }
    }
}
