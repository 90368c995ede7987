/*
 * Wraps the map view from SupportMapFragment in a MapContainerView and returns that wrapper from
 * onCreateView, while getView returns the inner map view.
 */
package co.zaldefen.app.bayaar.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {
    public View mapView;
    public MapContainerView container;
    @Override
    public View getView()
    {
        // Null until onCreateView has run.
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        mapView = super.onCreateView(inflater, parent, savedInstanceState);
        container = new MapContainerView(getContext());
        container.addView(mapView);
        return(container);
    }
}
