/*
 * Shows a list of Bounds entries as forecast rows. The width value becomes a temperature in whole
 * degrees with a colour band. The label is parsed into a date and time, and the unit string is
 * loaded through Picasso as the weather icon. The wind text is filled but kept hidden.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.DateFormatter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.Bounds;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.WeatherHolder> {

    private List<Bounds> forecasts;
    private Context context;

    private LayoutInflater inflater;
    private WeatherItemClickListener listener;

    public WeatherAdapter(Context ctx, List<Bounds> forecasts){
        inflater = LayoutInflater.from(ctx);
        this.forecasts = forecasts;
        this.context = ctx;
    }

    @Override
    public void onBindViewHolder(final WeatherAdapter.WeatherHolder holder, final int position) {

        // The cast truncates toward zero, so 26.9 shows as "26C". The colour test below uses the
        // value before the cast, so 26.9 gets grey while 27.0 gets red.
        String temp = (int)forecasts.get(position).getWidth() + "C";

        holder.tempText.setText(temp);
        holder.tempText.setVisibility(View.VISIBLE);

        // 27 and above is red, 15 and below uses the accent colour, and anything in between is
        // grey.
        if(forecasts.get(position).getWidth() >= 27){
            holder.tempText.setTextColor(context.getResources().getColor(R.color.redRUBY_RED));
        } else if (forecasts.get(position).getWidth() <= 15){
            holder.tempText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }  else {
            holder.tempText.setTextColor(context.getResources().getColor(R.color.graySPANISH_GRAY));
        }

        // The wind text is still filled below, so making these views visible is enough to show it.
        holder.windText.setVisibility(View.GONE);
        holder.windIconText.setVisibility(View.GONE);
        String wind = forecasts.get(position).getHeight() + " Km/h";
        holder.windText.setText(wind);

        // The label is read as a hyphen-separated year-month-day part, a space, then a time that
        // may carry an offset after a plus. A label without a space throws at timeStamps[1], and a
        // non-numeric date part throws NumberFormatException.
        String timestamp = forecasts.get(position).getLabel();
        String[] timeStamps = timestamp.split(" ");
        String[]dates = timeStamps[0].split("-");

        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setDate(Integer.parseInt(dates[0]),
                Integer.parseInt(dates[1]),
                Integer.parseInt(dates[2]));

        // split takes a regex, so the plus is escaped. The text before it is the time shown; with
        // no plus, the whole time part is kept.
        String xt[] = timeStamps[1].split("\\+");

        String time  = dateFormatter.getDay()+ "/"+dateFormatter.getMonth() +"/"+
                dateFormatter.getYear()+" "+xt[0];

        holder.timeText.setText(time);

        // The anchored pattern changes only a leading "http:" into "https:"; any other address is
        // left as it is.
        String imgUrl = forecasts.get(position).getUnit().replaceFirst("^http:", "https:");

        Picasso.get()
                .load(imgUrl)
                .into(holder.iconImage);

    }

    @Override
    public WeatherAdapter.WeatherHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_row_creat_weather, parent, false);
        return new WeatherAdapter.WeatherHolder(view);
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    public class WeatherHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView tempText;
        ImageView iconImage;
        TextView windText, timeText, windIconText;


        WeatherHolder(View itemView) {
            super(itemView);

            tempText = (TextView ) itemView.findViewById(R.id.txtTemp);
            iconImage = (ImageView) itemView.findViewById(R.id.imgWeather);
            windText = (TextView ) itemView.findViewById(R.id.txtWind);
            timeText = (TextView ) itemView.findViewById(R.id.txtTime);
            windIconText = (TextView) itemView.findViewById(R.id.txtWindIcon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null)
            {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public interface WeatherItemClickListener {
        void onItemClick(View view, int position);
    }

}
