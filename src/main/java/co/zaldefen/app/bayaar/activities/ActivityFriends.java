/*
 * Hosts either a friend list or an add-friend screen in one fragment container, with a shared
 * search box that filters whichever one is showing. The mode field records which fragment is in
 * the container. The FAB and the back button switch it, and both the text watcher and the search
 * button read it to choose between filterFriends and filterContacts. When started with any intent
 * extras, the list opens for picking a friend, with the FAB and back button hidden. Each swap
 * replaces the container and is added to the back stack.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.AddFriendFragment;
import co.zaldefen.app.bayaar.fragments.FragmentFriend;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActivityFriends extends AppCompatActivity implements View.OnClickListener {
    FloatingActionButton newFriendFab;
    ImageView backButton;
    FragmentFriend friendFragment;
    EditText searchEditText;
    ImageView searchButton;
    Bundle extras;
    AddFriendFragment newFriendFragment;

    /**
     * Only 0 and 1 are used. It must change together with the fragment swap, because search calls
     * go to friendFragment or newFriendFragment by this value, and newFriendFragment stays null
     * until the FAB is first pressed.
     */
    private int mode = 1; //0=add friend, 1=friend list

    private void setupViews() {
        backButton = findViewById(R.id.imgBack);
        newFriendFab = findViewById(R.id.fabNewFriend);
        searchButton = findViewById(R.id.imgFriendSearchButton);
        searchEditText = findViewById(R.id.edtFriendSearch);


        backButton.setOnClickListener(this);
        newFriendFab.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Any extras at all count as select mode, the same test onCreate uses to open the list
        // with the selected user.
        if (extras != null) {
            newFriendFab.hide();
            backButton.setVisibility(View.GONE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Runs on every keystroke, so filtering is live; the search button repeats the
                // same call for the current text.
                if (mode == 1) {
                    friendFragment.filterFriends(searchEditText.getText().toString());
                } else {
                    newFriendFragment.filterContacts(searchEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first, popping a back stack entry or finishing, before
        // the mode check; in mode 0 a fresh friend list then replaces the container.
        super.onBackPressed();

        if (mode == 0) {

            //reload friend fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            friendFragment = FragmentFriend.newInstance("", "");
            fragmentTransaction.replace(R.id.fragmentfriend, friendFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            mode = 1;

            newFriendFab.show();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                if (mode == 0) {

                    // Cleared while mode is still 0, so the watcher calls filterContacts("") on
                    // the add-friend fragment that is about to be replaced, not on the new list.
                    searchEditText.setText("");

                    //reload friend fragment
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    friendFragment = FragmentFriend.newInstance("", "");
                    fragmentTransaction.replace(R.id.fragmentfriend, friendFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    mode = 1;

                    newFriendFab.show();
                } else {
                    finish();
                }
                break;
            case R.id.fabNewFriend:

                // The FAB is only visible in mode 1, so clearing here makes the watcher call
                // friendFragment.filterFriends("") before newFriendFragment is assigned.
                searchEditText.setText("");

                //open new friend fragment
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                newFriendFragment = AddFriendFragment.newInstance("", "");
                fragmentTransaction.replace(R.id.fragmentfriend, newFriendFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();


                mode = 0;

                newFriendFab.hide();

                break;
            case R.id.imgFriendSearchButton:

                if (mode == 1) {
                    friendFragment.filterFriends(searchEditText.getText().toString());
                } else {
                    newFriendFragment.filterContacts(searchEditText.getText().toString());
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);


        // Kept in a field because setupViews checks it after this method has committed the first
        // fragment.
        extras = getIntent().getExtras();

        if (extras != null) {


            String SELECTED_USER = getIntent().getStringExtra("SELECTED_USER");
            String SELECT_FRIEND = getIntent().getStringExtra("SELECT_FRIEND");

            //reload friend fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // The fragment receives the selected user and the fixed text "SELECT_FRIEND" as its
            // two arguments, where the other branch passes two empty strings.
            friendFragment = FragmentFriend.newInstance(SELECTED_USER, "SELECT_FRIEND");
            fragmentTransaction.replace(R.id.fragmentfriend, friendFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


        } else {

            //reload friend fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            friendFragment = FragmentFriend.newInstance("", "");
            fragmentTransaction.replace(R.id.fragmentfriend, friendFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Panning keeps the focused search field visible above the keyboard instead of resizing
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Called after the first fragment is created, so friendFragment is already set when the
        // watcher first filters.
        setupViews();
    }
}
