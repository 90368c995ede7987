/*
 * Picasso callback for a scrapbook card image. It reaches the card's image view through the
 * ScrapbookLoadCallback that created it, crops the image to fill on success, and fits it inside
 * the view on failure.
 */
package app.ui.adapters;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

 class ScrapbookImageCallback implements Callback {
    final ScrapbookLoadCallback loadCallback;

    ScrapbookImageCallback(ScrapbookLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onSuccess() {
        loadCallback.holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onError(Exception ex) {
        loadCallback.holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
