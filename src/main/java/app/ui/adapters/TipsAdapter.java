/*
 * Lists Contact items as tip rows with a title and a remote image, and forwards row taps with the
 * type tag 3. onBindViewHolder takes the title from getPhone() and builds the image address from
 * the ApiUrls base URL plus getUrl(). The Picasso callback then sets how the image is scaled.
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

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsViewHolder> {

    private List<Contact> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public TipsAdapter(Context context, List<Contact> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(TipsViewHolder holder, int position) {
        String title = items.get(position).getPhone();
        holder.titleView.setText(title);

        // The two strings are joined with no separator added, so any slash between them must come
        // from one of them. The view shows ic_logo_road while the image loads.
        RequestCreator requestCreator = Picasso.get().load(ApiUrls.getBaseUrl() + items.get(position).getUrl());
        requestCreator.placeholder(R.drawable.ic_logo_road);
        // Success crops the loaded image to fill the view; failure switches to CENTER_INSIDE so
        // the remaining drawable shows whole. A reused holder keeps the previous row's scale type
        // until this callback runs.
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
    public TipsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_main_tips, viewGroup, false);
        return new TipsViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, int type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class TipsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        ImageView imageView;

        TipsViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTipsTitle);
            imageView = itemView.findViewById(R.id.imgTips);

            itemView.setOnClickListener(this);
        }

        /**
         * Passes the fixed tag 3. Taps are ignored while no listener is set.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition(), 3);
        }
    }
}
