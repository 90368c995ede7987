/*
 * Edits a list of Journey entries, one row each, with title and summary fields, a date line, an
 * optional default-image checkbox and a nested horizontal list of the journey's segments.
 * onBindViewHolder fills a row from its journey and chooses which controls are enabled from the
 * archived and active flags. FieldTextWatcher writes each title or summary change back into the
 * journey whose index binding stored as a tag on the field. In the nested list, a tap either
 * removes a segment or opens its media through MediaOpener. Row, checkbox, cancel-button and
 * reveal-menu taps all go to one optional listener with the view and the position.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityCreateScrapBook;
import co.zaldefen.app.bayaar.utilities.DateFormatter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import app.model.Journey;
import app.ui.common.MediaOpener;

import java.util.Calendar;
import java.util.List;

public class TripContentAdapter extends RecyclerView.Adapter<TripContentAdapter.TripContentHolder> {

    private List<Journey> trips;
    private Context context;
    private ActivityCreateScrapBook activity;

    private LayoutInflater inflater;
    private TripContentItemClickListener listener;
    /**
     * One pool is shared by every nested media list. Segment tiles scrolled out of one journey's
     * list can then be reused by another journey's list instead of being inflated again.
     */
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Holds whichever nested adapter was created last; each binding of a journey that has segments
     * replaces it.
     */
    TripMediaAdapter mediaAdapter;

    public TripContentAdapter(Context ctx, List<Journey> trips, ActivityCreateScrapBook activity){
        inflater = LayoutInflater.from(ctx);
        this.trips = trips;
        this.context = ctx;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final TripContentHolder holder, final int position) {


        // Only the first segment's type decides whether the checkbox shows. When a journey has no
        // segments, this block is skipped and the checkbox keeps the visibility and state from the
        // holder's previous row.
        if (trips.get(position).getSegments().size() > 0) {
            // type 4 is a photo
            if (trips.get(position).getSegments().get(0).getType() == 4){

                holder.defaultImageCheck.setVisibility(View.VISIBLE);
                // The checkbox mirrors the journey's isVisible flag.
                if (trips.get(position).isVisible()) {
                    holder.defaultImageCheck.setChecked(true);
                } else {
                    holder.defaultImageCheck.setChecked(false);
                }
            }
            else {
                holder.defaultImageCheck.setVisibility(View.GONE);
            }
        }

        // Archived is tested first, so a journey that is both archived and active gets the
        // read-only look. Active rows hide the add-media button and show cancel; rows that are
        // neither show the add-media button.
        if (trips.get(position).isArchived()) {
            holder.fab.setVisibility(View.GONE);
            holder.titleEdit.setEnabled(false);
            holder.descEdit.setEnabled(false);
            holder.cancelButton.setVisibility(View.GONE);
        } else if (trips.get(position).isActive()) {
            holder.fab.setVisibility(View.GONE);
            holder.titleEdit.setEnabled(true);
            holder.descEdit.setEnabled(true);
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            holder.fab.setVisibility(View.VISIBLE);
            holder.titleEdit.setEnabled(true);
            holder.descEdit.setEnabled(true);
            holder.cancelButton.setVisibility(View.GONE);
        }


        // The tags hold the position bound last, and FieldTextWatcher reads them to find which
        // journey to update. They are set before the setText calls below because setText also runs
        // the watcher, which must write to this row's journey and not to the one the holder showed
        // before.
        holder.descEdit.setTag(R.id.edtTripContentDesc, position);
        holder.titleEdit.setTag(R.id.edtTripContentTitle, position);

        // Because setText runs the watcher, a null title is stored back into the journey as an
        // empty string.
        if (trips.get(position).getTitle() == null) {
            holder.titleEdit.setText("");
        } else {
            holder.titleEdit.setText( trips.get(position).getTitle());
        }

        if (trips.get(position).getSummary() == null) {
            holder.descEdit.setText("");
        } else {
            holder.descEdit.setText( trips.get(position).getSummary());
        }

        // The code is read as epoch milliseconds. If it is not a number, it is shown as it stands.
        // Calendar.MONTH is zero-based (January is 0), so one is added for setDate, which takes 1-12.
        if (trips.get(position).getCode() != null) {
            try {

                // Example: the code "86400000" is one day after the epoch, so in a UTC zone y is
                // 1970, MONTH is 0 so m is 1, and d is 2.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(trips.get(position).getCode()));

                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DAY_OF_MONTH);

                DateFormatter dateFormatter = new DateFormatter();
                dateFormatter.setDate(y,m,d);

                // The text is built day first, then month, then year, joined by slashes.
                String strDate = dateFormatter.getDay() +"/"+dateFormatter.getMonth()+"/"+dateFormatter.getYear();

                holder.dateText.setText(strDate);
            } catch (NumberFormatException e){
                holder.dateText.setText(trips.get(position).getCode());
            }
        } else {
            holder.dateText.setText("");
        }

        // -- For MEDIA Horizontal List

        if (trips.get(position).getSegments().size() > 0) {

            // With segments, the summary field is hidden and the media list takes its place.
            // Without segments, the adapter is cleared so a recycled holder does not keep showing
            // another journey's media.
            holder.descEdit.setVisibility(View.GONE);

            holder.mediaList.setHasFixedSize(true);

            // The nested adapter wraps the journey's own segment list, so a removal below changes
            // the journey directly.
            mediaAdapter = new TripMediaAdapter(context, trips.get(position).getSegments(), activity);
            mediaAdapter.setListener((view, mediaPosition) -> {

                // The lambda keeps the position from this binding. remove takes an int index here,
                // and notifyItemRemoved updates only that tile.
                if (view.getId() == R.id.btnTripContentMediaCancel) {
                    trips.get(position).getSegments().remove(mediaPosition);
                    holder.mediaList.getAdapter().notifyItemRemoved(mediaPosition);
                } else if (trips.get(position).getSegments().get(mediaPosition).getType() == 5 ||
                        trips.get(position).getSegments().get(mediaPosition).getType() == 2) {
                    // video or audio
                    String urlString = trips.get(position).getSegments().get(mediaPosition).getUrl();

                    MediaOpener.open(urlString, activity);
                }
            });

            // Reverse layout is requested in the constructor and again by setter. Item 0 of the
            // segments therefore sits at the end edge, which is the right side in a left-to-right
            // layout.
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, true);
            horizontalLayoutManagaer.setReverseLayout(true);
            horizontalLayoutManagaer.setInitialPrefetchItemCount(trips.size());
            holder.mediaList.setLayoutManager(horizontalLayoutManagaer);

            // The pool is set before the adapter, so the first tiles created can already come from
            // the shared pool.
            holder.mediaList.setRecycledViewPool(recycledViewPool);
            holder.mediaList.setAdapter(mediaAdapter);

        } else {
            holder.descEdit.setVisibility(View.VISIBLE);
            holder.mediaList.setAdapter(null);
        }


    }

    @Override
    public TripContentAdapter.TripContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_trip_content, parent, false);
        return new TripContentAdapter.TripContentHolder(view);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    public class TripContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        EditText titleEdit;
        EditText descEdit;
        RecyclerView mediaList;
        TextView dateText;
        ImageButton cancelButton;
        FABRevealMenu revealMenu;
        FloatingActionButton fab;
        CheckBox defaultImageCheck;

        TripContentHolder(View itemView) {
            super(itemView);
            titleEdit = (EditText) itemView.findViewById(R.id.edtTripContentTitle);
            ImageView interestImage = (ImageView ) itemView.findViewById(R.id.imgInterest);
            revealMenu = itemView.findViewById(R.id.fabMenu);
            descEdit = (EditText ) itemView.findViewById(R.id.edtTripContentDesc);
            dateText = (TextView ) itemView.findViewById(R.id.txtTripContentDate);
            cancelButton = (ImageButton) itemView.findViewById(R.id.btnTripContentCancel);
            mediaList = itemView.findViewById(R.id.rcvContentMedia);
            defaultImageCheck = itemView.findViewById(R.id.checkBoxDefaultImage);
            fab = itemView.findViewById(R.id.fab);

            // Each field gets its own watcher, made once per holder and kept across rebinds, which
            // is why it looks up the current journey through the tag and not through a captured
            // position.
            FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(titleEdit);
            titleEdit.addTextChangedListener(fieldTextWatcher);

            FieldTextWatcher fieldTextWatcher1 = new FieldTextWatcher(descEdit);
            descEdit.addTextChangedListener(fieldTextWatcher1);

            // The menu is built only when both views exist in the layout. An exception while
            // building it is printed and skipped, so the holder still gets its click handlers
            // below.
            try {
                if(fab != null && revealMenu != null) {

                    final View menu_view = View.inflate(context, R.layout.layout_menu_add_media, null);
                    bindMenuOptions(menu_view);

                    // Pass your custom view.
                    revealMenu.setCustomView(menu_view);

                    revealMenu.bindAnchorView(fab);

                }



            } catch (Exception e) {
                e.printStackTrace();
            }

            itemView.setOnClickListener(this);
            defaultImageCheck.setOnClickListener(this);
            cancelButton.setOnClickListener(this);



        }

        /**
         * Each of the three menu entries closes the menu first and then reports its own view and
         * the row position. The listener tells the entries apart by the view's id.
         */
        private void bindMenuOptions( View v) {
            if(v != null) {
                final ViewGroup btnAddPhoto = (ViewGroup) v.findViewById(R.id.layoutPhoto);
                final ViewGroup btnRecCoVoice = (ViewGroup) v.findViewById(R.id.layoutAddFile);
                final ViewGroup btnAddPost = (ViewGroup) v.findViewById(R.id.layoutVideo);
                btnAddPhoto.setOnClickListener(view -> {
                    revealMenu.closeMenu();
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
                btnAddPost.setOnClickListener(view -> {
                    revealMenu.closeMenu();
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
                btnRecCoVoice.setOnClickListener(view -> {
                    revealMenu.closeMenu();
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setListener(TripContentAdapter.TripContentItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface TripContentItemClickListener {
        void onItemClick(View view, int position);
    }


    public class FieldTextWatcher implements TextWatcher {
        private EditText editText;

        public FieldTextWatcher(EditText editText) {

            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // One class serves both fields, and the view id picks the journey field to update.
            if(editText.getId() == R.id.edtTripContentTitle) {
                // The tag was stored as an Integer during binding; the cast unboxes it. A field
                // whose tag was never set would fail here.
                int index = (int) editText.getTag(R.id.edtTripContentTitle);
                trips.get(index).setTitle(s.toString());
                // Only the user's typing marks the journey edited; the binding's setText does not.
                if (editText.hasFocus()) {
                    trips.get(index).setActive(true);
                }
            }
            if(editText.getId() == R.id.edtTripContentDesc) {
                int index = (int) editText.getTag(R.id.edtTripContentDesc);
                trips.get(index).setSummary(s.toString());
                if (editText.hasFocus()) {
                    trips.get(index).setActive(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
}
