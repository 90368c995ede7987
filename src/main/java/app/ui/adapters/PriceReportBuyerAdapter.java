/*
 * Lists Payment items as rows of name, item and expense, with the Toman string resource appended
 * to the expense. Each row also has a file icon whose visibility depends on the payment's file
 * field. The whole row and a cancel button share one click handler, and both pass the clicked view
 * and the row's adapter position to the same listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Payment;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class PriceReportBuyerAdapter extends RecyclerView.Adapter<PriceReportBuyerAdapter.BuyerPriceReportHolder> {

    private List<Payment> items;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private Context context;

    public PriceReportBuyerAdapter(Context c, List<Payment> p_paymentItems) {
        inflater = LayoutInflater.from(c);
        items = p_paymentItems;
        context = c;
    }

    @Override
    public void onBindViewHolder(BuyerPriceReportHolder holder, int position) {
        String itemText = items.get(position).getItem();
        String nameText = items.get(position).getName();
        // The expense is read into a long and turned into plain digits, so 1200 becomes "1200"
        // followed by the Toman string.
        long expenseValue = items.get(position).getExpense();

        holder.nameText.setText(nameText);

        String expenseText = String.valueOf(expenseValue) + context.getResources().getString(R.string.Toman);

        holder.itemText.setText(itemText);
        holder.expenseText.setText(expenseText);

        // the file icon is shown only when a file is attached
        if (!items.get(position).getFile().equals("null")) {
            holder.fileIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same
            // with or without a file.
            holder.fileIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BuyerPriceReportHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_price_report_buyer, viewGroup, false);
        return new BuyerPriceReportHolder(view);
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


    public class BuyerPriceReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView itemText;
        TextView expenseText;
        ImageButton cancelButton;
        ImageView fileIcon;

        BuyerPriceReportHolder(View view) {
            super(view);
            this.expenseText = view.findViewById(R.id.txtDialogPriceReportExpense);
            this.nameText = view.findViewById(R.id.txtDialogPriceReportName);
            this.itemText = view.findViewById(R.id.txtDialogPriceReportItem);
            this.cancelButton = view.findViewById(R.id.btnCancel);
            this.fileIcon = view.findViewById(R.id.imgFile);

            view.setOnClickListener(this);
            // The cancel button uses this holder as its listener too. For those clicks the view
            // argument is the button, not the row, so the receiver can check the view's id to tell
            // a cancel from a row click.
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
