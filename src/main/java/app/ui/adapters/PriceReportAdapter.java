/*
 * Lists Receipt items as rows of name, buyer and expense, with the Toman string resource appended
 * to the expense. The context is kept only to read that resource at bind time. The receipt list is
 * kept by reference and read on each bind and count. Clicks on a row go to an optional listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Receipt;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class PriceReportAdapter extends RecyclerView.Adapter<PriceReportAdapter.PriceReportHolder> {

    private List<Receipt> items;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Held for the resource lookup in onBindViewHolder; it is the context given to the
     * constructor.
     */
    private Context context;

    @SuppressWarnings("unused")
    public PriceReportAdapter(Context c, List<Receipt> p_receiptItems, int expenseFlag) {
        inflater = LayoutInflater.from(c);
        items = p_receiptItems;
        context = c;
    }

    @Override
    public void onBindViewHolder(PriceReportHolder holder, int position) {
        String nameText = items.get(position).getName();
        String itemText = items.get(position).getBuyer();
        // For an expense of 25000, the text is "25000" followed directly by the Toman string with
        // no separator; String.valueOf adds no digit grouping.
        String expenseText = String.valueOf(items.get(position).getExpense()) + context.getResources().getString(R.string.Toman);
        // All three fields are set on every bind, so recycled rows carry nothing over from earlier
        // rows.
        holder.expenseText.setText(expenseText);
        holder.buyerText.setText(itemText);
        holder.nameText.setText(nameText);
    }

    @Override
    public PriceReportHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_price_report, viewGroup, false);
        return new PriceReportHolder(view);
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


    public class PriceReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView expenseText;
        TextView nameText;
        TextView buyerText;

        PriceReportHolder(View view) {
            super(view);
            this.expenseText = view.findViewById(R.id.txtDialogPriceReportExpense);
            this.nameText = view.findViewById(R.id.txtDialogPriceReportName);
            this.buyerText = view.findViewById(R.id.txtDialogPriceReportBuyer);

            // The whole row is the click target, reported with the value of getAdapterPosition(). Clicks before
            // setItemClickListener is called are dropped.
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
