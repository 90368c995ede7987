package app.core.base.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.common.model.FriendGroupItem;
import app.core.base.common.model.User;

import co.zaldefen.app.bayaar.R;

import java.util.ArrayList;

/**
 * One row per privacy group with a checkbox that shows whether the row's user is a member of it.
 * Ticking or unticking reports the new state; the group's member list is not changed here.
 */
public class FriendGroupAdapter extends RecyclerView.Adapter<FriendGroupAdapter.FriendGroupViewHolder> {

    private ArrayList<FriendGroupItem> items;
    private LayoutInflater inflater;
    private OnGroupCheckedListener listener;

    public FriendGroupAdapter(Context context, ArrayList<FriendGroupItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_privacy_add_user_to_group, parent, false);
        return new FriendGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendGroupViewHolder holder, int position) {
        FriendGroupItem item = items.get(position);
        holder.titleText.setText(item.getGroup().getName());

        // Members are matched by user id; a row without a user is never ticked.
        boolean member = false;
        if (item.getUser() != null) {
            for (User user : item.getGroup().getMembers()) {
                if (user.getId() == item.getUser().getId()) {
                    member = true;
                    break;
                }
            }
        }
        holder.checkBox.setChecked(member);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnGroupCheckedListener(OnGroupCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnGroupCheckedListener {
        void onGroupChecked(View view, int position, boolean onOff);
    }

    public class FriendGroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        CheckBox checkBox;

        FriendGroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtGroupTitle);
            checkBox = itemView.findViewById(R.id.checkBoxGroup);

            // A tap on the row toggles the checkbox as a tap on the box itself does; the listener
            // gets the state after the toggle.
            itemView.setOnClickListener(view -> checkBox.performClick());
            checkBox.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onGroupChecked(view, getAdapterPosition(), checkBox.isChecked());
                }
            });
        }
    }
}
