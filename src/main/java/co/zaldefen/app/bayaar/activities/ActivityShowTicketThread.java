package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.n;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.AnswerTicketFragment;
import co.zaldefen.app.bayaar.fragments.FragmentTicketThread;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public class ActivityShowTicketThread extends d_2 implements
        View.OnClickListener{

    String ticketId;

    FloatingActionButton fabNewTicket;
    ImageView backButton;

    private int threadState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ticket_thread);

        ticketId = String.valueOf(Objects.requireNonNull(getIntent().getExtras()).getInt("TICKET_ID"));

        n fragmentTransaction = j().a();
        fragmentTransaction.a(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.a(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
        fragmentTransaction.a((String) null);
        fragmentTransaction.a();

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
        super.onBackPressed();

        if (threadState == 0) {

            n fragmentTransaction = j().a();
            fragmentTransaction.a(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.a(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
            fragmentTransaction.a((String) null);
            fragmentTransaction.a();

            threadState = 1;
            fabNewTicket.e();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fabNewTicket:

                n fragmentTransaction = j().a();

                fragmentTransaction.a(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                String message = "onClick: " + ticketId;
                fragmentTransaction.a(R.id.fragmentTicket, AnswerTicketFragment.newInstance(ticketId, null));
                fragmentTransaction.a((String) null);
                fragmentTransaction.a();

                threadState = 0;
                fabNewTicket.b();

                break;

            case R.id.imgBack:

                if (threadState == 0) {

                    n fragmentTransaction2 = j().a();
                    fragmentTransaction2.a(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction2.a(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
                    fragmentTransaction2.a((String) null);
                    fragmentTransaction2.a();

                    threadState = 1;
                    fabNewTicket.e();
                } else {
                    finish();
                }

                break;
        }
    }

    public void showThreadFragment() {

        n fragmentTransaction = j().a();
        fragmentTransaction.a(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.a(R.id.fragmentTicket, FragmentTicketThread.newInstance(ticketId, null));
        fragmentTransaction.a((String) null);
        fragmentTransaction.a();

        fabNewTicket.e();
    }
}
