/*
 * Binds a list of Itinerary items to trip rows and routes taps, long presses and popup menu
 * choices to three optional listeners. onBindViewHolder derives everything from the item. The
 * background comes from the archived and current-trip state, and the date range is parsed from
 * getCode and getLabel. The request and inviter areas come from the assignments, and a status text
 * and image are chosen by getCapacity (0, 1 or 2). For capacity 2 the image comes from loadImage,
 * which asks TripApiClient for a source and hands it to Picasso, while the more-info icon opens
 * one of four popup menus chosen by the item's state.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.DateFormatter;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;

import app.chat.packets.TripApiClient;
import app.model.Itinerary;
import app.ui.common.TripPreferences;

import java.util.HashMap;
import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

    /**
     * Read directly by binding, by the more-info handler and by loadImage's callbacks, which use
     * it to check that a late response still matches the row.
     */
    private List<Itinerary> items;
    private LayoutInflater inflater;
    private OnTripClickListener tripClickListener;
    private OnTripLongClickListener longClickListener;
    private OnTripMenuItemClickListener menuItemClickListener;
    /**
     * Needed for resources, colors, TripPreferences, popup menus and every TripApiClient.
     */
    private Context context;

    public TripAdapter( Context context, List<Itinerary> items ) {
        this.inflater = LayoutInflater.from( context );
        this.items = items;
        this.context = context;
    }

    @Override
    public TripViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.recyclerview_row_trip, parent, false );
        return new TripViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final TripViewHolder holder, final int position ) {
        // Per-trip preferences keyed by the item's index. isCurrentTrip() decides the background
        // here and the finished-trip status text further down.
        TripPreferences prefs = new TripPreferences( context, items.get( position )
                                                                   .getIndex() );
        // Archived is checked first, so a trip that is both archived and current gets the gray
        // background, not the current-trip color.
        if ( items.get( position )
                  .isArchived() ) {
            holder.tripLayout.setBackgroundColor( context.getResources()
                                                         .getColor( R.color.graySPANISH_GRAY ) );
        } else if ( prefs.isCurrentTrip() ) {
            holder.tripLayout.setBackgroundColor( context.getResources()
                                                         .getColor( R.color.grayWILD_BLUE_YONDER ) );
        } else {
            holder.tripLayout.setBackgroundColor( context.getResources()
                                                         .getColor( R.color.background ) );
        }

        String title = items.get( position )
                            .getTitle();
        holder.titleText.setText( title );

        // getCode() and getLabel() are expected as three '/'-separated integers, passed to setDate
        // in that order. Only NumberFormatException, NullPointerException and
        // ArrayIndexOutOfBoundsException are caught here. When one is caught, dateText stays empty.
        holder.dateText.setText( "" );
        try {
            // One DateFormatter holds both dates in turn. The start day and month name are read
            // into locals before the second setDate overwrites them.
            DateFormatter dateFormatter = new DateFormatter();

            String date = items.get( position )
                               .getCode();
            String[] values = date.split( "/" );

            dateFormatter.setDate( Integer.parseInt( values[ 0 ] ), Integer.parseInt( values[ 1 ] ), Integer.parseInt( values[ 2 ] ) );

            String tempStartDate = "";
            tempStartDate = String.valueOf( dateFormatter.getDay() );
            String startMoth = dateFormatter.getMonthName( dateFormatter.getMonth() );

            // The label compared with the text null marks a trip with only a start date, which is
            // shown as day and month name alone.
            if ( !items.get( position )
                       .getLabel()
                       .equals( "null" ) ) {
                String endDate = items.get( position )
                                      .getLabel();
                String[] endValues = endDate.split( "/" );

                dateFormatter.setDate( Integer.parseInt( endValues[ 0 ] ), Integer.parseInt( endValues[ 1 ] ), Integer.parseInt( endValues[ 2 ] ) );

                String endMoth = dateFormatter.getMonthName( dateFormatter.getMonth() );

                // Example: a start giving day 5 and month name M, with an end giving day 9 and
                // month name N, shows as 5M - 9N. Day and month name are joined with no space.
                holder.dateText.setText( tempStartDate + startMoth + " - " + dateFormatter.getDay() + endMoth );
            } else {
                holder.dateText.setText( tempStartDate + startMoth );
            }

        } catch ( NumberFormatException | ArrayIndexOutOfBoundsException e ) {
            String TAG = "onBindViewHolder: " + e.getMessage();
        } catch ( NullPointerException e ) {
        }

        // inviter stays empty unless a confirmed assignment is found. For capacity 0, 1 or 2 an
        // empty value hides the inviter area, so an express trip of those capacities always ends
        // with it hidden.
        String inviter = "";
        if ( !items.get( position )
                   .isExpress() ) {

            // Hidden first, so it only appears if the user's own pending assignment turns it on in
            // the loop.
            holder.requestLayout.setVisibility( View.GONE );
            for ( Itinerary.Assignment assignment : items.get( position )
                                                         .getAssignments() ) {

                // Each confirmed assignment overwrites the inviter text, so with several the last
                // confirmed one in list order is shown. The area stays hidden when that profile's
                // rank equals App.getUserRank().
                if ( assignment.isConfirmed() ) {
                    inviter = assignment.getProfile()
                                        .getFirstName();
                    holder.inviterText.setText( inviter );
                    if ( assignment.getProfile()
                                   .getRank() != App.getUserRank() ) {
                        holder.inviterLayout.setVisibility( View.VISIBLE );
                    } else {
                        holder.inviterLayout.setVisibility( View.GONE );
                    }
                }

                // The assignment whose rank matches App.getUserRank() decides the request area:
                // visible only while its decision is pending and the capacity is not 2.
                if ( assignment.getProfile()
                               .getRank() == App.getUserRank() ) {
                    if ( items.get( position )
                              .getCapacity() != 2 ) {

                        if ( assignment.getDecision() == Itinerary.Assignment.Verdict.pending ) {
                            holder.requestLayout.setVisibility( View.VISIBLE );
                        } else {
                            holder.requestLayout.setVisibility( View.GONE );
                        }
                    }

                }

                // Capacity 2 forces the request area hidden after every assignment, so nothing in
                // the loop can leave it visible.
                if ( items.get( position )
                          .getCapacity() == 2 ) {
                    holder.requestLayout.setVisibility( View.GONE );
                }

            }
        } else {
            // Express trips never show the request area.
            holder.requestLayout.setVisibility( View.GONE );
        }


        // Set on every bind, this replaces the holder's own click handler on moreInfoButton, so
        // these rules decide which menu opens. Example: a non-archived express trip with capacity
        // 1 gets the owner menu, and any archived trip gets the selected-trip menu whatever its
        // capacity.
        holder.moreInfoButton.setOnClickListener( view -> {
            if ( items.get( position )
                      .isArchived() ) {
                holder.showSelectedTripMenu( holder.moreInfoButton );

            } else {
                if ( items.get( position )
                          .getCapacity() != 2 ) {
                    if ( items.get( position )
                              .isExpress() ) {
                        holder.showOwnerTripMenu( holder.moreInfoButton );
                    } else {
                        holder.showTripMenu( holder.moreInfoButton );
                    }
                } else {
                    holder.showFinishTripMenu( holder.moreInfoButton );
                }
            }
        } );

        // Capacity selects the status text and image. Values other than 0, 1 and 2 fall to default
        // and leave statusText and tripImage untouched.
        switch ( items.get( position )
                      .getCapacity() ) {
            case 0:// trip on going

                // Capacity 0 hides the inviter area only when no confirmed inviter was found;
                // otherwise the loop's choice stands.
                if ( inviter.equals( "" ) )
                    holder.inviterLayout.setVisibility( View.GONE );

                holder.statusText.setText( context.getResources()
                                                  .getString( R.string.onGoingTrip ) );

                // Picasso loads a bundled drawable here, and the callback then sets the padding.
                Picasso picasso = Picasso.get();
                RequestCreator requestCreator = picasso.load( R.drawable.ic_icon_trip_ongoing );
                requestCreator.placeholder( R.drawable.ic_icon_trip_ongoing );
                requestCreator.into( holder.tripImage, new Callback() {

                    @Override
                    public void onSuccess() {
                        // Padding is 32 dp converted to pixels. With density 2.0 each side gets 64
                        // px, and with 1.5 it gets 48 px. On error the padding is cleared.
                        float densityDpi = context.getResources()
                                                  .getDisplayMetrics().density;
                        holder.tripImage.setPadding( ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ) );
                    }

                    @Override
                    public void onError( Exception e ) {
                        holder.tripImage.setPadding( 0, 0, 0, 0 );
                    }
                } );

                String startTripDate = "";
                // getNotes() is parsed like the dates above, but only NumberFormatException is
                // caught here. A null notes value or fewer than three parts propagates out of
                // onBindViewHolder.
                try {
                    DateFormatter dateFormatter = new DateFormatter();
                    String date = items.get( position )
                                       .getNotes();
                    String[] values = date.split( "/" );

                    dateFormatter.setDate( Integer.parseInt( values[ 0 ] ), Integer.parseInt( values[ 1 ] ), Integer.parseInt(
                            values[ 2 ] ) );

                    startTripDate = String.valueOf( dateFormatter.getDay() );
                    String startMoth = dateFormatter.getMonthName( dateFormatter.getMonth() );

                    startTripDate = context.getResources()
                                           .getString( R.string.startDate ) + " : " + startTripDate + startMoth;
                } catch ( NumberFormatException e ) {
                }

                break;
            case 1:// pending

                // With an inviter found, capacity 1 shows the area only for non-express trips.
                // Express trips skip the assignment loop, so their inviter is always empty.
                if ( inviter.equals( "" ) ) {
                    holder.inviterLayout.setVisibility( View.GONE );
                } else {
                    if ( !items.get( position )
                               .isExpress() ) {
                        holder.inviterLayout.setVisibility( View.VISIBLE );
                    }
                }

                holder.statusText.setText( context.getResources()
                                                  .getString( R.string.pendingTrip ) );


                // Same date rules as above, with the label "null" meaning start date only. Parse
                // errors are caught and skipped.
                String tempStartDate = "";
                try {
                    DateFormatter dateFormatter = new DateFormatter();
                    String date = items.get( position )
                                       .getCode();
                    String[] values = date.split( "/" );

                    dateFormatter.setDate( Integer.parseInt( values[ 0 ] ), Integer.parseInt( values[ 1 ] ), Integer.parseInt(
                            values[ 2 ] ) );

                    tempStartDate = String.valueOf( dateFormatter.getDay() );
                    String startMoth = dateFormatter.getMonthName( dateFormatter.getMonth() );

                    if ( !items.get( position )
                               .getLabel()
                               .equals( "null" ) ) {
                        String endDate = items.get( position )
                                              .getLabel();
                        String[] endValues = endDate.split( "/" );

                        dateFormatter.setDate( Integer.parseInt( endValues[ 0 ] ), Integer.parseInt( endValues[ 1 ] ), Integer.parseInt(
                                endValues[ 2 ] ) );

                        String endMoth = dateFormatter.getMonthName( dateFormatter.getMonth() );
                        tempStartDate = tempStartDate + startMoth + " - " + dateFormatter.getDay() + endMoth;
                    } else {
                        tempStartDate = tempStartDate + startMoth;
                    }
                } catch ( NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e ) {
                }

                // picasso and requestCreator were declared in case 0; all cases of a switch share
                // one scope, so here they are only reassigned.
                picasso = Picasso.get();
                requestCreator = picasso.load( R.drawable.ic_icon_trip_start );
                requestCreator.placeholder( R.drawable.ic_icon_trip_start );
                requestCreator.into( holder.tripImage, new Callback() {

                    @Override
                    public void onSuccess() {
                        float densityDpi = context.getResources()
                                                  .getDisplayMetrics().density;
                        holder.tripImage.setPadding( ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ),
                                                     ( int ) ( 32 * densityDpi ) );
                    }

                    @Override
                    public void onError( Exception e ) {
                        holder.tripImage.setPadding( 0, 0, 0, 0 );
                    }
                } );

                break;
            case 2:// trip is finished

                if ( inviter.equals( "" ) )
                    holder.inviterLayout.setVisibility( View.GONE );

                // For a finished trip, the current-trip flag from TripPreferences picks between
                // the two end-of-trip status strings.
                if ( !prefs.isCurrentTrip() ) {
                    holder.statusText.setText( context.getResources()
                                                      .getString( R.string.endTrip ) );
                } else {
                    holder.statusText.setText( context.getResources()
                                                      .getString( R.string.endTripByOwner ) );
                }

                // Only finished trips fetch a remote image, and only they set rateText, from
                // getPrice().
                loadImage( holder, items.get( position )
                                        .getIndex() );
                holder.rateText.setText( String.valueOf( items.get( position )
                                                              .getPrice() ) );

                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row and each registered child share one onClick. Long presses on the row go to
     * onLongClick, and popup choices go to onMenuItemClick.
     */
    public class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

        TextView titleText;
        TextView descriptionText;
        TextView dateText;
        TextView rateText;
        TextView statusText;
        TextView inviterText;
        Button rejectButton;
        Button acceptButton;
        ImageView moreInfoButton;
        ImageView tripImage;

        ViewGroup rateLayout;
        ViewGroup requestLayout;
        ViewGroup inviterLayout;
        ViewGroup tripLayout;


        TripViewHolder( View itemView ) {
            super( itemView );
            this.titleText = itemView.findViewById( R.id.txtTripName );
            this.descriptionText = itemView.findViewById( R.id.txtTripDesc );
            this.dateText = itemView.findViewById( R.id.txtDate );
            this.rateText = itemView.findViewById( R.id.txtTripRate );
            this.statusText = itemView.findViewById( R.id.txtTripStatus );
            this.rejectButton = itemView.findViewById( R.id.btnRejectTrip );
            this.acceptButton = itemView.findViewById( R.id.btnAcceptTrip );
            this.requestLayout = itemView.findViewById( R.id.tripRequestLayout );
            this.rateLayout = itemView.findViewById( R.id.TripRateLayout );
            this.inviterText = itemView.findViewById( R.id.txtTripInviter );
            this.inviterLayout = itemView.findViewById( R.id.TripInviterLayout );

            this.moreInfoButton = itemView.findViewById( R.id.imgMoreInfo );

            this.tripImage = itemView.findViewById( R.id.imgTrip );
            this.tripLayout = itemView.findViewById( R.id.tripLayout );

            // Children are registered one by one because a clickable child takes the tap before
            // the row's own listener would get it.
            itemView.setOnClickListener( this );
            itemView.setOnLongClickListener( this );
            this.rejectButton.setOnClickListener( this );
            this.acceptButton.setOnClickListener( this );

            this.inviterLayout.setOnClickListener( this );
            this.inviterText.setOnClickListener( this );

            this.rateLayout.setOnClickListener( this );

            this.requestLayout.setOnClickListener( this );
            this.statusText.setOnClickListener( this );
            this.rateText.setOnClickListener( this );
            this.titleText.setOnClickListener( this );
            this.descriptionText.setOnClickListener( this );

            this.moreInfoButton.setOnClickListener( this );

        }

        /**
         * Each show method inflates its own menu resource into a new PopupMenu anchored at the
         * given view and makes this holder the item listener. It then shows the menu and restyles
         * every item title with styleMenuItem. This one is used for non-archived, non-express
         * trips with capacity other than 2.
         */
        public void showTripMenu( View view ) {
            PopupMenu popupMenu = new PopupMenu( context, view );
            MenuInflater inflater = popupMenu.getMenuInflater();

            inflater.inflate( R.menu.menu_popup_trip, popupMenu.getMenu() );
            popupMenu.setOnMenuItemClickListener( this );
            popupMenu.show();

            Menu menu = popupMenu.getMenu();
            for ( int i = 0; i < menu.size(); i++ ) {
                MenuItem mi = menu.getItem( i );
                styleMenuItem( mi );
            }
        }

        /**
         * Opened for non-archived express trips whose capacity is not 2.
         */
        public void showOwnerTripMenu( View view ) {
            PopupMenu popupMenu = new PopupMenu( context, view );
            MenuInflater inflater = popupMenu.getMenuInflater();

            inflater.inflate( R.menu.menu_popup_trip_owner, popupMenu.getMenu() );
            popupMenu.setOnMenuItemClickListener( this );
            popupMenu.show();

            Menu menu = popupMenu.getMenu();
            for ( int i = 0; i < menu.size(); i++ ) {
                MenuItem mi = menu.getItem( i );
                styleMenuItem( mi );
            }
        }

        /**
         * Opened for non-archived trips with capacity 2.
         */
        public void showFinishTripMenu( View view ) {
            PopupMenu popupMenu = new PopupMenu( context, view );
            MenuInflater inflater = popupMenu.getMenuInflater();

            inflater.inflate( R.menu.menu_popup_trip_finish, popupMenu.getMenu() );
            popupMenu.setOnMenuItemClickListener( this );
            popupMenu.show();

            Menu menu = popupMenu.getMenu();
            for ( int i = 0; i < menu.size(); i++ ) {
                MenuItem mi = menu.getItem( i );
                styleMenuItem( mi );
            }
        }

        /**
         * Opened for archived trips, whatever their capacity.
         */
        public void showSelectedTripMenu( View view ) {
            PopupMenu popupMenu = new PopupMenu( context, view );
            MenuInflater inflater = popupMenu.getMenuInflater();

            inflater.inflate( R.menu.menu_popup_trip_selected, popupMenu.getMenu() );
            popupMenu.setOnMenuItemClickListener( this );
            popupMenu.show();

            Menu menu = popupMenu.getMenu();
            for ( int i = 0; i < menu.size(); i++ ) {
                MenuItem mi = menu.getItem( i );
                styleMenuItem( mi );
            }
        }

        @Override
        public void onClick( View view ) {

            // This branch opens the default menu only while the bind-time handler on
            // moreInfoButton has not replaced this one. Every other view forwards its tap with the
            // row position.
            if ( view.getId() == R.id.imgMoreInfo ) {
                showTripMenu( view );
            } else {
                if ( tripClickListener != null )
                    tripClickListener.onItemClick( view, getAdapterPosition() );
            }
        }

        @Override
        public boolean onLongClick( View view ) {
            if ( longClickListener != null )
                longClickListener.onItemLongClick( view, getAdapterPosition() );
            // Returning true consumes the long press, so no normal click follows for the same
            // touch.
            return true;
        }

        @Override
        public boolean onMenuItemClick( MenuItem item ) {
            // The item and the current adapter position are passed on; false is returned whether
            // or not a listener is set.
            if ( menuItemClickListener != null )
                menuItemClickListener.onMenuItemSelected( item, getAdapterPosition() );
            return false;
        }

    }

    /**
     * Holders read these listener fields on each event, so they can be set or replaced after rows
     * are shown.
     */
    public void setOnTripClickListener( OnTripClickListener tripClickListener ) {
        this.tripClickListener = tripClickListener;
    }

    public void setOnTripLongClickListener( OnTripLongClickListener longClickListener ) {
        this.longClickListener = longClickListener;
    }

    /**
     * Wraps the whole title in a FontColorSpan using App.font and the gray color.
     * SPAN_INCLUSIVE_INCLUSIVE lets the span also cover text later inserted at either end.
     */
    private void styleMenuItem( MenuItem item ) {
        SpannableString spanString = new SpannableString( item.getTitle() );

        spanString.setSpan(
                new FontColorSpan( "", App.font,
                        context.getResources()
                               .getColor( R.color.graySPANISH_GRAY ) ),
                0,
                spanString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE );

        item.setTitle( spanString );
    }

    public void setOnTripMenuItemClickListener( OnTripMenuItemClickListener menuItemClickListener ) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public interface OnTripClickListener {
        void onItemClick( View view, int position );
    }

    public interface OnTripMenuItemClickListener {
        void onMenuItemSelected( MenuItem item, int position );
    }

    // Requests the trip's default image and shows it in the holder
    private void loadImage( final TripViewHolder holder, int id ) {
        String TAG = "onData: " + id;
        // The callbacks check the item at the holder's current position instead of a stored id. If
        // the holder has no position (RecyclerView.NO_POSITION) or now shows another trip, the
        // response is dropped. Example: a request for id 7 whose row now holds an item with index
        // 9 loads nothing.
        TripApiClient.ResponseCallback callback = new TripApiClient.ResponseCallback() {

            @Override
            public < T > void onSuccess( T result, String eTag ) {
                int current = holder.getAdapterPosition();
                if ( current == RecyclerView.NO_POSITION || items.get( current )
                                                                  .getIndex() != id )
                    return;
                String tag  = "";
                // The result's string form becomes the Picasso load source, with the logo as
                // placeholder.
                tag = result.toString();

                RequestCreator request = Picasso.get()
                             .load( tag );

                request.placeholder( R.drawable.logo_bayaar_big );
                // Success clears padding and color filter. Failure pads 100 px on each side, with
                // no density scaling.
                request.into( holder.tripImage, new Callback() {

                    @Override
                    public void onSuccess() {
                        holder.tripImage.setPadding( 0, 0, 0, 0 );
                        holder.tripImage.setColorFilter( null );
                    }

                    @Override
                    public void onError( Exception e ) {
                        float densityDpi = context.getResources()
                                                  .getDisplayMetrics().density;
                        holder.tripImage.setPadding( 100, 100, 100, 100 );
                    }
                } );
            }

            @Override
            public void onFail( String msg ) {
                int current = holder.getAdapterPosition();
                if ( current == RecyclerView.NO_POSITION || items.get( current )
                                                                  .getIndex() != id )
                    return;

                // A failed request loads the logo drawable under the same padding rules.
                RequestCreator request = Picasso.get()
                             .load( R.drawable.logo_bayaar_big );

                request.placeholder( R.drawable.logo_bayaar_big );
                request.into( holder.tripImage, new Callback() {

                    @Override
                    public void onSuccess() {
                        holder.tripImage.setPadding( 0, 0, 0, 0 );
                        holder.tripImage.setColorFilter( null );
                    }

                    @Override
                    public void onError( Exception e ) {
                        float densityDpi = context.getResources()
                                                  .getDisplayMetrics().density;
                        holder.tripImage.setPadding( 100, 100, 100, 100 );
                    }
                } );
            }
        };

        // Setup matches FavTripAdapter.loadImage: the App header, the trip id as a string, the
        // constant setAuthToken string and the callback, followed by getPayloads().
        HashMap<String, String> headers = new HashMap<>();
        headers.put( App.HEADER_KEY, App.getHeaderValue() );

        TripApiClient client = new TripApiClient( context );
        client.setHeaders( headers );

        client.setTargetId( String.valueOf( id ) );
        client.setListener( callback );
        client.setAuthToken( "getDefaultImage" );

        client.getPayloads();

    }

    public interface OnTripLongClickListener {
        void onItemLongClick( View view, int position );
    }



}
