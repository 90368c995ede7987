/*
 * Lists groups as expandable rows, each with a photo, a name and a nested list of scores. Every
 * bind builds a fresh ScoreAdapter over the group's scores and animates the nested list open or
 * closed according to the group's expanded flag, so a row's expanded look comes from that flag on
 * each rebind. Clicks on the row and on its grate panel are forwarded with the position to one
 * listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Group;

import java.util.List;

public class UserScoreAdapter2 extends RecyclerView.Adapter<UserScoreAdapter2.UserScoreHolder> {

    public class UserScoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView photoView;
        RecyclerView scoreRecycler;
        ScoreAdapter scoreAdapter;
        ViewGroup gratePanel;

        UserScoreHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtUserName);
            photoView = (ImageView) itemView.findViewById(R.id.imgProfile);
            scoreRecycler = (RecyclerView) itemView.findViewById(R.id.rcvScoreItems);
            gratePanel = (ViewGroup) itemView.findViewById(R.id.linearGrate);

            // The layout manager is set once per holder, and only the adapter is replaced on each
            // bind.
            scoreRecycler.setLayoutManager(new LinearLayoutManager(context));

            gratePanel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private List<app.model.Group> users;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private android.content.Context context;

    public UserScoreAdapter2(Context context, List<app.model.Group> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final UserScoreHolder holder, int position) {

        // The photo address is the API base URL with the group's image path appended unchanged,
        // and the user icon serves as the placeholder.
        RequestCreator creator = Picasso.get()
                .load(ApiUrls.getBaseUrl() + users.get(position).getImagePath());
        creator.placeholder(R.drawable.ic_user);
        creator.into(holder.photoView);

        String name = users.get(position).getName();
        holder.nameView.setText(name);

        // A new ScoreAdapter is created on every bind, so a reused holder never shows another
        // group's scores.
        holder.scoreAdapter = new ScoreAdapter(context, users.get(position).getScores());
        holder.scoreRecycler.setAdapter(holder.scoreAdapter);

        if (users.get(position).isExpanded()) {
            holder.scoreRecycler.setVisibility(View.VISIBLE);
            // Setting the pivot to the top makes the list grow downward from its upper edge.
            // Expanding scales the height from its current scale to full over 250 ms after a 10 ms
            // delay. Collapsing shrinks it to zero over 100 ms and leaves visibility as it was.
            holder.scoreRecycler.setPivotY(0);
            holder.scoreRecycler.animate()
                    .scaleY(1)
                    .setDuration(250)
                    .setStartDelay(10)
                    .start();
        } else {
            holder.scoreRecycler.setPivotY(0);
            holder.scoreRecycler.animate()
                    .scaleY(0)
                    .setDuration(100)
                    .start();
        }
    }

    @Override
    public UserScoreHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_score_main, parent, false);
        return new UserScoreHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
