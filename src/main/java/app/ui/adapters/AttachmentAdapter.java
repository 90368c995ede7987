/*
 * Shows a list of attachment paths as rows, each with a file name and a thumbnail that Picasso
 * loads. The name is the text after the last "/" in the path. Paths that start with "http" load as
 * URLs and all others load as local files. The caller's list is kept by reference and read at bind
 * and count time. Row clicks go to an optional listener along with the row's adapter position.
 */
package app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {

    private List<String> paths;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public AttachmentAdapter(Context c, List<String> p_lstPaths) {
        inflater = LayoutInflater.from(c);
        paths = p_lstPaths;

    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {

        // Null strings, and strings of five characters or fewer, bind nothing. A recycled holder
        // is cleared first so it never keeps the name and image it showed before.
        holder.fileNameText.setText("");
        // Stops any Picasso load still pending for this view from an earlier bind, so a slow image
        // meant for another row cannot land in this one.
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.imageView.setImageResource(R.drawable.ic_logo_road);
        if (paths.get(position) == null) {
            return;
        }

        // For example, "a.png" has length 5 and is skipped, while "ab.png" has length 6 and is
        // bound.
        if (paths.get(position).isEmpty() || paths.get(position).length() <= 5) {
            return;
        }


        String imagePath = paths.get(position);
        // split drops trailing empty strings, so "/sdcard/docs/a.jpg" gives "a.jpg" and
        // "files/docs/" gives "docs"; a path with no slash is used whole.
        String[] arr = imagePath.split("/");

        String fileName = arr[arr.length - 1];

        holder.fileNameText.setText(fileName);

        imagePath = paths.get(position);

        // local paths are loaded as files, everything else as a URL
        if (!imagePath.startsWith("http")) {
            Uri uri = Uri.fromFile(new File(imagePath));

            RequestCreator request = Picasso.get().load(uri);

            // The file icon replaces the logo set above while the load runs.
            request.placeholder(R.drawable.ic_file);

            request.into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // A loaded image fills the view and is cropped to fit.
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError(Exception e) {
                    // On failure, CENTER_INSIDE centres whatever drawable remains and scales it
                    // down only if it is larger than the view.
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        } else {
            RequestCreator request = Picasso.get().load(imagePath);
            request.placeholder(R.drawable.ic_file);

            request.into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError(Exception e) {
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        }

    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_attachment, viewGroup, false);
        return new AttachmentHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public class AttachmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileNameText;
        ImageView imageView;

        AttachmentHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imgAttachment);
            this.fileNameText = view.findViewById(R.id.txtAttachMentText);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition() can return RecyclerView.NO_POSITION while the row is being
                // removed.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
