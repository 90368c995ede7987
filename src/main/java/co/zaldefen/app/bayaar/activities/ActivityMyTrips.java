/*
 * Switches one fragment container between two tabs. The second tab shows a FragmentMyTrip kept for
 * the activity's whole lifetime, whose trips are cleared before each display. The first tab shows
 * a newly created FavoriteTripFragment each time. Every tab switch uses replace and adds the
 * change to the back stack, and onResume returns to the trips tab on every resume after the first.
 * Back pops the stack and then finishes the activity unless the fragment now shown reports
 * isReady() through FlagProvider.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.chat.listeners.FlagProvider;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FavoriteTripFragment;
import co.zaldefen.app.bayaar.fragments.FragmentMyTrip;

public class ActivityMyTrips extends AppCompatActivity {

    ImageView backImage;
    TextView tab1Text;
    TextView tab2Text;
    /**
     * A single instance is reused for every display of the trips tab, so clearTrips is called
     * before each replace to empty its previous list.
     */
    FragmentMyTrip myTripFragment = FragmentMyTrip.newInstance();

    /**
     * True only until the first onResume ends, so the first resume skips the tab reset and every
     * later resume performs it.
     */
    boolean resumed = true;

    private void initViews() {
        tab2Text = findViewById(R.id.txtTab2);
        tab1Text = findViewById(R.id.txtTab1);
        backImage = findViewById(R.id.imgBack);

        backImage.setOnClickListener(view -> finish());
        // Selecting the trips tab restyles both labels, clears the reused fragment's trips and
        // replaces the container with it.
        tab2Text.setOnClickListener(view -> {
            tab2Text.setBackground(getResources().getDrawable(R.drawable.background_expence_item_selected));
            tab2Text.setTextColor(getResources().getColor(R.color.colorFont));
            tab1Text.setTextColor(getResources().getColor(R.color.white));
            tab1Text.setBackgroundResource(0);
            myTripFragment.clearTrips();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.fragment, myTripFragment);
            fm.addToBackStack(null);
            fm.commit();

        });
        // Selecting the favourites tab restyles the labels the other way and shows a newly created
        // FavoriteTripFragment.
        tab1Text.setOnClickListener(v -> {
            tab1Text.setBackground(getResources().getDrawable(R.drawable.background_expence_item_selected));
            tab1Text.setTextColor(getResources().getColor(R.color.colorFont));
            tab2Text.setTextColor(getResources().getColor(R.color.white));
            tab2Text.setBackgroundResource(0);
            FavoriteTripFragment favoriteFragment = new FavoriteTripFragment();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.fragment, favoriteFragment);
            fm.addToBackStack(null);
            fm.commit();

        });
        // The initial styling marks the trips tab as selected.
        tab2Text.setBackground(getResources().getDrawable(R.drawable.background_expence_item_selected));
        tab2Text.setTextColor(getResources().getColor(R.color.colorFont));
        tab1Text.setTextColor(getResources().getColor(R.color.white));
        tab1Text.setBackgroundResource(0);


    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first and pops one back-stack entry, or finishes if the stack
        // is empty. The activity then finishes anyway unless the fragment left in the container is
        // a FlagProvider whose isReady() is true.
        super.onBackPressed();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (current instanceof FlagProvider) {
            if (((FlagProvider) current).isReady()) {
                return;
            }
        }
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume after the first resets the screen to the trips tab, with cleared trips and
        // matching tab styling.
        if (!resumed) {
            myTripFragment.clearTrips();
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.fragment, myTripFragment);
            fm.addToBackStack(null);
            fm.commit();
            tab2Text.setBackground(getResources().getDrawable(R.drawable.background_expence_item_selected));
            tab2Text.setTextColor(getResources().getColor(R.color.colorFont));
            tab1Text.setTextColor(getResources().getColor(R.color.white));
            tab1Text.setBackgroundResource(0);
        }
        resumed = false;
    }
}
