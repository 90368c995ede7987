/*
 * Shows documents as rows with a title, a thumbnail loaded through Picasso, a verified badge or a
 * delete icon, and a progress spinner. Each bind sets all of a row's visibility from the
 * document's verified and loading flags, so recycled rows never keep another document's state.
 * Clicks on the row and on the delete icon both reach the single item click listener along with
 * the adapter position.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Document;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentHolder> {

    public class DocumentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView imageView, deleteView;
        TextView verifiedView;
        ProgressBar progressBar;

        DocumentHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txtInterestTitle);
            imageView = (ImageView) itemView.findViewById(R.id.imgDocument);
            verifiedView = (TextView) itemView.findViewById(R.id.txtVarified);
            deleteView = (ImageView) itemView.findViewById(R.id.imgDelete);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            itemView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns -1 (NO_POSITION) when the row has no bound position,
                // and that value is forwarded unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private List<Document> documents;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public DocumentAdapter(Context context, List<Document> documents) {
        this.inflater = LayoutInflater.from(context);
        this.documents = documents;
    }

    @Override
    public void onBindViewHolder(final DocumentHolder holder, int position) {
        String title = documents.get(position).getTitle();
        String url = documents.get(position).getImageUrl();

        holder.titleView.setText(title);
        RequestCreator creator = Picasso.get()
                .load(url);
        // The file icon shows while the image loads, and the callback then picks the scale type. A
        // loaded image is cropped to fill the view, while on failure center-inside shows the
        // view's current drawable whole, without cropping.
        creator.placeholder(R.drawable.ic_file);
        creator.into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onError(Exception e) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });

        // Verified documents show the badge and hide the delete icon, and unverified ones do the
        // reverse. Both branches set both views because a reused holder may arrive in either
        // state.
        if (documents.get(position).isVerified()) {
            holder.verifiedView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.verifiedView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // The spinner follows only the document's loading flag and does not depend on the image
        // request above.
        if (documents.get(position).isLoading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_document, parent, false);
        return new DocumentHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
