package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.CreateTicketFragment;
import co.zaldefen.app.bayaar.fragments.FragmentShowTickets;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Support tickets: the ticket list and the new-ticket form share one container. The fab opens the
 * form; CreateTicketFragment calls showTickets once a ticket is sent.
 */
public class ActivitySupport extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton fabNewTicket;
    ImageView backButton;

    /**
     * 1 while the list shows, 0 while the new-ticket form shows.
     */
    private int ticketState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        initViews();
        showTickets();
    }

    private void initViews() {

        backButton = findViewById(R.id.imgBack);
        fabNewTicket = findViewById(R.id.fabNewTicket);

        backButton.setOnClickListener(this);
        fabNewTicket.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // From the form, back returns to the list; from the list it closes the screen.
        if (ticketState == 0) {
            showTickets();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fabNewTicket:

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                fragmentTransaction.replace(R.id.fragment, CreateTicketFragment.newInstance());
                fragmentTransaction.commit();

                ticketState = 0;
                fabNewTicket.hide();

                break;

            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a fresh ticket list, so a ticket just sent is loaded with it.
     */
    public void showTickets() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.fragment, FragmentShowTickets.newInstance());
        fragmentTransaction.commit();

        ticketState = 1;
        fabNewTicket.show();
    }
}
