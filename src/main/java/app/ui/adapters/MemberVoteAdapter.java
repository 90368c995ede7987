/*
 * Shows one row per string in the list, with the string as the person's name, and forwards row
 * taps to a listener with the adapter position. onCreateViewHolder inflates the member vote row,
 * MemberVoteViewHolder looks up its views, and onBindViewHolder sets only the name text.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.views.GetGradeView;

import java.util.List;

public class MemberVoteAdapter extends RecyclerView.Adapter<MemberVoteAdapter.MemberVoteViewHolder> {

    /**
     * Each entry is shown exactly as given. getItemCount returns the list's size, so an empty list
     * shows no rows.
     */
    private List<String> items;
    private LayoutInflater inflater;
    private MemberVoteAdapter.OnItemClickListener listener;

    public MemberVoteAdapter(Context context, List<String> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(MemberVoteViewHolder holder, int position) {
        // The string at this position becomes the row's name text; nothing else in the row is set
        // here.
        String name = items.get(position);
        holder.nameView.setText(name);


    }

    @Override
    public MemberVoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_membervote_person, parent, false);
        return new MemberVoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(MemberVoteAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    public class MemberVoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;


        MemberVoteViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtVotePersonName);


            GetGradeView VoteOne = itemView.findViewById(R.id.VoteOne);
            GetGradeView VoteTwo = itemView.findViewById(R.id.VoteTwo);
            GetGradeView VoteThree = itemView.findViewById(R.id.VoteThree);
            GetGradeView VoteFour = itemView.findViewById(R.id.VoteFour);
            GetGradeView VoteFive = itemView.findViewById(R.id.VoteFive);


            itemView.setOnClickListener(this);


        }

        /**
         * Taps do nothing before a listener is set. The position passed may be
         * RecyclerView.NO_POSITION (-1) while the row is being removed.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
