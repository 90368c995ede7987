/*
 * Compound view that inflates view_fab with a button, three first-menu item images, four
 * second-menu item images and a FABMenu that draws the discs behind them. A tap on the button asks
 * the FABMenu to toggle its first menu; the FABMenu then drives this view through its listener,
 * rotating the button and showing, scaling or hiding item images as the discs grow or shrink. Item
 * taps report a position to the FABItemClickListener: 1 to 3 for the first menu, 4 to 7 for the
 * second.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

public class FABView extends LinearLayout implements View.OnClickListener {


    /**
     * Looked up in initViews; all seven share this view's onClick, which tells them apart by id.
     */
    private ImageView secondMenuItem1, secondMenuItem2, secondMenuItem3, secondMenuItem4;
    private ImageView firstMenuItem1, firstMenuItem2, firstMenuItem3;
    private FABItemClickListener listener;
    /**
     * Needed to load the rotate_start and rotate_end animations.
     */
    private Context context;

    ImageView fabButton;
    FABMenu fabMenu;


    TextView titleView;

    public FABView(Context context) {
        super(context);
        initViews(context);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Position 1 collapses both menus only when a listener is set; the button rotates back
            // either way.
            case R.id.imgFirstMenu1:
                if (listener != null) {
                    listener.onItemClicked(1);
                    fabMenu.collapseFirstMenu();
                    fabMenu.collapseSecondMenu();

                }
                rotateFabBack();
                break;
            // Position 2 toggles the second menu only once the first is fully open, since
            // isFirstMenuOpen stays false while the first disc is still growing.
            case R.id.imgFirstMenu2:
                if (listener != null) {
                    listener.onItemClicked(2);
                }
                if (fabMenu.isFirstMenuOpen()) {
                    if (fabMenu.isSecondMenuOpen()) {
                        fabMenu.collapseSecondMenu();
                    } else {
                        fabMenu.expandSecondMenu();
                    }

                }

                break;
            // Position 3 turns the button back without collapsing either menu.
            case R.id.imgFirstMenu3:
                if (listener != null)
                    listener.onItemClicked(3);
                rotateFabBack();
                break;
            // Second-menu items 4 to 7 only report their position and leave both menus as they
            // are.
            case R.id.imgSecondMenu1:
                if (listener != null)
                    listener.onItemClicked(4);
                break;
            case R.id.imgSecondMenu2:
                if (listener != null)
                    listener.onItemClicked(5);
                break;
            case R.id.imgSecondMenu3:
                if (listener != null)
                    listener.onItemClicked(6);
                break;
            case R.id.imgSecondMenu4:
                if (listener != null)
                    listener.onItemClicked(7);
                break;

        }
    }

    /**
     * Holds one listener; with null, item taps report nothing, and position 1 no longer collapses
     * the menus.
     */
    public void setFabItemClickedListener(FABItemClickListener fabItemClickListener) {
        this.listener = fabItemClickListener;

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public interface FABItemClickListener {
        void onItemClicked(int position);
    }

    private void initViews(Context context) {
        this.context = context;
        // With attachToRoot true the returned view is this layout, so findViewById searches the
        // inflated children; view_fab must contain every id used here or the setOnClickListener
        // calls below throw a NullPointerException.
        View v = App.inflater.inflate(R.layout.view_fab, this, true);
        firstMenuItem1 = v.findViewById(R.id.imgFirstMenu1);
        firstMenuItem2 = v.findViewById(R.id.imgFirstMenu2);
        firstMenuItem3 = v.findViewById(R.id.imgFirstMenu3);
        secondMenuItem1 = v.findViewById(R.id.imgSecondMenu1);
        secondMenuItem2 = v.findViewById(R.id.imgSecondMenu2);
        secondMenuItem3 = v.findViewById(R.id.imgSecondMenu3);
        secondMenuItem4 = v.findViewById(R.id.imgSecondMenu4);
        firstMenuItem1.setOnClickListener(this);
        firstMenuItem2.setOnClickListener(this);
        firstMenuItem3.setOnClickListener(this);
        secondMenuItem1.setOnClickListener(this);
        secondMenuItem2.setOnClickListener(this);
        secondMenuItem3.setOnClickListener(this);
        secondMenuItem4.setOnClickListener(this);
        fabButton = v.findViewById(R.id.btnFab);
        fabMenu = v.findViewById(R.id.fabmenu);
        FABMenu.FABMenuListener menuListener = new FABMenu.FABMenuListener() {
            // Runs on the Handler's thread once the second disc has finished growing: the four
            // items become visible and animate to full scale over 150 ms, lifted 5 px and tilted 5
            // degrees.
            @Override
            public void onSecondMenuOpened() {


                secondMenuItem1.setVisibility(VISIBLE);
                secondMenuItem2.setVisibility(VISIBLE);
                secondMenuItem3.setVisibility(VISIBLE);
                secondMenuItem4.setVisibility(VISIBLE);

                secondMenuItem1.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
                secondMenuItem2.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
                secondMenuItem3.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
                secondMenuItem4.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();

            }

            // Runs as the second disc starts shrinking; the items scale to zero over 100 ms and
            // are set to GONE.
            @Override
            public void onSecondMenuClosing() {

                secondMenuItem1.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                secondMenuItem2.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                secondMenuItem3.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                secondMenuItem4.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();

                secondMenuItem1.setVisibility(GONE);
                secondMenuItem2.setVisibility(GONE);
                secondMenuItem3.setVisibility(GONE);
                secondMenuItem4.setVisibility(GONE);

            }

            // Same reveal for the three first-menu items, after the first disc reaches its full
            // radius.
            @Override
            public void onFirstMenuOpened() {
                firstMenuItem1.setVisibility(VISIBLE);
                firstMenuItem2.setVisibility(VISIBLE);
                firstMenuItem3.setVisibility(VISIBLE);

                firstMenuItem1.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
                firstMenuItem2.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
                firstMenuItem3.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(1).scaleY(1).setDuration(150).start();
            }

            // Called from toggleFirstMenu before the growing thread starts, so the button's
            // rotate_start begins with the tap.
            @Override
            public void onFirstMenuOpening() {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_start);
                fabButton.startAnimation(animation);
            }

            @Override
            public void onFirstMenuClosing() {
                firstMenuItem1.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                firstMenuItem2.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                firstMenuItem3.animate().translationY(-5f).rotationX(-5f)
                        .scaleX(0).scaleY(0).setDuration(100).start();
                firstMenuItem1.setVisibility(GONE);
                firstMenuItem2.setVisibility(GONE);
                firstMenuItem3.setVisibility(GONE);


            }

            // Called from toggleFirstMenu just before the collapse, turning the button back with
            // rotate_end.
            @Override
            public void onFirstMenuCloseRequested() {
                rotateFabBack();
            }
        };
        fabMenu.setListener(menuListener);
        // Taps that arrive during a first-menu animation are ignored by toggleFirstMenu.
        fabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.toggleFirstMenu();
            }
        });
    }

    public FABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FABView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FABView(Context context, AttributeSet attrs, int defStyleAttr, int style) {
        super(context, attrs, defStyleAttr, style);
        initViews(context);
    }

    /**
     * Loads rotate_end again on each call and replaces any animation running on the button.
     */
    private void rotateFabBack() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_end);

        fabButton.startAnimation(animation);
    }

}
