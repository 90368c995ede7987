/*
 * Lists Contact items as news rows with a title and a remote image, and forwards row taps with the
 * type tag 2. onBindViewHolder takes the title from getPhone() and asks Picasso for the image.
 * Picasso's callback then changes the image's scale type depending on whether the load worked.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private List<Contact> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public NewsAdapter(Context context, List<Contact> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        String title = items.get(position).getPhone();
        holder.titleView.setText(title);

        // The image address is the base URL from ApiUrls joined to the item's getUrl() value with
        // no separator added, so any slash between the two must come from one of the strings.
        RequestCreator requestCreator = Picasso.get().load(ApiUrls.getBaseUrl() + items.get(position).getUrl());
        requestCreator.placeholder(R.drawable.ic_logo_road);
        // A loaded image is cropped to fill the view. On failure, CENTER_INSIDE shows the
        // remaining drawable whole. The scale type is not reset before a new load, so a reused row
        // keeps the last setting until this callback fires.
        requestCreator.into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onError(Exception ex) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_main_news, viewGroup, false);
        return new NewsViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, int type);
    }

    public void setOnItemClickListener(NewsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        ImageView imageView;

        NewsViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtNewsTitle);
            imageView = itemView.findViewById(R.id.imgNews);

            itemView.setOnClickListener(this);
        }
        /**
         * Passes the fixed tag 2. Taps are dropped while no listener is set.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition(), 2);
        }
    }
}
