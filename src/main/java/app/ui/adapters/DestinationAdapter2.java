/*
 * Shows an ordered list of zones as rows with a name, a one-character priority, a cancel button
 * and a drag handle. The adapter holds the caller's list itself rather than a copy, so reorders
 * and removals made through onItemMove and onItemDismiss change that same list and are then
 * reported to the data-changed listener. A press on a row's handle goes to the drag-start
 * listener. Row and cancel clicks go to the item click listener, which tells them apart by the
 * view it receives.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.chat.listeners.CompleteListener;
import app.chat.listeners.ItemTouchViewHolder;
import app.chat.listeners.PageListener;
import app.chat.listeners.ViewHolderListener;

import app.model.Zone;

import java.util.Collections;
import java.util.List;

public class DestinationAdapter2 extends RecyclerView.Adapter<DestinationAdapter2.DestinationHolder> implements PageListener {

    public class DestinationHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {

        TextView nameView, priorityView;
        ImageButton cancelButton;
        public final ImageView handleView;

        DestinationHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtDestinationName);
            cancelButton = (ImageButton) view.findViewById(R.id.btnDestinationCancel);
            handleView = (ImageView) view.findViewById(R.id.handle);
            priorityView = (TextView) view.findViewById(R.id.txtPriority);

            view.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row has no
                // bound position, and it is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }


    }

    private List<Zone> destinations;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private ViewHolderListener dragStartListener;
    private CompleteListener dataChangedListener;

    public DestinationAdapter2(Context context, List<Zone> destinations) {
        this.inflater = LayoutInflater.from(context);
        this.destinations = destinations;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final DestinationHolder holder, int position) {
        String name = destinations.get(position).getName();
        // The priority is a single char shown as a one-letter string, so 'A' becomes "A".
        char priority = destinations.get(position).getPriority();
        holder.nameView.setText(name);
        holder.priorityView.setText(String.valueOf(priority));

        // touching the handle starts dragging the row
        holder.handleView.setOnTouchListener((v, event) -> {
            // Only the initial press starts a drag, and returning false leaves the event
            // unconsumed. dragStartListener is used without a null check, so setDragStartListener
            // must be called before any handle is touched. The touch listener is set again on
            // every bind because holders are reused for other positions.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragStartListener.onViewHolderBound(holder);
            }
            return false;
        });
    }

    @Override
    public DestinationHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_user_destination, parent, false);
        return new DestinationHolder(view);
    }

    @Override
    public int getItemCount() {
        return destinations.size();
    }

    @Override
    public void onItemMove(int oldPosition, int newPosition) {
        // Only the two entries trade places, so onItemMove(0, 1) on [A, B, C] gives [B, A, C]. The
        // list changes before the notify call so that rebound rows read the new order.
        Collections.swap(destinations, oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);

        if (dataChangedListener != null) {
            dataChangedListener.onComplete();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // position must lie inside the list, or remove throws IndexOutOfBoundsException before any
        // notification is sent.
        destinations.remove(position);
        notifyItemRemoved(position);

        if (dataChangedListener != null) {
            dataChangedListener.onComplete();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDragStartListener(ViewHolderListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    public void setDataChangedListener(CompleteListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

}
