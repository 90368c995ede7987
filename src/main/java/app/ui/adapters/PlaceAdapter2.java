/*
 * Binds a list of Place2 items to rows that each show the place's description and a cancel button.
 * Taps on the row, the cancel button or the description all go to one onClick. It forwards the
 * tapped view and the row position to the OnPlaceClickListener, so the listener tells the cancel
 * button apart by the view it receives.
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

import app.model.Place2;

import java.util.List;

public class PlaceAdapter2 extends RecyclerView.Adapter<PlaceAdapter2.PlaceViewHolder> {

    private List<Place2> places;
    private LayoutInflater inflater;
    private OnPlaceClickListener clickListener;

    public PlaceAdapter2( Context context, List<Place2> places ) {
        this.inflater = LayoutInflater.from( context );
        this.places = places;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.recyclerview_row_place, parent, false );
        return new PlaceViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final PlaceViewHolder holder, int position ) {
        String title = places.get( position ).getDescription();

        holder.descriptionText.setText( title );
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView descriptionText;
        ImageButton cancelButton;

        PlaceViewHolder( View itemView ) {
            super( itemView );
            // The button and the text are registered separately because a clickable child takes
            // the tap, and the row's own listener would not receive it.
            this.cancelButton = ( ImageButton ) itemView.findViewById( R.id.btnCancel );
            this.descriptionText = ( TextView ) itemView.findViewById( R.id.txtPlaceDesc );

            itemView.setOnClickListener( this );
            this.cancelButton.setOnClickListener( this );
            this.descriptionText.setOnClickListener( this );
        }

        @Override
        public void onClick( View view ) {
            // Taps are ignored while no listener is set. The position can be
            // RecyclerView.NO_POSITION (-1) if the row is no longer bound to an item.
            if ( clickListener != null )
                clickListener.onItemClick( view, getAdapterPosition() );
        }

    }

    public void setOnPlaceClickListener( OnPlaceClickListener clickListener ) {
        // Holders read this field on each tap, so a new listener also applies to rows already
        // shown.
        this.clickListener = clickListener;
    }

    public interface OnPlaceClickListener {
        void onItemClick( View view, int position );
    }
}
