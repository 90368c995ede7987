/*
 * Binds a list of Group2 items to rows showing each group's name with edit and delete controls.
 * The row, the edit area, the edit button and the delete button all route to one onClick. It
 * forwards the tapped view and the row position to the OnGroupClickListener, which can tell edit
 * from delete by the view's id.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.model.Group2;

import java.util.List;

public class PrivacyGroupAdapter extends RecyclerView.Adapter<PrivacyGroupAdapter.PrivacyGroupViewHolder> {

    private List<Group2> privacyGroups;
    private LayoutInflater inflater;
    private OnGroupClickListener clickListener;

    public PrivacyGroupAdapter( Context context, List<Group2> privacyGroups ) {
        inflater = LayoutInflater.from( context );
        this.privacyGroups = privacyGroups;
    }

    @Override
    public PrivacyGroupViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.recyclerview_row_privacy_group, parent, false );
        return new PrivacyGroupViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final PrivacyGroupViewHolder holder, int position ) {
        String title = privacyGroups.get( position ).getName();
        holder.titleText.setText( title );
    }

    @Override
    public int getItemCount() {
        return privacyGroups.size();
    }

    public class PrivacyGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageButton editButton;
        ImageButton deleteButton;
        /**
         * Container around the edit control; it is a click target too, so taps anywhere in its
         * area reach the same listener as the edit button.
         */
        ViewGroup editLayout;

        PrivacyGroupViewHolder( View itemView ) {
            super( itemView );
            this.titleText = ( TextView ) itemView.findViewById( R.id.txtGroupTitle );
            this.deleteButton = ( ImageButton ) itemView.findViewById( R.id.btnPrivacyGroupDelete );
            this.editLayout = ( ViewGroup ) itemView.findViewById( R.id.layputGroupEdit );
            this.editButton = ( ImageButton ) itemView.findViewById( R.id.btnPrivacyGroupEdit );

            // Each child is registered on its own, since a clickable child consumes the tap before
            // the row would see it.
            itemView.setOnClickListener( this );
            this.editLayout.setOnClickListener( this );
            this.editButton.setOnClickListener( this );
            this.deleteButton.setOnClickListener( this );
        }

        @Override
        public void onClick( View view ) {
            // Clicks are dropped while no listener is set. The position passed may be
            // RecyclerView.NO_POSITION (-1) for a row being removed.
            if ( clickListener != null )
                clickListener.onItemClick( view, getAdapterPosition() );
        }
    }

    /**
     * Holders read this field on every tap, so replacing the listener takes effect for existing
     * rows as well.
     */
    public void setClickListener( OnGroupClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    public interface OnGroupClickListener {
        void onItemClick( View view, int position );
    }
}
