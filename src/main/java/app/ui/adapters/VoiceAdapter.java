/*
 * Shows one row per Segment in the list, labelled by position only, and forwards row taps with the
 * adapter position to a listener. No Segment data is read.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Segment;

import co.zaldefen.app.bayaar.R;

import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {

    /**
     * Only the size of this list is used: it sets how many rows appear.
     */
    private List<Segment> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public VoiceAdapter(Context context, List<Segment> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, int position) {
        // Labels count from 1 with no space, so position 0 shows "Voice1" and position 4 shows
        // "Voice5".
        String title = "Voice" + (position + 1);
        holder.voiceView.setText(title);
    }


    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_voice, viewGroup, false);
        return new VoiceViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(VoiceAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView voiceView;

        VoiceViewHolder(View itemView) {
            super(itemView);
            voiceView = itemView.findViewById(R.id.txtVoice);
            itemView.setOnClickListener(this);
        }
        /**
         * Taps are ignored while no listener is set. The position can be RecyclerView.NO_POSITION
         * (-1) during layout changes.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
