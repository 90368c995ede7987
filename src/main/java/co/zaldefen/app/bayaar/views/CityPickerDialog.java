/*
 * Shows a full-screen dialog where the user picks a city after first choosing a state. show builds
 * the dialog and binds the shared cities list to a CityAdapter. Tapping the state label fetches
 * states and shows them in a PopupMenu. Picking a menu item fetches that state's cities into the
 * same list, and tapping a city reports it through CityListener and closes the dialog. Both lists
 * are filled in place by network callbacks, so the adapter and the menu index into them directly.
 * show must run first, because it creates the dialog, the views and the adapter that the callbacks
 * use.
 */
package co.zaldefen.app.bayaar.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FontColorSpan;

import com.google.android.gms.maps.model.LatLng;

import app.model.Place;
import app.ui.adapters.CityAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerDialog implements View.OnClickListener, CityAdapter.CityClickListener, MenuItem.OnMenuItemClickListener {

    private Dialog dialog;
    CityAdapter cityAdapter;
    private RecyclerView cityList;
    private Context context;
    ImageView backButton;
    /**
     * Backing list of CityAdapter. loadCities clears and refills it in place, so the adapter keeps
     * the same reference.
     */
    ArrayList<Place> cities = new ArrayList<>();
    TextView stateText;
    /**
     * States in popup order. The menu item with order i + 1 maps back to index i here, and
     * onMenuItemClick reads this list again on click.
     */
    ArrayList<Place> states = new ArrayList<>();

    /**
     * Receives picks and errors. While it is null, network errors are dropped and city taps do
     * nothing.
     */
    CityListener listener;

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Handles picks from the state popup. Items are added in group 1 with order i + 1, so
     * getOrder() - 1 recovers the position in states: with states [A, B, C], the item with order 2
     * loads B's cities. The state's index replaces the "{}" placeholder in the province URL, and
     * the label is set to the state's name. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if(menuItem.getGroupId() == 1){
            loadCities(ApiUrls.getProvinceUrl().replace("{}", String.valueOf(states.get(menuItem.getOrder() - 1).getIndex())));
            stateText.setText(states.get(menuItem.getOrder() - 1).getName());

        }
        return false;
    }

    public interface CityListener{
        void onCitySelected(Place place);
        void onError(String err);
    }

    /**
     * Fetches the state list from region with the auth header, then rebuilds states and opens the
     * popup under stateText. Each entry needs name and id, while lat/lon and province are
     * optional. Unlike loadCities, a JSON null lat or lon throws here. A JSONException stops
     * parsing, which leaves states partly filled and no popup shown.
     */
    private void loadStates(String region) {
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authHeader, App.getToken());

        ANRequest.GetRequestBuilder getRequest = AndroidNetworking.get(region);
        getRequest.addHeaders(map);
        getRequest.setTag("GetCITYData");
        getRequest.setPriority(Priority.MEDIUM);
        ANRequest request = getRequest.build();

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                states.clear();
                try {
                    JSONArray statesObj = response.getJSONArray("result");
                    for (int i = 0; i < statesObj.length(); i++){
                        Place p = new Place();
                        p.setName(statesObj.getJSONObject(i).getString("name"));
                        p.setIndex(statesObj.getJSONObject(i).getInt("id"));

                        if(statesObj.getJSONObject(i).has("lat") && statesObj.getJSONObject(i).has("lon")){
                            p.markLocation(new LatLng(statesObj.getJSONObject(i).getDouble("lat"),
                                    statesObj.getJSONObject(i).getDouble("lon")));
                        }
                        if(statesObj.getJSONObject(i).has("province")){
                            p.markIndex(statesObj.getJSONObject(i).getInt("province"));
                        }
                        states.add(p);
                    }
                    // Reversed after parsing, so the popup lists states in the opposite order from
                    // the response. Menu orders are assigned afterwards, which keeps them in step
                    // with this list.
                    Collections.reverse(states);
                    showStatePopup(cities, stateText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                if (listener != null){
                    listener.onError(error.getErrorBody());
                }
            }
        });
    }

    /**
     * Adapter click on a city row. position indexes cities, the list the adapter was built on. The
     * dialog is dismissed only when a listener is set.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (listener != null){
            listener.onCitySelected(cities.get(position));
            dialog.dismiss();
        }
    }

    /**
     * Replaces cities with the entries from region. The list is cleared and the adapter notified
     * first, so stale rows vanish even if parsing later fails. Each parsed city is then appended
     * and announced with notifyItemInserted at its new last position. A JSONException keeps the
     * cities parsed before it.
     */
    private void loadCities(String region) {
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authHeader, App.getToken());

        ANRequest.GetRequestBuilder getRequest = AndroidNetworking.get(region);
        getRequest.addHeaders(map);
        getRequest.setTag("GetCITYData");
        getRequest.setPriority(Priority.MEDIUM);
        ANRequest request = getRequest.build();

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                cities.clear();
                cityAdapter.notifyDataSetChanged();

                try {
                    JSONArray citiesObj = response.getJSONArray("result");
                    for (int i = 0; i < citiesObj.length(); i++){
                        Place p = new Place();
                        p.setName(citiesObj.getJSONObject(i).getString("name"));
                        p.setIndex(citiesObj.getJSONObject(i).getInt("id"));

                        if(citiesObj.getJSONObject(i).has("lat") && citiesObj.getJSONObject(i).has("lon")){
                            // A JSON null lat or lon becomes 0 instead of throwing. For example, a
                            // city with lat null and lon present gets the location (0, lon).
                            p.markLocation(new LatLng(citiesObj.getJSONObject(i).isNull("lat") ? 0 : citiesObj.getJSONObject(i).getDouble("lat"),
                                    citiesObj.getJSONObject(i).isNull("lon") ? 0 : citiesObj.getJSONObject(i).getDouble("lon")));
                        }
                        if(citiesObj.getJSONObject(i).has("province")){
                            p.markIndex(citiesObj.getJSONObject(i).getInt("province"));
                        }
                        cities.add(p);
                        cityAdapter.notifyItemInserted(cities.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                if (listener != null){
                    listener.onError(error.getErrorBody());
                }
            }
        });

    }

    public void setListener(CityListener listener) {
        this.listener = listener;
    }

    /**
     * Builds and shows the dialog. context must be stored before the adapter and the popup are
     * created, since both use it; activity only hosts the Dialog. The state label loads states
     * from the country URL with "{}" replaced by "1". The window is stretched to full screen after
     * show.
     */
    public void show(Activity activity, String regionUrl, boolean showStates, int defaultSelection, Context context){
        dialog = new Dialog(activity, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_city);
        this.context = context;

        bindViews();

        backButton = (ImageView) dialog.findViewById(R.id.imgBack);
        stateText = (TextView) dialog.findViewById(R.id.txtState);

        backButton.setOnClickListener(view -> {
            dialog.dismiss();
        });

        stateText.setOnClickListener(view -> {
            loadStates(ApiUrls.getCountryUrl().replace("{}", "1"));
        });

        cityList.setLayoutManager(new LinearLayoutManager(context));
        cityAdapter = new CityAdapter(context, cities);
        cityList.setAdapter(cityAdapter);
        // The cast gives the method reference its target type.
        cityAdapter.setOnItemClickListener((CityAdapter.CityClickListener) CityPickerDialog.this::onItemClick);

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        cityList = (RecyclerView) dialog.findViewById(R.id.rcvCity);
    }

    /**
     * Rebuilds a PopupMenu from states on each call. Every item uses group 1, the state's index as
     * item id, order i + 1 and the state's name as title. Every title is then restyled before the
     * menu is shown.
     */
    private void showStatePopup(ArrayList<Place> cities, View v){
        PopupMenu stateMenu = new PopupMenu(context, v);
        stateMenu.setOnMenuItemClickListener(this::onMenuItemClick);


        for (int i = 0; i < states.size(); i++){
            stateMenu.getMenu().add(1, states.get(i).getIndex(), i + 1, states.get(i).getName());
        }

        Menu menu = stateMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            applyFont(menu.getItem(i));
        }

        stateMenu.show();
    }

    /**
     * Wraps the title in a SpannableString carrying a FontColorSpan built from App.font and the
     * gray color, spanning the whole text. INCLUSIVE_INCLUSIVE stretches the span over text
     * inserted at either end.
     */
    private void applyFont(MenuItem item) {
        SpannableString str = new SpannableString(item.getTitle());
        str.setSpan(
                new FontColorSpan("", App.font, context.getResources().getColor(R.color.graySPANISH_GRAY)),
                0,
                str.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        item.setTitle(str);
    }
}
