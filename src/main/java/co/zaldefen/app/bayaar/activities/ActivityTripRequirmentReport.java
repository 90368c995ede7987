package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.ReportChecklistFragment;

/**
 * Read-only report of a checklist. The checklist arrives as a JSON array of Candidate under
 * INTENT_FRAGMENT_KEY and is handed to ReportChecklistFragment as it is.
 */
public class ActivityTripRequirmentReport extends AppCompatActivity {

    public static final String INTENT_FRAGMENT_KEY = "INTENT_FRAGMENT_KEY";

    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_requirment_report);

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(view -> finish());

        String checklistJson = getIntent().getStringExtra(INTENT_FRAGMENT_KEY);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, ReportChecklistFragment.newInstance(checklistJson, null));
        fragmentTransaction.commit();
    }
}
