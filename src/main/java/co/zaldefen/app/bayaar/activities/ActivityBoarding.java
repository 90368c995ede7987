/*
 * Shows onboarding pages, parsed from the BOARDING_INTENT JSON, in a pager with dot indicators,
 * and reveals a start button on the last page. The start button goes to login when URL_INTENT is
 * empty, and to registration, passing the URL on, when it is not; both paths finish this screen. A
 * page listener reveals the button once with the alpha animation resource. The listener is also
 * called directly for the starting page.
 */
package co.zaldefen.app.bayaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.model.BoardingItem;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.views.BoardingPagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivityBoarding extends AppCompatActivity {

    ViewPager viewPager;
    TextView startButton;
    /**
     * Guards the reveal, so the button's animation plays only on the first visit to the last page.
     */
    private boolean shouldAnimateStart = true;
    /**
     * Three outcomes on start: null means the button does nothing, empty means login, and any
     * other value means registration.
     */
    String registrationUrl = "";

    ArrayList<BoardingItem> boardingItems = new ArrayList<>();

    /**
     * Must run after boardingItems is parsed, because the adapter is built from that list.
     */
    private void setupViewPager() {
        BoardingPagerAdapter boardingpageradapter = new BoardingPagerAdapter(boardingItems, this);
        viewPager.setAdapter(boardingpageradapter);
        viewPager.setPageMargin(32);
    }

    private void initViews() {
        ImageView iv = App.layoutInflater.inflate(R.layout.item_boarding, null).findViewById(R.id.imgBoarding);

        startButton = findViewById(R.id.txtStartApplication);
        startButton.setTypeface(App.typeface);
        viewPager = findViewById(R.id.fragment);
        // The button stays disabled and invisible until the last page is reached.
        startButton.setEnabled(false);
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding);
        initViews();
        Bundle extras = getIntent().getExtras();
        // The extras bundle is read without a null check, so it must be present.
        registrationUrl = extras.getString("URL_INTENT");
        String boardingItemString = extras.getString("BOARDING_INTENT");

        // Assigns a new list instance to the field, so setupViewPager below builds its adapter
        // from the parsed pages.
        boardingItems = new Gson().fromJson(boardingItemString, new TypeToken<List<BoardingItem>>() {
        }.getType());

        // Both branches start the next screen and finish this one, so back does not return to
        // onboarding.
        startButton.setOnClickListener(v -> {
            if (registrationUrl != null) {
                if (registrationUrl.equals("")) {
                    Intent notifIntent = new Intent(this, ActivityLogin.class);
                    startActivity(notifIntent);
                    finish();
                } else {
                    Intent notifIntent = new Intent(this, ActivityRegister.class);
                    notifIntent.putExtra("URL_INTENT", registrationUrl);
                    startActivity(notifIntent);
                    finish();
                }
            }
        });

        setupViewPager();
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(viewPager);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // the start button appears once, on reaching the last page (at once when there
                // are no pages)
                if (i >= boardingItems.size() - 1) {
                    if (shouldAnimateStart) {
                        startButton.setEnabled(true);
                        startButton.setVisibility(View.VISIBLE);
                        Animation startAnim = AnimationUtils.loadAnimation(ActivityBoarding.this, R.anim.alpha);
                        startButton.startAnimation(startAnim);
                        shouldAnimateStart = false;
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The initial page is not reported as selected, so check it here too.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
