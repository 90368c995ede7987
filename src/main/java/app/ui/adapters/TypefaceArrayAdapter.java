/*
 * ArrayAdapter of strings that applies App.typeface both to the closed view and to each drop-down
 * row.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.zaldefen.app.bayaar.utilities.App;

import java.util.List;

public class TypefaceArrayAdapter extends ArrayAdapter<String>  {

    public TypefaceArrayAdapter(Context context, int resourceId, List<String> data){
        super(context, resourceId, data);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout resource passed to the constructor to be a single TextView.
        // The typeface is set on every call because views are recycled.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(App.typeface);

        return view;
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        TextView view = (TextView)super.getView(position, convertView, parent);
        view.setTypeface(App.typeface);

        return view;

    }
}
