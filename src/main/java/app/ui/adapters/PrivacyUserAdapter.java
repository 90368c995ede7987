/*
 * Shows one row per UserGroupEntry, each pairing a group with a user, with a checkbox that is
 * checked when the user is among the group's members. Binding sets the group name and derives the
 * check state. A tap on the row or the checkbox toggles it and reports the position and the new
 * state to the OnUserCheckedListener. The adapter never writes the state back to the entry, so any
 * change to the group's members is up to the listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.model.Profile;
import app.model.UserGroupEntry;

import java.util.List;

public class PrivacyUserAdapter extends RecyclerView.Adapter<PrivacyUserAdapter.PrivacyUserViewHolder> {

    /**
     * Each entry supplies both the group (its name and members) and the user being checked against
     * that group.
     */
    private List<UserGroupEntry> groupSelections;
    private LayoutInflater inflater;
    private OnUserCheckedListener clickListener;

    public PrivacyUserAdapter( Context context, List<UserGroupEntry> groupSelections ) {
        inflater = LayoutInflater.from( context );
        this.groupSelections = groupSelections;
    }

    @Override
    public PrivacyUserViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.recyclerview_row_privacy_add_user_to_group, parent, false );
        return new PrivacyUserViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final PrivacyUserViewHolder holder, int position ) {
        String groupName = groupSelections.get( position ).getGroup().getName();
        // The checked state is recomputed from the members list on every bind, so a recycled
        // checkbox never keeps another row's value.
        holder.titleText.setText( groupName );

        // Checked when the user is one of the group's members
        holder.checkBox.setChecked( false );
        for ( Profile profile : groupSelections.get( position ).getGroup().getMembers() ) {
            // Members are matched by rank, and the first match stops the loop. With an empty
            // member list the checkbox stays unchecked.
            if ( profile.getRank() == groupSelections.get( position ).getUser().getRank()  ) {
                holder.checkBox.setChecked( true );
                break;
            } else {
                holder.checkBox.setChecked( false );
            }
        }

    }

    @Override
    public int getItemCount() {
        return groupSelections.size();
    }

    public class PrivacyUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        CheckBox checkBox;

        PrivacyUserViewHolder( View itemView ) {
            super( itemView );
            this.titleText = ( TextView ) itemView.findViewById( R.id.txtGroupTitle );
            this.checkBox = ( CheckBox ) itemView.findViewById( R.id.checkBoxGroup );

            itemView.setOnClickListener( this );
            // Both the row and the checkbox route to onClick, which treats the two sources
            // differently below.
            this.checkBox.setOnClickListener( this );
        }

        @Override
        public void onClick( View view ) {

            // The state is flipped before the listener runs, so the listener receives the new
            // value. A tap on the checkbox itself has already flipped it.
            if ( view != checkBox ) {
                checkBox.setChecked( !checkBox.isChecked() );
            }

            if ( clickListener != null ) {
                // Example: tapping an unchecked row outside the checkbox checks it, and the
                // listener receives isChecked as true.
                clickListener.onItemChecked( view, getAdapterPosition(), checkBox.isChecked() );
            }
        }
    }

    public void setClickListener( OnUserCheckedListener clickListener ) {
        // Holders read this field on each tap, so it may be set after rows are already shown.
        this.clickListener = clickListener;
    }

    public interface OnUserCheckedListener {
        void onItemChecked( View view, int position, boolean isChecked );
    }
}
