/*
 * Edits an existing trip by hosting FragmentCreateTrip, built with newInstance from the intent's
 * "TRIP_ID" extra and null as the second argument. The back image returns RESULT_OK with a
 * "result" extra of true, then finishes.
 */
package co.zaldefen.app.bayaar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTrip;

public class ActivityEditTrip extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_trip);
        // getExtras() must be non-null, and the trip id is passed to the fragment unchanged.
        FragmentCreateTrip fragmentCreateTrip = FragmentCreateTrip.newInstance(getIntent().getExtras().getString("TRIP_ID"), null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentEditTrip, fragmentCreateTrip);
        fragmentTransaction.commit();

        findViewById(R.id.imgBack).setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", true);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });
    }
}
