/*
 * Shows journeys as scrapbook rows whose look depends on the length code of the first segment: a
 * loaded image with one of two placeholders, a video frame read in the background, or plain
 * summary text. onBindViewHolder first restores default visibility and clears the image tag, then
 * picks a case. ThumbnailLoadTask compares that tag with itself before setting its frame, so a
 * rebound row ignores frames from older tasks. Row and play-button taps both go to one listener,
 * which receives the tapped view.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Journey;
import app.model.Segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScrapbookAdapter2 extends RecyclerView.Adapter<ScrapbookAdapter2.ScrapbookViewHolder> {

    private List<Journey> scrapbookItems;
    private LayoutInflater inflater;
    private ScrapbookAdapter2.OnScrapbookClickListener clickListener;
    /**
     * Used only for the audio placeholder drawable in case 2.
     */
    private Context context;

    public ScrapbookAdapter2(Context context, List<Journey> scrapbookItems) {

        inflater = LayoutInflater.from(context);
        this.scrapbookItems = scrapbookItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ScrapbookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_scrapbook, parent, false);
        ScrapbookViewHolder holder = new ScrapbookViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ScrapbookViewHolder holder, int position) {
        String title = scrapbookItems.get(position).getTitle();
        // Copied into a new list, so getSegments() must not return null, since addAll(null) throws
        // NullPointerException.
        ArrayList<Segment> segments = new ArrayList<>();
        segments.addAll(scrapbookItems.get(position).getSegments());
        String date = scrapbookItems.get(position).getCode();

        holder.dateText.setText(date);

        // The play button shows only when the first segment's length is 5 or 2; no segment, or any
        // other length, hides it.
        if (segments.size() == 0)
        {
            holder.playButton.setVisibility(View.GONE);
        }
        else {
            if (segments.get(0).getLength() == 5)
                holder.playButton.setVisibility(View.VISIBLE);
            else if (segments.get(0).getLength() == 2 )
                holder.playButton.setVisibility(View.VISIBLE);
            else
                holder.playButton.setVisibility(View.GONE);
        }

        // Defaults restored on every bind because holders are reused: card hidden, summary text
        // shown, and a null tag so any ThumbnailLoadTask still running for this holder's previous
        // item drops its frame.
        holder.cardView.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentImage.setTag(null);
        String content = scrapbookItems.get(position).getSummary();
        holder.contentText.setText(content);

        if (segments.size()>0) {
            // Only the first segment decides the content; later segments play no part.
            switch (segments.get(0).getLength()) {
                case 2:
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    Picasso builder = Picasso.get();
                    // getKind() is the image location given to Picasso, with the audio drawable
                    // shown until it loads.
                    RequestCreator rectb = builder.load(segments.get(0).getKind());
                    rectb.placeholder(context.getResources().getDrawable(R.drawable.ic_audio));
                    rectb.into(holder.contentImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 4:
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    Picasso builder1 = Picasso.get();
                    // Same as case 2, but with ic_logo_road as the placeholder.
                    RequestCreator rectb1 = builder1.load(segments.get(0).getKind());
                    rectb1.placeholder(R.drawable.ic_logo_road);
                    rectb1.into(holder.contentImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 5:
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    // The task goes into the tag before it starts so onPostExecute can tell it is
                    // still current. No placeholder is set, so the view keeps its last image until
                    // the frame arrives.
                    ThumbnailLoadTask task = new ThumbnailLoadTask(holder, segments.get(0).getKind());
                    holder.contentImage.setTag(task);
                    task.execute();

                    holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    // Any other length hides the card but leaves contentText showing the summary.
                    holder.cardView.setVisibility(View.GONE);
                    break;
            }
        }

        // A title equal to the string "null" shows as an empty title. A real null title throws
        // NullPointerException here.
        if (!title.equals("null")){
            holder.titleText.setText(title);
        } else {
            holder.titleText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return scrapbookItems.size();
    }

    public void setOnScrapbookClickListener(ScrapbookAdapter2.OnScrapbookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ScrapbookViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView titleText;
        TextView dateText;
        TextView contentText;
        ImageView contentImage;
        ImageButton playButton;
        CardView cardView;


        ScrapbookViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtScrabPookContentTitle);
            contentText = (TextView) itemView.findViewById(R.id.txtScrabPookContentText);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            contentImage = (ImageView) itemView.findViewById(R.id.imgContent);
            playButton = (ImageButton) itemView.findViewById(R.id.imgPlay);

            cardView = (CardView) itemView.findViewById(R.id.cardImg);
            itemView.setOnClickListener(this);
            // The row and the play button share this onClick, so the listener tells them apart by
            // the view it receives.
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                clickListener.onScrapbookClick(v, getAdapterPosition());
            }

            String s = "onClick: "+ getAdapterPosition();
        }
    }

    public interface OnScrapbookClickListener {
        void onScrapbookClick(View view, int position);
    }

    /**
     * Reads one frame of a video in the background and sets it on the holder it was given when the
     * task was created, if that holder has not been rebound since.
     */
    private final class ThumbnailLoadTask extends AsyncTask<Void, Void, String> {

        String videoPath;
        Bitmap thumbnail;

        ScrapbookViewHolder holder;

        public ThumbnailLoadTask(ScrapbookViewHolder holder0, String videoPath){

            holder = holder0;
            this.videoPath = videoPath;

        }
        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread; the frame reaches the view only in onPostExecute on the
            // main thread.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Uses the overload that takes request headers, here an empty map. A path that cannot
                // be opened makes this throw, which leaves the thumbnail null.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
                // getFrameAtTime takes microseconds, so 1000 asks for a frame about one
                // millisecond in.
                thumbnail = retriever.getFrameAtTime(1000);
            } catch (RuntimeException e) {
                thumbnail = null;
            } finally {
                try {
                    // Release runs whether or not reading worked, and any exception it throws is
                    // ignored.
                    retriever.release();
                } catch (Exception e) {
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Sets bitmap to ImageView
            if (holder.contentImage.getTag() == this) {
                // The tag still holds this task only if the holder was not rebound since; after a
                // failed read the thumbnail is null and this clears the image.
                holder.contentImage.setImageBitmap(thumbnail);
            }
        }
    }
}
