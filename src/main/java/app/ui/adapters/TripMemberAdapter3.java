/*
 * Shows Itinerary.Assignment entries as rows with the assigned profile's name and a cancel button.
 * The constructor keeps the caller's list, so changes must be followed by a notify call. Taps on
 * the row or on the cancel button reach one optional listener with the tapped view and the adapter
 * position. The caller can compare the view against the cancel button to tell a removal from a
 * plain row tap.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import java.util.List;

import app.model.Itinerary;

public class TripMemberAdapter3 extends RecyclerView.Adapter<TripMemberAdapter3.TripMemberHolder> {


    private List<Itinerary.Assignment> members;

    private LayoutInflater inflater;
    private TripMemberItemClickListener listener;

    public TripMemberAdapter3(Context ctx, List<Itinerary.Assignment> members){
        inflater = LayoutInflater.from(ctx);
        this.members = members;

        String MEMBERS = "AdapterTripMember: "+this.members.size();

    }

    @Override
    public void onBindViewHolder(final TripMemberHolder holder, final int position) {

        // Each assignment must have a profile; a null profile throws a NullPointerException here.
        String name = members.get(position).getProfile().getName();

        holder.nameText.setText(name);


    }

    @Override
    public TripMemberAdapter3.TripMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_trip_member, parent, false);
        return new TripMemberAdapter3.TripMemberHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class TripMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView nameText;
        ImageButton cancelButton;

        TripMemberHolder(View itemView) {
            super(itemView);
            nameText = (TextView ) itemView.findViewById(R.id.txtUserName);
            cancelButton = (ImageButton) itemView.findViewById(R.id.btnTripMemberCancel);


            // Both views share onClick, so only the view passed to the listener tells them apart.
            itemView.setOnClickListener(this);
            cancelButton.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setListener(TripMemberAdapter3.TripMemberItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface TripMemberItemClickListener {
        void onItemClick(View view, int position);
    }


}
