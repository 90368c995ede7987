/*
 * Screen that only inflates the activity_osm_map layout and adds no listeners, state or other
 * setup.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;

public class ActivityOsmMAp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osm_map);
    }
}
