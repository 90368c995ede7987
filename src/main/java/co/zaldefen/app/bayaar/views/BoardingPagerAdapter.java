package co.zaldefen.app.bayaar.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.squareup.picasso.Picasso;

import app.model.BoardingItem;

import java.util.ArrayList;

/**
 * Pager adapter that shows one image and title for each BoardingItem. The pages list is held by
 * reference, so changing it without notifyDataSetChanged puts getCount and page positions out of
 * step.
 */
public class BoardingPagerAdapter extends PagerAdapter {
    //list of boarding items to showing in the view pagers
    private ArrayList<BoardingItem> pages;

    public BoardingPagerAdapter(ArrayList<BoardingItem> pages, Activity activity) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key object is the page view returned by instantiateItem, so the view matches only
        // itself.
        return arg0.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        // Inflate the layout from XML with custom item_boarding layout
        View page = App.inflater.inflate(R.layout.item_boarding, null);
        // Get the View with ID of imgBoarding
        ImageView imageView = (ImageView) page.findViewById(R.id.imgBoarding);
        // Get the View with ID of txtBoardingTitle
        TextView textView = (TextView) page.findViewById(R.id.txtBoardingTitle);
        //Get the image URL  by page position and load the image to the imageview of the page
        Picasso.get().load(pages.get(arg1).getImageUrl()).into(imageView);
        textView.setText(pages.get(arg1).getTitle());
        //Click listener of the image; it does nothing for now
        imageView.setOnClickListener(view -> {

        });
        // Add the current page view to the container views list
        arg0.addView(page);
        // The returned view becomes the key that isViewFromObject and destroyItem receive.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // Remove current view from the container
        arg0.removeView((View) arg2);
    }

}
