/*
 * Feeds a grid of local media files, given as file paths, into an AdapterView. getView reuses or
 * inflates a cell and shows either a downsampled bitmap for an image or a video frame with a
 * marker for .mp4 files. It then wires the image tap to the listener. The imageView and
 * videoIconView fields are overwritten on each getView call, so they hold only the cell bound most
 * recently.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.zaldefen.app.bayaar.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MediaGridAdapter extends BaseAdapter {

    private final ArrayList<String> filePaths;
    private Context context;
    ImageView imageView;
    TextView videoIconView;

    private MediaGridAdapter.OnItemClickListener listener;

    public MediaGridAdapter(Context context, ArrayList<String> filePaths)
    {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    /**
     * Returns the position itself, and getItemId returns 0 for every row.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_add_media, null);
        }
        // Every call binds the row, a recycled one too.
        {
            View gridView = convertView;
            imageView = gridView.findViewById(R.id.grid_item_image);
            videoIconView = gridView.findViewById(R.id.txtVideoIcon);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes one pixel in eight per side. A 4000x3000 photo therefore
            // becomes 500x375, about 64 times less memory per cell.
            options.inSampleSize = 8;

            // The type is chosen by the text after the last dot, compared case-sensitively.
            // "/x/a.clip.mp4" is treated as a video; "/x/a.MP4" or a path with no dot is treated
            // as an image.
            String[] extension = filePaths.get(position).split(Pattern.quote("."));
            if (!extension[extension.length - 1].equals("mp4")){
            Bitmap bitmap = BitmapFactory.decodeFile(filePaths.get(position), options);
            imageView.setImageBitmap(bitmap);

                videoIconView.setVisibility(View.GONE);}
            else {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever( );
                retriever.setDataSource( filePaths.get(position));
                // The time is in microseconds, so 1000 asks for the frame closest to one
                // millisecond in.
                Bitmap frame = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
                // A failure in release is swallowed, so the frame is still shown.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
                imageView.setImageBitmap(frame);

                videoIconView.setVisibility(View.VISIBLE);
            }

            // The lambda captures this call's position. A listener must be set before any image is
            // tapped.
            imageView.setOnClickListener((view) -> listener.onItemClick(view, position));



        }

        return convertView;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(MediaGridAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
