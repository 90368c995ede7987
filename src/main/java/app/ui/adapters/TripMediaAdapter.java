/*
 * Shows a journey's segments as image tiles. Photos load through Picasso from a local file or from
 * the address as given, audio shows a tinted voice icon, and video shows a frame read from the
 * file or stream. Video frames are read off the main thread and then placed on the tile. Taps on
 * the tile or its cancel button go to one optional listener with the tapped view and the position;
 * TripContentAdapter uses this to remove segments or open media.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityCreateScrapBook;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Segment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TripMediaAdapter extends RecyclerView.Adapter<TripMediaAdapter.MediaHolder> {

    private List<Segment> mediaList;
    private Context context;

    private LayoutInflater inflater;
    private TripMediaItemClickListener listener;

    public TripMediaAdapter(Context ctx, List<Segment> mediaList, ActivityCreateScrapBook activity){
        inflater = LayoutInflater.from(ctx);
        this.mediaList = mediaList;
        this.context = ctx;
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, final int position) {

        // The same string serves as a file path or as an address, depending on the branch below.
        String url = mediaList.get(position).getUrl();

        // type 4 is a photo
        if (mediaList.get(position).getType() == 4) {

            // A path that names an existing file loads from disk as a file URI. Anything else,
            // such as a web address, is passed to Picasso unchanged.
            File mediaFile = new File(url);
            if (mediaFile.exists()) {

                Uri mediaURI = Uri.fromFile(mediaFile);
                RequestCreator creator = Picasso.get().load(mediaURI);
                creator.placeholder(R.drawable.ic_logo_road);
                creator.into(holder.mediaImage);
            } else {

                RequestCreator creator = Picasso.get().load(url);
                creator.placeholder(R.drawable.ic_logo_road);
                creator.into(holder.mediaImage);
            }

            holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This clears the tint an audio row may have left on a recycled tile.
            holder.mediaImage.setColorFilter(null);
        }

        // type 2 is audio
        if (mediaList.get(position).getType() == 2) {

            int id = R.drawable.ic_keyboard_voice_black_24dp;
            RequestCreator creator = Picasso.get().load(id);
            creator.placeholder(R.drawable.ic_keyboard_voice_black_24dp);
            creator.into(holder.mediaImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The tint is cleared again in the photo and video branches, so a recycled tile does
            // not carry it into another type. The scale type is set at once and again in onSuccess
            // once the icon loads.
            holder.mediaImage.setColorFilter(context.getResources().getColor(R.color.yellowTANGERINE));
            holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // type 5 is video
        if (mediaList.get(position).getType() == 5) {

            // Reading a frame can be slow, so it runs on a plain thread, and the bitmap is handed
            // back to the view's thread through post.
            new Thread(() -> {

                // Anything that does not start with "http" is treated as a local path; the test
                // also matches "https".
                if (!url.startsWith("http")) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    // A missing or unreadable file makes setDataSource throw; the row then keeps
                    // its image.
                    try {
                        mediaMetadataRetriever.setDataSource(url);

                        // The time is in microseconds, so 1000 is one millisecond into the video.
                        // OPTION_CLOSEST takes the frame nearest that time, not only a key frame.
                        Bitmap bmFrame = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
                        // getFrameAtTime can return null; setImageBitmap(null) then clears the
                        // image.
                        holder.mediaImage.post(() -> holder.mediaImage.setImageBitmap(bmFrame)); // displays movie thumbnail
                    } catch (RuntimeException e) {
                    } finally {
                        releaseRetriever(mediaMetadataRetriever);
                    }

                } else {
                    // Web addresses go through ThumbnailLoader, which reads the frame in the
                    // background and sets it afterwards.
                    new TripMediaAdapter.ThumbnailLoader(holder, url).execute();
                }
            }).start();

            holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mediaImage.setColorFilter(null);
        }


    }

    @Override
    public TripMediaAdapter.MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_media_trip, parent, false);
        return new TripMediaAdapter.MediaHolder(view);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Any exception from release is swallowed, so cleanup in the finally blocks cannot replace the
     * outcome of the frame read.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        ImageView mediaImage;
        ImageButton cancelButton;

        MediaHolder(View itemView) {
            super(itemView);
            TextView nameText = (TextView ) itemView.findViewById(R.id.txtInterestTitle);
            mediaImage = (ImageView) itemView.findViewById(R.id.imgContent);
            cancelButton = (ImageButton) itemView.findViewById(R.id.btnTripContentMediaCancel);

            itemView.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setListener(TripMediaAdapter.TripMediaItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface TripMediaItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Reads one frame from a web address in doInBackground and sets it on the holder's image in
     * onPostExecute. The returned string is not used.
     */
    private final class ThumbnailLoader extends AsyncTask<Void, Void, String> {

        MediaHolder holder;
        String path;
        Bitmap bitmap;

        public ThumbnailLoader(MediaHolder holder, String path) {
            this.holder = holder;
            this.path = path;
        }

        @Override
        protected String doInBackground(Void... params) {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // This overload accepts network URIs along with request headers. The map is empty, so
            // no extra headers are sent.
            // A URL that cannot be opened makes it throw, which leaves the bitmap null.
            try {
                mediaMetadataRetriever.setDataSource(path, new HashMap<>());
                // Without an option, getFrameAtTime uses OPTION_CLOSEST_SYNC, the key frame
                // nearest one millisecond.
                bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
            } catch (RuntimeException e) {
            } finally {
                releaseRetriever(mediaMetadataRetriever);
            }

            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {

            // If no frame was read, bitmap is null and the image is cleared.
            holder.mediaImage.setImageBitmap(bitmap);
        }
    }

}
