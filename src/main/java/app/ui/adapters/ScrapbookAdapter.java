/*
 * Lists Itinerary items as scrapbook cards with a title and a picture fetched in two steps.
 * onBindViewHolder sets the title and calls loadImage, which asks the server through a
 * TripApiClient for the item's default image address. ScrapbookLoadCallback receives that address
 * and hands it to Picasso, and ScrapbookImageCallback sets the scale type once Picasso finishes.
 * Taps on the row, the card or the bookmark reach the listener with the type tag 4.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.packets.TripApiClient;
import app.model.Itinerary;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import java.util.HashMap;
import java.util.List;

public class ScrapbookAdapter extends RecyclerView.Adapter<ScrapbookAdapter.ScrapbookViewHolder> {

    private List<Itinerary> items;
    private LayoutInflater inflater;
    /**
     * Needed to build a TripApiClient for each load.
     */
    private Context context;
    private OnItemClickListener listener;

    public ScrapbookAdapter(Context context,List<Itinerary> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ScrapbookViewHolder holder, int position) {

        String title = items.get(position).getTitle();
        holder.titleView.setText(title);
        // The request key is the item's getIndex() value, not its list position.
        loadImage(holder,items.get(position).getIndex());

    }

    @Override
    public ScrapbookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_main_scrapbook, viewGroup, false);
        return new ScrapbookViewHolder(view);
    }
    /**
     * Each call builds a new client with the app's auth header and sets the key as the target id.
     * It then passes "getDefaultImage" through setAuthToken and starts the request with
     * getPayloads. The reply goes to a callback bound to this holder, not to a position.
     */
    private  void loadImage(ScrapbookViewHolder holder,int key){
        ScrapbookLoadCallback apiCallback = new ScrapbookLoadCallback(this, holder);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.authHeader, App.getAuthToken());
        TripApiClient tripApiClient = new TripApiClient(context);
        tripApiClient.setHeaders(headers);
        tripApiClient.setTargetId(String.valueOf(key));
        tripApiClient.setListener(apiCallback);
        tripApiClient.setAuthToken("getDefaultImage");
        tripApiClient.getPayloads();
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

    public class ScrapbookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        ImageView imageView;
        ImageView bookmarkView;
        CardView cardView;


        ScrapbookViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTitle);
            imageView = itemView.findViewById(R.id.imgTrip);
            ImageView likeView = itemView.findViewById(R.id.imgLike);
            TextView writerView = itemView.findViewById(R.id.txtWriter);
            bookmarkView = itemView.findViewById(R.id.imgBookMark);
            cardView = itemView.findViewById(R.id.cardMainScrapBook);

            // All three views share the holder's handler, so the listener tells a bookmark tap
            // from a card tap by the view it receives.
            itemView.setOnClickListener(this);
            cardView.setOnClickListener(this);
            bookmarkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition(),4);
        }
    }
}
