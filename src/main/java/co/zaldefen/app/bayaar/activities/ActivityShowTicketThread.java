/*
 * Hosts one ticket's conversation in a single fragment container and switches it between the
 * thread view and the answer form. threadState records which one is on screen: 1 for the thread, 0
 * for the answer form. The floating button opens the answer form and hides itself. The on-screen
 * back image and the system back key both return to the thread from the answer form, and finish
 * the activity otherwise. Every switch replaces the fragment in R.id.fragmentTicket, uses the same
 * four animations and adds the transaction to the back stack.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.AnswerTicketFragment;
import co.zaldefen.app.bayaar.fragments.FragmentTicketThread;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public class ActivityShowTicketThread extends AppCompatActivity implements
        View.OnClickListener{

    /**
     * The ticket id in text form, passed to both fragment factories.
     */
    String ticketId;

    FloatingActionButton fabNewTicket;
    ImageView backButton;

    /**
     * Starts at 1 because onCreate shows the thread fragment first.
     */
    private int threadState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ticket_thread);

        // The id arrives as an int extra and is stored as a string. requireNonNull throws if the
        // activity is started with no extras at all, and a missing key gives "0".
        ticketId = String.valueOf(Objects.requireNonNull(getIntent().getExtras()).getInt("TICKET_ID"));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();

        initViews();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.imgBack);
        fabNewTicket = (FloatingActionButton) findViewById(R.id.fabNewTicket);

        backButton.setOnClickListener(this);
        fabNewTicket.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the framework handles the back stack before the state
        // check. In the answer state the thread fragment is then replaced in again and the state
        // set back to 1; otherwise the activity finishes.
        super.onBackPressed();

        if (threadState == 0) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.replace(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();

            threadState = 1;
            fabNewTicket.show();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Swaps in the answer form, sets the state to 0 so that a back action returns to the
            // thread, and hides the button while the form is shown.
            case R.id.fabNewTicket:

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                fragmentTransaction.replace(R.id.fragmentTicket, AnswerTicketFragment.newInstance(ticketId, null));
                fragmentTransaction.addToBackStack((String) null);
                fragmentTransaction.commit();

                threadState = 0;
                fabNewTicket.hide();

                break;

            // Same two branches as onBackPressed, but without calling super first.
            case R.id.imgBack:

                if (threadState == 0) {

                    FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction2.replace(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
                    fragmentTransaction2.addToBackStack((String) null);
                    fragmentTransaction2.commit();

                    threadState = 1;
                    fabNewTicket.show();
                } else {
                    finish();
                }

                break;
        }
    }

    /**
     * Public so that code outside this class can bring the thread view back. It shows the button
     * again but leaves threadState unchanged, so the next back action still follows whatever state
     * was last set.
     */
    public void showThreadFragment() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();

        fabNewTicket.show();
    }
}
