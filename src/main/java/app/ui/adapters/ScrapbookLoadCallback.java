/*
 * Receives the server reply for one scrapbook card and loads the returned image address into that
 * card's image view with Picasso, showing logo_bayaar_big while it loads.
 */
package app.ui.adapters;

import app.chat.packets.TripApiClient;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

 class ScrapbookLoadCallback implements TripApiClient.ResponseCallback {
    final ScrapbookAdapter.ScrapbookViewHolder holder;

    ScrapbookLoadCallback(ScrapbookAdapter ScrapbookAdapter, ScrapbookAdapter.ScrapbookViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public <T> void onSuccess(T payload, String forOperation) {

        // The payload's toString() is used as the URL, whatever its type T.
        String defaultImage = payload.toString();
        RequestCreator requestCreator = Picasso.get().load(defaultImage);
        requestCreator.placeholder(R.drawable.logo_bayaar_big);
        requestCreator.into(holder.imageView, new ScrapbookImageCallback(this));
    }

    /**
     * A failed request leaves the card's image as it was.
     */
    @Override
    public void onFailure(String forOperation) {

    }
}
