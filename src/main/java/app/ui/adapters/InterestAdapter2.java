/*
 * Lists Interest items as rows that show only each item's title. The list passed in is kept by
 * reference, so getItemCount and binding read it as it stands. Row clicks reach the listener set
 * through setItemClickListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Interest;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class InterestAdapter2 extends RecyclerView.Adapter<InterestAdapter2.InterestHolder> {

    private List<Interest> items;

    private LayoutInflater inflater;
    /**
     * This field is null until setItemClickListener is called. Holders read it at click time, so
     * setting it after rows exist still takes effect.
     */
    private ItemClickListener itemClickListener;


    public InterestAdapter2(Context c, List<Interest> p_interestItems) {
        inflater = LayoutInflater.from(c);
        items = p_interestItems;

    }

    @Override
    public void onBindViewHolder(InterestHolder holder, int position) {
        // The title is read from the list on each bind, so a recycled holder shows the title for
        // its current position. A null title shows as empty text.
        String text = items.get(position).getTitle();
        holder.titleText.setText(text);

    }

    @Override
    public InterestHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_profile_interest_name, viewGroup, false);
        return new InterestHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public class InterestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;

        InterestHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.txtInterestTitle);

            // A click anywhere on the row goes to the listener with the value of getAdapterPosition(). Until
            // setItemClickListener is called, clicks are ignored.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
