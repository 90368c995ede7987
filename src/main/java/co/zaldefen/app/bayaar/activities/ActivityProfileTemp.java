/*
 * Switches between three trip-creation fragments with a tab strip of three clickable layouts. A
 * tab click first resets all three tabs to the unselected look, then highlights the chosen tab and
 * its underline. It then adds a new instance of that tab's fragment to the R.id.fragment container
 * on the back stack. Fragments are added rather than replaced, so each tap stacks another
 * fragment, and back removes them one at a time. On first creation the normal planning fragment is
 * added as the default.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTrip;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTripNormal;
import co.zaldefen.app.bayaar.fragments.TripQuickStartFragment;

public class ActivityProfileTemp extends AppCompatActivity implements View.OnClickListener {

    ViewGroup planningLayout;
    ViewGroup proPlanningLayout;
    ViewGroup quickStartLayout;
    TextView underlineOneText;
    TextView underlineTwoText;
    TextView underlineThreeText;

    /**
     * The reset must come first, or the tab selected before would keep its highlight.
     */
    private void selectTab(TextView textView, ViewGroup viewGroup) {
        underlineOneText.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        underlineTwoText.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));
        underlineThreeText.setBackground(getResources().getDrawable(R.drawable.background_gray_circle));

        planningLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));
        proPlanningLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));
        quickStartLayout.setBackgroundColor(getResources().getColor(R.color.grayGainsboro));

        viewGroup.setBackground(getResources().getDrawable(R.drawable.background_tablayout_selected));
        textView.setBackground(getResources().getDrawable(R.drawable.background_gradient_underline_tabview));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutPlaning: {
                selectTab(underlineOneText, planningLayout);
                FragmentCreateTripNormal fragmentCreateTripNormal = new FragmentCreateTripNormal();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // add keeps earlier fragments in the container below the new one; addToBackStack
                // lets back pop only this one.
                fragmentTransaction.add(R.id.fragment, fragmentCreateTripNormal);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case R.id.layoutProPlaning: {
                selectTab(underlineTwoText, proPlanningLayout);
                FragmentCreateTrip fragmentCreateTrip = new FragmentCreateTrip();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment, fragmentCreateTrip);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case R.id.layoutQuickStart: {
                selectTab(underlineThreeText, quickStartLayout);
                TripQuickStartFragment tripQuickStartFragment = new TripQuickStartFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment, tripQuickStartFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets vector drawables be loaded from resources through the compat path, which the tab
        // backgrounds use.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_profile_temp);
        planningLayout = findViewById(R.id.layoutPlaning);
        proPlanningLayout = findViewById(R.id.layoutProPlaning);
        quickStartLayout = findViewById(R.id.layoutQuickStart);
        underlineOneText = findViewById(R.id.txtUnderLineOne);
        underlineTwoText = findViewById(R.id.txtUnderLineTwo);
        underlineThreeText = findViewById(R.id.txtUnderLineThree);
        planningLayout.setOnClickListener(this);
        proPlanningLayout.setOnClickListener(this);
        quickStartLayout.setOnClickListener(this);

        // On recreation the FragmentManager restores the fragments and back stack it had, so
        // adding the default again would duplicate it.
        if (savedInstanceState != null) return;
        // The default fragment is the same one the first tab shows.
        FragmentCreateTripNormal fragmentCreateTripNormal = new FragmentCreateTripNormal();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment, fragmentCreateTripNormal);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
