/*
 * Shows a list of Session items as friend-request rows. onCreateViewHolder inflates the row
 * layout, FriendRequestViewHolder caches its views, and onBindViewHolder fills the name, username
 * and avatar and decides which controls show. Taps on the row or on either button go through the
 * holder's onClick to the one listener set by setOnItemClickListener. That call carries the tapped
 * view and the adapter position, so the listener tells accept from reject by the view it receives.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Session;

import co.zaldefen.app.bayaar.R;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendRequestViewHolder> {

    /**
     * The list is held by reference, so getItemCount reads the caller's own list; changes to it
     * show after the caller notifies the adapter.
     */
    private List<Session> items;
    private LayoutInflater inflater;
    private FriendRequestAdapter.OnItemClickListener listener;

    public FriendRequestAdapter(Context context, List<Session> data) {
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public void onBindViewHolder(FriendRequestViewHolder holder, int position) {
        // The displayed name is the item's getToken() value, the username is its getUserAgent()
        // value, and the avatar URL is its getIpAddress() value.
        String name = items.get(position).getToken();
        String username = items.get(position).getUserAgent();
        String avatarImg = items.get(position).getIpAddress();


        holder.nameView.setText(name);
        holder.usernameView.setText(username);

        // Picasso shows ic_user while the avatar loads, then puts the result into the holder's
        // image view.
        RequestCreator requestCreator = Picasso.get().load(avatarImg);
        requestCreator.placeholder(R.drawable.ic_user);
        requestCreator.into(holder.avatarView);

        String test = "onBindViewHolder: "+items.get(position).isActive();
        // Both branches set all three views because holders are reused. An active item shows only
        // the pending label; an inactive one shows only the accept and reject buttons.
        if (items.get(position).isActive()) {
            holder.acceptButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.pendingView.setVisibility(View.VISIBLE);
        } else {
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.pendingView.setVisibility(View.GONE);
        }
    }

    @Override
    public FriendRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_friendship_request, parent, false);
        return new FriendRequestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(FriendRequestAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    public class FriendRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView, usernameView;
        CircularImageView avatarView;

        Button acceptButton, rejectButton;
        TextView pendingView;


        FriendRequestViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtFriendName);
            usernameView = itemView.findViewById(R.id.txtFriendUsername);
            avatarView = itemView.findViewById(R.id.imgFriend);
            ImageView moreView = itemView.findViewById(R.id.imgMoreInfo);
            acceptButton = itemView.findViewById(R.id.btnAcceptRequest);
            rejectButton = itemView.findViewById(R.id.btnRejectRequest);
            pendingView = itemView.findViewById(R.id.txtPending);
            itemView.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
        }

        /**
         * Taps are dropped while no listener is set. getAdapterPosition can return
         * RecyclerView.NO_POSITION (-1) while the row is being removed or laid out again.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
