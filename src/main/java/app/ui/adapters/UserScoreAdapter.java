/*
 * Lists labelled scores, one row each with the label, the weight passed through NumberUtils.round
 * with 2, and a progress bar scaled from the weight. Taps reach the adapter's listener with the
 * tapped position. The holder reads that listener at tap time, so it can be set at any point.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.NumberUtils;

import app.model.Waypoint;

import java.util.List;

public class UserScoreAdapter extends RecyclerView.Adapter<UserScoreAdapter.ScoreViewHolder> {

    private List<Waypoint> scores;
    private LayoutInflater inflater;
    private UserScoreAdapter.OnScoreClickListener clickListener;

    public UserScoreAdapter(Context context, List<Waypoint> scores) {

        inflater = LayoutInflater.from(context);
        this.scores = scores;
    }

    @NonNull
    @Override
    public ScoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_user_score, parent, false);
        ScoreViewHolder holder = new ScoreViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ScoreViewHolder holder, int position) {
        holder.titleText.setText(scores.get(position).getLabel());
        holder.scoreText.setText(String.valueOf(NumberUtils.round(scores.get(position).getWeight(), 2)));
        // scores run from 0 to 5, shown as a percentage
        int progress = (int) (scores.get(position).getWeight() * 100 / 5);
        holder.progressBar.setProgress(progress);

    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    /**
     * Can be set at any time, since ScoreViewHolder reads clickListener when tapped.
     */
    public void setClickListener(UserScoreAdapter.OnScoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ScoreViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        TextView scoreText;
        TextView titleText;
        ProgressBar progressBar;


        ScoreViewHolder(View itemView) {
            super(itemView);
            scoreText = (TextView) itemView.findViewById(R.id.txtScore);
            titleText = (TextView) itemView.findViewById(R.id.txtScoreTitle);
            progressBar = itemView.findViewById(R.id.progressScore);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(clickListener != null){
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                clickListener.onScoreClick(v, getAdapterPosition() );
            }
        }
    }

    public interface OnScoreClickListener {
        void onScoreClick(View view, int position);
    }


}
