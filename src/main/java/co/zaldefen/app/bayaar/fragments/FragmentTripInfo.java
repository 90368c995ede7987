/*
 * Inflates fragment_trip_info and makes its collapse label clickable, with this fragment as the
 * listener; the click handler matches that label's id but takes no action, so taps on it are
 * consumed with no effect.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.zaldefen.app.bayaar.R;

public class FragmentTripInfo extends Fragment implements View.OnClickListener {

    TextView collapseText;

    /**
     * Expects the inflated view: a layout without txtCollapse yields null, and the listener call
     * then throws.
     */
    private void bindViews(View view) {

        collapseText = view.findViewById(R.id.txtCollapse);
        collapseText.setOnClickListener(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_info, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txtCollapse:
                break;

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


}
