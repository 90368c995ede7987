/*
 * Turns a mixed list of chat items into RecyclerView rows, picking one of five row layouts from
 * each item's runtime class. getItemViewType maps the class to a number, onCreateViewHolder
 * inflates the layout and holder for that number, and onBindViewHolder casts the item back to the
 * class that holder's bind expects, so all three must agree on the numbering. Each holder switches
 * between an outgoing and an incoming look by hiding one side's views and showing the other's.
 * Taps go to the shared OnChatClickListener with the holder's own type code, and map rows use the
 * static context once their map is ready.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Fare;
import app.model.Leg;
import app.model.Marker;
import app.model.Mode;
import app.model.Stop;
import app.model.VideoMessage;

import java.io.File;
import java.util.List;

import tcking.github.com.giraffeplayer2.VideoView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so each new adapter overwrites it and every LocationViewHolder's onMapReady uses the
     * context of the most recently constructed adapter.
     */
    private static Context context;
    /**
     * Copied into each holder when the holder is created, so holders made before
     * setOnChatClickListener is called keep the old value (null at first) and report no taps.
     */
    private OnChatClickListener chatClickListener;
    /**
     * Kept as the caller's list, not a copy; count, type and bind all read it live, so any change
     * to the list needs the matching RecyclerView notify call.
     */
    private List<Object> messages;

    public ChatMessageAdapter(Context context, List<Object> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Numbers follow getItemViewType: 0 is Leg, 2 VideoMessage, 3 Marker and 4 the rest; 1
        // (Stop) falls to the last branch and gets the image row.
        if (viewType == 0) {
            View view = App.inflater.inflate(R.layout.recyclerview_row_chat_message, parent, false);
            return new TextViewHolder(view, chatClickListener);
        } else if (viewType == 2) {
            View view = App.inflater.inflate(R.layout.recyclerview_row_chat_video, parent, false);
            return new VideoViewHolder(view, chatClickListener);

        } else if (viewType == 3) {
            View view = App.inflater.inflate(R.layout.recyclerview_row_chat_voice, parent, false);
            return new VoiceViewHolder(view, chatClickListener);

        } else if (viewType == 4) {
            View view = App.inflater.inflate(R.layout.recyclerview_row_chat_location, parent, false);
            return new LocationViewHolder(view, chatClickListener);
        } else {
            View view = App.inflater.inflate(R.layout.recyclerview_row_chat_image, parent, false);
            return new ImageViewHolder(view, chatClickListener);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching class wins. An item that is none of the four named classes gets 4 and
        // is cast to Fare in onBindViewHolder, so the list may hold only Leg, Stop, VideoMessage,
        // Marker and Fare objects, or binding throws ClassCastException.
        if (messages.get(position) instanceof Leg) {
            return 0;
        }

        else if (messages.get(position) instanceof Stop) {
            return 1;
        }

        else if (messages.get(position) instanceof VideoMessage) {
            return 2;
        }

        else if (messages.get(position) instanceof Marker) {
            return 3;
        } else
            return 4;
    }

    /**
     * Call this before the RecyclerView creates its first rows; see the note on chatClickListener.
     */
    public void setOnChatClickListener(OnChatClickListener chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each holder class matches only one branch below, and each branch casts the item to the
        // class getItemViewType matched for that holder's number; a Stop here, for example, came
        // in as type 1 and got an ImageViewHolder.
        Object o = messages.get(position);

        if (holder instanceof ChatMessageAdapter.TextViewHolder) {
            ((TextViewHolder) holder).bind((Leg) o);

        }

        if (holder instanceof ChatMessageAdapter.VideoViewHolder) {
            ((VideoViewHolder) holder).bind((VideoMessage) o);

        }

        if (holder instanceof ChatMessageAdapter.ImageViewHolder) {
            ((ImageViewHolder) holder).bind((Stop) o);
        }

        if (holder instanceof ChatMessageAdapter.VoiceViewHolder) {
            ((VoiceViewHolder) holder).bind((Marker) o);
        }

        if (holder instanceof ChatMessageAdapter.LocationViewHolder) {
            ((LocationViewHolder) holder).bind((Fare) o);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Row for a Leg text message; the layout holds both an outgoing and an incoming set of views
     * and bind shows one set.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnChatClickListener clickListener;
        TextView senderName;
        TextView receiverName;
        TextView senderMessage;
        TextView receiverMessage;
        TextView senderDate;
        TextView receiveDate;
        ImageView senderAvatar;
        ImageView receiverAvatar;
        ImageView statusIcon;

        public TextViewHolder(View view, OnChatClickListener chatClickListener) {
            super(view);
            clickListener = chatClickListener;
            senderMessage = view.findViewById(R.id.txtChatMessageSender);
            receiverMessage = view.findViewById(R.id.txtChatMessageReceiver);
            senderName = view.findViewById(R.id.txtChatSender);
            receiverName = view.findViewById(R.id.txtChatReceiver);

            senderAvatar = view.findViewById(R.id.imgChatUserSender);
            receiverAvatar = view.findViewById(R.id.imgChatUserReceiver);

            receiveDate = view.findViewById(R.id.txtReceiveDate);
            senderDate = view.findViewById(R.id.txtSenderDate);
            statusIcon = view.findViewById(R.id.imgChatStatus);

            // The whole row is the click target; onClick reports type 0.
            view.setOnClickListener(this);
        }

        public void bind(Leg data) {

            // Outgoing look when getSequence() equals the current user's id; every other value
            // gives the incoming look.
            if (data.getSequence() == App.getCurrentUserId()) {

                senderMessage.setText(data.getLabel());
                // Shows the second space-separated token of getVehicle(): "a b c" gives "b". A
                // value with no space throws ArrayIndexOutOfBoundsException.
                senderDate.setText(data.getVehicle().split(" ")[1]);

                // Every visibility is set in both branches because one holder is reused for
                // outgoing and incoming messages; skipping one would leave the other side's old
                // views showing.
                receiverMessage.setVisibility(View.GONE);
                receiverName.setVisibility(View.GONE);
                receiverAvatar.setVisibility(View.GONE);

                senderMessage.setVisibility(View.VISIBLE);
                senderName.setVisibility(View.GONE);
                senderAvatar.setVisibility(View.GONE);

                receiveDate.setVisibility(View.GONE);
                senderDate.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);

                // Priority shows ic_pending, Standard ic_done and Restricted ic_done_all; any
                // other mode leaves whatever icon the reused view last held.
                if (data.getMode() == Mode.Priority)
                    statusIcon.setImageResource(R.drawable.ic_pending);

                if (data.getMode() == Mode.Standard)
                    statusIcon.setImageResource(R.drawable.ic_done);

                if (data.getMode() == Mode.Restricted)
                    statusIcon.setImageResource(R.drawable.ic_done_all);
            } else {
                receiverMessage.setText(data.getLabel());
                // Incoming rows also show a name from getDestination() and load the avatar from
                // getDeparture(), with ic_user shown until Picasso finishes.
                receiverName.setText(data.getDestination());
                receiveDate.setText(data.getVehicle().split(" ")[1]);

                Picasso builder = Picasso.get();
                RequestCreator rectb = builder.load(data.getDeparture());
                rectb.placeholder(R.drawable.ic_user);
                rectb.into(receiverAvatar);

                senderMessage.setVisibility(View.GONE);
                senderName.setVisibility(View.GONE);
                senderAvatar.setVisibility(View.GONE);

                receiverMessage.setVisibility(View.VISIBLE);
                receiverName.setVisibility(View.VISIBLE);
                receiverAvatar.setVisibility(View.VISIBLE);

                receiveDate.setVisibility(View.VISIBLE);
                senderDate.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed
                // or updates are pending; the listener gets it as is.
                clickListener.onChatClick(v, getAdapterPosition(), 0);
            }

            itemView.setOnClickListener(this);
        }
    }

    /**
     * Row for a Stop shown as an image, with a circular progress overlay on the outgoing side
     * only.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnChatClickListener clickListener;
        TextView senderName;
        TextView receiverName;

        TextView progressText;
        ImageView senderAvatar;
        ImageView receiverAvatar;
        ImageView imageView;
        CircularProgressBar progressBar;

        public ImageViewHolder(View view, OnChatClickListener chatClickListener) {
            super(view);
            clickListener = chatClickListener;

            senderName = view.findViewById(R.id.txtChatSender);
            receiverName = view.findViewById(R.id.txtChatReceiver);
            senderAvatar = view.findViewById(R.id.imgChatUserSender);
            receiverAvatar = view.findViewById(R.id.imgChatUserReceiver);
            imageView = view.findViewById(R.id.imgChatImage);
            progressBar = view.findViewById(R.id.progressImage);
            progressText = view.findViewById(R.id.txtProcess);

            view.setOnClickListener(this);
        }

        public void bind(Stop data) {

            // Outgoing when getIndex() equals the current user's id.
            if (data.getIndex() == App.getCurrentUserId()) {

                senderName.setText(data.getLabel());

                receiverName.setVisibility(View.GONE);
                receiverAvatar.setVisibility(View.GONE);

                senderName.setVisibility(View.VISIBLE);
                senderAvatar.setVisibility(View.VISIBLE);

                // Outgoing images come from the local file path in getCity(), turned into a file
                // Uri for Picasso; incoming rows pass getCity() to Picasso as a plain string.
                Uri uri = Uri.fromFile(new File(data.getCity()));

                Picasso builder = Picasso.get();
                RequestCreator rectb = builder.load(uri);
                rectb.placeholder(R.drawable.ic_photo);
                rectb.into(imageView);

                // Progress shows for any value except exactly 100: 40 sets the bar to 40 and the
                // text to "40", while 100 hides both.
                if (data.getZone() != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setProgress(data.getZone());
                    progressText.setText(String.valueOf(data.getZone()));
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }

            } else {

                receiverName.setText(data.getLabel());

                senderName.setVisibility(View.GONE);
                senderAvatar.setVisibility(View.GONE);

                receiverName.setVisibility(View.VISIBLE);
                receiverAvatar.setVisibility(View.VISIBLE);

                Picasso builder = Picasso.get();
                RequestCreator rectb = builder.load(data.getCity());
                // Hidden so a holder reused from an outgoing row does not keep its progress
                // overlay.
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                rectb.placeholder(R.drawable.ic_photo);
                rectb.into(imageView);
            }
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onChatClick(v, getAdapterPosition(), 1);
            }

            itemView.setOnClickListener(this);
        }
    }

    /**
     * Row for a VideoMessage; the outgoing side sets the video path and can show progress, and the
     * incoming side shows only the message text.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnChatClickListener clickListener;
        TextView senderName;
        TextView receiverName;
        TextView progressText;
        VideoView video;
        ImageView senderAvatar;
        ImageView receiverAvatar;
        CircularProgressBar progressBar;

        public VideoViewHolder(View view, OnChatClickListener chatClickListener) {
            super(view);

            clickListener = chatClickListener;
            view.setOnClickListener(this);
            TextView title = (TextView) view.findViewById(com.karumi.dexter.R.id.title);
            senderName = view.findViewById(R.id.txtChatSender);
            receiverName = view.findViewById(R.id.txtChatReceiver);
            senderAvatar = view.findViewById(R.id.imgChatUserSender);
            receiverAvatar = view.findViewById(R.id.imgChatUserReceiver);
            video = view.findViewById(R.id.videoChat);

            progressBar = view.findViewById(R.id.progressImage);
            progressText = view.findViewById(R.id.txtProcess);
        }

        public void bind(VideoMessage data) {

            // Outgoing when getSender() equals App.userId by equals(), so a null sender throws
            // NullPointerException.
            if (data.getSender().equals(App.userId)) {

                senderName.setText(data.getMessage());

                receiverName.setVisibility(View.GONE);
                receiverAvatar.setVisibility(View.GONE);

                senderName.setVisibility(View.VISIBLE);
                senderAvatar.setVisibility(View.VISIBLE);

                video.setVideoPath(data.getPath());

                // Same rule as the image row: any value but 100 shows the bar and the number.
                if (data.getProgress() != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setProgress(data.getProgress());
                    progressText.setText(String.valueOf(data.getProgress()));
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
                String s = "bind: " + data.getProgress();

            } else {

                receiverName.setText(data.getMessage());
                // Hidden so a reused outgoing holder does not carry its overlay into an incoming
                // row.
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

                senderName.setVisibility(View.GONE);
                senderAvatar.setVisibility(View.GONE);

                receiverName.setVisibility(View.VISIBLE);
                receiverAvatar.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onChatClick(v, getAdapterPosition(), 2);
            }

            itemView.setOnClickListener(this);
        }
    }

    /**
     * Row for a Fare shown as a small map with one marker; bind stores the Fare and asks the
     * MapView for its map, and onMapReady draws from that stored Fare.
     */
    private static class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            OnMapReadyCallback {

        OnChatClickListener clickListener;

        MapView mapView;
        TextView senderName;
        TextView receiverName;
        TextView sharingStatus;

        ImageView senderAvatar;
        ImageView receiverAvatar;

        /**
         * Set by bind before getMapAsync, so onMapReady, which may run later, reads the Fare of
         * the latest bind.
         */
        Fare location;

        public LocationViewHolder(View view, OnChatClickListener chatClickListener) {
            super(view);
            clickListener = chatClickListener;
            view.setOnClickListener(this);

            mapView = view.findViewById(R.id.mapImageView);
            senderName = view.findViewById(R.id.txtChatSender);
            receiverName = view.findViewById(R.id.txtChatReceiver);
            senderAvatar = view.findViewById(R.id.imgChatUserSender);
            receiverAvatar = view.findViewById(R.id.imgChatUserReceiver);

            sharingStatus = view.findViewById(R.id.txtShareLocationStates);
        }

        public void bind(Fare data) {

            this.location = data;

            // A MapView hosted outside a fragment must be given onCreate and onResume before it
            // delivers a map; both run on every bind with no saved state.
            if (mapView != null) {
                mapView.onCreate((Bundle) null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }

            // Outgoing when getCount() equals App.userId; only incoming rows load an avatar, from
            // getCategory().
            if (data.getCount() == App.userId) {
                senderName.setText(data.getCurrency());
                senderName.setVisibility(View.VISIBLE);
                senderAvatar.setVisibility(View.VISIBLE);
                receiverName.setVisibility(View.GONE);
                receiverAvatar.setVisibility(View.GONE);
            } else {

                receiverName.setText(data.getCurrency());

                senderName.setVisibility(View.GONE);
                senderAvatar.setVisibility(View.GONE);

                receiverName.setVisibility(View.VISIBLE);
                receiverAvatar.setVisibility(View.VISIBLE);

                Picasso builder = Picasso.get();
                RequestCreator rectb = builder.load(data.getCategory());
                rectb.placeholder(R.drawable.ic_user);
                rectb.into(receiverAvatar);
            }

            // Set on every bind, so a reused row never keeps the previous Fare's state.
            if (data.isRefundable())
                sharingStatus.setVisibility(View.VISIBLE);
            else
                sharingStatus.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onChatClick(v, getAdapterPosition(), 4);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {


            // Uses the adapter's static context, while the marker icon below is built with
            // App.context.
            MapsInitializer.initialize(context);

            {


                if (location != null) {
                    // Removes the marker left by the previous Fare when the holder is reused, so
                    // the map shows one marker.
                    googleMap.clear();

                    // Panning and zooming are turned off so the map stays a fixed preview.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    googleMap.getUiSettings().setZoomGesturesEnabled(false);


                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));

                    // getBasePrice() serves as latitude and getTotalPrice() as longitude.
                    LatLng latLng = new LatLng(location.getBasePrice(), location.getTotalPrice());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(location.getCurrency());
                    markerOptions.icon(createMarkerIcon(App.context, R.drawable.ic_add_location));
                    googleMap.addMarker(markerOptions);

                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(latLng);
                    // Zoom 12 centred on the marker; moveCamera jumps there without animation.
                    builder.zoom(12);

                    CameraPosition cameraPosition = builder.build();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    googleMap.moveCamera(cameraUpdate);
                }
            }

        }

        /**
         * Turns a drawable resource into a marker icon by drawing it at its intrinsic size onto an
         * ARGB_8888 bitmap. A drawable with no intrinsic size (-1) makes createBitmap throw
         * IllegalArgumentException.
         */
        private BitmapDescriptor createMarkerIcon(Context context, int drawResource) {
            Drawable shape = ContextCompat.getDrawable(context, drawResource);
            // Bounds must be set before draw, because a drawable's default bounds are empty and it
            // would paint nothing.
            shape.setBounds(0, 0, shape.getIntrinsicWidth(), shape.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(shape.getIntrinsicWidth(), shape.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            shape.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }


    /**
     * Row for a Marker; it only reports taps, with type 3.
     */
    private static class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnChatClickListener clickListener;

        public VoiceViewHolder(View view, OnChatClickListener chatClickListener) {
            super(view);
            clickListener = chatClickListener;
            view.setOnClickListener(this);
        }

        public void bind(Marker data) {
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onChatClick(v, getAdapterPosition(), 3);
            }

            itemView.setOnClickListener(this);
        }
    }




    /**
     * type is the holder's code: 0 text, 1 image, 2 video, 3 voice, 4 location, the same numbers
     * as the view types.
     */
    public interface OnChatClickListener {
        void onChatClick(View view, int position, int type);
    }
}
