/*
 * Hosts one content-adding fragment in a single container and lets that fragment decide what the
 * back key does. The fragment is picked from the START_VIEW extra. The trip id and trip name
 * extras go to each fragment's factory, and the place fragment also gets the LOCATION_DATA extra.
 * Each choice replaces the container's contents and goes on the back stack.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.base.common.interfaces.BackPressHandler;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.AddMediaFragment;
import co.zaldefen.app.bayaar.fragments.AddPlaceFragment;
import co.zaldefen.app.bayaar.fragments.AddVoiceFragment;
import co.zaldefen.app.bayaar.fragments.FragmentAddPrice;
import co.zaldefen.app.bayaar.fragments.FragmentAddText;

import java.util.Objects;

public class ActivityAddContent extends AppCompatActivity {

    /**
     * The back press is consumed here and super is not called. When the shown fragment is not a
     * BackPressHandler, pressing back does nothing. Otherwise the fragment alone decides what back
     * does.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentAddContent);
        if (f instanceof BackPressHandler) {
            ((BackPressHandler) f).handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_content);
        initViews();

        // The extras bundle must be present, or requireNonNull throws NullPointerException. A
        // missing START_VIEW key reads as 0. Like 5 or any value other than 1, 2, 3, 4 and 6, it
        // matches no case and leaves the container empty.
        int startView = Objects.requireNonNull(getIntent().getExtras()).getInt("START_VIEW");
        // String.valueOf turns a missing id into the text "null" rather than a null reference. The
        // trip name below is handled the same way.
        String tripID = String.valueOf(Objects.requireNonNull(getIntent().getExtras()).getString("INTENT_TRIP_ID"));
        String tripName = String.valueOf(Objects.requireNonNull(getIntent().getExtras()).getString("INTENT_TRIP_NAME"));
        // the start view decides which content fragment is shown
        switch (startView) {
            case 6:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentAddContent, FragmentAddPrice.newInstance(tripID, tripName));
                transaction.addToBackStack((String) null);
                transaction.commit();
                break;
            case 2:
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragmentAddContent, AddMediaFragment.newInstance(tripID, tripName));
                transaction2.addToBackStack((String) null);
                transaction2.commit();
                break;
            case 1:
                FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                transaction3.replace(R.id.fragmentAddContent, FragmentAddText.newInstance(tripID, tripName));
                transaction3.addToBackStack((String) null);
                transaction3.commit();
                break;
            case 4:
                FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
                transaction4.replace(R.id.fragmentAddContent, AddVoiceFragment.newInstance(tripID, tripName));
                transaction4.addToBackStack((String) null);
                transaction4.commit();
                break;
            case 3:
                FragmentTransaction transaction5 = getSupportFragmentManager().beginTransaction();
                // Only this case reads LOCATION_DATA. It is passed to the factory as the first
                // argument, ahead of the trip id and name.
                transaction5.replace(R.id.fragmentAddContent, AddPlaceFragment.newInstance(getIntent().getExtras().getString("LOCATION_DATA"), tripID, tripName));
                transaction5.addToBackStack((String) null);
                transaction5.commit();
                break;
        }
    }

    private void initViews() {
    }

}
