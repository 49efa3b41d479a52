/*
 * Shows the daily forecast rows in a RecyclerView, leaving out the first entry of the list it is
 * given. Each row is bound from one Weather.Forecast: the day name (swapped for a localized name
 * when it matches an English name), the high and low temperatures with a degree sign, and an icon
 * chosen by Weather.getIdDrawbleCode. There is a single view type, so every row uses
 * DayViewHolder. Stable ids come from each entry's hashCode.
 */
package com.braromex.weather.thoitiet.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braromex.weather.thoitiet.model.Weather;
import com.braromex.weather.thoitiet.view.TextViewRobotoRegular;
import com.iweather.R;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Weather.Forecast> forecasts = new ArrayList<>();
    /**
     * setDay pairs this array with dayNamesEn by index, so the two resource arrays must be in the
     * same order, and dayNamesEn must have at least as many entries as dayNames.
     */
    private String[] dayNames;
    private String[] dayNamesEn;

    public ForecastAdapter(Context context, ArrayList<Weather.Forecast> forecasts, Handler handler) {
        setHasStableIds(true);
        // Copied so dropping the first entry leaves the caller's list unchanged. An empty list
        // stays empty.
        this.forecasts = new ArrayList<Weather.Forecast>(forecasts);
        // The first entry is not listed
        if (!this.forecasts.isEmpty()) {
            this.forecasts.remove(0);
        }
        dayNames = context.getResources().getStringArray(R.array.day);
        dayNamesEn = context.getResources().getStringArray(R.array.day_en);
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are on, so the id is the entry's hashCode, or 0 for a null entry.
        Weather.Forecast forecast = forecasts.get(position);
        return forecast != null ? forecast.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever makes DayViewHolder, so this check passes for every holder
        // it creates.
        if (holder instanceof ForecastAdapter.DayViewHolder) {
            Weather.Forecast forecast = forecasts.get(position);
            ((DayViewHolder) holder).setDay(forecast.day);
            ((DayViewHolder) holder).setHighTemp(forecast.high);
            ((DayViewHolder) holder).setLowTemp(forecast.low);
            ((DayViewHolder) holder).setStatusIcon(forecast.code);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ForecastAdapter.DayViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_weather_day, parent, false));
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextViewRobotoRegular maxTempView, minTempView;
        private TextViewRobotoRegular dayView;
        private ImageView statusImage;

        public DayViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            dayView = (TextViewRobotoRegular) itemView.findViewById(R.id.dayInWeek);
            maxTempView = (TextViewRobotoRegular) itemView.findViewById(R.id.maxTemp);
            minTempView = (TextViewRobotoRegular) itemView.findViewById(R.id.minTemp);
            statusImage = (ImageView) itemView.findViewById(R.id.imgStatus);
        }



        public void setLowTemp(int temp) {
            // For example, a low of 18 is shown as "18°".
            minTempView.setText(temp + "°");
        }

        public void setDay(String day) {
            // The raw string is shown first, so it stays when no English name matches. Appending
            // "" turns a null day into the text "null".
            dayView.setText(day + "");
            // Replace the English day name with the localized one
            for (int i = 0; i < dayNames.length; i++) {
                if (dayNamesEn[i].equalsIgnoreCase(day)) {
                    dayView.setText(dayNames[i]);
                }
            }
        }

        public void setHighTemp(int temp) {
            maxTempView.setText(temp + "°");
        }

        public void setStatusIcon(int code) {
            // The condition code is mapped to a drawable resource id and shown as the status
            // image.
            int idRes = Weather.getIdDrawbleCode(code);
            statusImage.setImageResource(idRes);
        }
    }
}
