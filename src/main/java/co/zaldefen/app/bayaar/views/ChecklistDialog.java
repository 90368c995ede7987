/*
 * Shows a dialog that fills in a Candidate entry, either new through showCreateDialog or existing
 * through showEditDialog. One of these must run first, because each builds the dialog, wires both
 * image buttons and the save button to this object, copies the option lists into fields and sets
 * up the context that the popups need. btnChecklistItem pops up the personOptions names as group
 * 2, and btnCheckListPerson pops up the itemOptions display names as group 1. onMenuItemClick
 * turns the picked item's order back into a list index and copies values from that entry into
 * checklist, which a text watcher also keeps updated from the name field. Save passes checklist to
 * whichever listener is set.
 */
package co.zaldefen.app.bayaar.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;

import app.model.Candidate;
import app.model.Itinerary;
import app.model.Label;

import java.util.ArrayList;

public class ChecklistDialog implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public interface OnChecklistCreatedListener {
        void onChecklistCreated(Candidate checklist);
    }

    public interface OnChecklistEditedListener {
        void onChecklistEdited(Candidate checklist, int editIndex);
    }

    private Dialog dialog;
    private Button saveButton;
    ImageButton itemButton, personButton;
    EditText personField, itemNameField;
    ImageView typeIcon;
    private Context context;
    OnChecklistCreatedListener createdListener;
    OnChecklistEditedListener editedListener;
    /**
     * In edit mode this is replaced by the caller's own Candidate, so every change below is made
     * directly on that object.
     */
    Candidate checklist = new Candidate();


    /**
     * Both show methods append to these lists, so showing a second dialog from the same instance
     * lists every earlier entry again.
     */
    ArrayList<Itinerary.Assignment> itemOptions = new ArrayList<>();
    ArrayList<Candidate> personOptions = new ArrayList<>();

    /**
     * Only showCreateDialog sets this; in edit mode it stays false.
     */
    boolean linkItemAmount = false;
    /**
     * Stays -1 in create mode and is passed back to the edited listener unchanged.
     */
    int editIndex = -1;

    public void setCreatedListener(OnChecklistCreatedListener listener) {
        this.createdListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegChecklist:
                // Weight comes from the label position set when the dialog is shown; a weight of
                // -1 closes the dialog without any callback.
                if (checklist.getWeight() != -1) {

                    // If both listeners are set, both are called; if neither is set and the weight
                    // is not -1, the dialog stays open.
                    if (createdListener != null) {
                        createdListener.onChecklistCreated(checklist);
                        dialog.dismiss();
                    }

                    if (editedListener != null) {

                        editedListener.onChecklistEdited(checklist, editIndex);
                        dialog.dismiss();
                    }

                } else {
                    dialog.dismiss();
                }
                break;

            case R.id.btnChecklistItem:
                PopupMenu popup = new PopupMenu(context, itemButton);
                popup.setOnMenuItemClickListener(this);

                for (int i = 0; i < personOptions.size(); i++) {
                    Menu menu = popup.getMenu();
                    // The order is i + 1 because onMenuItemClick recovers the list index as
                    // getOrder() - 1; the score used as the item id is never read back.
                    menu.add(2, personOptions.get(i).getScore(), i + 1, personOptions.get(i).getName());
                }
                Menu menu = popup.getMenu();
                // Every title is recolored only after all items are added.
                for(int i = 0; i < menu.size(); i++) {
                    applyMenuItemColor(menu.getItem(i));
                }
                popup.show();
                break;

            case R.id.btnCheckListPerson:
                PopupMenu popup2 = new PopupMenu(context, personButton);
                popup2.setOnMenuItemClickListener(this);

                for (int i = 0; i < itemOptions.size(); i++) {
                    Menu menu2 = popup2.getMenu();
                    menu2.add(1, itemOptions.get(i).getProfile().getId(), i + 1, itemOptions.get(i).getProfile().getDisplayName());
                }
                // This menu variable was declared in the previous case; all cases of the switch
                // share one scope.
                menu = popup2.getMenu();
                for(int i = 0; i < menu.size(); i++) {
                    applyMenuItemColor(menu.getItem(i));
                }
                popup2.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getGroupId() == 1) {
            personField.setText(item.getTitle());

            // An assignment whose position is not -1 sets depth from that position and the title
            // from its display name, so position 3 gives depth 3. With position -1 the depth is
            // the profile id, say 42, and the title is set only when linkItemAmount is true.
            if (itemOptions.get(item.getOrder() - 1).getPosition() != -1) {
                checklist.setDepth(itemOptions.get(item.getOrder() - 1).getPosition());
                checklist.setTitle(itemOptions.get(item.getOrder() - 1).getProfile().getDisplayName());
            } else {
                checklist.setDepth(itemOptions.get(item.getOrder() - 1).getProfile().getId());
            }

            if(linkItemAmount) {
                checklist.setTitle(itemOptions.get(item.getOrder() - 1).getProfile().getDisplayName());
            }


            // The current App selection value is recorded on every group 1 pick.
            checklist.setSelected(App.getSelectionValue());


        }
        if (item.getGroupId() == 2) {
            // Setting this text already fires the name watcher with the menu title; the next line
            // then stores the name straight from the matching option.
            itemNameField.setText(item.getTitle());
            checklist.setName(personOptions.get(item.getOrder() - 1).getName());
        }
        return false;
    }

    public void setEditedListener(OnChecklistEditedListener listener) {
        this.editedListener = listener;
    }


    /**
     * A null personOptions hides the item button, so the group 2 popup cannot be opened and the
     * list stays empty.
     */
    public void showCreateDialog(Activity activity, ArrayList<Itinerary.Assignment> itemOptions, Label label, ArrayList<Candidate> personOptions, boolean LinkItemAmount, Context context) {

        this.itemOptions.addAll(itemOptions);
        this.linkItemAmount = LinkItemAmount;

        dialog = new Dialog(activity, R.style.AppTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_create_checklist);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        saveButton = (Button) dialog.findViewById(R.id.btnRegChecklist);
        itemButton = (ImageButton) dialog.findViewById(R.id.btnChecklistItem);
        typeIcon = (ImageView) dialog.findViewById(R.id.imgCheckListType);
        personButton = (ImageButton) dialog.findViewById(R.id.btnCheckListPerson);
        personField = (EditText) dialog.findViewById(R.id.edtCheckListPerson);
        itemNameField = (EditText) dialog.findViewById(R.id.edtChecklistitem);

        itemButton.setOnClickListener(this);
        personButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        if (personOptions != null) {
            this.personOptions.addAll(personOptions);
        } else {
            itemButton.setVisibility(View.GONE);
        }
        this.context = context;
        // Positions 1 to 4 each select an icon; any other position keeps the layout's icon but is
        // still stored as the weight.
        checklist.setWeight(label.getPosition());
        switch (label.getPosition()) {
            case 1:
                typeIcon.setImageResource(R.drawable.ic_icon_vehicle);
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.ic_icon_stay);
                break;
            case 3:
                typeIcon.setImageResource(R.drawable.ic_icon_food);
                break;

            case 4:
                typeIcon.setImageResource(R.drawable.ic_icon_personalitem);
                break;
        }
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The watcher is attached after the dialog is shown, and from then on every keystroke
        // overwrites the entry's name.
        itemNameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checklist.setName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * The fields are filled before the watcher is attached, so prefilling the name does not call
     * setName.
     */
    public void showEditDialog(Activity activity, int editIndex, Candidate checklistItem, ArrayList<Itinerary.Assignment> itemOptions, Label type, ArrayList<Candidate> personOptions, Context context) {


        this.itemOptions.addAll(itemOptions);
        this.editIndex = editIndex;
        dialog = new Dialog(activity, R.style.AppTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_create_checklist);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        saveButton = (Button) dialog.findViewById(R.id.btnRegChecklist);
        itemButton = (ImageButton) dialog.findViewById(R.id.btnChecklistItem);
        personButton = (ImageButton) dialog.findViewById(R.id.btnCheckListPerson);
        personField = (EditText) dialog.findViewById(R.id.edtCheckListPerson);
        itemNameField = (EditText) dialog.findViewById(R.id.edtChecklistitem);
        typeIcon = (ImageView) dialog.findViewById(R.id.imgCheckListType);
        itemButton.setOnClickListener(this);
        personButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        itemNameField.setText(checklistItem.getName());
        personField.setText(checklistItem.getTitle());

        checklist.setWeight(type.getPosition());
        switch (type.getPosition()) {
            case 1:
                typeIcon.setImageResource(R.drawable.ic_icon_vehicle);
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.ic_icon_stay);
                break;
            case 3:
                typeIcon.setImageResource(R.drawable.ic_icon_food);
                break;

            case 4:
                typeIcon.setImageResource(R.drawable.ic_icon_personalitem);
                break;
        }

        if (personOptions != null) {
            this.personOptions.addAll(personOptions);
        } else {
            itemButton.setVisibility(View.GONE);
        }
        this.context = context;
        checklist.setWeight(type.getPosition());
        // Both weight writes above go to the fresh Candidate that this line discards, so the save
        // check reads checklistItem's own weight.
        this.checklist = checklistItem;
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        itemNameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checklist.setName(s.toString());
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Colors the whole title gray and applies App.typeface through FontColorSpan; it reads
     * context, which only the show methods set.
     */
    private void applyMenuItemColor(MenuItem item) {

        if (item != null && item.getTitle() != null) {
            SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new FontColorSpan("", App.typeface,
                    context.getResources().getColor(R.color.graySPANISH_GRAY)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spannableString);
        }
    }
}
