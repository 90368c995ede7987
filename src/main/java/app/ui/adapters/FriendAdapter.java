/*
 * Lists friend profiles with a name, a username, a Picasso-loaded avatar, and either a selection
 * checkbox or a more-info button, depending on whether the profile is selectable. The more-info
 * button opens a popup menu, and item picks in it are forwarded with the row position to the menu
 * listener. Every other click goes to the item click listener and, unless it came from the
 * checkbox, also flips the checkbox. The holders share the adapter's context to build the popup
 * and to look up the color used to style menu items.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Profile;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    public class FriendHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        TextView nameView, usernameView;
        CircularImageView avatarView;
        ImageView moreInfoButton;
        CheckBox selectBox;

        FriendHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtFriendName);
            usernameView = (TextView) itemView.findViewById(R.id.txtFriendUsername);
            avatarView = (CircularImageView) itemView.findViewById(R.id.imgFriend);
            moreInfoButton = (ImageView) itemView.findViewById(R.id.imgMoreInfo);
            selectBox = (CheckBox) itemView.findViewById(R.id.checkBoxSelectUser);

            itemView.setOnClickListener(this);
            moreInfoButton.setOnClickListener(this);
            selectBox.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }


        /**
         * The popup is inflated and shown first, and then each item of that same Menu gets its
         * title replaced with a styled copy through styleMenuItem. This holder receives the menu's
         * item clicks.
         */
        public void showPopupMenu(View view) {
            // inflate menu
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup_friend, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();

            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                styleMenuItem(mi);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener runs before the checkbox is flipped. When the row or avatar is tapped
            // while the box is unchecked, the listener sees it unchecked and the box is checked
            // right after. A tap on the checkbox itself has already toggled the box, so the
            // listener sees the new state and no second toggle happens. setChecked does not fire
            // the click listener, so this does not loop.
            if (v.getId() == R.id.imgMoreInfo) {
                showPopupMenu(v);
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
                if (v.getId() != R.id.checkBoxSelectUser) {
                    selectBox.setChecked(!selectBox.isChecked());
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemSelected(item, getAdapterPosition());
            }
            return false;
        }

        private void styleMenuItem(MenuItem menuItem) {
            // Wraps the whole title, from index 0 to its length, in a FontColorSpan using
            // App.Quicksand_Regular and the graySPANISH_GRAY color. INCLUSIVE_INCLUSIVE makes the
            // span also cover text inserted at either end.
            SpannableString spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new FontColorSpan("", App.Quicksand_Regular, context.getResources().getColor(R.color.graySPANISH_GRAY))
                    , 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(spanString);

        }

    }

    private List<Profile> friends;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnMenuItemSelectedListener menuItemClickListener;
    private Context context;

    public FriendAdapter(Context context, List<Profile> friends) {
        this.inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        String name = friends.get(position).getName();
        String username = friends.get(position).getUsername();
        String url = friends.get(position).getAvatarUrl();
        holder.nameView.setText(name);
        holder.usernameView.setText(username);

        RequestCreator creator = Picasso.get()
                .load(url);
        creator.placeholder(R.drawable.ic_user);
        creator.into(holder.avatarView);

        // Selectable profiles show the checkbox in place of the more-info button. The checked
        // state is always reset from isSelected, so a reused row never keeps another friend's
        // tick.
        if (friends.get(position).isSelectable()) {
            holder.moreInfoButton.setVisibility(View.GONE);
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.moreInfoButton.setVisibility(View.VISIBLE);
        }
        if (friends.get(position).isSelected()) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.recyclerview_row_friendship, parent, false);
        return new FriendHolder(view);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(MenuItem item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectedListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

}
