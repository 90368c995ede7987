/*
 * Lists Config items as rows, each with a title and a two-segment selector. The selector mirrors
 * the item's checked flag: segment 1 when checked, 0 otherwise. Segment changes and row clicks go
 * out through two separate optional listeners, each with the row's adapter position. The adapter
 * never writes a change back into the Config list.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Config;

import co.zaldefen.app.bayaar.R;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.util.List;

public class PrivacyRulesAdapter extends RecyclerView.Adapter<PrivacyRulesAdapter.PrivacyRuleHolder> {

    private List<Config> items;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Set through setPositionListener and read at each segment change, so it may be set after rows
     * are bound.
     */
    private PositionChangedListener positionListener;

    @SuppressWarnings("unused")
    public PrivacyRulesAdapter(Context c, List<Config> p_privacyItems) {
        inflater = LayoutInflater.from(c);
        items = p_privacyItems;
    }

    @Override
    public void onBindViewHolder(PrivacyRuleHolder holder, int position) {
        String text = items.get(position).getTitle();
        holder.titleText.setText(text);
        if (items.get(position).isChecked()) {
            // The false argument sets the position without animation, so a recycled row snaps to
            // its own state instead of animating from the previous row's.
            holder.privacySegment.setPosition(1, false);
        } else {
            holder.privacySegment.setPosition(0, false);
        }
    }

    @Override
    public PrivacyRuleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_privacy_rules, viewGroup, false);
        return new PrivacyRuleHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only one position listener is held; a second call replaces the first, and passing null stops
     * the callbacks.
     */
    public void setPositionListener(PositionChangedListener p_positionChangedListener) {
        this.positionListener = p_positionChangedListener;
    }

    public void setClickListener(ItemClickListener p_itemClickListener) {
        this.itemClickListener = p_itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface PositionChangedListener {
        /**
         * The first argument is the new segment position and the second is the value of getAdapterPosition() for
         * that row.
         */
        void onPositionChanged(int position, int _row);
    }


    public class PrivacyRuleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        SegmentedButtonGroup privacySegment;

        PrivacyRuleHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.txtRuleTitle);
            this.privacySegment = view.findViewById(R.id.segmentPrivacySelect);

            // Registered once per holder rather than per bind, so it reads getAdapterPosition() at change time
            // instead of capturing a bound position. Nothing is sent while no position listener is
            // set.
            privacySegment.setOnPositionChangedListener(p_position -> {

                if (positionListener != null) {
                    // The listener must store the new choice in the Config item itself, because
                    // onBindViewHolder restores the segment only from isChecked().
                    positionListener.onPositionChanged(p_position, getAdapterPosition());

                }
            });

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
