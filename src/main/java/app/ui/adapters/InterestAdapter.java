/*
 * Binds Interest items to rows that show a title, a remote image, a check mark and a progress bar.
 * onBindViewHolder sets the text and the visibility flags from the item and starts a Picasso load.
 * tintCheckedIcon picks the check mark colour from how dark the image in the view is. It runs
 * right after binding and again when the image load succeeds. Row taps reach the listener through
 * the holder's onClick with the adapter position.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Interest;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ImageUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.InterestViewHolder> {

    private List<Interest> items;
    /**
     * Kept only for the colour lookups in tintCheckedIcon.
     */
    private Context context;
    private LayoutInflater inflater;
    private InterestAdapter.OnItemClickListener listener;

    public InterestAdapter(Context context, List<Interest> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(InterestAdapter.InterestViewHolder holder, int position) {
        String title = items.get(position).getTitle();
        holder.titleView.setText(title);

        // The success callback tints again because only then does the image view hold the new
        // bitmap. Nothing changes on error.
        Picasso.get().load(items.get(position).getImageUrl()).into(holder.interestImage, new Callback() {
            @Override
            public void onSuccess() {
                tintCheckedIcon(holder);
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // The check mark and the progress bar are each set both ways, so a reused holder does not
        // keep the previous item's state.
        if (items.get(position).isChecked())
            holder.checkedIcon.setVisibility(View.VISIBLE);
        else
            holder.checkedIcon.setVisibility(View.GONE);

        if (items.get(position).isLoading())
            holder.progressBar.setVisibility(View.VISIBLE);
        else
            holder.progressBar.setVisibility(View.GONE);

        // This immediate tint uses whatever drawable the view holds now, which may be null or a
        // reused row's earlier image. The success callback tints again once the new image arrives.
        tintCheckedIcon(holder);
    }

    /**
     * With no drawable the check mark is tinted grayJET. A drawable that is present must be a
     * BitmapDrawable for the cast to work; ImageUtils.isDark then chooses white for a dark image
     * and grayJET otherwise.
     */
    private void tintCheckedIcon(InterestAdapter.InterestViewHolder holder) {
        boolean isDark = false;

        // Tint the check mark so it stays visible on the interest image
        if (holder.interestImage.getDrawable() != null)
            isDark = ImageUtils.isDark(((BitmapDrawable) holder.interestImage.getDrawable()).getBitmap(), 0.33f, 0.33f);
        if (isDark)
            holder.checkedIcon.setColorFilter(context.getResources().getColor(R.color.white));
        else
            holder.checkedIcon.setColorFilter(context.getResources().getColor(R.color.grayJET));
    }

    @Override
    public InterestAdapter.InterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_profile_interest, parent, false);
        return new InterestAdapter.InterestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(InterestAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
    public class InterestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        ProgressBar progressBar;
        ImageView checkedIcon, interestImage;


        InterestViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtInterestTitle);
            progressBar = itemView.findViewById(R.id.progressBar);
            checkedIcon = itemView.findViewById(R.id.imgChecked);
            interestImage = itemView.findViewById(R.id.imgInterest);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
