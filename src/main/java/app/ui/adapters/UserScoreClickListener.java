package app.ui.adapters;

import android.view.View;

/**
 * Click on a user row of a score list; position is the adapter position of the row.
 */
public interface UserScoreClickListener {
    void onUserItemClick(View view, int position);
}
