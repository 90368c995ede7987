// Stand-in for hlab FABRevealMenu: opens a custom menu view in place of its anchor FAB and closes it again.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tapping the bound anchor opens the menu: the custom view appears with its bottom-end corner on
 * the anchor's, and the anchor is hidden until closeMenu.
 */
public class FABRevealMenu extends FrameLayout {
    private View customView;
    private View anchorView;

    public FABRevealMenu(Context context) {
        this(context, null);
    }

    public FABRevealMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomView(View customView) {
        if (this.customView != null) {
            removeView(this.customView);
        }
        this.customView = customView;
        customView.setVisibility(GONE);
        addView(customView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void bindAnchorView(View anchorView) {
        this.anchorView = anchorView;
        anchorView.setOnClickListener(v -> showMenu());
    }

    private void showMenu() {
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        LayoutParams params = (LayoutParams) customView.getLayoutParams();
        params.setMarginEnd(Math.max(0, ownLocation[0] + getWidth() - anchorLocation[0] - anchorView.getWidth()));
        params.bottomMargin = Math.max(0, ownLocation[1] + getHeight() - anchorLocation[1] - anchorView.getHeight());
        customView.setLayoutParams(params);
        customView.setVisibility(VISIBLE);
        anchorView.setVisibility(INVISIBLE);
    }

    public void closeMenu() {
        customView.setVisibility(GONE);
        anchorView.setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return customView != null && customView.getVisibility() == VISIBLE;
    }
}
