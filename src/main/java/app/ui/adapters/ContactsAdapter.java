/*
 * Shows a list of Release items as rows, each with a name, a notes line and an action button whose
 * label and colours depend on isStable. RecyclerView inflates a row in onCreateViewHolder and
 * fills it for a position in onBindViewHolder. Each holder forwards taps to one shared listener,
 * passing the clicked view and the adapter position. The listener is set through setListener and
 * may stay null, in which case taps do nothing. The constructor keeps the caller's list itself, so
 * the caller must notify the adapter after changing it.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import java.util.List;

import app.model.Release;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    private List<Release> contacts;
    private Context context;

    private LayoutInflater inflater;
    private ContactsItemClickListener listener;

    public ContactsAdapter(Context ctx, List<Release> contacts){
        inflater = LayoutInflater.from(ctx);
        this.contacts = contacts;
        this.context = ctx;
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, final int position) {

        String name = contacts.get(position).getName();
        String number = contacts.get(position).getNotes();

        holder.nameText.setText(name);
        holder.phoneText.setText(number);

        // Both branches set the text, background and colour because a recycled holder keeps
        // whatever its previous row set. A branch that skipped one of them would show the last
        // row's look.
        if (contacts.get(position).isStable()) {

            holder.actionButton.setText(context.getResources().getString(R.string.friendShipRequest));
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.background_edittext_circular_accent));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {

            holder.actionButton.setText(context.getResources().getString(R.string.inviteToBayaar));
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.background_edittext_circular));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.LightSlateGray));
        }
    }

    @Override
    public ContactsAdapter.ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_contacts, parent, false);
        return new ContactsAdapter.ContactHolder(view);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView nameText;
        Button actionButton;
        TextView phoneText;


        ContactHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtFriendName);
            actionButton = (Button) itemView.findViewById(R.id.btnContactAction);
            phoneText = (TextView ) itemView.findViewById(R.id.txtPhoneNumber);


            // The row and its button share this handler, so the listener tells them apart by the
            // view passed in, for example by its id.
            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or before layout, so the listener should check for it before indexing
                // the list.
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setListener(ContactsAdapter.ContactsItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface ContactsItemClickListener {
        void onItemClick(View view, int position);
    }


}
