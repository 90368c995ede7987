package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout MySupportMapFragment puts its map view in.
 */
public class MapContainerView extends FrameLayout {

    public MapContainerView(Context context) {
        super(context);
    }
}
