/*
 * Lists Account items as selectable member rows that show each account's email, styled by its
 * selected flag. Selected rows show the check text, accent text color and accent background.
 * Unselected rows hide the check and use gray text and a plain background. The adapter never
 * changes selection itself: the caller reacts to row clicks and pushes the changed account back
 * through updateItem, which redraws only that row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Account;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class TripMemberAdapter extends RecyclerView.Adapter<TripMemberAdapter.TripMemberHolder> {

    private List<Account> items;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private Context context;

    public TripMemberAdapter(Context c, List<Account> p_tripMemberList) {
        inflater = LayoutInflater.from(c);
        items = p_tripMemberList;
        // Kept for the color and drawable lookups done during binding.
        context = c;
    }

    @Override
    public void onBindViewHolder(TripMemberHolder holder, int position) {
        String nameText = items.get(position).getEmail();

        holder.nameText.setText(nameText);

        // Both branches set all three properties, so a recycled holder never keeps the previous
        // row's styling.
        if (items.get(position).isSelected()) {
            holder.checkText.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.memberLayout.setBackground(context.getResources().getDrawable(R.drawable.background_edittext_circular_accent));
        } else {
            // GONE, unlike INVISIBLE, frees the check text's space in the layout.
            holder.checkText.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.graySPANISH_GRAY_TRANSPARENT));
            holder.memberLayout.setBackground(context.getResources().getDrawable(R.drawable.background_edittext_circular));
        }

    }

    @Override
    public TripMemberHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_addprice_member, viewGroup, false);
        return new TripMemberHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Puts the member at the position and redraws that row.
     */
    public void updateItem(int position, Account member) {
        // position must be within the list's current size, or List.set throws
        // IndexOutOfBoundsException. The list is the caller's own, so the caller sees the
        // replacement too.
        items.set(position, member);
        notifyItemChanged(position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public class TripMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView checkText;
        ViewGroup memberLayout;

        TripMemberHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.txtTripMemberName);
            this.checkText = view.findViewById(R.id.txtTripMemberCheck);
            this.memberLayout = view.findViewById(R.id.layoutTripMember);


            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
