/*
 * Hosts trip creation behind three tab-like headers. Each header swaps a different fragment into
 * the R.id.fragment container and highlights itself through selectTab. Each swap is added to the
 * back stack, but onBackPressed also calls finish, so back closes the whole screen.
 * showSuccessAndFinish is public so other code can end the flow: it shows a snackbar and, one
 * second later, opens ActivityMyTrips. onDestroy clears the shared handler so that delayed step
 * cannot run after the activity is destroyed.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTrip;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTripNormal;
import co.zaldefen.app.bayaar.fragments.TripQuickStartFragment;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

public class ActivityCreateTrip extends AppCompatActivity implements View.OnClickListener {

    ViewGroup planingLayout, proPlaningLayout, quickStartLayout, mainLayout;
    TextView underLineOne, underLineTwo, underLineThree;
    ImageView backImage;
    /**
     * Kept as a field so onDestroy can remove the delayed navigation posted by
     * showSuccessAndFinish.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trip);
        initViews();
    }

    private void initViews() {
        planingLayout = findViewById(R.id.layoutPlaning);
        proPlaningLayout = findViewById(R.id.layoutProPlaning);
        quickStartLayout = findViewById(R.id.layoutQuickStart);
        underLineOne = findViewById(R.id.txtUnderLineOne);
        underLineTwo = findViewById(R.id.txtUnderLineTwo);
        underLineThree = findViewById(R.id.txtUnderLineThree);
        mainLayout = findViewById(R.id.mainLayout);
        backImage = findViewById(R.id.imgBack);

        planingLayout.setOnClickListener(this);
        proPlaningLayout.setOnClickListener(this);
        quickStartLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Sets only the starting highlight on the first tab; no fragment transaction runs here.
        selectTab(underLineOne, planingLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPlaning:
                selectTab(underLineOne, planingLayout);
                FragmentCreateTripNormal fragmentCreateTripNormal = new FragmentCreateTripNormal();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment, fragmentCreateTripNormal);
                // Each tap adds a back-stack entry, including repeated taps on the same tab.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.layoutProPlaning:
                selectTab(underLineTwo, proPlaningLayout);
                FragmentCreateTrip fragment = new FragmentCreateTrip();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.layoutQuickStart:
                selectTab(underLineThree, quickStartLayout);
                TripQuickStartFragment tripQuickStartFragment = new TripQuickStartFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment, tripQuickStartFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Resets all three underlines and tab backgrounds to the unselected look before marking the
     * given pair. Without the reset, the previously chosen tab would stay highlighted.
     */
    private void selectTab(TextView textView, ViewGroup layout) {
        underLineOne.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        underLineTwo.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        underLineThree.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        planingLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));
        proPlaningLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));
        quickStartLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));
        layout.setBackground(getResources().getDrawable(R.drawable.background_tablayout_selected));
        textView.setBackground(getResources().getDrawable(R.drawable.background_gradient_underline_tabview));
    }

    public void showSuccessAndFinish() {
        SnackbarHelper.showSnackbar(mainLayout, getResources().getString(R.string.createTripSuccess), 0);
        // Waits 1000 ms so the snackbar is visible before navigation; the runnable goes through
        // the shared handler so onDestroy can cancel it.
        handler.postDelayed(() -> {
            startActivity(new Intent(ActivityCreateTrip.this, ActivityMyTrips.class));
            finish();
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // super may only pop a fragment from the back stack, so finish makes back always close the
        // activity.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
