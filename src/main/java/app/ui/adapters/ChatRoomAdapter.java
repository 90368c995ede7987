/*
 * Lists chat rooms from Passenger records, one row each with the first name as the title, an
 * unread badge and a room image loaded by Picasso. Taps go through the nested holder to the
 * adapter's listener. The holder reads that listener at tap time, so it can be set at any point.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Passenger;

import java.util.List;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {

    private List<Passenger> chatRooms;
    private LayoutInflater inflater;
    private ChatRoomAdapter.OnChatRoomClickListener clickListener;

    public ChatRoomAdapter(Context context, List<Passenger> chatRooms) {

        inflater = LayoutInflater.from(context);
        this.chatRooms = chatRooms;
    }

    @NonNull
    @Override
    public ChatRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row_chat_room, parent, false);
        ChatRoomViewHolder holder = new ChatRoomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRoomViewHolder holder, int position) {
        holder.titleText.setText(chatRooms.get(position).getFirstName());
        // getAge() serves as the unread count: 3 shows a badge reading "3", while 0 or a negative
        // value hides it, so a reused row drops its old count.
        if (chatRooms.get(position).getAge() >0){
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(String.valueOf(chatRooms.get(position).getAge()));
        }else{
            holder.unreadText.setVisibility(View.GONE);
        }

        holder.roomImage.setVisibility(View.VISIBLE);

        Picasso builder = Picasso.get();
        // getEmail() is passed to Picasso as the image location; ic_logo_road shows until the
        // image loads.
        RequestCreator rectb = builder.load(chatRooms.get(position).getEmail());
        rectb.placeholder(R.drawable.ic_logo_road);
        rectb.into(holder.roomImage);
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    /**
     * Not static, so onClick can read the adapter's current clickListener.
     */
    public class ChatRoomViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView titleText;
        ImageView roomImage;
        TextView unreadText;

        ChatRoomViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtChatRoomTitle);
            roomImage = itemView.findViewById(R.id.imgChatRoom);
            unreadText = itemView.findViewById(R.id.txtUnreadMessage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                clickListener.onChatRoomClick(v, getAdapterPosition());
            }
        }
    }


    public void setOnChatRoomClickListener(ChatRoomAdapter.OnChatRoomClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnChatRoomClickListener {
        void onChatRoomClick(View view, int position);
    }
}
