/*
 * Binds a list of Itinerary items to rows that show each trip's title and an image fetched per
 * trip. onBindViewHolder sets the title, then loadImage asks TripApiClient for the trip's image
 * source, and FavTripImageCallback passes the answer to Picasso, loading a local logo on failure.
 * The holder's boundTripId is the state shared between binding and the callback. It is written on
 * every bind and checked when a response arrives, so an answer that arrives after the row has been
 * rebound is dropped. Row taps go to the listener set through setClickListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import app.chat.packets.TripApiClient;
import app.model.Itinerary;

import java.util.HashMap;
import java.util.List;

public class FavTripAdapter extends RecyclerView.Adapter<FavTripAdapter.FavTripViewHolder> {

    /**
     * The list is held as given; getItemCount and every bind read it directly.
     */
    private List<Itinerary> items;
    private LayoutInflater inflater;
    private OnFavTripClickListener clickListener;
    private Context context;

    /**
     * The context is kept because loadImage builds a new TripApiClient from it on each bind.
     */
    public FavTripAdapter( Context context, List<Itinerary> items ) {
        this.inflater = LayoutInflater.from( context );
        this.items = items;
        this.context = context;
    }

    @Override
    public FavTripViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.recyclerview_row_fav_trip, parent, false );
        return new FavTripViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final FavTripViewHolder holder, int position ) {
        String title = items.get( position ).getTitle();

        holder.titleText.setText( title );
        // The item's getIndex() is the trip id sent with the image request.
        loadImage( holder, items.get( position ).getIndex() );

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FavTripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageView imageView;
        /**
         * Id of the trip this holder was last bound to; loadImage sets it and FavTripImageCallback
         * compares against it to detect that the holder has been reused.
         */
        int boundTripId;


        FavTripViewHolder( View itemView ) {
            super( itemView );
            this.titleText = itemView.findViewById( R.id.txtTripName );
            this.imageView = itemView.findViewById( R.id.imgTrip );

            itemView.setOnClickListener( this );
        }

        @Override
        public void onClick( View view ) {
            // getAdapterPosition() is passed on unchecked; it is RecyclerView.NO_POSITION (-1)
            // while the holder has no current position.
            if ( clickListener != null )
                clickListener.onClickItem( view, getAdapterPosition() );
        }

    }

    public void setClickListener( OnFavTripClickListener clickListener ) {
        this.clickListener = clickListener;
    }
    public interface OnFavTripClickListener {
        void onClickItem( View view, int position );
    }

    // Requests the trip's default image and shows it in the holder
    private void loadImage( final FavTripViewHolder holder, int id ) {
        // Written before the callback is built, because the callback's constructor copies this
        // value as the id it waits for.
        holder.boundTripId = id;
        // Stops any Picasso load still aimed at this ImageView from an earlier bind, so an older
        // image cannot land after the new request starts.
        Picasso.get().cancelRequest( holder.imageView );
        TripApiClient.ResponseCallback callback = new FavTripImageCallback( this, holder );

        // Each request carries the App header key and its current value.
        HashMap<String, String> headers = new HashMap<>();
        headers.put( App.HEADER_KEY, App.getHeaderValue() );

        TripApiClient client = new TripApiClient( context );
        client.setHeaders( headers );

        // The trip id goes as a string, along with the constant string passed to setAuthToken.
        // getPayloads() is then called, and the outcome reaches the callback through onSuccess or
        // onFail.
        client.setTargetId( String.valueOf( id ) );
        client.setListener( callback );
        client.setAuthToken( "getDefaultImage" );

        client.getPayloads();

    }

    /**
     * Static, holding only the holder and the trip id captured when it is constructed.
     */
    static class FavTripImageCallback implements TripApiClient.ResponseCallback {
        final FavTripViewHolder holder;
        final int requestedTripId;

        FavTripImageCallback( FavTripAdapter listAdapter, FavTripViewHolder holder ) {
            this.holder = holder;
            this.requestedTripId = holder.boundTripId;
        }

        @Override
        public <T> void onSuccess( T result, String eTag ) {
            // Example: a holder bound to trip 7 requests its image and is then rebound to trip 9.
            // When trip 7's answer arrives, boundTripId is 9, not 7, so the answer is ignored.
            if ( holder.boundTripId != requestedTripId )
                return;
            String tag  = "";
            // The result's string form is used as the Picasso load source.
            tag = result.toString();

            RequestCreator request = Picasso.get()
                         .load( tag );

            // The logo shows while loading; PicassoPaddingCallback then sets the padding by
            // outcome.
            request.placeholder( R.drawable.logo_bayaar_big );
            request.into( holder.imageView, new PicassoPaddingCallback( this ) );

        }

        @Override
        public void onFail( String msg ) {
            if ( holder.boundTripId != requestedTripId )
                return;

            // A failed request loads the same logo drawable into the view instead.
            RequestCreator request = Picasso.get()
                         .load( R.drawable.logo_bayaar_big );

            request.placeholder( R.drawable.logo_bayaar_big );
            request.into( holder.imageView, new PicassoFallbackCallback( this ) );

        }

        /**
         * Success clears the padding and any color filter so the image fills the view. On error,
         * 50 px of padding is left on every side.
         */
        class PicassoPaddingCallback implements Callback {
            final FavTripImageCallback callback;

            PicassoPaddingCallback( FavTripImageCallback listAdapter ) {
                this.callback = listAdapter;
            }

            @Override
            public void onSuccess() {
                callback.holder.imageView.setPadding( 0, 0, 0, 0 );
                callback.holder.imageView.setColorFilter( null );
            }

            @Override
            public void onError( Exception e ) {
                callback.holder.imageView.setPadding( 50, 50, 50, 50 );
            }
        }

        /**
         * Same padding rules as PicassoPaddingCallback, attached to the fallback logo load.
         */
        class PicassoFallbackCallback implements Callback {
            final FavTripImageCallback callback;

            PicassoFallbackCallback( FavTripImageCallback listAdapter ) {
                this.callback = listAdapter;
            }

            @Override
            public void onSuccess() {
                callback.holder.imageView.setPadding( 0, 0, 0, 0 );
                callback.holder.imageView.setColorFilter( null );
            }

            @Override
            public void onError( Exception e ) {
                callback.holder.imageView.setPadding( 50, 50, 50, 50 );
            }
        }
    }
}
