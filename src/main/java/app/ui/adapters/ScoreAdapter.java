/*
 * Lists Waypoint items as a label with a rating bar, and writes any rating set on the bar back
 * into that waypoint's weight, so the list itself holds the edited scores. Row taps go to an
 * optional listener set through setClickListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import java.util.List;

import app.model.Waypoint;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreHolder> {

    private List<Waypoint> scores;

    private LayoutInflater inflater;
    private ScoreItemClickListener listener;

    public ScoreAdapter(Context ctx, List<Waypoint> scores){
        inflater = LayoutInflater.from(ctx);
        this.scores = scores;
    }

    public void setClickListener(ScoreItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ScoreHolder holder, final int i) {

        holder.scoreText.setText(scores.get(i).getLabel());
        // The old change listener is removed first. Otherwise setRating on a recycled holder would
        // fire the previous row's listener and write this row's stored weight into that other
        // waypoint.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating((float) scores.get(i).getWeight());


        // The lambda keeps the position it was bound at. setWeight receives the bar's float rating
        // as given, such as 3.5 for three and a half stars.
        holder.ratingBar.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            scores.get(i).setWeight(v);
        });

    }

    @Override
    public ScoreAdapter.ScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_score_item, parent, false);
        return new ScoreAdapter.ScoreHolder(view);
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    public class ScoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        RatingBar ratingBar;
        TextView scoreText;

        ScoreHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar ) itemView.findViewById(R.id.ratingBar);
            scoreText = (TextView ) itemView.findViewById(R.id.txtScoreTrip);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public interface ScoreItemClickListener {
        void onItemClick(View view, int position);
    }

}
