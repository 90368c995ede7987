package app.core.base.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.common.model.PrivacyRule;

import co.zaldefen.app.bayaar.R;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.util.ArrayList;

/**
 * One row per privacy rule: its name and a two-segment switch, position 1 for a rule the group
 * has and 0 for one it has not. A change made by the user is written to the rule and reported as
 * (new position, row).
 */
public class PrivacyRuleAdapter extends RecyclerView.Adapter<PrivacyRuleAdapter.PrivacyRuleViewHolder> {

    private ArrayList<PrivacyRule> rules;
    private LayoutInflater inflater;
    private OnRuleToggledListener listener;

    public PrivacyRuleAdapter(Context context, ArrayList<PrivacyRule> rules) {
        inflater = LayoutInflater.from(context);
        this.rules = rules;
    }

    @Override
    public PrivacyRuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_privacy_rules, parent, false);
        return new PrivacyRuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrivacyRuleViewHolder holder, int position) {
        holder.titleText.setText(rules.get(position).getName());
        // setPosition also reaches the position listener, so binding is flagged to keep a redraw
        // from being reported as a toggle.
        holder.binding = true;
        holder.privacySegment.setPosition(rules.get(position).isEnabled() ? 1 : 0, false);
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    public void setOnRuleToggledListener(OnRuleToggledListener listener) {
        this.listener = listener;
    }

    public interface OnRuleToggledListener {
        void onRuleToggled(int action, int position);
    }

    public class PrivacyRuleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        SegmentedButtonGroup privacySegment;
        boolean binding;

        PrivacyRuleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txtRuleTitle);
            privacySegment = view.findViewById(R.id.segmentPrivacySelect);

            privacySegment.setOnPositionChangedListener(segment -> {
                if (!binding) {
                    int position = getAdapterPosition();
                    rules.get(position).setEnabled(segment == 1);
                    if (listener != null) {
                        listener.onRuleToggled(segment, position);
                    }
                }
            });
        }
    }
}
